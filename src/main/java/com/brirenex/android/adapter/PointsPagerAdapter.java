/*
 * Pager adapter that shows one list of points per zone. Each page is a ListView backed by a
 * MonumentsAdapter with that zone's points and the chosen language, with no location. Page count
 * and titles come from the alhambra_zones string array, and page i maps to zoneIds[i], so the
 * array order must match zoneIds. A tap on a row fetches the zone's points again and moves to that
 * point by id.
 */
package com.brirenex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirenex.android.Constants;
import com.brirenex.android.R;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.helper.ZoneHelper;
import com.brirenex.android.utils.ActivityUtils;

import java.util.ArrayList;

public class PointsPagerAdapter extends PagerAdapter {

    /**
     * Reference zones
     */
    private static final Integer[] zoneIds =
    {
        Constants.ZONE_ID_GENERALIFE,
        Constants.ZONE_ID_CARLOS_V,
        Constants.ZONE_ID_ALCAZABA,
        Constants.ZONE_ID_PALACES
    };

    private Context ctx = null;
    private Activity mActivity;
    private int mLanguageCode = -1;
    
    public PointsPagerAdapter(Context c, int languageCode)
    {
        ctx = c;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity)ctx;
        mLanguageCode = languageCode;
    }

    @Override
    public int getCount()
    {
        // The array is read again on each call; its length is the page count.
        String[] sectionNames = ctx.getResources().getStringArray(R.array.alhambra_zones);
        return sectionNames.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
		return view == object;
	}

    @Override
    public CharSequence getPageTitle(int position)
    {
        String[] sectionNames = ctx.getResources().getStringArray(R.array.alhambra_zones);
        // Upper-cased with the default locale.
        return sectionNames[position].toUpperCase();
    }

    @Override
    public Object instantiateItem(View collection, final int zoneIndex)
    {
        ListView lv = new ListView(ctx);
        MonumentsAdapter adapter =
            new MonumentsAdapter(mActivity, ZoneHelper.getPointsForZone(zoneIds[zoneIndex]), mLanguageCode, null);
        lv.setAdapter(adapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list is fetched again on click; position indexes it only while it keeps the
				// order the adapter was built with.
				ArrayList<PointOfInterest> points = ZoneHelper.getPointsForZone(zoneIds[zoneIndex]);
				PointOfInterest p = points.get(position);
				ActivityUtils.moveToPointById(mActivity, p.getId());
			}
		});

        ((ViewPager) collection).addView(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return lv;
    }

    @Override
    public void destroyItem(View collection, int position, Object view)
    {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public Parcelable saveState()
    {
        // null means no pager state is saved, so pages are rebuilt from scratch.
        return null;
    }
}
