/*
 * Runs background requests for the app: reservation validation, unzipping an archive, downloading
 * the audioguide, and the initial load of points of interest. A caller starts the service with an
 * Intent whose EXTRA_INTENT_TYPE holds one of the request codes and whose other extras carry the
 * inputs. onHandleIntent dispatches on that code, and each known case ends by broadcasting an
 * action whose Intent.EXTRA_RETURN_RESULT holds RESULT_SUCCESS, RESULT_ERROR or
 * RESULT_ERROR_NETWORK. A download also broadcasts its progress while it runs, and its success
 * result carries the path and file name that an unzip request takes.
 */
package com.brirenex.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brirenex.android.R;
import com.brirenex.android.api.BrirenexAPI;
import com.brirenex.android.api.ProgressListener;
import com.brirenex.android.api.exception.BrirenexException;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.utils.FileUtils;
import com.brirenex.android.utils.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;

public class UpdatesService extends IntentService {

	/**
	 * Codes read from EXTRA_INTENT_TYPE; an intent without that extra reads as -1, matches no case
	 * and gets no broadcast back.
	 */
	public static final int VALIDATE_RESERVATION_REQUEST = 0x0211;
	public static final int UNZIP_FILE_REQUEST = 0x0213;
	public static final int DOWNLOAD_AUDIOGUIDE_REQUEST = 0x0214;	
	public static final int INITIAL_LOAD_REQUEST = 0x0215;	

	public static final String ACTION_PREFIX = "com.brirenex.android.";
	public static final String ACTION_VALIDATE_RESERVATION = "com.brirenex.android.ACTION_VALIDATE_RESERVATION";
	public static final String ACTION_UNZIP_FILE = "com.brirenex.android.ACTION_UNZIP_FILE";
	public static final String ACTION_DOWNLOAD_RESULT = "com.brirenex.android.ACTION_DONWLOAD_RESULT";
	public static final String ACTION_DOWNLOAD_PROGRESS = "com.brirenex.android.ACTION_DOWNLOAD_PROGRESS";
	public static final String ACTION_INIT_APP = "com.brirenex.android.ACTION_INIT_APP";

	public static final String EXTRA_RESERVATION_NUMBER = "reservationNumber";
	public static final String EXTRA_EMAIL = "email";	
	public static final String EXTRA_DESTINATION_PATH = "path";
	public static final String EXTRA_DESTINATION_FILE = "file";
	public static final String EXTRA_DOWNLOAD_URL = "downloadUrl";
	/**
	 * Same key as EXTRA_DESTINATION_FILE, so the file name from a download result can be passed
	 * back under it for an unzip request.
	 */
	public static final String EXTRA_ZIP_FILE = EXTRA_DESTINATION_FILE;
	public static final String EXTRA_DOWNLOADED_FILE = "downloaded_file";
	public static final String EXTRA_INTENT_TYPE = "intent_type";

	public static final String EXTRA_READ_BYTES = "read_bytes";
	public static final String EXTRA_TOTAL_BYTES = "total_bytes";
		
	/**
	 * Values stored under Intent.EXTRA_RETURN_RESULT; receivers tell 0 (a refused or failed
	 * operation) apart from -1 (an I/O failure).
	 */
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_ERROR_NETWORK = -1;

	/**
	 * The system creates services through their no-argument constructor, so this one must stay
	 * public.
	 */
	public UpdatesService() {
		super(null);
	}

	public UpdatesService(String name) {
		super(name);
	}
	

	/*************************** LOCAL INTENTS ********************************/
	
	private void notifyDownloadRequestSuccess(String path, String file) {
		
		// Success result for a download; path and file tell the receiver where the archive was
		// saved.
		Intent intent = new Intent(ACTION_DOWNLOAD_RESULT);
		intent.putExtra(EXTRA_DESTINATION_PATH, path);
		intent.putExtra(EXTRA_DESTINATION_FILE, file);
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, RESULT_SUCCESS);
		
