/*
 * Shows the details of one point of interest (image, pictures pager, localized title and
 * description) and lets the user play its audio, get the audio guide, open it on a map, or jump to
 * other points. onCreate reads the intent extras, loads the point and the full point list from
 * PointManager, applies any saved locale and registers UpdatesReceiver. onResume then installs the
 * action bar custom view, finds the views, attaches listeners and fills the screen through
 * showPoint, so views are only usable after the first onResume. Audio playback goes through
 * AudioService, the guide download through UpdatesService or billing, and their broadcasts come
 * back through UpdatesReceiver, which updates the progress bar and notifications until onDestroy
 * unregisters it.
 */
package com.brirenex.android.activity;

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
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.brirenex.android.GrApplication;
import com.brirenex.android.Brirenex;
import com.brirenex.android.Constants;
import com.brirenex.android.R;
import com.brirenex.android.adapter.IconizedAdapter;
import com.brirenex.android.adapter.PicturesPagerAdapter;
import com.brirenex.android.adapter.SearchSuggestionsAdapter;
import com.brirenex.android.billing.BillingException;
import com.brirenex.android.billing.BrirenexBilling;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.service.AudioService;
import com.brirenex.android.service.UpdatesService;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.FileUtils;
import com.brirenex.android.utils.ImageUtils;
import com.brirenex.android.utils.StringUtils;
import com.brirenex.android.utils.UIUtils;
import com.brirenex.android.view.RegistrationDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own search query, suggestion and pager page listener, passing itself to the search
 * view in setSearchViewListener and setSuggestionListener and to the pager in showPoint.
 */
