/*
 * Static helpers for the action-bar search view, language codes, coloured toasts and drawing text
 * onto a drawable. The search helpers do nothing when the SearchView is null, so callers may pass
 * null. The two language methods map between locale strings and Constants codes but are not exact
 * inverses: the string-to-code direction knows five languages, the code-to-string direction only
 * three. writeTextOnDrawable uses convertToPixels to turn its font sizes from dp into pixels.
 */
package com.brirenex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.widget.SearchView;
import com.brirenex.android.Constants;
import com.brirenex.android.adapter.SearchSuggestionsAdapter;

import java.util.ArrayList;

public class UIUtils {
	
	public static void setSearchViewListener(
			SearchView.OnQueryTextListener searchViewListener, SearchView searchView) {
		if (searchView != null) {
			searchView.setOnQueryTextListener(searchViewListener);
		}
	}
	
	public static void setSuggestionListener(SearchView.OnSuggestionListener suggestionListener, SearchView searchView) {
		if (searchView != null) {
			searchView.setOnSuggestionListener(suggestionListener);
		}
	}
	
	public static void setSearchViewSuggestions(SherlockActivity activity, ArrayList<String> langs, SearchView searchView) {
		if (searchView != null) {
			// Each row is {index as a string, language}, so the two-value row must match the
			// column count in COLUMNS, which MatrixCursor checks when a row is added; langs must
			// not be null once searchView is non-null.
			final MatrixCursor c = new MatrixCursor(SearchSuggestionsAdapter.COLUMNS);   
			for(int i=0; i<langs.size(); i++) {
				c.addRow(new String[] {Integer.toString(i), langs.get(i)});
			}
			// The action bar's themed context is passed so the suggestion rows take the action
			// bar's theme rather than the activity's.
			SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter(activity.getSupportActionBar().getThemedContext(), c);
			searchView.setSuggestionsAdapter(adapter);
		}
	}
	
	public static void freeAlertDialog(AlertDialog alertDialog) {
	   if (alertDialog != null) alertDialog.dismiss();
    }
	
	public static String languageCodeToString(int languageCodeId) {
		String lang;
		
		// Only DE and ES get their own string; EN and every other id fall through to "en".
		switch (languageCodeId) {
			case Constants.LANGUAGECODE_DE:
				lang = "de";
				break;
			case Constants.LANGUAGECODE_ES:
				lang = "es";
				break;
			case Constants.LANGUAGECODE_EN:
			default:
				lang = "en";
				break;
		}
		
		return lang;
	}
	
	/**
	 * language must not be null; an unrecognised language falls back to English.
	 */
	public static int localeToLanguageCode(String language) {
	    int languageCode = Constants.LANGUAGECODE_EN;
	    // Matching is exact and case-sensitive, so "ES" or "es_ES" stay English.
	    if (language.equals("es")) languageCode = Constants.LANGUAGECODE_ES;
	    else if (language.equals("en")) languageCode = Constants.LANGUAGECODE_EN;
	    else if (language.equals("de")) languageCode = Constants.LANGUAGECODE_DE;
	    else if (language.equals("it")) languageCode = Constants.LANGUAGECODE_IT;
	    else if (language.equals("fr")) languageCode = Constants.LANGUAGECODE_FR;
	   
	    return languageCode;
	}
	
	public static void showColouredToast(Context ctx, String message, int duration) {
		// Shorthand for green text at 20sp.
		showColouredToast(ctx, message, Color.GREEN, 20, duration);
	}
	
	public static void showColouredToast(Context ctx, String message, int textColor, int textSizeSP, int duration) {
		Toast toast = Toast.makeText(ctx, message, duration);
		// Restyles the toast's built-in message TextView instead of supplying a custom layout.
		TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
		v.setTextColor(textColor);
		// A size of 0 keeps the toast's default text size.
		if (textSizeSP != 0) v.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSP);
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	
	public static Bitmap writeTextOnDrawable(Context ctx, int drawableResId, String text){
	    // Decoded resources may be immutable, and a Canvas can only draw into a mutable bitmap, so
	    // a mutable (true) ARGB_8888 copy is drawn on and returned.
	    Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), drawableResId)
	        .copy(Bitmap.Config.ARGB_8888, true);

		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

	    Paint paint = new Paint();
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(Color.WHITE);
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(convertToPixels(ctx, 11));

		Rect textRect = new Rect();
	    paint.getTextBounds(text, 0, text.length(), textRect);

	    Canvas canvas = new Canvas(bm);

	    //If the text is bigger than the canvas , reduce the font size
	    if(textRect.width() >= (canvas.getWidth() - 4)){
			// There is a single fallback size; the text is not measured again after switching to
			// 7dp.
			paint.setTextSize(convertToPixels(ctx, 7));      
	    }
	    // With Align.CENTER the x coordinate is the middle of the text, so this centres it
	    // horizontally, one pixel left of true centre.
	    int x_pos = canvas.getWidth() / 2 - 1;
	    // Subtracting half of (descent + ascent) centres the glyphs on the line at a quarter of
	    // the height: for height 100, ascent -12 and descent 4, y = 25 - (-8 / 2) = 29.
	    int y_pos = (int) (canvas.getHeight() / 4 - ((paint.descent() + paint.ascent()) / 2)) ;

	    canvas.drawText(text, x_pos, y_pos, paint);

	    return bm;
	}
	
	public static int convertToPixels(Context context, int nDP)
	{
	    final float conversionScale = context.getResources().getDisplayMetrics().density;

	    // Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 gives 16.5
	    // + 0.5 = 17 px.
	    return (int) ((nDP * conversionScale) + 0.5f) ;

	}
}
