/*
 * Retrofit description of the validation call: a GET on the root with email and reservation code
 * as query parameters.
 */
package com.brirenex.android.api.v2;

import com.brirenex.android.api.v2.model.ValidateRservationApiResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ValidateReservationRetrofitRequest {
	@GET("/")
    public void validateRequest (@Query("email") String email, @Query("nreser") String code, Callback<ValidateRservationApiResponse> callbackMethod);
}
