/*
 * Serves as the app's main menu: six iconized buttons open the point listing, navigation to the
 * entrance, maps, the tickets page, a language picker and the audioguide offer, and an action-bar
 * search view finds points by map number or by name. The audioguide offer is a chain of dialogs
 * that ends in reservation validation or an in-app billing purchase. Either success writes a
 * "suscription_date" timestamp to shared preferences and starts UpdatesService to download the
 * audioguides. The inner UpdatesReceiver follows the service's progress, result and unzip
 * broadcasts and keeps one status-bar notification up to date. Receivers and billing are set up in
 * onCreate and released in onDestroy, while views, dialog builders and listeners are rebuilt on
 * every onResume.
 */
package com.brirenex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.brirenex.android.activity.ListPointsActivity;
import com.brirenex.android.activity.OfflineMapActivity;
import com.brirenex.android.activity.OnlineMapActivity;
import com.brirenex.android.activity.PointsPagerActivity;
import com.brirenex.android.adapter.IconizedAdapter;
import com.brirenex.android.adapter.SearchSuggestionsAdapter;
import com.brirenex.android.api.v2.GetPoints;
import com.brirenex.android.api.v2.BrirenexAPIv2;
import com.brirenex.android.api.v2.ValidateReservation;
import com.brirenex.android.billing.BillingException;
import com.brirenex.android.billing.BillingServiceConnectedListener;
import com.brirenex.android.billing.BrirenexBilling;
import com.brirenex.android.billing.util.IabHelper;
import com.brirenex.android.billing.util.IabResult;
import com.brirenex.android.billing.util.Inventory;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.interactor.GetPointsAbstractInteractor;
import com.brirenex.android.interactor.GetPointsApiInteractor;
import com.brirenex.android.service.UpdatesService;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.FileUtils;
import com.brirenex.android.utils.StringUtils;
import com.brirenex.android.utils.UIUtils;
import com.brirenex.android.view.RetrofitRegistrationDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Implements the search query and suggestion callbacks, the billing connection and inventory
 * callbacks, and the point-download callbacks, so this one instance is handed to the search view,
 * the billing singleton and the points interactor as their listener.
 */
