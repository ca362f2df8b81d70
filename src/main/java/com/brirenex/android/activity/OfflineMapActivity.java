package com.brirenex.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brirenex.android.Constants;
import com.brirenex.android.GrApplication;
import com.brirenex.android.R;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.FileUtils;
import com.brirenex.android.utils.MapsUtils;
import com.brirenex.android.utils.StringUtils;
import com.brirenex.android.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Shows a bundled offline tile archive with every point of interest as a marker, and optionally a
 * dashed line from the user's position to a navigation target.
 */
@SuppressWarnings("deprecation")
public class OfflineMapActivity extends SherlockActivity
{

	// Extra with the id of the point to display
	public static final String EXTRA_POINT_ID = "point_id";
	// Extra used to draw a line between current user's location and the point to display
	public static final String EXTRA_NAVIGATION_LAT= "navigation_lat";
	public static final String EXTRA_NAVIGATION_LON= "navigation_lon";

	// Point's id
	private int mPointId = -1;

	// Coordinates of the navigation target
	private double mNavigationLat = 0;
	private double mNavigationLon = 0;

	// Map view
	private MapView mMapView = null;

	// Menu
	private Menu mMenu = null;

	// Loading progress dialog
	private ProgressDialog mProgressDialog = null;

	// Location manager's listener
	private LocationListener mLocationListener = null;

	// Route between current user's location & display point
	private Polyline mNavigationPolyline = null;

	// Marker for the current user's location
	private Marker mMyLocationMarker = null;

	// Static flag to control the first time the map is displayed
	private static boolean mFirstTime = true;

	// Enable data connection dialog builder & dialog
	private AlertDialog.Builder mEnableDataBuilder = null;
	private AlertDialog mEnableDataDialog = null;

	// Options for the enable data menu item
	private static final int USE_DATA = 0;
	private static final int NEVER_USE_DATA = 1;

	// Message asking user for enabling GPS
	private AlertDialog.Builder mEnableGPSBuilder = null;
	private AlertDialog mEnableGPSDialog = null;

	// Collection of markers to be added on the map
	private ArrayList<Marker> mMarkers = null;

	// MAPS
	private IArchiveFile[] mMyArchives = null;
	/**
	 * Tile source for the bundled archive; only zoom levels 15 to 18 are served from it.
	 */
	private MyTileSource mMyTiles = null;
	private MapTileModuleProviderBase[] mMyProviders = null;
	private MapTileProviderArray mMyTileProvider = null;
	private TilesOverlay mMyTilesOverlay = null;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// The saved locale is applied before any view or string is built, so every getString call
		// below returns text in the chosen language.
		super.onCreate( savedInstanceState );

		// Get the point's id to display
		mPointId = getIntent().getIntExtra( EXTRA_POINT_ID , -1 );

		// Coordinates of the target point
		mNavigationLat = getIntent().getDoubleExtra( EXTRA_NAVIGATION_LAT, 0 );
		mNavigationLon = getIntent().getDoubleExtra( EXTRA_NAVIGATION_LON, 0 );

		// Get current language (locale)
		String langCode = GrApplication.getInstance().getSharedPreferences( "brirenex_preferences" , Context.MODE_PRIVATE ).getString( "selected_locale" , "" );
		// An empty value means no language was chosen and the system locale is kept.
		if ( langCode.length() > 0 )
		{
			Locale locale = new Locale( langCode );
			Locale.setDefault( locale );
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration( config , getResources().getDisplayMetrics( ) );
		}

		// Only when the map is called for the first time show loading progress dialog
		if ( mFirstTime )
		{
			// The flag is static, so it survives across instances of this activity; the dialog
			// appears only on the first map opening in the process.
			mProgressDialog = new ProgressDialog( this );
			mProgressDialog.setIndeterminate( true );
			mProgressDialog.setTitle( R.string.loading );
			mProgressDialog.setMessage( getString( R.string.loading_offline_map_msg ) );
			mProgressDialog.setCancelable( true );
			mProgressDialog.show();

			// The dialog closes itself after 4000 ms whether or not loading has finished; the user
			// can also cancel it earlier.
			GrApplication.getInstance().post( new Runnable(){
				@Override
				public void run()
				{
					// Dismiss progress dialog
					if ( mProgressDialog != null && mProgressDialog.isShowing() )
						mProgressDialog.dismiss();
				}
			} , 4000 );

			// Set this time as the first one
			mFirstTime = false;
		}

		// Marker collection to be added on the map
		if ( mMarkers == null )
			mMarkers = new ArrayList<Marker>();

