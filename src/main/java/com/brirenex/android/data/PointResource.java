package com.brirenex.android.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One localized value of a point: the resourceType names the point's field ("name",
 * "fullDescription", "audioUrl") and languageCode the language it is written in.
 */
@DatabaseTable(tableName = "point_resource")
public class PointResource {

    public static final String COLUMN_POINT_ID = "point_id";

    /**
     * An id of 0 lets the database generate one; any other id is stored as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(columnName = COLUMN_POINT_ID, index = true)
    private int pointId;

    @DatabaseField
    private int languageCode;

    @DatabaseField
    private String resourceType;

    @DatabaseField
    private String value;

    public PointResource() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPointId() {
        return pointId;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public int getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(int languageCode) {
        this.languageCode = languageCode;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
