/*
 * Binds a list of PointOfInterest to row_point rows that show a title, a description, an optional
 * distance and a thumbnail. Rows reuse a MonumentHolder kept in the view tag. A language code
 * other than -1 selects localized texts, and a non-null location adds the distance to the point.
 * setLanguageCode changes the language used for rows bound after the call.
 */
package com.brirenex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirenex.android.R;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.utils.ImageUtils;
import com.brirenex.android.utils.StringUtils;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class MonumentsAdapter extends BaseAdapter
{
	/**
	 * -1 means no language chosen, so the plain title and description are used.
	 */
	private int mLanguageCode = -1;
	/**
	 * When null, the distance field is hidden on every row.
	 */
	private Location mLocation = null;
    private Activity mActivity;
    private ArrayList<PointOfInterest> mPoints;

    public MonumentsAdapter(Activity activity, ArrayList<PointOfInterest> points)
    {
        mActivity = activity;
        mPoints = points;
    }
    
    public MonumentsAdapter(Activity activity, ArrayList<PointOfInterest> points, int languageCode, Location optionalLocation)
    {
        mActivity = activity;
        mPoints = points;
        mLanguageCode = languageCode;
        mLocation = optionalLocation;
    }

    @Override
    public int getCount()
    {
        return mPoints.size();
    }

    @Override
    public PointOfInterest getItem(int position)
    {
        return mPoints.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The item id is the point's own id, not its position.
        return mPoints.get(position).getId();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class MonumentHolder
    {
        public ImageView image;
        public TextView txtName;
        public TextView txtSubtitle;
        public TextView txtDistance;
        public ProgressBar pbrLoading;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.row_point, parent, false);
            MonumentHolder tag = new MonumentHolder();
            tag.image = (ImageView)convertView.findViewById(R.id.row_point_image);
            tag.txtName = (TextView)convertView.findViewById(R.id.row_point_txt_name);
            tag.txtSubtitle = (TextView)convertView.findViewById(R.id.row_point_txt_subtitle);
            tag.txtDistance = (TextView)convertView.findViewById(R.id.row_point_txt_distance);
            tag.pbrLoading = (ProgressBar)convertView.findViewById(R.id.row_point_pbar_loading);
            convertView.setTag(tag);
        }

        // The tag set above is present on both new and recycled rows.
        MonumentHolder holder = (MonumentHolder)convertView.getTag();

        PointOfInterest p = getItem(position);
        
        // A null entry still counts in getCount but its row is hidden.
        if(p == null)
        {
        	convertView.setVisibility(View.GONE);
        }
        else
        {
        	convertView.setVisibility(View.VISIBLE);

	        if(mLanguageCode != -1)
	        {
	        	holder.txtName.setText(StringUtils.getLocalizedPointTitle(p, mLanguageCode, true));
	        	holder.txtSubtitle.setText(p.getFullDescription(mLanguageCode));
	        }
	        else
	        {
	        	holder.txtName.setText(StringUtils.getPointTitle(p));
	        	holder.txtSubtitle.setText(p.getFullDescription());
	        }
	        
	        // A latitude or longitude of exactly 0 is treated as "no coordinates", so such a point
	        // shows no distance.
	        if((mLocation != null) && (p.getLat() != 0) && (p.getLon() != 0))
	        {
	        	holder.txtDistance.setText(StringUtils.humanReadableDistance(new GeoPoint(mLocation.getLatitude(), mLocation.getLongitude()),
	        			new GeoPoint(p.getLat(), p.getLon())));
	        	
	        	holder.txtDistance.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.txtDistance.setVisibility(View.GONE);
	        }
	
	        Bitmap bm = null;
	
	        // -1 means the point has no bundled image.
	        int rawImgId = ImageUtils.getRawImage(p.getImageUrl());
	        if(rawImgId != -1)
	        {
	            // Decoded down-sampled toward a 96 x 72 target to keep thumbnail memory small.
	            bm = ImageUtils.decodeSampledBitmapFromResource(mActivity.getResources(), rawImgId, 96, 72);
	            // The wheel is hidden only here; in the placeholder branch its visibility stays as
	            // the last binding of a recycled row left it.
	            holder.pbrLoading.setVisibility(View.GONE);
	        }
	        else
	        {
	        	bm = ImageUtils.decodeSampledBitmapFromResource(mActivity.getResources(), R.drawable.picture_empty_list, 96, 96);
	        }
	
	        holder.image.setImageBitmap(bm);
	        // The padding of 10 px on each side is set again on every bind.
	        holder.image.setPadding(10, 10, 10, 10);
        }
        
        return convertView;
    }

	/**
	 * The change is not announced to the list, so visible rows show it only when they are bound
	 * again.
	 */
	public void setLanguageCode(int languageCode)
	{
		mLanguageCode = languageCode;
	}
}
