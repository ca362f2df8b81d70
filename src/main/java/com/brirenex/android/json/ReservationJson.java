/*
 * Holds the result key of a reservation response and its success and error values.
 */
package com.brirenex.android.json;

public class ReservationJson {

    public static final String FIELD_RESULT = "resultado";

    public static final String RESULT_SUCCESS = "OK";
    public static final String RESULT_ERROR = "KO";
}
