/*
 * Loads the list of points of interest through Retrofit, caches it, and broadcasts every outcome
 * to registered listeners. requestPoints answers from the cache when it holds points. Otherwise it
 * sends an asynchronous request with this object as the callback. success converts the response,
 * stores it, then notifies listeners. failure sends network errors to onConnectionError and other
 * errors to onPointListFailure. invalidate empties the cache so the next request refetches.
 */
package com.brirenex.android.api.v2;

import com.brirenex.android.api.v2.model.PointsApiEntry;
import com.brirenex.android.data.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BrirenexAPIv2 implements GetPoints, Callback<PointsApiEntry>{

	RestAdapter restAdapter;
	List<PointOfInterest> points;
	List<GetPoints.Listener> listeners;
	
	/**
	 * Listeners are kept in the order added and are never removed; the list is created lazily on
	 * first add.
	 */
	public void addListener(GetPoints.Listener listener){
		if (listener == null){
			throw new IllegalArgumentException("Listener is null. You can't supply a null Listener to API.");
		}
		
		if (listeners == null){
			listeners = new ArrayList<GetPoints.Listener> ();
		}
		
		listeners.add(listener);
	}

	@Override
	public void success(PointsApiEntry pointsEntry, Response response) {	
		// Replaces the cache before notifying, so listeners and later requestPoints calls see the
		// same list.
		points = pointsEntry.parseApiPoints();
		if (listeners != null){
			for (Listener l : listeners){
				l.onPointListReceived(points);
			}
		}		
	}

	@Override
	public void failure(RetrofitError error) {
		if (listeners != null){
			switch (error.getKind())
			{
			case HTTP:
			case CONVERSION:
			case UNEXPECTED:
				for (Listener l : listeners){
					l.onPointListFailure(error);
				}
				break;
			case NETWORK:
				for (Listener l : listeners){
					l.onConnectionError();
				}
				
				
				break;
			}
		}
	}

	@Override
	public void requestPoints() {
		// An empty list counts as no cache, so after invalidate a new network request is made.
		if (points != null && !points.isEmpty()  ){
			if (listeners != null){
				for (Listener l : listeners){
					l.onPointListReceived(points);
				}
			}
		}

		// Else, call API and get points 
		else{
			restAdapter = new RestAdapter.Builder().
					setEndpoint("http://appmanager.audiotour.example/index.php/points/to_json").
					build();
		
		
			GetPointsApiRequest req = restAdapter.create(GetPointsApiRequest.class);
			// Sends 0 as the "points" query value; the reply arrives later in success or failure.
			req.getPoints(0, this);
		}
	}


	public void invalidate(){
		if (points != null)
			points.clear();
	}

}
