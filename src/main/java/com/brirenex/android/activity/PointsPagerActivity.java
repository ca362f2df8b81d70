package com.brirenex.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.brirenex.android.GrApplication;
import com.brirenex.android.adapter.PointsPagerAdapter;
import com.brirenex.android.utils.UIUtils;

import java.util.Locale;

/**
 * Points of interest by zone: one page per zone from PointsPagerAdapter, titled by its page titles.
 */
public class PointsPagerActivity extends SherlockActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Apply the language chosen by the user, if any
		SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", Context.MODE_PRIVATE);
		String language = prefs.getString("selected_locale", "");
		if (language.length() > 0)
		{
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}

		int languageCode = UIUtils.localeToLanguageCode(Locale.getDefault().getLanguage());

		ViewPager pager = new ViewPager(this);
		// ViewPager needs an id to save and restore its state
		pager.setId(android.R.id.list);

		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
		pager.addView(new PagerTitleStrip(this), params);

		pager.setAdapter(new PointsPagerAdapter(this, languageCode));
		setContentView(pager);
	}
}
