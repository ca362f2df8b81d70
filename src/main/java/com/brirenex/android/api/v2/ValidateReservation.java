/*
 * Contract for an asynchronous reservation check reporting success or an error to a listener.
 */
package com.brirenex.android.api.v2;

public interface ValidateReservation {
	void validateReservation(String email, String code, Listener listener);
	
	public interface Listener {
		void onSuccess();
		void onError(Exception e);
	}
}
