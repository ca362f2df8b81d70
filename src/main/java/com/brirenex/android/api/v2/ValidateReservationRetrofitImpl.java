/*
 * Checks a reservation through Retrofit and turns the server's reply into listener calls.
 * validateReservation keeps the listener, builds an adapter for the validation endpoint and fires
 * an asynchronous GET with this object as the callback. success or failure later reports through
 * the stored listener.
 */
package com.brirenex.android.api.v2;

import com.brirenex.android.api.v2.model.ValidateRservationApiResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ValidateReservationRetrofitImpl implements ValidateReservation, Callback<ValidateRservationApiResponse> {

	private static final String SERVER_RESULT_SUCCESSFUL = "OK"; 
	private Listener listener;
	
	@Override
	public void validateReservation(String email, String code, Listener listener) {
		// One field holds the listener, so a second call made before the first replies redirects
		// both replies to the newer listener.
		this.listener = listener;
		
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://reservas.audiotour.example:8080/validarCliente.php").build();
		ValidateReservationRetrofitRequest validateService = restAdapter.create(ValidateReservationRetrofitRequest.class);

		validateService.validateRequest(email, code, this);
	}

	@Override
	public void success(ValidateRservationApiResponse param,
			Response response) {
		
		// Any "resultado" other than "OK" is reported as an error whose message is the server's
		// "mensaje".
		if (param.getResultado().equals(SERVER_RESULT_SUCCESSFUL)){
			listener.onSuccess();
		}else{
			listener.onError(new Exception (param.getMensaje()));
		}
	}

	@Override
	public void failure(RetrofitError error) {
		error.printStackTrace();
		listener.onError(error);
	}




}