		// Create the map view
		mMapView = new MapView( this , 256 );
		// The base tile source is network-backed, but data use stays off until the user enables it
		// from the menu.
		mMapView.setClickable( true );
		mMapView.setBuiltInZoomControls( true );

        mMapView.setTileSource( TileSourceFactory.MAPQUESTOSM );

        // Set zoom and center
		mMapView.getController().setZoom( 16 );
		// Default center, overridden once the selected point's marker is created.
		mMapView.getController().setCenter( new GeoPoint( Constants.ALHAMBRA_ENTRANCE_LAT , Constants.ALHAMBRA_ENTRANCE_LON ) );
		// With data off, visible tiles come from the offline archive overlay.
		mMapView.setUseDataConnection( false );

		// Set map view as the activity's content
		setContentView( mMapView );


		// Load offline atlas in a separate thread ...
		new AsyncTask<String, Void, ArrayList<Marker>>()
		{
			@Override
			protected ArrayList<Marker> doInBackground( String... params )
			{
				// ... and prepare offline archive files
		        File mapDir = GrApplication.getInstance().getExternalFilesDir( "map" );
		        // The atlas is copied out of the raw resource only once; later runs reuse the file
		        // already on external storage.
		        File atlasZip = new File( mapDir.getPath() + File.separator + "alhambra_atlas.zip" );
		        if ( !FileUtils.fileExists( atlasZip.getAbsolutePath() ) )
		        	FileUtils.copy( OfflineMapActivity.this , R.raw.alhambra_atlas , atlasZip.getAbsolutePath() );
		        OfflineMapActivity.this.mMyArchives = new IArchiveFile[ 1 ];
		        OfflineMapActivity.this.mMyArchives[ 0 ] = ArchiveFileFactory.getArchiveFile( atlasZip );

		        // The name is the folder prefix for tile entries inside the zip, so it must match
		        // the archive layout; tiles are 256 px with a ".jpg" ending.
		        OfflineMapActivity.this.mMyTiles = new MyTileSource( "MapquestOSM" , null , 15 , 18 , 256 , ".jpg" );
		        OfflineMapActivity.this.mMyProviders = new MapTileModuleProviderBase[ 1 ];
		        OfflineMapActivity.this.mMyProviders[ 0 ] = new MapTileFileArchiveProvider( new SimpleRegisterReceiver( getApplicationContext() ) , mMyTiles , mMyArchives );

		        OfflineMapActivity.this.mMyTileProvider = new MapTileProviderArray( mMyTiles, null, mMyProviders );
		        OfflineMapActivity.this.mMyTilesOverlay = new TilesOverlay(mMyTileProvider, getApplicationContext());

				// The tile objects are returned through fields rather than the result; AsyncTask
				// makes these writes visible to onPostExecute.
				return null;
			}

			@Override
			protected void onPostExecute( ArrayList<Marker> result )
			{
				// Runs on the UI thread, so overlays and markers can be touched here.
				super.onPostExecute( result );

				// Add offline maps to the map
		        mMapView.getOverlays().add( mMyTilesOverlay );

				// Create a new my location marker
				mMyLocationMarker = new Marker( mMapView );
				mMyLocationMarker.setIcon( getResources().getDrawable( R.drawable.ic_my_location ) );
				// Both marker kinds are anchored at the bottom center, so the icon's tip sits on
				// the coordinate.
				mMyLocationMarker.setAnchor( Marker.ANCHOR_CENTER , Marker.ANCHOR_BOTTOM );
				// This title is how updateMyLocationMarker finds the marker again, so no point's
				// title may equal it.
				mMyLocationMarker.setTitle( getResources().getString( R.string.my_location_str ) );

				// Paint all the defined points
				ArrayList<PointOfInterest> points = PointManager.getInstance().getPoints();
				for ( PointOfInterest p : points )
				{
					// Get a marker drawable labelled with the point's map order
					Bitmap bm = UIUtils.writeTextOnDrawable( OfflineMapActivity.this, R.drawable.marker_red, p.getMapOrder() );
					BitmapDrawable bmd = new BitmapDrawable( getResources() , bm );

					// Create the marker
					Marker aMarker = new Marker( mMapView );
					aMarker.setPosition( new GeoPoint( p.getLat() , p.getLon() ) );
					aMarker.setIcon( bmd );
					aMarker.setAnchor( Marker.ANCHOR_CENTER , Marker.ANCHOR_BOTTOM );

					// Set the info window
					InfoWindow infoWindow = new MyInfoWindow( R.layout.bonuspack_bubble , mMapView , p );
					aMarker.setInfoWindow( infoWindow );

					// Add to the map
					mMapView.getOverlays().add( aMarker );

					// Show the popup window of the selected marker
					if ( OfflineMapActivity.this.mPointId == p.getId() )
					{
						// Opening the window before setting the title means onOpen sees a null
						// title for this marker, so its hide-others pass closes nothing.
						aMarker.showInfoWindow();
						mMapView.getController().setCenter( new GeoPoint( p.getLat() , p.getLon() ) );
					}

					aMarker.setTitle( StringUtils.getPointTitle( p ) );
				}
				// Refresh map
				mMapView.invalidate();

				// Create a new location listener
				OfflineMapActivity.this.mLocationListener = new MyLocationListener( (MapController)mMapView.getController() , OfflineMapActivity.this.mMyLocationMarker );
				// 0 is the default for a missing extra, so either coordinate equal to 0 means
				// there is no navigation target.
				if ( OfflineMapActivity.this.mNavigationLat != 0 && OfflineMapActivity.this.mNavigationLon != 0 )
				{
					// Draw a line between current user's location & display point
					if ( MapsUtils.deviceHasGPSHardware( OfflineMapActivity.this ) )
					{
						LocationManager mgr = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
						// Updates at most every 100 ms with no minimum distance.
						mgr.requestLocationUpdates( LocationManager.GPS_PROVIDER , 100 , 0 , mLocationListener );
						Location lastKnownLocation = getQuickLocation();
						if ( lastKnownLocation != null )
						{
							// Feeding the last known fix places the location marker at once
							// instead of waiting for the first GPS update.
							mLocationListener.onLocationChanged( lastKnownLocation );
							drawPolyline(
								new GeoPoint( lastKnownLocation.getLatitude() , lastKnownLocation.getLongitude() ) ,
								new GeoPoint( mNavigationLat , mNavigationLon )
							);
						}
						else
							Toast.makeText( OfflineMapActivity.this , OfflineMapActivity.this.getString( R.string.getting_location ) , Toast.LENGTH_LONG ).show();
					}
				}

				// Enable map's touch control
				mMapView.setMultiTouchControls( true );
			}
		}.execute( new String[ 1 ] );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Free dialogs
		UIUtils.freeAlertDialog( mEnableDataDialog );
		UIUtils.freeAlertDialog( mEnableGPSDialog );
		if ( mProgressDialog != null && mProgressDialog.isShowing() )
			mProgressDialog.dismiss();