public class PointDetailActivity extends SherlockActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Intent extra keys read in onCreate and onResume and written back into the intent by
	 * createPlayAudioNotification; EXTRA_PLAYING is also the saved-state key for the playing flag.
	 */
	public static final String			EXTRA_ID						= "id";
	public static final String			EXTRA_PLAYING					= "playing";
	public static final String			EXTRA_PREVIOUS					= "previous";
	public static final String			EXTRA_NEXT						= "next";
	public static final String			EXTRA_FROM_MAP					= "from_map";
	public static final String			EXTRA_SCROLL_BOTTOM				= "scroll_bottom";

	/**
	 * Reference indexes for map types
	 */
	public static final int				INDEX_GOOGLE_MAP				= 0;
	/**
	 * The index is also the position in the long-click map dialog, whose titles and icons must
	 * stay in this order because the dialog passes the clicked position straight to launchMapType.
	 */
	public static final int				INDEX_OFFLINE_MAP				= 1;
	
	private static final int			NOTIFICATION_AUDIO_ID			= Constants.NOTIFICATION_ID_PLAY_AUDIO;
	private static final int			NOTIFICATION_DOWNLOAD_ID		= Constants.NOTIFICATION_ID_DOWNLOAD_AUDIOGUIDE;
	
	/**
	 * Static, so every instance of this activity shares it and it outlives the activity that
	 * started playback; showPoint shows the pause icon only when it is true and mPlayingId is the
	 * shown point.
	 */
	private static boolean				mPlaying						= false;
	/**
	 * Set only when playback is started from the audio button; stays -1 until then.
	 */
	private static int					mPlayingId						= -1;
	
	/**
	 * Formatted total size of the download, fixed by the first progress broadcast that reports
	 * more than zero bytes and kept for the rest of this instance.
	 */
	private String						mTotal							= "?";

	private NotificationManager			mNotifyManager					= null;
	/**
	 * Holds the builder from the latest createPlayAudioNotification or createDownloadNotification
	 * call; UpdatesReceiver edits it and reposts it under the download notification id.
	 */
	private NotificationCompat.Builder	mNotificationBuilder			= null;
	private AlertDialog.Builder			mBuilderMapTypes				= null;
	private AlertDialog					mDialogMapTypes					= null;

	/**
	 * Full point list, searched by the query and suggestion handlers.
	 */
	private ArrayList<PointOfInterest>	mPoints							= null;
	/**
	 * Point being shown; may be null if the id extra matched no point, in which case showPoint
	 * leaves the views as laid out.
	 */
	private PointOfInterest				mPoint							= null;
	/**
	 * Ids of neighbouring points, -1 meaning there is none, which hides the matching action bar
	 * arrow.
	 */
	private int							mPreviousId						= -1;
	private int							mNextId							= -1;
	/**
	 * When true, picking the offline map finishes this screen instead of starting another map
	 * activity.
	 */
	private boolean						mCalledFromMap					= false;

	/**
	 * Titles offered as suggestions, rebuilt on each text change; onSuggestionClick reads it by
	 * the clicked position, so its order must match the cursor rows built from it.
	 */
	private ArrayList<String>			mSuggestions					= null;
	/**
	 * Captured in onCreateOptionsMenu so setActionBarButtons can find the menu items later; null
	 * until then.
	 */
	private Menu						mMenu							= null;

	// UI components
	private ImageView					mImage							= null;
	private TextView					mTxtDescription					= null;
	private TextView					mTxtName						= null;
	private TextView					mTxtGoThere						= null;
	private TextView					mTxtDownloading					= null;
	private ImageButton					mButtonAudio					= null;
	private ImageButton					mButtonStopAudio				= null;
	private ImageButton					mButtonGoThere					= null;
	private ImageButton					mButtonArrowL					= null;
	private ImageButton					mButtonArrowR					= null;
	private ProgressBar					mPBarDownloading				= null;
	private LinearLayout				mLayoutSocial					= null;
	private TextView					mTxtSocial						= null;
	private ImageButton					mButtonShareFB					= null;
	private ImageButton					mButtonShareTwitter				= null;
	private ImageButton					mButtonShareGPlus				= null;
	private ScrollView					mScrollView						= null;
	private ViewPager					mViewPager						= null;

	/**
	 * Created anew in each initViews call and dismissed either in onDestroy or when a successful
	 * reservation-validation broadcast arrives.
	 */
	private RegistrationDialog			mRegistrationDialog				= null;

	/**
	 * Shared builder for the purchase question dialog; mDialog keeps the created dialog so
	 * onDestroy can free it.
	 */
	private AlertDialog.Builder			mBuilder						= null;
	private AlertDialog					mDialog							= null;

	/**
	 * Previous/next arrows in the action bar custom view.
	 */
	private ImageButton					mABButtonPrevious				= null;
	private ImageButton					mABButtonNext					= null;

	/**
	 * Captured once in onCreate; the go-there button and showPoint call ActivityUtils.isOnline
	 * again at the moment they need it.
	 */
	private boolean						mInternetAvailable				= false;
	/**
	 * Computed in onCreate after the saved locale has been applied; used for the audio file name
	 * and the playing notification title.
	 */
	private int							mLanguageCode					= Constants.LANGUAGECODE_EN;

	/**
	 * Non-null exactly while the receiver is registered, which keeps registerReceivers and
	 * unregisterReceivers from acting twice.
	 */
	private UpdatesReceiver				mUpdatesReceiver				= null;
	private IntentFilter				mUpdatesFilter					= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		// Get the point-of-interest id from bundle or previous Activity's intent
		int pointId = getIntent().getIntExtra(EXTRA_ID, -1);
		
		// A missing extra yields -1, the same value used to mean "no neighbour".
		mPreviousId = getIntent().getIntExtra(EXTRA_PREVIOUS, -1);
		mNextId = getIntent().getIntExtra(EXTRA_NEXT, -1);
		mCalledFromMap = getIntent().getBooleanExtra(EXTRA_FROM_MAP, false);
		
		// Initialize the container for search suggestions
		mSuggestions = new ArrayList<String>();

		// Initialize the check for Internet availability
		mInternetAvailable = ActivityUtils.isOnline(this);

		// Initialize notification manager for audio and download notifications
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The point is resolved by id here, but views are only filled in onResume through
		// showPoint.
		mPoint = PointManager.getInstance().getPointById(pointId);
		
		// In a newly created instance the field is still null, so the full list is loaded from
		// PointManager here.
		if (mPoints == null) {
			mPoints = PointManager.getInstance().getPoints();
		}
		
		// If we have a saved state...
		if (savedInstanceState != null) {
			// Restores the playing flag; because the field is static this also overwrites the
			// value any other instance set.
			mPlaying = savedInstanceState.getBoolean(EXTRA_PLAYING);
		}
		
		// Inflates the layout whose views initViews looks up on every resume.
		setContentView(R.layout.activity_point_detail);
		
		// Change applications language
		SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences(
				"brirenex_preferences",
				Context.MODE_PRIVATE);

		// An empty stored locale keeps the device locale; otherwise the default Locale and the
		// resource configuration are switched before mLanguageCode is derived below, so the code
		// reflects the chosen language.
		String language = prefs.getString("selected_locale", "");
		if (language.length() > 0) {
			Locale newLocale = new Locale(language);
			Locale.setDefault(newLocale);
			Configuration config = new Configuration();
			config.locale = newLocale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		
		// Check what language the device is set to
		mLanguageCode = UIUtils.localeToLanguageCode(Locale.getDefault().getLanguage());
		
		// Registered here and removed in onDestroy, so broadcasts still reach this activity while
		// it is paused or stopped.
		registerReceivers();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stored for setActionBarButtons; the menu itself is left as the superclass builds it.
		mMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Order matters: the custom action bar view must exist before setSearchViewListener and
		// setSuggestionListener look up the search view in it, views must be found before
		// listeners attach, and showPoint needs both.
		setActionBar();
		initViews();
		setViewListeners();
		setSearchViewListener(this);
		setSuggestionListener(this);
		
		// Set by the playing notification's intent so reopening from it scrolls down to the audio
		// controls area at the bottom of the screen.
		boolean scrollBottom = getIntent().getBooleanExtra(EXTRA_SCROLL_BOTTOM, false);
		
		showPoint(mPoint, scrollBottom);
	}

	@Override
	protected void onDestroy() {
		// Dialogs are released so they are not left attached to a destroyed window.
		super.onDestroy();

		// Free dialogs
		UIUtils.freeAlertDialog(mDialog);
		UIUtils.freeAlertDialog(mDialogMapTypes);
		
		if (mRegistrationDialog != null) {
			mRegistrationDialog.dismiss();
			mRegistrationDialog = null;
		}

		// If audio is still playing as this screen goes away, a notification is posted that can
		// reopen this point.
		if (mPlaying) {
			createPlayAudioNotification();
		}

		// Stops receiving download and playback broadcasts; after this no view updates come from
		// UpdatesReceiver.
		unregisterReceivers();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Paired with the restore in onCreate so rotation keeps the playing flag.
		outState.putBoolean(EXTRA_PLAYING, mPlaying);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Same request code that the purchase dialog's negative button passes to
		// queryBuyAudioguides; the extras carry the billing response and purchase JSON.
		if (requestCode == 131) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// Only a successful result is parsed; any other result leaves preferences and the
			// download flag untouched.
			if (resultCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					Log.i("com.brirenex.android", "Item purchased successfully!");

					// Start audioguides download and extraction if not already running
					boolean downloading = GrApplication.getInstance().isDownloadingAudioguides();
					// The application-wide flag prevents a second download from starting while one
					// is running; UpdatesReceiver clears it on error or after unzipping.
					if (!downloading) {
						ActivityUtils.launchStartDownloadAudioguides(PointDetailActivity.this);
						GrApplication.getInstance().setDownloadingAudioguides(true);
					}

					// If the above has succeeded now we can save the audio guide subscription
					SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences",
							Context.MODE_PRIVATE);
					// Written only after the purchase JSON parsed; its presence makes the audio
					// button skip the purchase question and start the download directly, and a
					// JSONException skips this save.
					prefs.edit().putLong("suscription_date", System.currentTimeMillis()).commit();
				} catch (JSONException e) {
					Log.e("com.brirenex.android", "Item parse failed");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on every resume, so views are looked up again and fresh builder and registration dialog
	 * instances replace the earlier ones.
	 */
	private void initViews() {
		mTxtDescription = (TextView) findViewById(R.id.point_detail_txt_description);
		mTxtName = (TextView) findViewById(R.id.point_detail_txt_name);
		mTxtGoThere = (TextView) findViewById(R.id.point_detail_txt_go_there);
		mTxtDownloading = (TextView) findViewById(R.id.point_detail_txt_download_progress);
		mPBarDownloading = (ProgressBar) findViewById(R.id.point_detail_pbr_downloading);
		mImage = (ImageView) findViewById(R.id.point_detail_img);
		mViewPager = (ViewPager) findViewById(R.id.point_detail_view_pager);

		mButtonAudio = (ImageButton) findViewById(R.id.point_detail_btn_audio);
		mButtonStopAudio = (ImageButton) findViewById(R.id.point_detail_btn_stop_audio);
		mButtonGoThere = (ImageButton) findViewById(R.id.point_detail_btn_go_there);
		mButtonArrowL = (ImageButton) findViewById(R.id.point_detail_btn_arrow_L);
		mButtonArrowR = (ImageButton) findViewById(R.id.point_detail_btn_arrow_R);
		mScrollView = (ScrollView) findViewById(R.id.point_detail_scroll_view);
		
		mLayoutSocial = (LinearLayout) findViewById(R.id.point_detail_layout_social);
		mTxtSocial = (TextView) findViewById(R.id.point_detail_txt_share_social);
		mButtonShareFB = (ImageButton) findViewById(R.id.point_detail_btn_share_fb);
		mButtonShareTwitter = (ImageButton) findViewById(R.id.point_detail_btn_share_twitter);
		mButtonShareGPlus = (ImageButton) findViewById(R.id.point_detail_btn_share_gplus);

		mABButtonPrevious = (ImageButton) findViewById(R.id.ab_point_detail_previous);
		mABButtonNext = (ImageButton) findViewById(R.id.ab_point_detail_next);

		// Initializing instance for alert dialog
		mBuilder = new AlertDialog.Builder(this);

		// Initializing registration dialog
		mRegistrationDialog = new RegistrationDialog(PointDetailActivity.this, R.style.reservation_dialog_theme);

		// An id of -1 means there is no neighbour, so its arrow is hidden rather than left to do
		// nothing.
		if (mNextId == -1) {
			mABButtonNext.setVisibility(View.GONE);
		}
		
		if (mPreviousId == -1) {
			mABButtonPrevious.setVisibility(View.GONE);
		}
	}

	private void setViewListeners() {
		// Opens the full-screen image view with this point's image URL as the filename extra.
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PointDetailActivity.this, ShowImageActivity.class);
				i.putExtra("filename", mPoint.getImageUrl());
				startActivity(i);
			}
		});
		
		mButtonAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Check if audio already downloaded
				String root = GrApplication.getInstance().getExternalFilesDir("audio").getAbsolutePath();
				// The expected file is the point's audio URL for the current language plus ".mp3"
				// in the app's external audio directory; if getAudioUrl returned p12, the file
				// looked for is p12.mp3 there.
				String fileName = mPoint.getAudioUrl(mLanguageCode) + ".mp3";

				File f = new File(root, fileName);
				// An existing file means the guide is already on the device, so the tap controls
				// playback; otherwise it leads to the purchase or download flow.
				if (f.exists()) {

					// Send this audio file to the service, which toggles its playback
					Intent intent = new Intent(PointDetailActivity.this, AudioService.class);
					intent.putExtra("audioFile", f.getAbsolutePath());
					startService(intent);

					// The local flag is flipped in step with the service without any reply from
					// it, so the icon and notification follow this flag alone.
					mPlaying = !mPlaying;

					// Change play icon state
					if (mPlaying) {

						// Save playing point id for notification
						mPlayingId = mPoint.getId();
						mButtonAudio.setImageResource(R.drawable.ic_pause);
					} else {
						mButtonAudio.setImageResource(R.drawable.ic_play);
						// Pausing removes the playing notification.
						mNotifyManager.cancel(NOTIFICATION_AUDIO_ID);
					}

				} else {

					// Check if suscription date already saved
					SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences",
							Context.MODE_PRIVATE);

					// Without a stored subscription date the user is asked first: yes opens the
					// registration dialog, no starts the in-app purchase.
					if (!prefs.contains("suscription_date")) {

						mBuilder.setTitle(R.string.audio_title1);
						mBuilder.setMessage(R.string.audio_question1);
						mBuilder.setCancelable(true);
						mBuilder.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										// Show registration dialog
										mRegistrationDialog.show();
									}
								});

						mBuilder.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										try {
											// The request code comes back in onActivityResult; if
											// billing is not connected a red toast is shown
											// instead.
											BrirenexBilling.getInstance(PointDetailActivity.this).queryBuyAudioguides(131);
										} catch (BillingException b) {
											b.printStackTrace();
											UIUtils.showColouredToast(PointDetailActivity.this,
													getString(R.string.billing_connection_uninitialized),
													Color.RED,
													14,
													Toast.LENGTH_LONG);
										}
									}
								});

						// Kept in mDialog so onDestroy can free it.
						mDialog = mBuilder.create();
						mDialog.show();

					} else {

						// Start download audio guide if is not already downloading
						boolean downloading = GrApplication.getInstance().isDownloadingAudioguides();
						// Subscribed but not yet downloaded: unless a download is already running,
						// UpdatesService fetches the guide for the current language and its
						// progress comes back through UpdatesReceiver.
						if (!downloading) {
							String language = Locale.getDefault().getLanguage();

							Intent intent = new Intent(PointDetailActivity.this, UpdatesService.class);
							intent.putExtra(UpdatesService.EXTRA_INTENT_TYPE, UpdatesService.DOWNLOAD_AUDIOGUIDE_REQUEST);
							intent.putExtra("path", GrApplication.getInstance().getExternalFilesDir("audio").getAbsolutePath());
							intent.putExtra("file", FileUtils.getAudioGuideFileForLanguage(language));
							intent.putExtra("downloadUrl", FileUtils.getAudioGuideUrlForLanguage(language));
							startService(intent);
							
							// Set before the service reports anything so repeated taps do not
							// start another download.
							GrApplication.getInstance().setDownloadingAudioguides(true);
							
							// Posts the notification that UpdatesReceiver later updates with unzip
							// and completion states.
							createDownloadNotification();

							Toast.makeText(PointDetailActivity.this, getString(R.string.downloading_use_app), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		
		// Stops the service outright, unlike the audio button which only toggles it, and resets
		// flag, icon and notification.
		mButtonStopAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stop the audio service
				stopService(new Intent(PointDetailActivity.this, AudioService.class));

				mPlaying = false;
				mButtonAudio.setImageResource(R.drawable.ic_play);
				mNotifyManager.cancel(NOTIFICATION_AUDIO_ID);
			}
		});

		mABButtonPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The else branch only hides the arrow, which initViews already does when the id
				// is -1.
				if (mPreviousId != -1) {
					ActivityUtils.moveToPointById(PointDetailActivity.this, mPreviousId, true);
				} else {
					mABButtonPrevious.setVisibility(View.GONE);
				}
			}
		});

		mABButtonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNextId != -1) {
					ActivityUtils.moveToPointById(PointDetailActivity.this, mNextId, true);
				} else {
					mABButtonNext.setVisibility(View.GONE);
				}
			}
		});

		mButtonGoThere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launch the online map if Internet is available, else the offline one
				if (ActivityUtils.isOnline(PointDetailActivity.this)) {
					// Connectivity is checked at tap time; with no point loaded the map receives
					// -1 as the point id.
					launchMapType(INDEX_GOOGLE_MAP, mPoint != null? mPoint.getId() : -1);
				} else {
					launchMapType(INDEX_OFFLINE_MAP, mPoint != null? mPoint.getId() : -1);
				}
			}
		});
		mButtonGoThere.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				String[] mapTypes = getResources().getStringArray(R.array.view_in_map_types);
				// Icon order must match the map type names and the INDEX constants, since the
				// chosen position is used directly as the map index.
				Integer[] icons = {R.drawable.ic_gmap, R.drawable.ic_offline_map};

				IconizedAdapter adapter = new IconizedAdapter(PointDetailActivity.this, mapTypes, icons);

				mBuilderMapTypes = new AlertDialog.Builder(PointDetailActivity.this);
				// The dialog index goes straight to launchMapType, so position 0 opens the online
				// map and 1 the offline one.
				mBuilderMapTypes.setTitle(R.string.select_map_type).setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						launchMapType(index, mPoint.getId());
					}
				});

				mDialogMapTypes = mBuilderMapTypes.create();
				mDialogMapTypes.show();

				// Returning true consumes the long press so the normal click does not also launch
				// a map.
				return true;
			}
		});
		
		// Each share button opens a fixed social page through launchBrowser.
		mButtonShareFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchBrowser("https://www.facebook.com/exampleguide?fref=ts");
			}
		});
		
		mButtonShareTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchBrowser("https://twitter.com/ExampleGuide");
			}
		});
		
		mButtonShareGPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchBrowser("https://plus.google.com/u/0/000000000000000000000/posts");
			}
		});

		// Moves the pictures pager one page right; e.g. with 3 pictures on page 1 it goes to page
		// 2 and hides the right arrow.
		mButtonArrowR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (mViewPager != null && mViewPager.getAdapter() != null) {
					int totalCount = mViewPager.getAdapter().getCount();
					int current = mViewPager.getCurrentItem();
			
					// Guarded so the last page does not try to advance past the adapter count.
					if ((current + 1) < totalCount) {
						mViewPager.setCurrentItem(current + 1, true);
						updateArrowVisibility(current + 1, totalCount);
					}
				}
			}
		});
		
		mButtonArrowL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (mViewPager != null && mViewPager.getAdapter() != null) {
					int totalCount = mViewPager.getAdapter().getCount();
					int current = mViewPager.getCurrentItem();
			
					// Guarded so page 0 does not go negative; e.g. from page 1 it goes to 0 and
					// hides the left arrow.
					if ((current - 1) >= 0) {
						mViewPager.setCurrentItem(current - 1, true);
						updateArrowVisibility(current - 1, totalCount);
					}
				}
			}
		});
	}

	/**
	 * Finds the search view inside the action bar custom view, so it relies on setActionBar having
	 * installed that view first; a layout without the search view just skips the listener.
	 */
	public void setSearchViewListener(SearchView.OnQueryTextListener listener) {
		ActionBar ab = getSupportActionBar();

		SearchView searchView = (SearchView) ab.getCustomView().findViewById(R.id.ab_point_detail_search);
		if (searchView != null) {
			searchView.setOnQueryTextListener(listener);
		}
	}

	public void setSuggestionListener(SearchView.OnSuggestionListener listener) {
		ActionBar ab = getSupportActionBar();

		SearchView searchView = (SearchView) ab.getCustomView().findViewById(R.id.ab_point_detail_search);
		if (searchView != null) {
			searchView.setOnSuggestionListener(listener);
		}
	}

	/**
	 * Builds one cursor row per suggestion with the list index as id and the title as text; e.g.
	 * ["Church", "Museum"] gives rows ("0", "Church") and ("1", "Museum"). A null list leaves the
	 * current adapter in place.
	 */
	public void setSearchViewSuggestions(ArrayList<String> suggestions) {
		if (suggestions != null) {
			ActionBar ab = getSupportActionBar();

			SearchView searchView = (SearchView) ab.getCustomView().findViewById(R.id.ab_point_detail_search);

			if (searchView != null) {

				// Columns come from SearchSuggestionsAdapter so the adapter can read the rows it
				// is given.
				MatrixCursor cursor = new MatrixCursor(SearchSuggestionsAdapter.COLUMNS);

				for (int i = 0; i < suggestions.size(); i++) {
					cursor.addRow(new String[] {Integer.toString(i), suggestions.get(i)});
				}

				SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter(getSupportActionBar().getThemedContext(), cursor);
				searchView.setSuggestionsAdapter(adapter);
			}
		}
	}

	/**
	 * Replaces the title and home icon with the custom action bar layout holding the search view
	 * and arrows, keeping only the up affordance.
	 */
	public void setActionBar() {
		ActionBar ab = getSherlock().getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setCustomView(R.layout.ab_point_detail);
		ab.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored the menu; then hides the menu items for
	 * missing neighbours.
	 */
	public void setActionBarButtons() {
		if (mMenu != null) {
			MenuItem previous = mMenu.findItem(R.id.menu_previous);
			MenuItem next = mMenu.findItem(R.id.menu_next);

			if (mNextId == -1) {
				next.setVisible(false);
			}
			if (mPreviousId == -1) {
				previous.setVisible(false);
			}
		}
	}

	/**
	 * Fills the views, then optionally scrolls to the end of the scroll view.
	 */
	private void showPoint(PointOfInterest p, boolean scrollBottom) {
		showPoint(p);

		if (scrollBottom) {
			if (mScrollView != null) {
				// Posted so the scroll runs after the text just set has been laid out; scrolling
				// immediately could stop short of the real bottom.
				mScrollView.post(new Runnable() {
				    @Override
				    public void run() {
				    	mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				    }
				});
			}
		}
	}

	/**
	 * Does nothing for a null point, leaving the views as inflated.
	 */
	private void showPoint(PointOfInterest p) {
		if (p != null) {

			// -1 means no bundled image for the point, so a camera placeholder is shown.
			int resId = ImageUtils.getRawResourceForPoint(mPoint);
			if (resId != -1) {
				mImage.setImageResource(resId);
			} else {
				mImage.setImageResource(R.drawable.ic_camera);
			}

			// Recomputed from the current default locale, which onCreate may have switched to the
			// saved one.
			int languageCode = UIUtils.localeToLanguageCode(Locale.getDefault().getLanguage());
			
			mTxtName.setText(StringUtils.getLocalizedPointTitle(p, languageCode));
			mTxtDescription.setText(p.getFullDescription(languageCode));

			// Latitude and longitude both exactly 0.0 are taken as no location, so the go-there
			// button and label are hidden.
			if (p.getLat() == 0.0 && p.getLon() == 0.0) {
				mButtonGoThere.setVisibility(View.GONE);
				mTxtGoThere.setVisibility(View.GONE);
			}
			
			// Social sharing appears only when online; this method never hides it again.
			if (ActivityUtils.isOnline(PointDetailActivity.this)) {
				mTxtSocial.setVisibility(View.VISIBLE);
				mLayoutSocial.setVisibility(View.VISIBLE);
			}

			// The pause icon shows only if audio is playing and it belongs to this point; playback
			// of another point leaves the play icon here.
			if (mPlaying && mPlayingId == mPoint.getId()) {
				mButtonAudio.setImageResource(R.drawable.ic_pause);
			} else {
				mButtonAudio.setImageResource(R.drawable.ic_play);
			}

			// A new adapter is built on each showPoint, and this activity receives its page
			// changes to keep the arrows in step.
			mViewPager.setAdapter(
					new PicturesPagerAdapter(
							PointDetailActivity.this,
							mPoint.getImageUrls()));
			mViewPager.setOnPageChangeListener(this);

			// Arrows start from page 0 only when there is at least one image; e.g. a single image
			// hides both arrows.
			if (mPoint.getImageUrls() != null && mPoint.getImageUrls().size() > 0) {
				updateArrowVisibility(0, mPoint.getImageUrls().size());
			}
		}
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	/**
	 * The clicked position indexes mSuggestions; every point is scanned and the last one whose
	 * title equals the text wins. Returning false lets the search view also run its default
	 * handling.
	 */
	@Override
	public boolean onSuggestionClick(int position) {

		if (mSuggestions != null && mPoints != null) {
			int targetId = -1;
			String clicked = mSuggestions.get(position);

			for (PointOfInterest p : mPoints) {
				if (StringUtils.getPointTitle(p).equals(clicked)) {
					targetId = p.getId();
				}
			}

			if (targetId != -1) {
				ActivityUtils.moveToPointById(PointDetailActivity.this, targetId);
			}
		}

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		int targetId = -1;

		// An empty submit does nothing.
		if (query.length() > 0) {
			// Check if user typed in search a number or a text
			try {

				// Whether the query parses as a number decides the search: "7" is compared exactly
				// with each point's map order, while "museum" is compared with names ignoring
				// case.
				Float.parseFloat(query);
				for (PointOfInterest p : mPoints) {
					if (p.getMapOrder().equals(query)) {
						targetId = p.getId();
					}
				}
			} catch (NumberFormatException numex) {

				for (PointOfInterest p : mPoints) {
					if (p.getName().toLowerCase().equals(query.toLowerCase())) {
						targetId = p.getId();
					}
				}
			}

			// No exact match: if at least two characters were typed and suggestions exist, the
			// point whose title equals the first suggestion is opened; otherwise a no-results
			// toast names the query.
			if (targetId != -1) {
				ActivityUtils.moveToPointById(PointDetailActivity.this, targetId);
			} else if (targetId == -1 && query.length() >= 2
					&& mSuggestions != null && mSuggestions.size() > 0) {
				boolean found = false;

				// Stops at the first point whose title matches the first suggestion.
				for (int i = 0; i < mPoints.size() && !found; i++) {
					PointOfInterest p = mPoints.get(i);

					if (mSuggestions.get(0).equals(StringUtils.getPointTitle(p))) {
						ActivityUtils.moveToPointById(PointDetailActivity.this, p.getId());
						found = true;
					}
				}
			} else {
				String str = getResources().getString(R.string.no_results_for) +
						" \"" +
						query +
						"\"";
				Toast.makeText(PointDetailActivity.this, str, Toast.LENGTH_LONG).show();
			}
		}

		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Each non-empty change rebuilds the list: numeric text matches map orders by prefix (e.g.
		// "1" matches "1" and "12"), other text matches names containing it ignoring case.
		// Clearing the field keeps the last suggestions.
		if (newText.length() > 0 && mSuggestions != null) {
			mSuggestions.clear();

			try {

				Float.parseFloat(newText);
				for (PointOfInterest p : mPoints) {
					if (p.getMapOrder().startsWith(newText)) {
						mSuggestions.add(StringUtils.getPointTitle(p));
					}
				}
			} catch (NumberFormatException numex) {

				for (PointOfInterest p : mPoints) {

					if (p.getName().toLowerCase().contains(newText.toLowerCase())) {
						mSuggestions.add(StringUtils.getPointTitle(p));
					}
				}
			} finally {
				// Pushed in finally so the search view is refreshed on both paths, including with
				// an empty list when nothing matched.
				setSearchViewSuggestions(mSuggestions);
			}
		}
		return false;
	}

	/**
	 * Inner receiver registered by registerReceivers; it reaches the activity's views and
	 * notification state directly and checks views for null before touching them.
	 */
	private class UpdatesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A result of 1 on reservation validation closes the registration dialog.
			if (action.equals("com.brirenex.android.ACTION_VALIDATE_RESERVATION")) {

				int result = intent.getIntExtra(android.content.Intent.EXTRA_RETURN_RESULT, -1);

				// Suscription successfull so hide registration dialog
				if (result == 1 && mRegistrationDialog != null) {
					mRegistrationDialog.dismiss();
				}
			} else if (action.equals("com.brirenex.android.ACTION_DONWLOAD_RESULT")) {

				int result = intent.getIntExtra(android.content.Intent.EXTRA_RETURN_RESULT, -1);

				// Download succeeded, so show that files are being prepared
				if (result == UpdatesService.RESULT_SUCCESS) {
					if (mTxtDownloading != null && mPBarDownloading != null) {
						mPBarDownloading.setVisibility(View.VISIBLE);
						mTxtDownloading.setVisibility(View.VISIBLE);
						mTxtDownloading.setText(R.string.prepairing_files);
						mPBarDownloading.setProgress(mPBarDownloading.getMax());
						mPBarDownloading.setIndeterminate(true);
					}
				}

				// Either error result clears the application download flag so a later tap on the
				// audio button can retry.
				if ((result == UpdatesService.RESULT_ERROR) || (result == UpdatesService.RESULT_ERROR_NETWORK)) {

					// Restore downloading flag
					GrApplication.getInstance().setDownloadingAudioguides(false);
				}
				
				// The notification also turns indeterminate while the unzip runs.
				if (result == UpdatesService.RESULT_SUCCESS && mNotificationBuilder != null && mNotifyManager != null) {
					mNotificationBuilder.setContentTitle(getString(R.string.prepairing_files));
					mNotificationBuilder.setContentText(getString(R.string.unzipping_files))
							.setProgress(10, 10, true);
					mNotifyManager.notify(NOTIFICATION_DOWNLOAD_ID, mNotificationBuilder.build());
				}
			} else if (action.equals("com.brirenex.android.ACTION_UNZIP_FILE")) {

				// The unzip step ends the download whatever its result, so the flag is cleared
				// before checking it.
				int result = intent.getIntExtra(android.content.Intent.EXTRA_RETURN_RESULT, -1);

				// Set downloading flag to false
				GrApplication.getInstance().setDownloadingAudioguides(false);

				// Success makes the notification auto-cancel and fills the bar; an error result
				// shows an unzip error instead.
				if (result == UpdatesService.RESULT_SUCCESS) {

					if (mNotificationBuilder != null && mNotifyManager != null) {
						mNotificationBuilder.setContentTitle(getString(R.string.download_complete));
						mNotificationBuilder.setContentText(getString(R.string.all_files_prepared_ok))
								.setProgress(100, 100, false);
						mNotificationBuilder.setAutoCancel(true);
						mNotifyManager.notify(NOTIFICATION_DOWNLOAD_ID, mNotificationBuilder.build());
					}

					if (mTxtDownloading != null && mPBarDownloading != null) {
						mTxtDownloading.setText(R.string.download_complete);
						mPBarDownloading.setProgress(mPBarDownloading.getMax());
						mPBarDownloading.setIndeterminate(false);
					}
				} else if (result == UpdatesService.RESULT_ERROR) {

					if (mNotificationBuilder != null && mNotifyManager != null) {
						mNotificationBuilder.setContentTitle(getString(R.string.unzip_error_msg));
						mNotificationBuilder.setContentText(getString(R.string.unzip_error))
								.setProgress(100, 100, false);
						mNotificationBuilder.setAutoCancel(true);
						mNotifyManager.notify(NOTIFICATION_DOWNLOAD_ID, mNotificationBuilder.build());
					}
				}
			} else if (action.equals("com.brirenex.android.ACTION_DOWNLOAD_PROGRESS")) {

				// Both counts default to 0 when absent; the total string is formatted only once,
				// from the first positive total.
				int readBytes = intent.getIntExtra("read_bytes", 0);
				int totalBytes = intent.getIntExtra("total_bytes", 0);

				if (mTotal.equals("?") && totalBytes > 0) {
					mTotal = FileUtils.humanReadableByteCount(totalBytes, true);
				}

				if (mTxtDownloading != null && mPBarDownloading != null) {
					StringBuffer progress = new StringBuffer()
										.append(getString(R.string.download_in_progress))
										.append(":")
										.append(" ")
										.append(FileUtils.humanReadableByteCount(readBytes, true))
										.append(" ")
										.append(File.separator)
										.append(" ")
										.append(mTotal)
										.append(" ")
										.append(getString(R.string.downloaded));

					mPBarDownloading.setVisibility(View.VISIBLE);
					mTxtDownloading.setVisibility(View.VISIBLE);
					mTxtDownloading.setText(progress.toString());
					// The bar's maximum follows the reported total on each broadcast, so the bar
					// fills as the read count reaches it.
					mPBarDownloading.setMax(totalBytes);
					mPBarDownloading.setProgress(readBytes);
				}
			} else if (action.equals("com.brirenex.android.ACTION_PLAYBACK_COMPLETE")) {

				// End of playback resets the shared flag, the icon and the playing notification.
				mPlaying = false;
				if (mButtonAudio != null && mNotifyManager != null) {
					mButtonAudio.setImageResource(R.drawable.ic_play);
					mNotifyManager.cancel(NOTIFICATION_AUDIO_ID);
				}
			}
		}
	}

	/**
	 * Right arrow shows unless on the last page, left arrow unless on the first; e.g. with 3
	 * pages, page 0 shows only right, page 1 both, page 2 only left.
	 */
	private void updateArrowVisibility(int currentPage, int totalPages) {
		if (currentPage < totalPages - 1) {
			mButtonArrowR.setVisibility(View.VISIBLE);
		} else {
			mButtonArrowR.setVisibility(View.GONE);
		}

		if (currentPage > 0) {
			mButtonArrowL.setVisibility(View.VISIBLE);
		} else {
			mButtonArrowL.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates notification for audio playing
	 */
	private void createPlayAudioNotification() {

		// Reuses this activity's own intent with current ids and scroll-to-bottom set, so tapping
		// the notification reopens this point at its controls; FLAG_UPDATE_CURRENT replaces the
		// extras of an existing pending intent with request code 0.
		Intent i = getIntent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(EXTRA_ID, mPoint.getId());
		i.putExtra(EXTRA_PREVIOUS, mPreviousId);
		i.putExtra(EXTRA_NEXT, mNextId);
		i.putExtra(EXTRA_SCROLL_BOTTOM, true);

		PendingIntent pi = PendingIntent.getActivity(
								this,
								0,
								i,
								PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationBuilder = new NotificationCompat.Builder(this);

		// Titles the notification with the playing point's name, falling back to the shown point
		// if the playing id is not found.
		PointOfInterest point = PointManager.getInstance().getPointById(mPlayingId);
		String title = getString(R.string.playing) +
					": " +
					(point != null ? point.getName(mLanguageCode) : mPoint.getName(mLanguageCode));
		String text = getString(R.string.audio_notification_subtitle);

		mNotificationBuilder.setContentTitle(title)
				.setContentIntent(pi)
				.setContentText(text)
				.setSmallIcon(R.drawable.ic_app);

		mNotifyManager.notify(NOTIFICATION_AUDIO_ID, mNotificationBuilder.build());
	}

	/**
	 * Creates notification for audio downloading
	 */
	private void createDownloadNotification() {
		// Tapping the download notification opens the Brirenex activity rather than this point.
		Intent i = new Intent(this, Brirenex.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent pi = PendingIntent.getActivity(
				this,
				0,
				i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationBuilder = new NotificationCompat.Builder(this);

		mNotificationBuilder.setContentTitle(getString(R.string.download_in_progress))
				.setContentIntent(pi)
				.setContentText(getString(R.string.estimating_file_size))
				.setSmallIcon(R.drawable.ic_app);

		// Posted under the download id, which UpdatesReceiver reuses for its unzip and completion
		// states.
		mNotifyManager.notify(NOTIFICATION_DOWNLOAD_ID, mNotificationBuilder.build());
	}
	
	/**
	 * The null check keeps a second call from registering the receiver twice.
	 */
	private void registerReceivers() {
		if (mUpdatesReceiver == null) {
			mUpdatesReceiver = new UpdatesReceiver();

			mUpdatesFilter = new IntentFilter();
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_VALIDATE_RESERVATION");
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_UNZIP_FILE");
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_DONWLOAD_RESULT");
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_DOWNLOAD_PROGRESS");
			mUpdatesFilter.addAction("com.brirenex.android.ACTION_PLAYBACK_COMPLETE");

			registerReceiver(mUpdatesReceiver, mUpdatesFilter);
		}
	}
	
	/**
	 * Clearing the field lets registerReceivers register again later.
	 */
	private void unregisterReceivers() {
		if (mUpdatesReceiver != null) {
			unregisterReceiver(mUpdatesReceiver);
			mUpdatesReceiver = null;
		}
	}
	
	/**
	 * Handles user's selection of different map types
	 * @param index selected map type index
	 * @param pointId selected POI identifier
	 */
	private void launchMapType(int index, int pointId) {
		
		// Hold what activity to launch if any
		Intent launchMap = null;
		
		// An index other than the two constants leaves launchMap null, so nothing is started.
		switch (index) {
			
			// Open the online map
			case INDEX_GOOGLE_MAP:
				
				launchMap = new Intent(this, OnlineMapActivity.class);
				launchMap.putExtra("point_id", pointId);
				
			break;
			// Open the offline map
			case INDEX_OFFLINE_MAP:

				launchMap = new Intent(this, OfflineMapActivity.class);
				launchMap.putExtra("point_id", pointId);

				// When called from the map, return to it instead of launching a new one
				if (mCalledFromMap){
					// Nulling the intent after finish means no new map is started on top of the
					// existing one.
					finish();
					launchMap = null;
				}
			break;
		}
		
		// Only a non-null intent is started, covering both the finish case and unknown indexes.
		if (launchMap != null) {
			startActivity(launchMap);
		}
	}
	
	/**
	 * Hands the URL to any app that handles ACTION_VIEW.
	 */
	private void launchBrowser(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	// Implementation of the OnPageChangeListener interface methods
	// used to update <> arrows visibility
	
	@Override
	public void onPageScrollStateChanged(int state) { }

	/**
	 * Only page selection changes arrow visibility; scrolling callbacks need no work.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	/**
	 * Runs for swipes and for setCurrentItem calls from the arrow buttons, keeping the arrows
	 * matched to the selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		updateArrowVisibility(position, mViewPager.getAdapter().getCount());
	}
}
