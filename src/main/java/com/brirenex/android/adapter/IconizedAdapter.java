/*
 * List adapter that shows each string beside an icon, pairing values[i] with iconIds[i]. getView
 * inflates a new row_iconized row on every call and fills its label and icon.
 */
package com.brirenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirenex.android.R;

public class IconizedAdapter extends ArrayAdapter<String>
{
	private final Context       context;
	private final String[]      values;
	private final Integer[]     iconIds;

	public IconizedAdapter(final Context context, final String[] values, final Integer[] iconIds)
	{
		// The base class gets values, so the row count follows values.length; iconIds needs at
		// least that many entries.
		super(context, R.layout.row_iconized, values);
		this.context = context;
		this.values = values;
		this.iconIds = iconIds;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused; each call inflates a fresh row.
		final View rowView = inflater.inflate(R.layout.row_iconized, parent, false);

		final TextView textView = (TextView) rowView.findViewById(R.id.label);
		final ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

		textView.setText(values[position]);
		imageView.setImageResource(iconIds[position]);

		return rowView;
	}
}
