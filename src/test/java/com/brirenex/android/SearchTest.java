/*
 * Tests the search box on the main screen and in the detail action bar: a query is submitted or
 * only typed, and the point reached is read from the intent started afterwards. A number or a name
 * in any case opens that point, typed text fills the suggestion rows, and a miss shows a "No
 * results" toast. A miss of two or more characters opens the first suggestion, while a
 * one-character miss toasts.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.brirenex.android.activity.PointDetailActivity;
import com.brirenex.android.start.Device;
import com.brirenex.android.utils.ActivityUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    @Test
    public void mainScreenSearchOpensAPointByNumberNameOrSuggestionAndToastsAMiss() {
        SearchView search = searchView(startApp(), R.id.menu_search);
        assertEquals(1, search(search, "1"));
        assertEquals(2, search(search, "GENERALIFE"));
        // Each suggestion row is followed by '|', so a single match reads "3. Patio de la
        // Acequia|".
        assertEquals("3. Patio de la Acequia|", suggestions(search, "acequia"));
        // Clicking suggestion 0 of that list opens point 3.
        assertEquals(3, clickSuggestion(search, 0));
        assertEquals(-1, search(search, "zzz"));
        assertEquals("No results for \"zzz\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailSearchOpensAPointByNumberNameOrSuggestionAndToastsAMiss() {
        SearchView search = searchView(detail(1), R.id.ab_point_detail_search);
        assertEquals(33, search(search, "33"));
        assertEquals(40, search(search, "patio de los ARRAYANES"));
        // "torre" matches two points, listed in order as 32 and 33, so suggestion 1 below opens
        // 33.
        assertEquals("32. Torre del Cubo|33. Torre de la Vela|", suggestions(search, "torre"));
        assertEquals(33, clickSuggestion(search, 1));
        assertEquals(-1, search(search, "99"));
        assertEquals("No results for \"99\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissOfTwoOrMoreCharactersOpensTheFirstSuggestionAndAShorterOneToasts() {
        for (SearchView search : new SearchView[] {searchView(startApp(), R.id.menu_search),
                searchView(detail(2), R.id.ab_point_detail_search)}) {
            // "torre" is no exact name, so on both screens it opens 32, the first suggestion.
            assertEquals(32, search(search, "torre"));
            assertEquals(-1, search(search, "x"));
            assertEquals("No results for \"x\"", ShadowToast.getTextOfLatestToast());
        }
    }

    private static Activity detail(int id) {
        ActivityUtils.moveToPointById(startApp(), id);
        return next(PointDetailActivity.class);
    }

    private static SearchView searchView(Activity activity, int id) {
        // If the id does not resolve to a ViewGroup (or resolves to nothing), the item is clicked
        // first so its search view is shown.
        if (!(activity.findViewById(id) instanceof ViewGroup)) {
            click(activity, id);
        }
        View view = activity.findViewById(id);
        // The id may name the SearchView itself or a container whose first child is the
        // SearchView.
        return (SearchView) (view instanceof SearchView ? view : ((ViewGroup) view).getChildAt(0));
    }

    private static int search(SearchView view, String query) {
        // true submits the query; settle lets the resulting work finish before the started intent
        // is read.
        view.setQuery(query, true);
        Device.settle();
        return landedOn();
    }

    private static int landedOn() {
        Intent intent = startedIntent();
        // -1 stands for "no activity started", which is what the miss cases assert.
        return intent == null ? -1 : intent.getIntExtra(PointDetailActivity.EXTRA_ID, -1);
    }

    private static String suggestions(SearchView view, String typed) {
        // false only types the text without submitting, so just the suggestions update.
        view.setQuery(typed, false);
        Device.settle();
        CursorAdapter adapter = view.getSuggestionsAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built with no parent and read as a TextView.
            rows.append(((TextView) adapter.getView(i, null, null)).getText()).append('|');
        }
        return rows.toString();
    }

    private static int clickSuggestion(SearchView view, int index) {
        AutoCompleteTextView text = (AutoCompleteTextView) view.findViewById(R.id.abs__search_src_text);
        // Calls the text box's item listener directly with the index as both position and id, and
        // null for the parent and view.
        text.getOnItemClickListener().onItemClick(null, null, index, index);
        Device.settle();
        return landedOn();
    }
}
