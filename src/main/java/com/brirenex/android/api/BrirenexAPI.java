/*
 * Validates a reservation against a remote server and downloads audio files into local storage,
 * using plain HttpURLConnection calls with no shared state between them. validateReservation puts
 * the email and code in a Bundle and hands it to post. post turns the Bundle into query parameters
 * on an http URI, optionally writes a form body, and reads the whole reply as text. The JSON
 * "resultado" field of that reply decides the answer. downloadAudioguide streams a URL into a file
 * in 1 KB chunks, reporting progress to an optional listener.
 */
package com.brirenex.android.api;

import android.net.Uri;
import android.os.Bundle;

import com.brirenex.android.api.exception.BrirenexException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BrirenexAPI {
	
	private static final String PROTOCOL = "http";
	
	private static final String VALIDATE_RESERVATIONS_ROOT = "reservas.audiotour.example:8080/validarCliente.php";
	private static final String PARAM_RESERVATION_CODE = "nreser";
	private static final String PARAM_RESERVATION_EMAIL = "email";

	private static final String METHOD_POST = "POST";
	private static final String METHOD_GET = "GET";

	private static final String PROPERTY_CONTENT_LENGTH = "Content-Length";
	
	
	private static final int BUFFER_LEN = 1024;
	
	/**
	 * 1024 * 150 = 153600 bytes between progress callbacks.
	 */
	private static final int NOTIFY_PERIOD = BUFFER_LEN * 150; // Notify every 150 KB
	
	
	/**
	 * Returns true only when the reply's "resultado" is exactly "OK"; a missing field, "KO" or any
	 * other value gives false.
	 */
	public static boolean validateReservation (String reservation_email, String reservation_code)
		throws BrirenexException, IOException{
		try{
			boolean ret = false;
				
			Bundle payload = new Bundle();
			payload.putString(PARAM_RESERVATION_EMAIL, reservation_email);
			payload.putString(PARAM_RESERVATION_CODE, reservation_code);
			
			// The payload goes in as query parameters and no body is passed, so post never calls
			// setRequestMethod and the connection keeps its default method.
			String response = post(VALIDATE_RESERVATIONS_ROOT, payload, null);
			
			// A reply that is not a JSON object throws JSONException, which is rethrown below as
			// BrirenexException; IOException from the connection propagates unchanged.
			JSONObject obj = new JSONObject(response);
			
			if (obj.has("resultado")){
				String msg = obj.getString("resultado");
				if (msg.equals("OK")){
					ret = true;
				}else if (msg.equals("KO")){
					ret = false;
				}
			}

			return ret;
		} catch (JSONException e){
			throw new BrirenexException("Error parsing reservation validation response: "+e.getMessage());
		} catch (URISyntaxException e){
			throw new BrirenexException("Error composing validation URI: "+e.getMessage());
		} 
	}
	
	/**
	 * Downloads an audio file from the given URL into the given file, reporting progress to listener
	 * @param destination_path
	 * @param destination_file
	 * @param download_url
	 * @param listener
	 * @return true once the download has finished
	 * @throws BrirenexException
	 * @throws IOException
	 */
	public static boolean downloadAudioguide (String destination_path, String destination_file, String download_url, ProgressListener listener)
			throws BrirenexException, IOException {
		try{
			File file = new File(destination_path , destination_file);
			FileOutputStream fileOutput = new FileOutputStream(file);
	        
			URL url = new URL(download_url);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        try {
	        	// getContentLength gives -1 when the server sends no length, so listeners may
	        	// receive -1 as the total.
	        	int totalSize = urlConnection.getContentLength();
	        
	        	int downloadedSize = 0;
	        	int counter = 0;
	        
	        	byte[] buffer = new byte[BUFFER_LEN];
	        	int bufferLength = 0;
	        
	        	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	        
	        	// read on a non-empty buffer blocks until at least one byte arrives, so the loop
	        	// ends only at end of stream (-1).
	        	while ( (bufferLength = in.read(buffer)) > 0 ) {
	        		fileOutput.write(buffer, 0, bufferLength);
	        		downloadedSize += bufferLength;
	        		counter += bufferLength;
	        	
	        		// counter must exceed 153600: with full 1024-byte reads the first callback
	        		// comes after 151 reads (154624 bytes). No callback is made for a final
	        		// stretch shorter than that.
	        		if (listener != null && counter > NOTIFY_PERIOD){
	        			listener.onProgressUpdated(downloadedSize, totalSize);
	        			counter = 0;
	        		}
	        	}
	        } finally {
	        	// Runs on success and on an IOException mid-transfer, so the connection is
	        	// released and the file, possibly only partly written, is closed either way.
	        	urlConnection.disconnect();
	        	fileOutput.close();
	        }
	        
	        return true;
		} catch (MalformedURLException e){
			throw new BrirenexException("Malformed URL when downloading audioguides");
		}
	}
	
	private static String post(String request_url, Bundle get_encoded_params, Bundle post_encoded_params) 
		throws IOException, URISyntaxException {
	
		Uri.Builder builder = new Uri.Builder()
			.scheme(PROTOCOL)
			.encodedAuthority(request_url);
	
		if (get_encoded_params != null){
			// Bundle key order is not fixed, so the query parameter order can vary between calls.
			for (String s : get_encoded_params.keySet()){
				builder.appendQueryParameter(s, get_encoded_params.getString(s));
			}
		}
		
		Uri uri = builder.build();
		
		URL url = new URL(uri.toString());

		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		
		if (post_encoded_params != null){
			Uri.Builder post_params_builder = new Uri.Builder();
		
			if (post_encoded_params != null){
				for (String s : post_encoded_params.keySet()){
					post_params_builder.appendQueryParameter(s, post_encoded_params.getString(s));
				}
			}

			// A builder holding only query parameters renders as "?a=1&b=2"; substring(1) drops
			// the leading "?" to leave a form body.
			String post_data = post_params_builder.build().toString().substring(1);

		    urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod(METHOD_POST);
		    // Content-Length is the byte count of getBytes() in the default charset, the same
		    // bytes written two lines below, so header and body agree.
		    urlConnection.setRequestProperty(PROPERTY_CONTENT_LENGTH, Integer.toString( post_data.getBytes().length));
		 
		    OutputStream out = urlConnection.getOutputStream();
		    out.write(post_data.getBytes());
		    out.close();
		}
		
		
		try {
			InputStreamReader in = new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream()), "UTF-8");
			
			StringBuilder strb = new StringBuilder();
			
			int x;
			// Reads one char at a time until -1; zero chars are skipped, and every other char is
			// appended.
			while ((x = in.read()) != -1){
	           if(x > 0){
	                 strb.append(String.valueOf(Character.toChars(x)));
	           }
			}
			
			return strb.toString();
		} finally {
			// Disconnects after the reply is read or after reading fails.
			urlConnection.disconnect();
		}
	}
}
