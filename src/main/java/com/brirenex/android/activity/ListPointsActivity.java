/*
 * Lists the points of interest held by PointManager. Before building the adapter, it applies any
 * language saved in preferences, so the language code and the resources used by the list follow
 * the user's choice. Tapping a row passes that point's id to ActivityUtils.moveToPointById.
 */
package com.brirenex.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.brirenex.android.Constants;
import com.brirenex.android.GrApplication;
import com.brirenex.android.adapter.MonumentsAdapter;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.MapsUtils;
import com.brirenex.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ListPointsActivity extends SherlockListActivity {

    private ArrayList<PointOfInterest> mPoints = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getPoints returns null, the activity falls back to an empty list, so the adapter and
        // the click handler always receive a list.
        mPoints = PointManager.getInstance().getPoints();

        if (mPoints == null) {
            mPoints = new ArrayList<PointOfInterest>();
        }

        // Apply the language chosen by the user, if any
        SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences(GrApplication.BRIRENEX_PREFERENCES, Context.MODE_PRIVATE);
        String selectedLocale = prefs.getString(Constants.PREFERENCE_SELECTED_LOCALE, "");
        // The empty default means no language was saved, and the device locale stays in effect.
        if (selectedLocale.length() > 0) {
            final Locale locale = new Locale(selectedLocale);
            // This changes the default locale for the whole process, so Locale.getDefault() below
            // returns the saved language. For example, a saved "fr" gives "fr" there.
            Locale.setDefault(locale);
            final Configuration config = new Configuration();
            config.locale = locale;
            // Without this, strings loaded from resources would still come from the previous
            // locale, even though Locale.getDefault() has changed.
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }

        int langCode = UIUtils.localeToLanguageCode(Locale.getDefault().getLanguage());
        setListAdapter(new MonumentsAdapter(this, mPoints, langCode, MapsUtils.getQuickLocation(this)));

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position is used as an index into mPoints, the same list passed to the
                // adapter.
                PointOfInterest point = mPoints.get(position);
                ActivityUtils.moveToPointById(ListPointsActivity.this, point.getId());

            }
        });
    }

}
