/*
 * Carries a reservation check's answer, a result and a message, readable only.
 */
package com.brirenex.android.api.v2.model;

public class ValidateRservationApiResponse {
	private String resultado;
	private String mensaje;

	public String getResultado() {
		return resultado;
	}

	public String getMensaje() {
		return mensaje;
	}
}