		sendBroadcast(intent);
	}

	/**
	 * Maps a boolean outcome onto RESULT_SUCCESS or RESULT_ERROR for operations that report
	 * failure by returning false.
	 */
	private void notifyRequestSuccess(String action, boolean result) {
		
		Intent intent = new Intent(action);
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, result ? RESULT_SUCCESS : RESULT_ERROR);
		
		sendBroadcast(intent);
	}
	
	private void notifyRequestError(String action, int result) {
		
		Intent intent = new Intent(action);		
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, result);
		
		sendBroadcast(intent);
	}
	
	
	/*************************** IMPLEMENTATION ****************************/
	
	@Override
	protected void onHandleIntent(Intent intent) {

		// As an IntentService, this runs on a worker thread and handles queued intents one after
		// another, so the blocking network and file calls below stay off the main thread.
		int requestType = intent.getIntExtra(EXTRA_INTENT_TYPE, -1);
		
		switch (requestType) {
		
			case VALIDATE_RESERVATION_REQUEST: {
												
				try {
					
					String email = intent.getStringExtra(EXTRA_EMAIL);
					String reservationNumber = intent.getStringExtra(EXTRA_RESERVATION_NUMBER);
					
					// A false answer and a BrirenexException both end as RESULT_ERROR; only an
					// IOException is reported as a network error.
					boolean result = BrirenexAPI.validateReservation(email, reservationNumber);
					
					notifyRequestSuccess(ACTION_VALIDATE_RESERVATION, result);

				} catch (BrirenexException e) {
					notifyRequestError(ACTION_VALIDATE_RESERVATION, RESULT_ERROR);
				} catch (IOException e) {
					notifyRequestError(ACTION_VALIDATE_RESERVATION, RESULT_ERROR_NETWORK);
				}
				

			} break;
			
			case UNZIP_FILE_REQUEST: {
				
				String path = intent.getStringExtra(EXTRA_DESTINATION_PATH);
				String zipFile = intent.getStringExtra(EXTRA_ZIP_FILE);
				
				// unpackZip reports failure through its return value, so this case needs no
				// exception handling.
				boolean result = FileUtils.unpackZip(path, zipFile);
				
				notifyRequestSuccess(ACTION_UNZIP_FILE, result);
				
			} break;
				
			case DOWNLOAD_AUDIOGUIDE_REQUEST: {
				
				try {				
					
					String path = intent.getStringExtra(EXTRA_DESTINATION_PATH);
					String file = intent.getStringExtra(EXTRA_DESTINATION_FILE);					
					String downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
					
					// Each update is its own broadcast; for example readBytes 2048 with totalBytes
					// 8192 means a quarter of the file has arrived.
					ProgressListener progressListener = new ProgressListener() {
						
						@Override
						public void onProgressUpdated(int readBytes, int totalBytes) {
							
							Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
							intent.putExtra(EXTRA_READ_BYTES, readBytes);
							intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
							
							sendBroadcast(intent);
						}
					};

					BrirenexAPI.downloadAudioguide(path, file, downloadUrl, progressListener);
					// Reached only when downloadAudioguide returns without throwing.
					notifyDownloadRequestSuccess(path, file);
					
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("com.brirenex.android", "IOException downloading audioguides: " + e.getMessage());
					notifyRequestError(ACTION_DOWNLOAD_RESULT, RESULT_ERROR_NETWORK);
				} catch (BrirenexException e) {
					e.printStackTrace();
					Log.e("com.brirenex.android", "IOException downloading audioguides: " + e.getMessage());
					notifyRequestError(ACTION_DOWNLOAD_RESULT, RESULT_ERROR);
				}
				
			} break;
			
			case INITIAL_LOAD_REQUEST: {
				
				ArrayList<PointOfInterest> points = PointManager.getInstance().getPoints();
								
				// Points are read from the bundled raw JSON only when the manager holds none, so a
				// repeated initial load keeps the points already loaded.
				if (points == null || points.size() == 0) {

					points = FileUtils.readPointsFromRAWFile(this, R.raw.points);
					Log.i("com.brirenex.android", "Read: " + points.size() + " from JSON");

					PointManager.getInstance().setPoints(points);
					PointManager.getInstance().updatePoints(points);
				}
				
				// Runs on every initial load, and success is reported whether or not the points
				// were reloaded.
				ImageUtils.initRawImages();
				
				notifyRequestSuccess(ACTION_INIT_APP, true);
				
			} break;
		}
	}
}
