/*
 * Static helpers that activities call to build and start intents (a point's detail screen, map
 * navigation, the audioguide download request to UpdatesService). They also query device state
 * (network, installed packages), check the registration form and pick localized shop addresses. No
 * state is shared between them; each call builds its own intents and lookup tables.
 */
package com.brirenex.android.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Patterns;

import com.brirenex.android.GrApplication;
import com.brirenex.android.R;
import com.brirenex.android.activity.PointDetailActivity;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.service.UpdatesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class ActivityUtils {
	
	/**
	 * Opens the detail screen as below; when finish is true, the calling activity is then closed.
	 */
	public static void moveToPointById(Activity activity, int pointId, boolean finish) {
		moveToPointById(activity, pointId);
		if (finish)
			activity.finish();
	}

	public static void moveToPointById(Activity activity, int pointId) {
		moveToPointById(activity, false, pointId);
	}
	
	/**
	 * The neighbouring ids come from PointManager and are sent with the point id; from_map is
	 * added only when fromMap is true.
	 */
	public static void moveToPointById(Activity activity, boolean fromMap, int pointId) {
		
		Intent intent = new Intent(activity, PointDetailActivity.class);
		
		int prevId = PointManager.getInstance().getPreviousId(pointId);
		int nextId = PointManager.getInstance().getNextId(pointId);
		
		intent.putExtra("id", pointId);
		intent.putExtra("previous", prevId);
		intent.putExtra("next", nextId);
		
		if (fromMap)
			intent.putExtra("from_map", true);
		
		activity.startActivity(intent);
	}	
	
	public static boolean isOnline(Activity activity) {
	    
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    // A network that is still connecting counts as online; no active network gives false.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    
	    return false; 
	}
	
	/**
	 * Returns one localized message for each failed check, so an empty list means both fields
	 * passed. Both checks always run, so two messages can come back together. A reservation number
	 * made only of whitespace fails.
	 */
	public static ArrayList<String> getRegistrationErrors(Context ctx, String email, String reservationNumber) {
		
		ArrayList<String> errors = new ArrayList<String>();
		
		// Email validation
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
			errors.add(ctx.getResources().getString(R.string.invalid_email));

		// Invalid reservation-number validation
		if (reservationNumber.trim().isEmpty())
			errors.add(ctx.getResources().getString(R.string.invalid_number));
		
		return errors;
	}	
	
	public static boolean isPackageInstalled(Context context, String packagename) {
		
		boolean found = false;
	    PackageManager pm = context.getPackageManager();	    
	    // The scan stops at the first entry whose package name matches exactly.
	    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	    
	    for (ApplicationInfo packageInfo: packages) {
	        if (packageInfo.packageName.equals(packagename)) {
	                found = true;
	                break;
	        }
	    }
	    
	    return found;
	}
	
	/**
	 * Builds a maps directions query. Example: source 40.4,-3.7, destination 37.1,-3.5 and
	 * language "en" give saddr=40.4,-3.7&daddr=37.1,-3.5&hl=en. A null source leaves out saddr,
	 * and the trailing "&" comes only with it.
	 */
	public static void launchOnlineNavigation(Context c, GeoPoint source, GeoPoint destination) {
		
		String language = Locale.getDefault().getLanguage();
		
		StringBuffer url = new StringBuffer();
		
		url	.append("http://maps.google.com/maps?");

		if (source != null)
			url	.append("saddr=")
				.append(source.getLatitude())
				.append(",")
				.append(source.getLongitude())
				.append("&");
		
		url.append("daddr=")
			.append(destination.getLatitude()).append(",")
			.append(destination.getLongitude());
		
		if (language != null && language.length() > 0)
			url.append("&hl=").append(language);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
		
		// When the maps app is installed, the intent is pinned to its map activity; otherwise the
		// system picks any app that can view the URL.
		if (ActivityUtils.isPackageInstalled(c, "com.google.android.apps.maps"))
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		
		c.startActivity(intent);
	}

	/**
	 * Sends UpdatesService a download request for the current language, saved under the app's
	 * external "audio" directory. Its progress comes back as ACTION_DOWNLOAD_PROGRESS broadcasts
	 * and its outcome as ACTION_DOWNLOAD_RESULT.
	 */
	public static void launchStartDownloadAudioguides(Activity activity) {
		
		String language = Locale.getDefault().getLanguage();
		
		Intent intent = new Intent(activity, UpdatesService.class);

        String path = GrApplication.getInstance().getExternalFilesDir("audio").getAbsolutePath();
        String file = FileUtils.getAudioGuideFileForLanguage(language);
        String url = FileUtils.getAudioGuideUrlForLanguage(language);
        
        intent.putExtra(UpdatesService.EXTRA_INTENT_TYPE, UpdatesService.DOWNLOAD_AUDIOGUIDE_REQUEST);
        intent.putExtra(UpdatesService.EXTRA_DESTINATION_PATH, path);
        intent.putExtra(UpdatesService.EXTRA_DESTINATION_FILE, file);
        intent.putExtra(UpdatesService.EXTRA_DOWNLOAD_URL, url);
   
        activity.startService(intent);
	}

	/**
	 * Languages missing from the table fall back to the Spanish entry; for example "pt" returns
	 * the "es" address. The table is rebuilt on each call.
	 */
	public static String getLocalizedTicketsURL(String languageName) {
		
		HashMap<String, String> urls = new HashMap<String, String> ();
		
		urls.put("es", "http://m.ticketshop.example/entradas/audioguia");
		urls.put("en", "http://en.m.ticketshop.example/tickets/audioguide");
		urls.put("de", "http://de.m.ticketshop.example/eintrittskarten/audio-fuehrung");
		urls.put("it", "http://it.m.ticketshop.example/ingressi/audioguida");
		urls.put("fr", "http://fr.m.ticketshop.example/entrees/audioguide");
		
		if (urls.containsKey(languageName))
			return urls.get(languageName);
		else
			return urls.get("es");
	}

	/**
	 * Unlike the tickets table, this one falls back to the English entry for an unknown language.
	 */
	public static String getShopUrlForLanguage(String languageName) {
		
		HashMap<String, String> urls = new HashMap<String, String> ();
		
		urls.put("es", "http://m.ticketshop.example/entradas/audioguia-shop");
		urls.put("en", "http://en.m.ticketshop.example/tickets/audio-guide-shop");
		urls.put("fr", "http://fr.m.ticketshop.example/entrees/audioguide-shop");
		urls.put("de", "http://de.m.ticketshop.example/eintrittskarten/audioguide-shop");
		urls.put("it", "http://it.m.ticketshop.example/ingressi/audioguida-shop");
		
		if (urls.containsKey(languageName))
			return urls.get(languageName);
		else
			return urls.get("en");
	}
	
	/**
	 * Bluetooth is disabled only when an adapter exists and is enabled; Wi-Fi is switched off
	 * every time. Both calls need the app to hold the platform permissions for changing Bluetooth
	 * and Wi-Fi state.
	 */
	public static void shutdownWirelessConnections(Context ctx) {
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
			bluetoothAdapter.disable();
		
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	    wifiManager.setWifiEnabled(false);
	}	
}
