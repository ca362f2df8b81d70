/*
 * Shows full-screen, swipeable pages of zoomable images whose raw resource names arrive in the
 * "images" extra. It opens on the page given by "clicked_index", which defaults to 0. onCreate
 * builds the ViewPager in code, attaches the inner adapter and then applies the locale saved in
 * preferences. The adapter inflates one zoomable image view per page, looks up the page's name as
 * a raw resource of this package, and adds or removes page views as the pager asks.
 */
package com.brirenex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirenex.android.GrApplication;
import com.brirenex.android.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.Locale;

public class ShowImagesPagerActivity extends Activity
{
	public static final String EXTRA_IMAGES = "images";
	public static final String EXTRA_CLICKED_INDEX = "clicked_index";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
		int clickedIndex  = getIntent().getIntExtra(EXTRA_CLICKED_INDEX, 0);
		
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(getResources().getColor(android.R.color.black));
		// The adapter keeps the list itself, so the page count is the number of names passed in.
		pager.setAdapter(new ShowImagesPagerAdapter(this, images));
		pager.setCurrentItem(clickedIndex, true);
		setContentView(pager);
		
		keepCustomLocale();
	}
	
	public class ShowImagesPagerAdapter extends PagerAdapter 
	{
        /**
         * Used for the by-name resource lookup in instantiateItem.
         */
        private Context                mContext;
        private ArrayList<String>	   mImages;

        public ShowImagesPagerAdapter(Context context, ArrayList<String> images) 
        {
            mContext = context;
            mImages = images;
        }

        @Override
        public int getCount() 
        {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) 
        {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            // The title is simply the raw resource name of the page.
            return mImages.get(position);
        }

        /**
         * Takes out the view that instantiateItem added, using the key object it returned.
         */
        @Override
        public void destroyItem(View pager, int position, Object view) 
        {
            ((ViewPager)pager).removeView((View)view);
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position)
        {
        	LayoutInflater li = (LayoutInflater) pager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Inflated without a parent; the pager supplies layout params when the view is added
        	// below.
        	View v = li.inflate(R.layout.view_zoomable_image, null);
        	ImageViewTouch img = (ImageViewTouch)v.findViewById(R.id.zoomable_image);
        	// getIdentifier gives 0 when no raw resource has that name in this package.
        	int imageId = mContext.getResources().getIdentifier(mImages.get(position), "raw", mContext.getPackageName());
            img.setImageResource(imageId);
            img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
            
            pager.addView(v, 0);
            
            // The returned view is also the key that isViewFromObject compares against.
            return v;
        }
    }
	
	/**
	 * Reads "selected_locale" from the app's private preferences. An empty value, which is the
	 * default, changes nothing. Any other value becomes the process default locale and is pushed
	 * into this activity's resource configuration with the current display metrics.
	 */
	private void keepCustomLocale()
	{
		SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", Context.MODE_PRIVATE);
	    String locale = prefs.getString("selected_locale", "");
	    
	    if (locale.length() > 0)
	    {
	    	Locale myLocale = new Locale(locale);
	        Locale.setDefault(myLocale);
	        Configuration config = new Configuration();
	        config.locale = myLocale;
	        getResources().updateConfiguration(config,
	        		getResources().getDisplayMetrics());
	    }
	}
}
