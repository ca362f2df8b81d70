package com.brirenex.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brirenex.android.Constants;
import com.brirenex.android.R;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.StringUtils;
import com.brirenex.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows every point of interest on a Google map and opens the one passed in EXTRA_POINT_ID.
 */
public class OnlineMapActivity extends FragmentActivity
{
	// Extra with the id of the point to display
	public static final String EXTRA_POINT_ID = "point_id";

	// Our main map reference
	private GoogleMap mMap = null;

	// List of points of interest (previously defined)
	private ArrayList<PointOfInterest> mPoints = null;

	// Map of marker identifiers to their corresponding point IDs
	private HashMap<String,Integer> mMarkers = null;

	// Current selected point (to initialize)
	private int mSelectedId = -1;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_online_map );

		// Get and hold our main map reference
		mMap = ( ( SupportMapFragment )getSupportFragmentManager().findFragmentById( R.id.support_map ) ).getMap();

		// Init components
		mMarkers = new HashMap<String,Integer>();

		// Get the selected point id
		mSelectedId = getIntent().getIntExtra( EXTRA_POINT_ID , -1 );

		// Add our points to the map
		if ( mMap != null )
		{
			// Default center, used only when no located point was requested.
			LatLng mapCenter = new LatLng( Constants.ALHAMBRA_ENTRANCE_LAT , Constants.ALHAMBRA_ENTRANCE_LON );

			// If no located selected point, center the map
			PointOfInterest selected = PointManager.getInstance().getPointById( mSelectedId );
			if ( selected == null || selected.getLat() == 0 || selected.getLon() == 0 )
			{
				CameraPosition cp = new CameraPosition( mapCenter , 16 , 0 , 0 );
				mMap.moveCamera( CameraUpdateFactory.newCameraPosition( cp ) );
			}

			mPoints = PointManager.getInstance().getPoints();
			if ( mPoints != null && mPoints.size() > 0 )
			{
				// Create the markers
				for ( PointOfInterest p : mPoints )
				{
					// Only defined points
					if ( p.getLat() == 0 || p.getLon() == 0 ) continue;

					// Get point's title
					String title = StringUtils.getPointTitle( p );

					// Create the marker
					MarkerOptions mo = new MarkerOptions()
						.icon( BitmapDescriptorFactory.fromBitmap( UIUtils.writeTextOnDrawable( this , R.drawable.marker_red , p.getMapOrder() ) ) )
						.position( new LatLng( p.getLat() , p.getLon() ) )
						.flat( true )
						.snippet( getString( R.string.click_on_map ) )
						.rotation( 0f )
						.title( title )
					;

					Marker mkr = mMap.addMarker( mo );
					// Marker ids are the only link from a clicked marker back to its point.
					mMarkers.put( mkr.getId() , p.getId() );

					// Add trigger for clicks on marker. First of all show the more info popup
					mMap.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener()
					{
						@Override
						public boolean onMarkerClick( Marker marker )
						{
							// Returning false keeps the map's default behavior: center on the
							// marker and show its info window.
							return false;
						}
					});

					// Perform actions when the info window is clicked
					mMap.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener()
					{
						@Override
						public void onInfoWindowClick( Marker marker )
						{
							// Get the id of the marker, to be able to find the corresponding point
							int id = OnlineMapActivity.this.mMarkers.get( marker.getId() );

							// Move to point
							ActivityUtils.moveToPointById( OnlineMapActivity.this , true , id );
						}
					});

					// Open the current selected point
					if ( mSelectedId == p.getId() )
					{
						// The selected point's position replaces the default center.
						mkr.showInfoWindow();
						CameraPosition cp = new CameraPosition( new LatLng( p.getLat() , p.getLon() ) , 16 , 0 , 0 );
						mMap.moveCamera( CameraUpdateFactory.newCameraPosition( cp ) );
					}
				}
			}
		}
	}
}
