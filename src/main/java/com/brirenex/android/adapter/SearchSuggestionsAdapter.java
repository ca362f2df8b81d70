/*
 * Cursor adapter that shows search suggestions, one text row per cursor row, in the platform
 * simple_list_item_1 layout. newView inflates the row and bindView fills it with the row's
 * SUGGEST_COLUMN_TEXT_1 value.
 */
package com.brirenex.android.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SearchSuggestionsAdapter extends CursorAdapter
{
	/**
	 * The _id column is included because CursorAdapter needs it.
	 */
	public static final String[] COLUMNS = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1 };
    
    public SearchSuggestionsAdapter(Context context, Cursor c)
    {
        // Flags 0 turn off automatic requery and content observation.
        super(context, c, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // Extract the suggestion text to display
        String name = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));

        // The system's "simple_list_item_1" layout contains a TextView with the id "@android:id/text1"
        TextView tv = (TextView) view;
        // The cast holds because the root of simple_list_item_1 is itself the TextView.
        tv.setText(name);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }
}