		// Stop listening for location updates
		if ( mLocationListener != null )
			( (LocationManager) getSystemService( Context.LOCATION_SERVICE ) ).removeUpdates( mLocationListener );

		// Close the offline archive through its tile provider
		if ( mMyTileProvider != null )
			mMyTileProvider.detach();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getSherlock().getMenuInflater().inflate( R.menu.offline_map , menu );
		mMenu = menu;
		// The menu is kept so it can be reached later.
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			// Allow to set whether the app is able to use data connection to load maps
			case R.id.menu_enable_data:
				mEnableDataBuilder = new AlertDialog.Builder( this );
				mEnableDataBuilder.setTitle( R.string.enable_data_options_title );
				mEnableDataBuilder.setCancelable( true );
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog , int which )
					{
						switch( which )
						{
							case USE_DATA:
								if ( mMapView != null )
									mMapView.setUseDataConnection( true );
								break;
							case NEVER_USE_DATA:
								if ( mMapView != null )
									mMapView.setUseDataConnection( false );
								break;
						}
					}
				};
				// The dialog opens with NEVER_USE_DATA preselected; USE_DATA and NEVER_USE_DATA
				// must match the order of R.array.enable_data_options. Picking an item does not
				// close the dialog, only Cancel does.
				mEnableDataBuilder.setSingleChoiceItems( R.array.enable_data_options , NEVER_USE_DATA , listener );
				mEnableDataBuilder.setNegativeButton( android.R.string.cancel , new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog , int which )
					{
						dialog.dismiss();
					}
				});
				mEnableDataDialog = mEnableDataBuilder.create();
				mEnableDataDialog.show();
				break;
			// Automatically goto current location in the map
			case R.id.menu_target:
			{
				LocationManager mlocManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
				Location gpsLoc = mlocManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
				Location netLoc = mlocManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
				// A GPS fix is preferred; the network fix is used only when there is no GPS fix.
				// Neither is used until onPostExecute has created the listener.
				if ( gpsLoc != null && mLocationListener != null )
				{
					mLocationListener.onLocationChanged( gpsLoc );
					mMapView.getController().setCenter( new GeoPoint( gpsLoc.getLatitude() , gpsLoc.getLongitude() ) );
				}
				else
				{
					if ( netLoc != null && mLocationListener != null)
					{
						mLocationListener.onLocationChanged( netLoc );
						mMapView.getController().setCenter( new GeoPoint( netLoc.getLatitude() , netLoc.getLongitude() ) );
					}
				}

				// Ask for enabling GPS
				if ( MapsUtils.deviceHasGPSHardware( this ) )
				{
					// The settings prompt appears only when the GPS is present but switched off;
					// updates are requested either way once the listener exists.
					boolean gpsEnabled = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
					if ( !gpsEnabled )
					{
						mEnableGPSBuilder = new AlertDialog.Builder( this );
						mEnableGPSBuilder.setMessage( R.string.enable_gps_question );
						mEnableGPSBuilder.setCancelable( true );
						mEnableGPSBuilder.setPositiveButton( R.string.yes , new DialogInterface.OnClickListener(){
							@Override
							public void onClick( DialogInterface dialog , int which )
							{
								startActivity( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
							}
						});
						mEnableGPSBuilder.setNegativeButton( R.string.no , new DialogInterface.OnClickListener(){
							@Override
							public void onClick( DialogInterface dialog , int which )
							{
								dialog.dismiss();
							}
						});
						mEnableGPSDialog = mEnableGPSBuilder.create();
						mEnableGPSDialog.show();
					}

					if ( mLocationListener != null )
						mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER , 100 , 0 , mLocationListener );
				}
				break;
			}
		}
		return false;
	}

	// Draw a line to show the path between current user's location and the point to show
	private void drawPolyline( GeoPoint src, GeoPoint dst )
	{
		// The first call creates and adds the line; later calls only replace the two end points.
		if ( mNavigationPolyline == null )
		{
			// Create the line
			mNavigationPolyline = new Polyline( this );

			// Define line style
			Paint paintStroke = new Paint( Paint.ANTI_ALIAS_FLAG );
			paintStroke.setStyle( Paint.Style.STROKE );
			// Dashes of 25 px separated by gaps of 15 px, blue at half opacity.
			paintStroke.setPathEffect( new DashPathEffect( new float[]{ 25 , 15 }, 0 ) );
			paintStroke.setColor( Color.BLUE );
			paintStroke.setStrokeWidth( 7 );
			paintStroke.setAlpha( 128 );

			mNavigationPolyline.setPaint( paintStroke );

			// Path
			List<GeoPoint> list = new ArrayList<GeoPoint>();
			list.add( src );
			list.add( dst );

			mNavigationPolyline.setPoints( list );
			mNavigationPolyline.setColor( paintStroke.getColor() );

			mMapView.getOverlays().add( mNavigationPolyline );
		}
		else
		{
			// Update the current navigation line
			boolean found = false;
			List<Overlay> overlays = mMapView.getOverlays();
			// The navigation line is found by its color, searching from the topmost overlay, and
			// only the first match is updated.
			for ( int i = overlays.size() - 1 ; i > 0 && !found; i-- )
			{
				Overlay o = overlays.get( i );
				if ( o instanceof Polyline )
				{
					Polyline aux = ( Polyline )o;
					if ( aux.getColor() == mNavigationPolyline.getColor() )
					{
						List<GeoPoint> list = new ArrayList<GeoPoint>();
						list.add( src );
						list.add( dst );
						aux.setPoints( list );
						found = true;
					}
				}
			}
		}
	}

	// Update my location marker
	private boolean updateMyLocationMarker( GeoPoint myLocation )
	{
		// Returns true when an existing location marker was moved, false when the marker had to be
		// added.
		boolean found = false;

		// Look on all the overlays for current user's location marker
		List<Overlay> overlays = mMapView.getOverlays();
		// The location marker is recognised by its title, searching from the topmost overlay.
		for ( int i = overlays.size() - 1 ; i > 0 && !found; i-- )
		{
			Overlay o = overlays.get( i );
			if ( o instanceof Marker )
			{
				Marker m = ( Marker )o;
				if ( m.getTitle().equals( getString( R.string.my_location_str ) ) )
				{
					// Update its position
					m.setPosition( myLocation );
					found = true;
				}
			}
		}

		// First fix: the marker is added to the map only now, so it does not show before a
		// location is known.
		if ( !found )
		{
			if ( mMyLocationMarker != null )
			{
				mMyLocationMarker.setPosition( myLocation );
				mMapView.getOverlays().add( mMyLocationMarker );
			}
		}

		return found;
	}

	// Just get current location, without listening for updates
	private Location getQuickLocation()
	{
		// Returns the last GPS fix when there is one, otherwise the last network fix, which may be
		// null.
		LocationManager mlocManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
		Location gpsLoc = mlocManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		Location netLoc = mlocManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
		if ( gpsLoc != null && mLocationListener != null )
			return gpsLoc;
		else
			return netLoc;
	}


	// Listener for receiving GPS events
	private class MyLocationListener implements LocationListener
	{
		private ItemizedIconOverlay<OverlayItem> mapPoint = null;
		private Marker mMarker = null;
		private MapController mapController = null;

		public MyLocationListener( MapController controller , Marker myMarker )
		{
			this.mapController = controller;
			this.mMarker = myMarker;
		}

		@Override
		public void onLocationChanged( Location loc )
		{
			// Update marker image
			if ( mapPoint != null )
			{
				Drawable marker = getResources().getDrawable( R.drawable.ic_my_location );
				OverlayItem myItem = new OverlayItem( getString( R.string.my_location ) , getString( R.string.my_location ) , new GeoPoint( loc.getLatitude() , loc.getLongitude() ) );
				myItem.setMarker( marker );
				mapPoint.addItem( myItem );
			}
			else
			{
				// The marker passed in here is the one placed on the map by
				// updateMyLocationMarker.
				if ( mMarker != null )
				{
					// Update marker position, and the line to the navigation target if there is one
					updateMyLocationMarker( new GeoPoint( loc.getLatitude() , loc.getLongitude() ) );
					if ( mNavigationLat != 0 && mNavigationLon != 0 )
						drawPolyline( new GeoPoint( loc.getLatitude() , loc.getLongitude() ) , new GeoPoint( mNavigationLat , mNavigationLon ) );
					mMapView.invalidate();
				}
			}
		}

		@Override
		public void onProviderDisabled( String provider )
		{
			if ( provider.equals(LocationManager.GPS_PROVIDER) ) {}
		}

		@Override
		public void onProviderEnabled( String provider )
		{
			if ( provider.equals( LocationManager.GPS_PROVIDER ) ) {}
		}

		@Override
		public void onStatusChanged( String provider, int status, Bundle extras ) {}
	}

	private class MyInfoWindow extends InfoWindow
	{
		// Point shown by this window
		private PointOfInterest mPoint = null;

		public MyInfoWindow( int layoutResId, MapView mapView, PointOfInterest p )
		{
			super( layoutResId, mapView );
			this.mPoint = p;
		}

		@Override
		public void onClose()
		{
		}

		@Override
		public void onOpen( Object target )
		{
			// The view ids must exist in the bonuspack_bubble layout passed to the constructor.
			Button button = ( Button )mView.findViewById( R.id.bubble_moreinfo );
			LinearLayout layout = ( LinearLayout )mView.findViewById( R.id.bubble_layout );
			TextView txtTitle = ( TextView )mView.findViewById( R.id.bubble_title );
			TextView txtDescription = ( TextView )mView.findViewById( R.id.bubble_description );
			TextView txtSubdescription = ( TextView )mView.findViewById( R.id.bubble_subdescription );

	        // Build balloon's info
	        if ( mPoint != null )
	        {
				String title = StringUtils.getPointTitle( mPoint );
				txtTitle.setText( title );
				txtDescription.setText( R.string.click_on_map );
				txtSubdescription.setText( this.mPoint.getName() );
				// Tapping anywhere in the bubble opens the point's full info screen.
				layout.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// Show point's full info
						ActivityUtils.moveToPointById( OfflineMapActivity.this , true , MyInfoWindow.this.mPoint.getId() );
					}
				});
	        }

			// Hide other opened popups
			for ( int i = 0; i < mMapView.getOverlays().size(); i++ )
			{
				Overlay o = mMapView.getOverlays().get( i );
				if ( o instanceof Marker )
				{
					Marker m = ( Marker )o;
					// Markers whose title differs from the opened one close their windows; those
					// without a title, or when the opened marker has none, are left as they are.
					if ( ( m.getTitle() != null ) && ( ( Marker )target ).getTitle() != null )
					{
						if ( !m.getTitle().equals( ( ( Marker )target ).getTitle() ) )
							m.hideInfoWindow();
					}
				}
			}
		}
	}

	// Custom tile source for offline map
	public class MyTileSource extends BitmapTileSourceBase {
        /**
         * Adds no behavior; it only makes the protected constructor of BitmapTileSourceBase
         * usable.
         */
        public MyTileSource(String aName, ResourceProxy.string aResourceId, int aZoomMinLevel, int aZoomMaxLevel,
                int aTileSizePixels, String aImageFilenameEnding) {
          super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding);
      }
  }
}
