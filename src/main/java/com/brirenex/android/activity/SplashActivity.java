/*
 * Shows a splash screen while the first data load and the audio sample unpacking start, then opens
 * the main Brirenex activity. onCreate registers a receiver for the init broadcast, posts a
 * timeout of MAX_SHOW_TIME, records the start time, asks PointManager for points, starts
 * UpdatesService with an initial-load request, and runs a background task that unpacks samples.
 * The receiver and the timeout share mLoadingFinished under mLock, so of those two only the first
 * launches. launchStart clears the first-execution preference and finishes the splash. onDestroy
 * drops pending handler work and unregisters the receiver.
 */
package com.brirenex.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.brirenex.android.GrApplication;
import com.brirenex.android.Brirenex;
import com.brirenex.android.R;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.service.UpdatesService;
import com.brirenex.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Splash screen that opens Brirenex when the init broadcast arrives or when MAX_SHOW_TIME runs
 * out. Once that time has passed, a tap on the background also opens it.
 */
public class SplashActivity extends Activity
{
    /**
     * Max show time, in ms
     */
    private final int MAX_SHOW_TIME = 9000;
    /**
     * Set by the init receiver or the timer when it launches, and read and written under mLock
     * together with the launch decisions.
     */
    private boolean mLoadingFinished = false;
    /**
     * Wall-clock start time, read by the tap handler to decide when skipping is allowed.
     */
    private long mStartTime = 0;
    /**
     * Single lock shared by the timeout, the tap handler and the init receiver.
     */
    private Object mLock = new Object();
    /**
     * Created on the main thread, so the timeout runs there; kept so onDestroy can cancel it.
     */
    private Handler mHandler = null;
    private InitReceiver mReceiver = null;
    private IntentFilter mFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        RelativeLayout background = (RelativeLayout) findViewById(R.id.splash_background);

        registerReceivers();
        // Start the main activity if maximum wait time reached
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (mLock)
                {
                    // Check and set together under the lock so the receiver and the timer cannot
                    // both launch.
                    if (!mLoadingFinished)
                    {
                        mLoadingFinished = true;
                        launchStart();
                    }
                }
            }
        }, MAX_SHOW_TIME);
        mStartTime = System.currentTimeMillis();
        
        // Skip if clicked after the maximum wait time
        background.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                synchronized (mLock)
                {
                    long now = System.currentTimeMillis();
                    // E.g. a tap 9500 ms after start launches, because 9500 > 9000; earlier taps
                    // do nothing. This path neither reads nor sets mLoadingFinished.
                    if ((now - mStartTime) > MAX_SHOW_TIME) launchStart();
                }
            }
        });

        // The returned points are not used here.
        PointManager.getInstance().getPoints();
        
        final Intent init = new Intent(this, UpdatesService.class);
        init.putExtra(UpdatesService.EXTRA_INTENT_TYPE, UpdatesService.INITIAL_LOAD_REQUEST);
        startService(init);

        checkSamplesAndUnzip();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// The null token removes every pending callback, including the timeout, so it cannot
    	// launch after destruction.
    	mHandler.removeCallbacksAndMessages(null);
    	unregisterReceivers();
    }
    
    private void launchStart()
    {
    	startActivity(new Intent(this, Brirenex.class));
    	SharedPreferences prefs = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is stored before the splash finishes.
		prefs.edit().putBoolean("app_first_execution", false).commit();
    	finish();
    }
    
    /**
     * Check the existence of the samples file, and if it doesn't exist the compressed file is uncompressed
     */
    private void checkSamplesAndUnzip()
    {
        new CopyAudioSamplesTask().execute(0);
    }
    
    private class InitReceiver extends BroadcastReceiver
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		// The filter only registers this action; the check still ignores any other action
    		// delivered here.
    		if(intent.getAction().equals("com.brirenex.android.ACTION_INIT_APP"))
    		{
    	    	// The default is false, so when the key was never stored the broadcast launches.
    	    	// When the flag is true, the broadcast is ignored and only the timeout or a late
    	    	// tap can launch.
    	    	boolean firstExecution = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", Context.MODE_PRIVATE).getBoolean("app_first_execution", false);
    	    	if(!firstExecution)
    	    	{
    	    		synchronized (mLock)
    	            {
    	    			if(!mLoadingFinished)
    	    			{
    	    				mLoadingFinished = true;
    	    				launchStart();
    	    			}
    	            }
    	    	}
    		}
    	}
    }
    
    private void registerReceivers()
    {
    	// The receiver is reused if it already exists; unregisterReceivers sets it back to null.
    	if(mReceiver == null) mReceiver = new InitReceiver();
    	
    	mFilter = new IntentFilter();
    	mFilter.addAction("com.brirenex.android.ACTION_INIT_APP");
    	registerReceiver(mReceiver, mFilter);
    }
    
    private void unregisterReceivers()
    {
    	// The guard makes a second unregister a no-op, since unregisterReceiver throws for a
    	// receiver that is not registered.
    	if(mReceiver != null)
    	{
    		unregisterReceiver(mReceiver);
    		mReceiver = null;
    	}
    }
    
    private class CopyAudioSamplesTask extends AsyncTask<Integer, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Integer ... params)
        {
            boolean ret = false;
            String audioFolder = GrApplication.getInstance().getExternalFilesDir("audio").getAbsolutePath();
            File sample = new File(audioFolder, "samples.txt");
            File zip = new File(audioFolder, "alhambra_audio_samples.zip");

            // Unpacks only when the archive is present and samples.txt is absent; samples.txt
            // marks an already unpacked pack.
            if(zip.exists() && !sample.exists())
            {
                ret = FileUtils.unpackZip(audioFolder, "alhambra_audio_samples.zip");
                // If the archive held no samples.txt, an empty one is created so later launches
                // skip unpacking.
                if(!sample.exists())
                {
                    forceCreateSampleFile(sample);
                }
            }
            // 1 means unpackZip reported success; 0 covers both "nothing to do" and failure.
            return ret ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // The result is only logged; nothing else waits on it.
            Log.i("com.brirenex.android", "Unzip sample pack result: " + result);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        /**
         * Force create sample file.
         */
        private void forceCreateSampleFile(File sample)
        {
            try
            {
                sample.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.e("com.brirenex.android", e.getMessage());
            }
        }
    }
}
