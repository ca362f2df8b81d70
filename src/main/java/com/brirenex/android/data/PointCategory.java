/*
 * Maps one row of the point_category table: a given id as key and a name.
 */
package com.brirenex.android.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "point_category")
public class PointCategory {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    public PointCategory() {
    }
}
