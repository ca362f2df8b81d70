/*
 * Shows one zoomable image named by the "filename" extra, and finishes at once when the intent or
 * that extra is missing. onCreate inflates the layout, sets a listener that hides the loading
 * wheel once a drawable is set, and wires the zoom button to step the zoom level. It then resolves
 * the name to a raw resource through ImageUtils and sets it. Last, a locale saved in the app's
 * preferences, if not empty, is applied to this activity's resources.
 */
package com.brirenex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brirenex.android.GrApplication;
import com.brirenex.android.R;
import com.brirenex.android.utils.ImageUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.Locale;

public class ShowImageActivity extends Activity
{
	public static final String EXTRA_FILENAME = "filename";
	
	private ImageViewTouch mImage =	null;
	private ProgressBar mLoadingWheel = null;
	private ImageButton mButtonZoom = null;
	/**
	 * Current zoom factor; it starts at 1x and only the zoom button changes it.
	 */
	private float mZoomLevel = 1f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		
		if(i == null)
		{
			finish();
		}
		else
		{
			String filename = i.getStringExtra(EXTRA_FILENAME);
			// finish() does not return from onCreate, so the else branch is what keeps the layout
			// from being inflated for a missing name.
			if(filename == null) finish();
			else
			{
				setContentView(R.layout.activity_show_image);
				mImage = (ImageViewTouch)findViewById(R.id.show_image_img);
				mButtonZoom = (ImageButton)findViewById(R.id.show_image_btn_zoom);
				mLoadingWheel = (ProgressBar)findViewById(R.id.show_image_pbar);
				
				mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
				mImage.setOnDrawableChangedListener(new ImageViewTouchBase.OnDrawableChangeListener()
				{
					@Override
					public void onDrawableChanged(Drawable drawable)
					{
						mLoadingWheel.setVisibility(View.GONE);
					}
				});
				
				// Cycle the zoom level 1x -> 2x -> 4x -> 1x
				mButtonZoom.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						if(mImage != null)
						{
							// E.g. from 4x, doubling gives 8, which is over 4, so the level wraps
							// to 1.
							mZoomLevel *= 2f;
							if(mZoomLevel > 4f) mZoomLevel = 1f;
							
							// The zoom is animated over 200 ms.
							mImage.zoomTo(mZoomLevel, 200);
						}
					}
				});
				
				int rawImage = ImageUtils.getRawImage(filename);
				// -1 is taken as "no matching resource"; then no drawable is set, the change
				// listener never fires and the loading wheel stays shown.
				if(rawImage != -1)
				{
					mImage.setImageDrawable(getResources().getDrawable(rawImage));
				}
				
				SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", Context.MODE_PRIVATE);
			    String locale = prefs.getString("selected_locale", "");
			    
			    // The default empty string leaves the system locale alone; any other value
			    // replaces the process default and this activity's resource configuration.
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
	}
}