public class Brirenex extends SherlockActivity 
                         implements SearchView.OnQueryTextListener, 
								          	    SearchView.OnSuggestionListener,
								          	    BillingServiceConnectedListener,
								            	IabHelper.QueryInventoryFinishedListener,
								            	GetPoints.Listener{
	
	/**
	 * Positions of the entries in the map-types dialog, handed unchanged to launchMapType; they
	 * follow the order of R.array.map_types and of the four icons built in button 3's long-click
	 * listener.
	 */
	private static final int INDEX_GOOGLE_MAP = 0;
	private static final int INDEX_OFFLINE_MAP = 1;
	private static final int INDEX_PDF_MAP = 2;
	private static final int INDEX_WEB_MAP = 3;
	
	/**
	 * Positions of the entries in the languages dialog, mapped to language codes in
	 * switchToLanguage; they follow the order of R.array.languages and of the five flag icons
	 * built in button 5's listener.
	 */
	private static final int INDEX_ES = 0;
	private static final int INDEX_EN = 1;
	private static final int INDEX_DE = 2;
	private static final int INDEX_FR = 3;
	private static final int INDEX_IT = 4;

	
	/**
	 * Created on the first long click of button 4 by downloadPoints and reused by later requests.
	 */
	private GetPointsAbstractInteractor interactor;
	
	/**
	 * View references are reassigned by initViews on every onResume, so they are valid only after
	 * the first resume.
	 */
	private RelativeLayout mLayoutRoot;
	private RelativeLayout mLayoutBtn1 = null;
	private RelativeLayout mLayoutBtn2 = null;
	private RelativeLayout mLayoutBtn3 = null;
	private RelativeLayout mLayoutBtn4 = null;
	private RelativeLayout mLayoutBtn5 = null;
	private RelativeLayout mLayoutBtn6 = null;
	private ImageButton mButton1 = null;
	private ImageButton mButton2 = null;
	private ImageButton mButton3 = null;
	private ImageButton mButton4 = null;
	private ImageButton mButton5 = null;
	private ImageButton mButton6 = null;
	private TextView mText1 = null;
	private TextView mText2 = null;
	private TextView mText3 = null;
	private TextView mText4 = null;
	private TextView mText5 = null;
	private TextView mText6 = null;
	
	/**
	 * Readable total size shown after the slash in the progress text; it stays "?" until a
	 * progress broadcast reports a positive total, and is set only on that first such broadcast.
	 */
	private String mTotal = "?";
	
	/**
	 * Created in onCreate and replaced by createDownloadNotification; the receiver reuses this
	 * pair to keep rewriting the same download notification.
	 */
	private NotificationManager mNotifyManager = null;
	private NotificationCompat.Builder mNotifyBuilder = null;
	
	/**
	 * Builders are recreated in initViews on each resume. The dialog fields hold the last dialog
	 * shown, and the language, map-type and three question dialogs are freed in onDestroy.
	 */
	private AlertDialog.Builder mBuilderLanguages = null;
	private AlertDialog mDialogLanguages = null;
	
	private AlertDialog.Builder mBuilderMapTypes = null;
	private AlertDialog mDialogMapTypes = null;
	
	/**
	 * The three audioguide questions chain together: Q1's negative button shows Q2, Q2's positive
	 * button shows Q3, and Q3's positive button starts the billing purchase.
	 */
	private AlertDialog.Builder mBuilderQ1 = null;
	private AlertDialog mDialogQ1 = null;
	
	private AlertDialog.Builder mBuilderQ2 = null;
	private AlertDialog mDialogQ2 = null;
	
	private AlertDialog.Builder mBuilderQ3 = null;
	private AlertDialog mDialogQ3 = null;
	
	/**
	 * Kept so that a successful validation, whether it arrives by callback or by broadcast, can
	 * dismiss the dialog.
	 */
	private RetrofitRegistrationDialog mRegistrationDialog = null;
	
	/**
	 * Built again on every long click of button 2.
	 */
	private AlertDialog.Builder mBuilderNavigationTypes = null;
	private AlertDialog mDialogNavigationTypes = null;
	
	/**
	 * Titles of the points that match the current query, rebuilt on each text change. A suggestion
	 * row's position indexes this list, which is how onSuggestionClick finds the clicked title. It
	 * is reset to an empty list on each resume.
	 */
	private ArrayList<String> mSuggestions = null;
	/**
	 * Loaded from PointManager on the first resume only; the search handlers iterate it.
	 */
	private ArrayList<PointOfInterest> mPoints = null;
	
	/**
	 * Null until onCreateOptionsMenu runs; the search-view helpers do nothing while it is null.
	 */
	private Menu mMenu = null;
	
	private AnimationDrawable mBackgroundAnimation = null;
	
	/**
	 * Last response code passed to onBillingServiceConnected. A purchase is queried from the
	 * connection callback only when the code is 2, and Q3 calls init again when it is not 2.
	 */
	private int mBillingStatus = 0;
	/**
	 * Set when the user confirms the purchase in Q3, so that a connection completing later still
	 * issues the purchase query; onBillingServiceConnected clears it on every call.
	 */
	private boolean mQueryingPurchase = false;
	
	
	/**
	 * Created once by registerReceivers; a null receiver means nothing is registered.
	 */
	private UpdatesReceiver mUpdatesReceiver = null;
	private IntentFilter mUpdatesFilter = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_main);
	    
	    // Intents and notification manager
	    mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // Built here so the receiver's null checks already pass if progress broadcasts arrive
	    // before createDownloadNotification replaces this builder.
	    mNotifyBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_app);
	    
	    // Initialize billing services
	    BrirenexBilling.getInstance(this).init();
	    // The connection callback records the billing status, retries a pending purchase and then
	    // queries owned products.
	    BrirenexBilling.getInstance(this).setServiceConnectedListener(this);
	    
		// Load stored language preference
		SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", Context.MODE_PRIVATE);
		// An empty default means no language was ever chosen, so the system locale is left
		// unchanged.
		String languageToLoad = prefs.getString("selected_locale", "");
		
		// Only switch language if a new one is selected
		if(languageToLoad.length() > 0) {
		
			// This runs after setContentView, but the button labels are set from string resources
			// in initViews during onResume, so they still pick up this locale.
			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			
			Configuration config = new Configuration();
			config.locale = locale;
			
			// Update Resources with the locale you want
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		
		// Register progress receivers
		registerReceivers();
		
		// When RELEASE_TYPE equals RELEASE_TYPE_SHIPMENT, wireless connections are shut down
		// through ActivityUtils as soon as the activity is created.
		if(GrApplication.RELEASE_TYPE == Constants.RELEASE_TYPE_SHIPMENT) {
			
			ActivityUtils.shutdownWirelessConnections(this);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Init views and listeners only when view is created
		initViews();
		// Must come after initViews, which first gives button 5 the generic language icon; this
		// call then swaps in the flag of the current language.
		updateLanguageButtonResource();
		setViewListeners();
		
		// Cleared on each resume, so suggestions from before the activity was paused are dropped.
		mSuggestions = new ArrayList<String>();
		
		// startAnimation uses View.setBackground, which needs API 16, and this check requires an
		// API level above JELLY_BEAN and portrait orientation.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
		   GrApplication.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			// Start animation
			startAnimation();
		}
		
		// Loaded only once per instance, so later resumes keep the list that was read first.
		if(mPoints == null) {
			mPoints = PointManager.getInstance().getPoints();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each call receives the dialog last shown for that purpose, or null if none was ever
		// shown.
		UIUtils.freeAlertDialog(mDialogLanguages);
		UIUtils.freeAlertDialog(mDialogMapTypes);
		UIUtils.freeAlertDialog(mDialogQ1);
		UIUtils.freeAlertDialog(mDialogQ2);
		UIUtils.freeAlertDialog(mDialogQ3);
		
		// Pairs with the init call in onCreate.
		BrirenexBilling.getInstance(this).close();
		
		// Remove progress update receivers
		unregisterReceivers();
	}
	
	
	/**
	*
	* Handle the creation of the options menu
	*
	*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The menu is inflated through the Sherlock inflater so the search item gets its
		// SearchView action view.
		getSherlock().getMenuInflater().inflate(R.menu.main, menu);
		
		// Save menu reference
		mMenu = menu;
		
		// Set listeners for the search view
		setSearchViewListener(this);
		// Both listeners are attached only after mMenu has been saved, because the setters do
		// nothing while it is null.
		setSuggestionListener(this);
		
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * 
	 * Initialize view references
	 * 
	 */
	private void initViews() {
		
		// Init layout references
		mLayoutRoot = (RelativeLayout) findViewById(R.id.main_background);
		// Every button layout contains the same child ids, so the image and text are looked up
		// inside each layout rather than in the whole activity.
		mLayoutBtn1 = (RelativeLayout) findViewById(R.id.main_btn1);
		mLayoutBtn2 = (RelativeLayout) findViewById(R.id.main_btn2);
		mLayoutBtn3 = (RelativeLayout) findViewById(R.id.main_btn3);
		mLayoutBtn4 = (RelativeLayout) findViewById(R.id.main_btn4);
		mLayoutBtn5 = (RelativeLayout) findViewById(R.id.main_btn5);
		mLayoutBtn6 = (RelativeLayout) findViewById(R.id.main_btn6);
	  
		mButton1 = (ImageButton) mLayoutBtn1.findViewById(R.id.iconized_button_img);
		mButton2 = (ImageButton) mLayoutBtn2.findViewById(R.id.iconized_button_img);
		mButton3 = (ImageButton) mLayoutBtn3.findViewById(R.id.iconized_button_img);
		mButton4 = (ImageButton) mLayoutBtn4.findViewById(R.id.iconized_button_img);
		mButton5 = (ImageButton) mLayoutBtn5.findViewById(R.id.iconized_button_img);
		mButton6 = (ImageButton) mLayoutBtn6.findViewById(R.id.iconized_button_img);
		
		mText1 = (TextView) mLayoutBtn1.findViewById(R.id.iconized_button_text);
		mText2 = (TextView) mLayoutBtn2.findViewById(R.id.iconized_button_text);
		mText3 = (TextView) mLayoutBtn3.findViewById(R.id.iconized_button_text);
		mText4 = (TextView) mLayoutBtn4.findViewById(R.id.iconized_button_text);
		mText5 = (TextView) mLayoutBtn5.findViewById(R.id.iconized_button_text);
		mText6 = (TextView) mLayoutBtn6.findViewById(R.id.iconized_button_text);
		
		// Init the buttons with their image icons and their title texts
		mButton1.setImageResource(R.drawable.ic_eye);
		mButton2.setImageResource(R.drawable.ic_gps);
		mButton3.setImageResource(R.drawable.ic_map);
		mButton4.setImageResource(R.drawable.ic_brirenex);
		mButton5.setImageResource(R.drawable.ic_language);
		mButton6.setImageResource(R.drawable.ic_headphones);
		
		mText1.setText(R.string.view);
		mText2.setText(R.string.navigate);
		mText3.setText(R.string.map);
		mText4.setText(R.string.tickets);
		mText5.setText(R.string.language);
		mText6.setText(R.string.audio_guide);
		
		// Init alert dialogs
		mBuilderLanguages = new AlertDialog.Builder(this);
		mBuilderMapTypes = new AlertDialog.Builder(this);
		mBuilderQ1 = new AlertDialog.Builder(this);
		mBuilderQ2 = new AlertDialog.Builder(this);
		mBuilderQ3 = new AlertDialog.Builder(this);
	}
	
	
	/**
	 * 
	 * Initialize view listeners
	 * 
	 */
	private void setViewListeners() {
		
		// The same listener goes on both the layout and its image button, so a tap on either one
		// opens the points pager.
		View.OnClickListener listener1 = new View.OnClickListener() {
			public void onClick(View v) {
				// Open points listing
				launchListPoints();
			}
		};
		
		mLayoutBtn1.setOnClickListener(listener1);
		mButton1.setOnClickListener(listener1);
		
		// Long click listener for listing all points with their distances
		View.OnLongClickListener longClickListener1 = new View.OnLongClickListener() {
			
			// Returning true consumes the long press, so the plain click does not fire as well.
			public boolean onLongClick(View v) {
				startActivity(new Intent(Brirenex.this, ListPointsActivity.class));
				return true;
			}
		};
		
		mLayoutBtn1.setOnLongClickListener(longClickListener1);
		mButton1.setOnLongClickListener(longClickListener1);
		
		View.OnClickListener listener2 = new View.OnClickListener() {
			public void onClick(View v) {
				
				// Try to get user location
				LocationManager mgr = (LocationManager)getSystemService(LOCATION_SERVICE);
                // getBestProvider is called with enabledOnly false, so the chosen provider may be
                // disabled; getLastKnownLocation may then return null, and that null is passed on
                // as the starting point.
                Criteria c = new Criteria();
                c.setSpeedRequired(true);
                Location loc = mgr.getLastKnownLocation(mgr.getBestProvider(c, false));
                
                // Check if Sygic is installed on the device
                if(ActivityUtils.isPackageInstalled(Brirenex.this, "com.sygic.aura")) {
                	
                	// Navigate to the destination coordinates
                	String sygicUri = "com.sygic.aura://coordinate|-3.588678|37.176278|walk";
			        // Order of choice: an external navigation app when its package is installed,
			        // otherwise online navigation when a network is connected or connecting,
			        // otherwise the offline map with the destination passed as extras.
			        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(sygicUri)));
                }
                else if(isOnline()) {
                	
                	// Launch google maps activity with the destination point
					ActivityUtils.launchOnlineNavigation(Brirenex.this, 
							loc != null ? new GeoPoint(loc.getLatitude(), loc.getLongitude()) : null, 
							new GeoPoint(Constants.ALHAMBRA_ENTRANCE_LAT, Constants.ALHAMBRA_ENTRANCE_LON));
                }
                else {
                	
                	// Launch the offline navigation map activity
                	Intent intent = new Intent(Brirenex.this, OfflineMapActivity.class);
           		 	// The destination goes into OfflineMapActivity's navigation extras instead of
           		 	// a URI.
           		 	intent.putExtra(OfflineMapActivity.EXTRA_NAVIGATION_LAT, Constants.ALHAMBRA_ENTRANCE_LAT);
           		 	intent.putExtra(OfflineMapActivity.EXTRA_NAVIGATION_LON, Constants.ALHAMBRA_ENTRANCE_LON);
           		 	startActivity(intent);
                }
			}
		};
		
		// Long click listener for showing navigation types options
		View.OnLongClickListener longClickListener2 = new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String[] mapTypes = getResources().getStringArray(R.array.view_in_map_types);
				// The icons follow the order of the switch cases below: position 0 is online
				// navigation and position 1 is offline navigation.
				Integer[] icons = new Integer[] {R.drawable.ic_gmap, R.drawable.ic_offline_map};
				IconizedAdapter adapter = new IconizedAdapter(Brirenex.this, mapTypes, icons);
				
				// A new builder on each long press, so adapters from earlier presses are not
				// reused.
				mBuilderNavigationTypes = new AlertDialog.Builder(Brirenex.this);
				mBuilderNavigationTypes
					.setTitle(R.string.select_map_type)
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int index) {
							
							// Any position other than 0 or 1 does nothing.
							switch(index) {
								case 0:
								{
									// Launch online google maps navigation
									LocationManager mgr = (LocationManager)getSystemService(LOCATION_SERVICE);
				                    Criteria c = new Criteria();
				                    c.setSpeedRequired(true);
				                    // The same lookup as the plain click, repeated here because
				                    // that listener's local variable is out of scope.
				                    Location loc = mgr.getLastKnownLocation(mgr.getBestProvider(c, false));
									ActivityUtils.launchOnlineNavigation(Brirenex.this, 
											loc != null ? new GeoPoint(loc.getLatitude(), loc.getLongitude()) : null, 
											new GeoPoint(Constants.ALHAMBRA_ENTRANCE_LAT, Constants.ALHAMBRA_ENTRANCE_LON));
								
								} break;
								
								case 1:
								{
									// Launch offline maps navigation activity
									Intent intent = new Intent(Brirenex.this, OfflineMapActivity.class);
		           		 			intent.putExtra(OfflineMapActivity.EXTRA_NAVIGATION_LAT, Constants.ALHAMBRA_ENTRANCE_LAT);
		           		 			intent.putExtra(OfflineMapActivity.EXTRA_NAVIGATION_LON, Constants.ALHAMBRA_ENTRANCE_LON);
		           		 			startActivity(intent);
								} break;
							}
						}
					});

				mDialogNavigationTypes = mBuilderNavigationTypes.create();
				mDialogNavigationTypes.show();
				
				return true;
			}
		};
		
		mLayoutBtn2.setOnClickListener(listener2);
		mButton2.setOnClickListener(listener2);
		mLayoutBtn2.setOnLongClickListener(longClickListener2);
		mButton2.setOnLongClickListener(longClickListener2);
		
		View.OnClickListener listener3 = new View.OnClickListener() {
			public void onClick(View v) {
				
				// The choice depends only on connectivity: OnlineMapActivity when isOnline is
				// true, otherwise OfflineMapActivity.
				Intent launchMap = null;
				
				if(isOnline()) {
					
					// Launch online map if there is Internet
					launchMap = new Intent(Brirenex.this, OnlineMapActivity.class);
					
				} else {
					
					// Launch offline maps
					launchMap = new Intent(Brirenex.this, OfflineMapActivity.class);
				}
				
				startActivity(launchMap);
			}
		};
		
		mLayoutBtn3.setOnClickListener(listener3);
		mButton3.setOnClickListener(listener3);
		
		// Long click listener for showing map types options
		View.OnLongClickListener longclickListener3 = new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				// initViews always sets this builder, so the check only matters if a long press
				// could come before the first resume.
				if(mBuilderMapTypes != null) {
					
					// Four icons in the order of INDEX_GOOGLE_MAP through INDEX_WEB_MAP, matching
					// launchMapType's cases.
					Integer[] icons = new Integer[] {R.drawable.ic_gmap, R.drawable.ic_offline_map, R.drawable.ic_pdf, R.drawable.ic_browser};
					
					String[] mapTypes = getResources().getStringArray(R.array.map_types);
					IconizedAdapter adapter = new IconizedAdapter(Brirenex.this, mapTypes, icons);
					
					mBuilderMapTypes
						.setTitle(R.string.select_map_type)
						.setAdapter(adapter, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int index) {
								// The clicked position is passed straight through, so it must line
								// up with the INDEX_ constants.
								launchMapType(index);
						}
					});
					
					mDialogMapTypes = mBuilderMapTypes.create();
					mDialogMapTypes.show();
				}

				return true;
			}
		};
		
		mLayoutBtn3.setOnLongClickListener(longclickListener3);
		mButton3.setOnLongClickListener(longclickListener3);
		
		View.OnClickListener listener4 = new View.OnClickListener() {
			public void onClick(View v) {
			    
			    // Open the localized tickets page in the browser
			    String language = Locale.getDefault().getLanguage();

			    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUtils.getLocalizedTicketsURL(language)));
			    Brirenex.this.startActivity(browserIntent);
			}
		};
		
		View.OnLongClickListener longClickListener4 = new View.OnLongClickListener() {
			
			public boolean onLongClick(View view) {
				
				// Download an update of all points of interest
				downloadPoints();
				
				return true;
			}
		};
		
		// Button 4 gets no listeners at all when RELEASE_TYPE equals RELEASE_TYPE_SHIPMENT.
		if(GrApplication.RELEASE_TYPE != Constants.RELEASE_TYPE_SHIPMENT) {
			
			mLayoutBtn4.setOnClickListener(listener4);
			mButton4.setOnClickListener(listener4);

			mLayoutBtn4.setOnLongClickListener(longClickListener4);
			mButton4.setOnLongClickListener(longClickListener4);
		}
		
		View.OnClickListener listener5 = new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if(mBuilderLanguages != null) {
					mBuilderLanguages.setTitle(R.string.select_language);
					
					String[] languages = getResources().getStringArray(R.array.languages);
					// Flag icons in the order INDEX_ES, INDEX_EN, INDEX_DE, INDEX_FR, INDEX_IT.
					Integer[] icons = new Integer[] {R.drawable.ic_flag_es, R.drawable.ic_flag_en, 
																					R.drawable.ic_flag_de, R.drawable.ic_flag_fr, 
																					R.drawable.ic_flag_it};
					
					IconizedAdapter adapter = new IconizedAdapter(Brirenex.this, languages, icons);
					mBuilderLanguages.setAdapter(adapter, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int languageIndex) {
							
							// Switch to a new language
							switchToLanguage(languageIndex);
						}
					});
					
					mDialogLanguages = mBuilderLanguages.create();
					mDialogLanguages.show();
				}
			}
		};
		
		mLayoutBtn5.setOnClickListener(listener5);
		mButton5.setOnClickListener(listener5);
		
		
		View.OnClickListener listener6 = new View.OnClickListener() {
			public void onClick(View v) {
				
				// Check whether the audioguides were already obtained
				SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 2);
				// -1 is the "never obtained" sentinel. A stored timestamp is written after a
				// purchase, a validated reservation, a copy broadcast or an inventory that shows
				// the product.
				long suscriptionDate = prefs.getLong("suscription_date", -1l);
				
				if(suscriptionDate != -1l) {
					
					// Show already has audioguides message
					Toast.makeText(Brirenex.this, R.string.audioguide_already_downloaded, Toast.LENGTH_LONG).show();
					
					// Launch the details activity
					launchListPoints();
				
				} else {
					
					// Show audioguides download options..
					if(mBuilderQ1 != null) {
						
						// Q1 is reconfigured on every click because its buttons' listeners capture
						// the current activity.
						mBuilderQ1.setTitle(R.string.audio_title1);
						mBuilderQ1.setMessage(R.string.audio_question1);
						mBuilderQ1.setCancelable(true);

						mBuilderQ1.setPositiveButton(getResources().getString(R.string.yes), 
								                                   new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
								// Read the stored reservation e-mail
								SharedPreferences pref = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 0);
								pref.getString("reservation_email", "");
								
								// App dialog with loading animation
								mRegistrationDialog = new RetrofitRegistrationDialog(
												Brirenex.this, R.style.reservation_dialog_theme,
												new ValidateReservation.Listener() {
													
													public void onSuccess() {
														
														handleSuccessfulValidation();
													}
													
													
													public void onError(Exception e) {
														
														handleValidationError(e);
													}
												});
								
								mRegistrationDialog.show();
							}
						});
						
						mBuilderQ1.setNegativeButton(getResources().getString(R.string.no), 
								                     new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
								// Q2 is configured only when Q1 is refused, and Q3 only when Q2 is
								// accepted.
								mBuilderQ2.setTitle(R.string.audio_title2);
								mBuilderQ2.setMessage(R.string.audio_question2);
								mBuilderQ2.setCancelable(true);
								
								mBuilderQ2.setPositiveButton(getResources().getString(R.string.yes), 
								             new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										
										mBuilderQ3.setTitle(R.string.audio_title3);
										mBuilderQ3.setMessage(R.string.audio_question3);
										mBuilderQ3.setCancelable(true);
										
										mBuilderQ3.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
											
											public void onClick(DialogInterface dialog, int which) {
												
												// Start billing screen
												mQueryingPurchase = true;
												
												// A status other than 2 starts the connection again;
												// the query below is still tried right away.
												if(mBillingStatus != 2) {
													
													// Init billing service
													BrirenexBilling.getInstance(Brirenex.this).init();
												}
												
												try {
													
													// The request code 131 is the one onActivityResult
													// matches when the purchase screen returns. If
													// BillingException is thrown, a red toast is shown
													// and the flag above stays set, so a later
													// connection callback still tries again.
													BrirenexBilling.getInstance(Brirenex.this).queryBuyAudioguides(131);
												
												} catch (BillingException e) {
													
													e.printStackTrace();
													
													UIUtils.showColouredToast(Brirenex.this, 
															                  getString(R.string.billing_connection_uninitialized),    
														                      Color.RED, 14, Toast.LENGTH_LONG);
												}												
											}
										});
										
										
										mBuilderQ3.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
											
											public void onClick(DialogInterface dialog, int which) {
												// Do nothing..
											}
										});
										
										mDialogQ3 = mBuilderQ3.create();
										mDialogQ3.show();
									}
								});
								
								// Refusing Q2 opens the tickets page in the language of the
								// current locale.
								mBuilderQ2.setNegativeButton(getResources().getString(R.string.no), 
										               new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										
										// Redirect to the tickets
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
												    Uri.parse(ActivityUtils.getLocalizedTicketsURL(Locale.getDefault().getLanguage())));
													    Brirenex.this.startActivity(browserIntent);
									}
								});
								
								mDialogQ2 = mBuilderQ2.create();
								mDialogQ2.show();
							}
						});

						mDialogQ1 = mBuilderQ1.create();
						mDialogQ1.show();
					}
				}
			}
		};
		
		// Button 6 gets listeners only when RELEASE_TYPE is not 1.
		if(GrApplication.RELEASE_TYPE != 1) {
			
			mLayoutBtn6.setOnClickListener(listener6);
			mButton6.setOnClickListener(listener6);
		}
	}
	
	
	/**
	 * 
	 * Start animation of the main background in partial background of the main screen
	 * 
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void startAnimation() {
		
		// Six frames of 5000 ms each, with a 1000 ms fade and looping enabled, make a 30-second
		// cycle that repeats.
		mBackgroundAnimation = new AnimationDrawable();

		mBackgroundAnimation.addFrame(getResources().getDrawable(R.drawable.background1), 5000);
		mBackgroundAnimation.addFrame(getResources().getDrawable(R.drawable.background2), 5000);
		mBackgroundAnimation.addFrame(getResources().getDrawable(R.drawable.background3), 5000);
		mBackgroundAnimation.addFrame(getResources().getDrawable(R.drawable.background4), 5000);
		mBackgroundAnimation.addFrame(getResources().getDrawable(R.drawable.background5), 5000);
		mBackgroundAnimation.addFrame(getResources().getDrawable(R.drawable.background6), 5000);

		mBackgroundAnimation.setEnterFadeDuration(1000);
		mBackgroundAnimation.setOneShot(false);

		if(mLayoutRoot != null) {
				
			// Needs API 16, which is why onResume checks the SDK level before calling this.
			mLayoutRoot.setBackground(mBackgroundAnimation);
			
			// Start the animation from the main looper, once the background is set
			GrApplication.getInstance().post(new AnimationStarter());
		}
	}
	
	
	/**
	 * 
	 * Starts the background animation when the main looper runs it
	 *
	 */
	private class AnimationStarter implements Runnable {
		
		public void run() {
			
			// Guards against a run that happens before any animation was created.
			if(mBackgroundAnimation != null) {
				mBackgroundAnimation.start();
			}
		}
	}
	
	
	/**
	 * 
	 * Handle the returning activities requested for result.
	 * This function is executed before onResume
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handle the audioguides purchase result
		if(requestCode == 131) {

			// Extras are read from the result intent that the purchase screen returns.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if(resultCode == Activity.RESULT_OK) {

				try {
				
					// Success is accepted only when the result is RESULT_OK and purchaseData
					// parses as JSON with a productId; otherwise a JSONException skips the
					// download and the timestamp.
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
				
					Log.i("com.brirenex.android", "Item purchased successfully!");
					
					// Check if audioguides are not being downloaded in this moment
					boolean downloading = GrApplication.getInstance().isDownloadingAudioguides();
					
					// The shared flag stops a second download service request while one is already
					// running; the unzip branch of the receiver clears it.
					if(!downloading) {
						
						// Start downloading the audioguides
						launchStartDownload();
						
						GrApplication.getInstance().setDownloadingAudioguides(true);
					}
					
					SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 0);
					// commit writes synchronously, so the audioguide button sees the new timestamp
					// at once.
					prefs.edit().putLong("suscription_date", System.currentTimeMillis()).commit();

					Toast.makeText(this, getString(R.string.downloading_use_app), Toast.LENGTH_LONG).show();
				
				} catch (JSONException e) {
					
					Log.e("com.brirenex.android", "Item parse failed");
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 
	 * Switch to a new language and restart activity if needed
	 * 
	 * @param languageIndex
	 * 
	 */
	private void switchToLanguage(int languageIndex) {
		
		// "es" is also the fallback for a position outside 0 to 4.
		String languageToLoad = "es";
		
		switch(languageIndex) {
		
			case INDEX_ES:
				languageToLoad = "es";
				break;
			case INDEX_EN:
				languageToLoad = "en";
				break;
			case INDEX_DE:
				languageToLoad = "de";
				break;
			case INDEX_FR:
				languageToLoad = "fr";
				break;
			case INDEX_IT:
				languageToLoad = "it";
				break;
		}

		Locale locale = new Locale(languageToLoad);
		// The default locale also drives the tickets URL and the audioguide file and URL chosen in
		// launchStartDownload.
		Locale.setDefault(locale);

		Configuration config = new Configuration();
		config.locale = locale;

		// Update Resources with the locale you want
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		
		// Save the language preference
		SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", Context.MODE_PRIVATE);
		// Committed before the restart, so the new instance's onCreate reads the choice and
		// applies it again.
		prefs.edit().putString("selected_locale", languageToLoad).commit();
		
		// Refresh the activity to see the changes in the views
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	
	
	/**
	 * 
	 * Open/launch the selected map type to view
	 * 
	 * @param mapTypeIndex
	 * 
	 */
	private void launchMapType(int mapTypeIndex) {
		
		// Stays null for a position outside the four cases, and then nothing is started.
		Intent launchMap = null;
		
		switch(mapTypeIndex) {
			
			case INDEX_GOOGLE_MAP:
				
				// Launch online google maps
				launchMap = new Intent(this, OnlineMapActivity.class);
				break;
			
			case INDEX_OFFLINE_MAP:
				
				// Launch offline map
				launchMap = new Intent(this, OfflineMapActivity.class);
				break;
				
			case INDEX_PDF_MAP:
				
				// Launch pdf reader map
				if(FileUtils.canDisplayPdf(this)) {
					
					launchMap = new Intent(Intent.ACTION_VIEW);
					
					// Copy resource file to external map directory
					String fileName = GrApplication.getInstance().getExternalFilesDir("map") + 
							          File.separator + "alhambra_map.pdf";
					
					// Create file if it is not copied yet
					if(!FileUtils.fileExists(fileName)) {
						FileUtils.copy(this, R.raw.alhambra_map, fileName);
					}
					
					File f = new File(fileName);
					// The explicit "application/pdf" type lets a PDF viewer handle the file URI.
					launchMap.setDataAndType(Uri.fromFile(f), "application/pdf");
					
				} else {
					
					// Launch google play store to download Adobe PDF Reader
					launchMap = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.ADOBE_READER_URL));
				}
				
				break;
				
			case INDEX_WEB_MAP:
				
				// Launch other map apps on the device
				String uri = "geo:" + Double.toString(Constants.ALHAMBRA_ENTRANCE_LAT) + "," + Double.toString(Constants.ALHAMBRA_ENTRANCE_LON) + "?z=16(La Alhambra)";
				launchMap = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				break;
		}
		
		if(launchMap != null) {
			startActivity(launchMap);
		}
	}
	
	
	/**
	 * 
	 * Launch the activity with the points of interest listing
	 * 
	 */
	private void launchListPoints() {
		
		startActivity(new Intent(this, PointsPagerActivity.class));
	}
	
	
	/**
	 * 
	 * Check if the gadget has access to the internet
	 * 
	 * 
	 * @return true if data or wifi networks are enabled
	 * 
	 */
	public boolean isOnline() {
		
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no active network, which counts as
	    // offline.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    // A network that is still connecting already counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    
	    return false;
	}
	
	
	/**
	 * 
	 * Set search view listener from here
	 * 
	 * @param listener
	 * 
	 */
	public void setSearchViewListener(SearchView.OnQueryTextListener listener) {
		
		if(mMenu != null) {
			
			// Looked up each time from the saved menu, since the action view is created when the
			// menu is inflated.
			SearchView searchView = (SearchView) mMenu.findItem(R.id.menu_search).getActionView();
			
			if(searchView != null) {
				searchView.setOnQueryTextListener(listener);
			}
		}
	}
	
	
	/**
	 * 
	 * Set suggestions listener from code
	 * 
	 * @param listener
	 * 
	 */
	public void setSuggestionListener(SearchView.OnSuggestionListener listener) {
		
		if(mMenu != null) {
			
			SearchView searchView = (SearchView) mMenu.findItem(R.id.menu_search).getActionView();
			
			if(searchView != null) {
				searchView.setOnSuggestionListener(listener);
			}
		}
	}
	
	
	/**
	 * 
	 * Set the suggestions of a search view
	 * 
	 * @param suggestions
	 * 
	 */
	public void setSearchViewSuggestions(ArrayList<String> suggestions) {
		
		if(mMenu != null && suggestions != null) {
			
			SearchView searchView = (SearchView)mMenu.findItem(R.id.menu_search).getActionView();
            
			if(searchView != null) {
				
				// Each row holds the list position as text and the title. For example, ["Hall",
				// "Tower"] gives the rows ("0", "Hall") and ("1", "Tower").
				MatrixCursor cursor = new MatrixCursor(SearchSuggestionsAdapter.COLUMNS);

		        for(int i = 0; i < suggestions.size(); i++) {
		            cursor.addRow(new String[] { Integer.toString(i), suggestions.get(i) });
		        }
		        
		        // Create the new adapter and swap the cursor
		        SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter(
		        		this.getSupportActionBar().getThemedContext(),
		        		cursor);
		        
		        // A new adapter is set on every call instead of swapping the cursor of the
		        // existing one.
		        searchView.setSuggestionsAdapter(adapter);
			}
		}
	}
	
	
	/**
	 * 
	 * Handle query text submit
	 * 
	 * @param query
	 * 
	 */
	public boolean onQueryTextSubmit(String query) {
		
		// -1 means no point matched.
		int targetId = -1;
		
		if(query.length() > 0) {
			
			try {
				
				// Check if it is a number
				Float.parseFloat(query);
				
				// It is a number
				for(PointOfInterest p : mPoints) {

					// An exact string match on the map order; the loop does not stop, so the last
					// matching point wins.
					if(p.getMapOrder().equals(query)) {
						targetId = p.getId();
					}
				}
				
			} catch(NumberFormatException e) {
			
				// NaN, search by name
				for(PointOfInterest p : mPoints) {

					// A case-insensitive exact name match; the last match wins.
					if(p.getName().toLowerCase().equals(query.toLowerCase())) {
						targetId = p.getId();
					}
				}
			}
			
			// When the query is 2 or more characters and has no exact match, the first current
			// suggestion is opened instead, by matching its title against each point.
			if(targetId != -1) {
				
				// Matching number, open POI
				ActivityUtils.moveToPointById(this, targetId);
				
			} else if(targetId == -1 && query.length() >= 2 && mSuggestions != null && mSuggestions.size() > 0) {
				
				boolean found = false;
				
				// No results, popup the first suggestion point!
				// Open point details
				for (int i = 0; i < mPoints.size() && !found; i++) {
					
					// The loop stops at the first point whose title equals the first suggestion.
					PointOfInterest p = mPoints.get(i);
					
					if(mSuggestions.get(0).equals(StringUtils.getPointTitle(p))) {
						ActivityUtils.moveToPointById(this, p.getId());
						found = true;
					}
				}
				
			} else {
				
				// No results found
				String str = getResources().getString(R.string.no_results_for)+ " \"" + query + "\"";
				Toast.makeText(this, str, Toast.LENGTH_LONG).show();
			}
		}
		
		// Returning false lets the SearchView carry out its default submit behaviour as well.
		return false;
	}
	
	
	/**
	 * 
	 * Handle query text change
	 * 
	 * @param query
	 * 
	 */
	public boolean onQueryTextChange(String query) {
		
		// An empty query leaves the previous suggestions in place.
		if(query.length() > 0 && mSuggestions != null) {
			
			mSuggestions.clear();
			
			try {
				
				// Check if it is a number
				Float.parseFloat(query);
				
				// Show number suggestions
				for(PointOfInterest p : mPoints) {
					
					// A prefix match on the map order, so "1" suggests points ordered "1", "10"
					// and "12".
					if(p.getMapOrder().startsWith(query)) {
						mSuggestions.add(StringUtils.getPointTitle(p));
					}
				}
				
			} catch(NumberFormatException e) {
				
				// Show string suggestions
				for(PointOfInterest p : mPoints) {
				
					// A case-insensitive substring match on the name, so "tow" matches a point
					// named "Tower".
					if(p.getName().toLowerCase().contains(query.toLowerCase())) {
						mSuggestions.add(StringUtils.getPointTitle(p));
					}
				}
				
			} finally {
				
				// Set new suggestions
				setSearchViewSuggestions(mSuggestions);
			}
		}
		
		return false;
	}
	
	
	/**
	 * 
	 * Handle suggestion selection
	 * 
	 * @param position
	 * 
	 */
	public boolean onSuggestionSelect (int position) {
		
		// false leaves selection to the SearchView's default handling.
		return false;
	}
	
	
	/**
	 * 
	 * Handle suggestion clicks
	 * 
	 * @param position
	 * 
	 */
	public boolean onSuggestionClick (int position) {
		
		// The bounds check guards positions from an adapter built before the list was last cleared
		// or shrunk.
		if(mSuggestions != null && mPoints != null && mSuggestions.size() > position) {
			
			int targetId = -1;
			
			String clicked = mSuggestions.get(position);
			
			for(PointOfInterest p : mPoints) {
				// Points are matched by the same title text used to build the suggestion, and the
				// last match wins.
				if(StringUtils.getPointTitle(p).equals(clicked)) {
					targetId = p.getId();
				}
			}
			
			if(targetId != -1) {
				
				// Open point details
				ActivityUtils.moveToPointById(this, targetId);
			}
		}
		
		// false lets the SearchView also apply its default click behaviour.
		return false;
	}
	
	
	/**
	 * 
	 * Register progress update receivers
	 * 
	 */
	private void registerReceivers() {
		
		// The null check stops the same receiver from being registered twice.
		if(mUpdatesReceiver == null) {
			
			mUpdatesReceiver = new UpdatesReceiver();
			mUpdatesFilter = new IntentFilter();
			
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_VALIDATE_RESERVATION");
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_DOWNLOAD_PROGRESS");
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_DONWLOAD_RESULT");
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_UNZIP_FILE");
			
			mUpdatesFilter.addAction("com.brirenex.android.common.audioguide.granada");
			
			// Registered in onCreate and removed in onDestroy, so download broadcasts keep
			// updating the notification while the activity is paused.
			registerReceiver(mUpdatesReceiver, mUpdatesFilter);
		}
	}
	
	
	/**
	 * 
	 * Unregister progress update receivers
	 * 
	 */
	private void unregisterReceivers() {
		
		if(mUpdatesReceiver != null) {
			unregisterReceiver(mUpdatesReceiver);
			// Set to null so that registerReceivers can register again later.
			mUpdatesReceiver = null;
		}
	}
	
	
	/**
	 * 
	 * Launch the service to start download procedure
	 * 
	 */
	private void launchStartDownload() {
		
		// Get reference to the current device language
		String language = Locale.getDefault().getLanguage();
		
		// Intent for the updates service
		Intent intent = new Intent(this, UpdatesService.class);
		
		// The audioguide file name and download URL depend on the current default language, so the
		// language chosen in the app decides which guide is fetched.
		String path = GrApplication.getInstance().getExternalFilesDir("audio").getAbsolutePath();
		String file = FileUtils.getAudioGuideFileForLanguage(language);
		String url = FileUtils.getAudioGuideUrlForLanguage(language);

		// The receiver's download-result branch reads the "path" and "file" extras from the result
		// broadcast to start the unzip.
		intent.putExtra(UpdatesService.EXTRA_INTENT_TYPE, UpdatesService.DOWNLOAD_AUDIOGUIDE_REQUEST);
		
		intent.putExtra("path", path);
		intent.putExtra("file", file);
		intent.putExtra("downloadUrl", url);
		
		startService(intent);
	}
	
	
	/**
	 * 
	 * Create download progress bar from zero
	 * 
	 */
	private void createDownloadNotification() {
		
		Intent i = getIntent();
	    // The activity's own intent, with FLAG_ACTIVITY_NEW_TASK, is what tapping the notification
	    // opens.
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // FLAG_UPDATE_CURRENT makes repeated calls update the existing PendingIntent rather than
	    // create another one.
	    PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    // Create download progress notification
	    mNotifyBuilder = new NotificationCompat.Builder(this);
	    
	    mNotifyBuilder
	        .setContentTitle(getString(R.string.download_in_progress))
	        .setContentIntent(pi)
	        .setContentText(getString(R.string.estimating_file_size))
	        .setSmallIcon(R.drawable.ic_app);

	    // A fixed id means every later notify replaces this notification instead of adding a new
	    // one.
	    mNotifyManager.notify(Constants.NOTIFICATION_ID_DOWNLOAD_AUDIOGUIDE, mNotifyBuilder.build());
	}
	
	
	/**
	 * 
	 * Change the resource image of the language button according to 
	 * current device language
	 * 
	 */
	private void updateLanguageButtonResource() {
		
		// Get language and update button image accordingly
		String language = Locale.getDefault().getLanguage();
	    	
    	// Any other language keeps the generic language icon set in initViews; mButton5 is null
    	// before the first initViews.
    	if(language.equals("es") && mButton5 != null) {
    		mButton5.setImageResource(R.drawable.ic_flag_es);
    	} 
    	else if(language.equals("en") && mButton5 != null) {
    		mButton5.setImageResource(R.drawable.ic_flag_en);
    	} 
    	else if(language.equals("de") && mButton5 != null) {
    		mButton5.setImageResource(R.drawable.ic_flag_de);
    	} 
    	else if(language.equals("it") && mButton5 != null) {
    		mButton5.setImageResource(R.drawable.ic_flag_it);
    	} 
    	else if(language.equals("fr") && mButton5 != null) {
    		mButton5.setImageResource(R.drawable.ic_flag_fr);
    	}
	}
	
	
	/**
	 * Handles the five actions registered in registerReceivers and branches on the action string.
	 */
	private class UpdatesReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if(action.equals("com.brirenex.android.ACTION_VALIDATE_RESERVATION")) {

				// -2 is the value when the extra is missing. Only 1, 0 and -1 are handled, and any
				// other result is ignored.
				int result = intent.getIntExtra(Intent.EXTRA_RETURN_RESULT, -2);
				
				if(result == 1) {
					
					/**
					 * SUCCESSFULL VALIDATION,
					 * Close dialog and launch audioguide download
					 * 
					*/
					
					if(mRegistrationDialog != null) {
						// The steps from here on repeat handleSuccessfulValidation for a result
						// that arrives by broadcast.
						mRegistrationDialog.dismiss();
					}
					
					// Check if audioguides are not being downloaded in this moment
					boolean downloading = GrApplication.getInstance().isDownloadingAudioguides();
							
					if(!downloading) {
						
						// Start downloading the audioguides
						launchStartDownload();
							
						GrApplication.getInstance().setDownloadingAudioguides(true);
					}
							
					SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 0);
					prefs.edit().putLong("suscription_date", System.currentTimeMillis()).commit();
							
					Toast.makeText(Brirenex.this, getString(R.string.downloading_use_app), Toast.LENGTH_LONG).show();
						
					// Inform app of the starting downloading procedure
					sendBroadcast(new Intent("com.brirenex.android.common.audioguide.alhambra"));
							
					// Show downloading progress notification
					createDownloadNotification();
				
				} else if(result == 0) {
					
					/**
					 * RESERVATION IS NOT FOUND INSIDE THE DATABASE
					 * Show proper error feedback
					 * 
					*/
					
					UIUtils.showColouredToast(Brirenex.this, 
								  getString(R.string.invalid_reservation_data),  
			                      Color.RED, 20, Toast.LENGTH_LONG);
				
				} else if(result == -1) {
					
					/**
				     * NO INTERNET
				     * Show proper error feedback
					*/
					
					UIUtils.showColouredToast(Brirenex.this, 
							                  getString(R.string.no_internet),    
				                              Color.RED, 20, Toast.LENGTH_LONG);
				
				}
				
			} else if(action.equals("com.brirenex.android.ACTION_DOWNLOAD_PROGRESS")) {
				
				// Both values are ints, with 0 when the extra is missing.
				int readBytes = intent.getIntExtra("read_bytes", 0);
				int totalBytes = intent.getIntExtra("total_bytes", 0);
				
				// The total is formatted only once, on the first broadcast with a positive total,
				// and then reused in every later update.
				if(mTotal.equals("?") && totalBytes > 0) {
					mTotal = FileUtils.humanReadableByteCount(totalBytes, true);
				}
				
				if(mNotifyBuilder != null && mNotifyManager != null) {
					
					Intent i = getIntent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    
				    // The content intent is rebuilt on every progress update.
				    PendingIntent pi = PendingIntent.getActivity(Brirenex.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// Update the status bar download progress
					mNotifyBuilder
				        .setContentTitle(getString(R.string.download_in_progress))
				        .setContentText(FileUtils.humanReadableByteCount(readBytes, true) + " / " + mTotal + " " + getString(R.string.downloaded))
				        .setProgress(totalBytes, readBytes, false)
				        .setContentIntent(pi);
					
					// Show download notification
					mNotifyManager.notify(Constants.NOTIFICATION_ID_DOWNLOAD_AUDIOGUIDE, mNotifyBuilder.build());
				}
				
			} else if(action.equals("com.brirenex.android.ACTION_DONWLOAD_RESULT")) {
				
				// -1 is used when the extra is missing, and only RESULT_SUCCESS starts the unzip.
				int result = intent.getIntExtra(Intent.EXTRA_RETURN_RESULT, -1);
				String path = intent.getStringExtra("path");
				String file = intent.getStringExtra("file");
				
				// Temp download result notification
				if(result == UpdatesService.RESULT_SUCCESS) {
					
					// Start file unzip on intent service
					Intent unzip = new Intent(Brirenex.this, UpdatesService.class);
					// The unzip request is sent to the same service with the path and file from
					// the download result.
					unzip.putExtra(UpdatesService.EXTRA_INTENT_TYPE, UpdatesService.UNZIP_FILE_REQUEST);
					unzip.putExtra("path", path);
					unzip.putExtra("file", file);
					
					startService(unzip);
				}
				
				if(result == UpdatesService.RESULT_SUCCESS && mNotifyBuilder != null && mNotifyManager != null) {
					
					mNotifyBuilder.setContentTitle(getString(R.string.prepairing_files));
					mNotifyBuilder.setContentText(getString(R.string.unzipping_files))
				        .setProgress(10, 10, true);
					mNotifyBuilder.setAutoCancel(true);
					
					// Show download notification
					mNotifyManager.notify(Constants.NOTIFICATION_ID_DOWNLOAD_AUDIOGUIDE, mNotifyBuilder.build());
				}
				
			} else if(action.equals("com.brirenex.android.ACTION_UNZIP_FILE")) {
				
				// -1 is used when the extra is missing.
				int result = intent.getIntExtra(Intent.EXTRA_RETURN_RESULT, -1);
				
				// Turn off download flag
				GrApplication.getInstance().setDownloadingAudioguides(false);
				
				// Update download notification
				if(result == UpdatesService.RESULT_SUCCESS) {
					
					// Show download complete message
					if(mNotifyBuilder != null && mNotifyManager != null) {
					
						mNotifyBuilder.setContentTitle(getString(R.string.download_complete));
						mNotifyBuilder.setContentText(getString(R.string.all_files_prepared_ok))
					        .setProgress(10, 10, false);
						mNotifyBuilder.setAutoCancel(true);
						
						// Show download notification
						mNotifyManager.notify(Constants.NOTIFICATION_ID_DOWNLOAD_AUDIOGUIDE, mNotifyBuilder.build());
					}
					
					// Show toast download complete
					Toast.makeText(Brirenex.this, getString(R.string.audioguides_ready), Toast.LENGTH_LONG).show();
					
				} else if(result == UpdatesService.RESULT_ERROR) {
					
					// Show unzip error message
					if(mNotifyBuilder != null && mNotifyManager != null) {
					
						mNotifyBuilder.setContentTitle(getString(R.string.unzip_error_msg));
						mNotifyBuilder.setContentText(getString(R.string.unzip_error))
					        .setProgress(10, 10, false);
						mNotifyBuilder.setAutoCancel(true);
						
						// Show download notification
						mNotifyManager.notify(Constants.NOTIFICATION_ID_DOWNLOAD_AUDIOGUIDE, mNotifyBuilder.build());
					}
					
					// There was error uzipping the archive
					UIUtils.showColouredToast(Brirenex.this, getString(R.string.unzip_error), Color.TRANSPARENT);
				}
				
			} else if(action.equals("com.brirenex.android.common.audioguide.granada")) {
				
				// Store new suscription time as it means that an already downloaded
				// audioguides have been copied to data dir
				
				SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 0);
				// The same timestamp the purchase and validation paths write, so the audioguide
				// button treats the guides as obtained.
				prefs.edit().putLong("suscription_date", System.currentTimeMillis()).commit();
			}
		}
	}

	
	/**
	 * 
	 * Handle a successful reservation validation
	 * 
	 */
	protected void handleSuccessfulValidation() {
		
		// The validation dialog closes before the download starts.
		if(mRegistrationDialog != null) {
			mRegistrationDialog.dismiss();
		}
		
		// Check if audioguides are not being downloaded in this moment
		boolean downloading = GrApplication.getInstance().isDownloadingAudioguides();
				
		// The shared flag stops a second download while one is running; the unzip branch of the
		// receiver clears it.
		if(!downloading) {
			
			// Start downloading the audioguides
			launchStartDownload();
					
			GrApplication.getInstance().setDownloadingAudioguides(true);
		}
				
		SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 0);
		prefs.edit().putLong("suscription_date", System.currentTimeMillis()).commit();
				
		Toast.makeText(Brirenex.this, getString(R.string.downloading_use_app), Toast.LENGTH_LONG).show();
			
		// Inform app of the starting downloading procedure
		sendBroadcast(new Intent("com.brirenex.android.common.audioguide.alhambra"));
				
		// Show downloading progress notification
		createDownloadNotification();
	}
	
	
	/**
	 * 
	 * Handle a validation error. Inform to the views
	 * 
	 */
	protected void handleValidationError(Exception e) {
		
		e.printStackTrace();
		
		// Shows the exception's own message as a red toast with text size 14.
		UIUtils.showColouredToast(
				Brirenex.this, 
                e.getMessage(),    
                Color.RED, 14, Toast.LENGTH_LONG);
	}


	/**
	 * 
	 * Request an updated list of points; they are saved when received
	 * 
	 */
	private void downloadPoints() {
		
		if(interactor == null) {
			// The interactor is built once with a new BrirenexAPIv2 and reused by later requests.
			interactor = new GetPointsApiInteractor(new BrirenexAPIv2());
		}
		
		// The listener is set again on every call before the request, so the results always come
		// back to this activity.
		interactor.setListener(this);
		interactor.requestPoints();
	}


	/**
	 * 
	 * Method executed when the billing service gets connected
	 * 
	 * @param responseCode
	 * 
	 */
	public void onBillingServiceConnected(int responseCode) {
		
		// Kept so that Q3 can tell whether it needs to call init again.
		mBillingStatus = responseCode;
		
		if(mQueryingPurchase) {
			
			try {
				
				// The purchase is queried only when the status is 2; any other status shows a red
				// toast.
				if(mBillingStatus == 2) {
					
					BrirenexBilling.getInstance(this).queryBuyAudioguides(131);
					
				} else {
					
					UIUtils.showColouredToast(this, 
							                  getString(R.string.billing_connection_uninitialized),    
						                      Color.RED, 14, Toast.LENGTH_LONG);
				}
				
			} catch (BillingException e) {
				
				e.printStackTrace();
				
				UIUtils.showColouredToast(this, 
						                  getString(R.string.billing_connection_uninitialized),    
					                      Color.RED, 14, Toast.LENGTH_LONG);
			}
		}
		
		// This flag is valid only when the billing service gets started
		mQueryingPurchase = false;
		
		// The owned-products query runs on every connection unless RELEASE_TYPE is 1.
		if(GrApplication.RELEASE_TYPE != 1) {
			
			// Request a list of products
			List<String> skulist = new ArrayList<String>();
			skulist.add("com.brirenex.android.permanent.audioguides");
		
			// Query the store for the owned products
			BrirenexBilling.getInstance(this).queryInventoryAsync(skulist, this);
		}
	}
	
	
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		
		// A failure is only logged, and any stored subscription timestamp is left as it was.
		if (result.isFailure()) {
			// handle error
			Log.e("com.brirenex.android", "Inventory error:" + result.getMessage());
		}
		else {
			
			Log.i("com.brirenex.android", "Got Inventory ok");
			
			// Owning the product refreshes the timestamp; not owning it leaves an earlier
			// timestamp in place.
			boolean gotAudioguides = inv.hasPurchase("com.brirenex.android.permanent.audioguides");
			Log.i("com.brirenex.android", "Got Audioguides?: " + gotAudioguides);
			
			if(gotAudioguides) {
			
				SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 0);
				prefs.edit().putLong("suscription_date", System.currentTimeMillis()).commit();
			}
		}
	}


	/**
	 * 
	 * Called when the points of interest have been successfully downloaded
	 * 
	 * @param points
	 * 
	 */
	public void onPointListReceived(final List<PointOfInterest> points) {
		
		// Save points to database
		new Thread(new Runnable() {
			// The points are saved on a new thread so the caller's thread is not held up.
			public void run() {
				
				// A null or empty list leaves the stored points unchanged.
				if(points != null && points.size() > 0) {
					
					// The list is first handed to setPoints and then to updatePoints on
					// PointManager.
					PointManager.getInstance().setPoints((ArrayList<PointOfInterest>)points);
					PointManager.getInstance().updatePoints((ArrayList<PointOfInterest>)points);
					
					Log.i("com.brirenex.android", points.size() + " points Saved Ok");
				}
			}
		}).start();
	}


	/**
	 * 
	 * Called when there was an error trying to download the points..
	 * 
	 * @param e
	 * 
	 */
	public void onPointListFailure(final Exception e) {
		
		// The failure is only logged, and the stored points stay as they were.
		Log.i("com.brirenex.android", "Error parsing updated points: " + e.getMessage());
	}


	/**
	 * 
	 * Called when there is no internet connection
	 * 
	 */
	public void onConnectionError() {
		
		// Only logged; the user gets no message about the failed refresh.
		Log.i("com.brirenex.android", "No internet parsing points");
	}
}
