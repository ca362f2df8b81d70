/*
 * Plays one audio file at a time, where each start request names a file path and either starts,
 * pauses, resumes or switches playback. onCreate makes the first MediaPlayer. onStart prepares
 * that player on the first request, then compares the requested path with the last one to choose
 * what to do. onDestroy stops and releases whichever player is current. The player, the last path
 * and the prepared flag are kept between calls, so each request is read against the previous one.
 * The end of playback is reported to the app as a broadcast.
 */
package com.brirenex.android.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Broadcast action sent when playback finishes and from onError; it carries no extras.
	 */
	public static final String ACTION_PLAYBACK_COMPLETE = "com.brirenex.android.ACTION_PLAYBACK_COMPLETE";
	public static final String EXTRA_AUDIO_FILE = "audioFile";
	
	/**
	 * True once the player made in onCreate has been given a file and prepared; onDestroy clears
	 * it.
	 */
	private boolean mInit = false;
	/**
	 * Path of the last requested file; it starts empty so that the first request with a path
	 * adopts it.
	 */
	private String mLastFile = "";
	
	private MediaPlayer mPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {

		final String file = intent.getStringExtra(EXTRA_AUDIO_FILE);

		// Adopting the first path here makes the first request equal mLastFile below, so it takes
		// the start branch rather than the replace branch. Example: "a.mp3" starts, a second
		// "a.mp3" pauses, a third resumes, and "b.mp3" then replaces the player.
		if (mLastFile.equals("") && file != null) {
			mLastFile = file;
		}

        try {
        	
			// Only the player from onCreate is prepared here; players created further down are
			// prepared where they are made.
			if (!mInit && mPlayer != null) {
				mPlayer.setDataSource(file);
		        mPlayer.prepare();
		        mInit = true;
			}

			// Same file toggles pause/play, a different file replaces the player
			if (mPlayer.isPlaying()) {
		        
		        if (mLastFile.equals(file)) {
		        	mPlayer.pause();
		        } else {			        
		        	// The old player is released before the field is reassigned, since nothing
		        	// else holds a reference to it afterwards.
		        	mPlayer.stop();
		        	mPlayer.release();
		            mLastFile = file;
		            mPlayer = new MediaPlayer();
		        	
		            mPlayer.setDataSource(file);
		            mPlayer.prepare();
		            
		            // Registering this service makes onCompletion broadcast
		            // ACTION_PLAYBACK_COMPLETE when the new file ends.
		            mPlayer.setOnCompletionListener(this);
		            mPlayer.start();
		        }
		        
	        } else {
	        	
		        if (mLastFile.equals(file)) {
		        	mPlayer.setOnCompletionListener(this);
		        	mPlayer.start();
		        } else {
		        	
		        	try {
		        		mPlayer.stop();
		        	} catch (IllegalStateException e) {
		        		// The previous file failed to open, so its player was never prepared
		        	}
		        	mPlayer.release();
		        	
		        	mLastFile = file;
		            mPlayer = new MediaPlayer();
		        	
		            mPlayer.setDataSource(file);
		            mPlayer.prepare();
		            
		            mPlayer.setOnCompletionListener(this);
		            mPlayer.start();
		        }
	        }
			
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        	Log.e("com.brirenex.android", String.valueOf(e.getMessage()));
        } catch (SecurityException e) {
        	e.printStackTrace();
        	Log.e("com.brirenex.android", String.valueOf(e.getMessage()));
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        	Log.e("com.brirenex.android", String.valueOf(e.getMessage()));
        } catch (IOException e) {
        	// A file that cannot be opened is shown to the user with its path, as well as being
        	// logged.
        	Toast.makeText(this, file + " Not found", Toast.LENGTH_LONG).show();
        	Log.e("com.brirenex.android", String.valueOf(e.getMessage()));
        	e.printStackTrace();
        }
        
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mPlayer.stop();
		} catch (IllegalStateException e) {
			// A player whose file failed to open was never prepared, so there is nothing to stop
		}
		mPlayer.release();
		mInit = false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Intent intent = new Intent(ACTION_PLAYBACK_COMPLETE);
		sendBroadcast(intent);
	}
	
	@Override
	public boolean onError(MediaPlayer player, int code, int extra) {
		Intent intent = new Intent(ACTION_PLAYBACK_COMPLETE);
		sendBroadcast(intent);
		
		// Returning false tells MediaPlayer that this listener did not handle the error.
		return false;
	}
}
