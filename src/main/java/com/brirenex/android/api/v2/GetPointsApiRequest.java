/*
 * Retrofit description of the points call: a GET on the endpoint root carrying a "points" query
 * value, answered asynchronously through the callback.
 */
package com.brirenex.android.api.v2;

import com.brirenex.android.api.v2.model.PointsApiEntry;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetPointsApiRequest {
	
	@GET("/")
	void getPoints(@Query("points") int language, Callback<PointsApiEntry> callback);
	
}
