package com.dalmeria.studio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalmeria.studio.data.Record;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Contains global variables which will be used by the entire APP */
public final class Global {
	
	/* screen orientation types */
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	
	/* debug levels */
	public static final int DEBUG   = 2;
	/**
	 * VERBOSE is numerically below DEBUG. debug() drops any type lower than DEBUG_LEVEL, so these
	 * numbers set the filter order: VERBOSE, DEBUG, WARNING, ALWAYS.
	 */
	public static final int VERBOSE = 1;
	public static final int WARNING = 3;
	public static final int ALWAYS  = 99;
	
	/* network connection types */
	public static final int NETWORK_NONE   = 0;
	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_WIFI   = 2;
	/**
	 * NETWORK_ERROR has the same value as NETWORK_NONE, so a failed lookup looks the same as
	 * having no connection.
	 */
	public static final int NETWORK_ERROR  = 0;
	
	/* static variables to be accessed throughout the app */
	public static Context	context = null;
	/**
	 * With the default WARNING (3), VERBOSE and DEBUG messages are suppressed.
	 */
	public static int DEBUG_LEVEL = WARNING;
	private static String debugDateAndTime = null;
	private static Integer debugNetworkConnection = null;
	private static String debugServer = null;
	private static Record activeTimers = new Record();
	
	/**
	 * Checks which network connection method is used and returns true if
	 * there is an active connection.
	 * @return true if connected via Wi-Fi or mobile
	 */
	public static boolean hasNetworkConnection() {
		// This relies on MOBILE (1) and WIFI (2) being the only values at or above NETWORK_MOBILE.
		return getNetworkConnection() >= NETWORK_MOBILE ? true : false;
	}
	
	/**
	 * Checks which network connection method is used
	 * @return Wi-Fi, mobile or no connection
	 */
	public static Integer getNetworkConnection() {
		
		/* for debugging purposes */
		if (debugNetworkConnection != null) { 
			// The override is returned before any system query, so it works even when context is
			// null.
			Log.w("GLobal", "Network connection read from debug value!"); 
			return debugNetworkConnection; 
		}
		
		/* getting the current network state */
		if (context != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); // get the connectivity manager
				// The first connected WIFI or MOBILE entry in array order wins. Wi-Fi is not
				// preferred over mobile.
				NetworkInfo[] networkInfo = cm.getAllNetworkInfo(); //check which connections types are active
				
				/* determine if wi-fi or mobile connection */
				for (NetworkInfo netInfo : networkInfo) { 
					
					if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
						if (netInfo.isConnected()) { return NETWORK_WIFI; }
					}
	
					if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) { 
						if (netInfo.isConnected()) { return NETWORK_MOBILE; }
					}
				}

			/* if something went wrong when getting connection state, return NETWORK_NONE*/
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		// Also reached when context is null or the lookup threw.
		return NETWORK_ERROR;
	}
	
	/** Gets the display metrics
	 * @return DisplayMetrics object
	 */
	public static DisplayMetrics getDisplayMetrics() { return context.getResources().getDisplayMetrics(); }
	
	
	/**
	 * Check the current screen orientation
	 * @return 1 if taller than wide, 2 if wider than tall, 3 if square
	 */
	public static int getScreenOrientation() {
		
		// Returns android Configuration constants, not this class's ORIENTATION_ values.
		int orientation;
		// Global.context must be set before calling this.
		int width  = getDisplayMetrics().widthPixels;
		int height = getDisplayMetrics().heightPixels;
		
		if (width == height) { orientation = Configuration.ORIENTATION_SQUARE; } 
		else if (width < height) { orientation = Configuration.ORIENTATION_PORTRAIT; } 
		else { orientation = Configuration.ORIENTATION_LANDSCAPE; }

		return orientation;
	}

	/**
	 * @return the date and time in the format yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateAndTime() { 

		// The override string is returned verbatim, with no check against the format.
		if (debugDateAndTime != null) {	
			Log.w("GLobal", "Date and time read from debug value!"); 
			return debugDateAndTime;
		}
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar cal = Calendar.getInstance();

		return df.format(cal.getTime());

	}
	
	
	/** Filters a link and returns a valid url 
	 * @param url Source link url
	 * @return Cleaned url
	 */
	public static String validURL(String	url) {
		
		// Null, or input of two or fewer non-blank characters, gives "". For example, " ab "
		// returns "".
		if (url == null || url.trim().length() <= 2) { return ""; }	
		
		/* adds leading 'http://' if not already present */
		if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) { url = "http://" + url.trim(); }
		/* trim and remove all new lines */
		url = url.trim();
		// Only "\n" is removed. "\r" and inner spaces stay.
		url = url.replaceAll("\n","");
		/* for debugging purposes: scheme and host of the set server */
		if (debugServer != null) { url = url.replaceFirst("^https?://[^/?#]*", debugServer); }
		return url;
	}
	
	/** Gets the md5 hash of a certain string
	 * @param String Source string
	 * @return String md5 hash of the source string
	 */
	public static String md5(String string) {

		try {

			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.reset();
			// getBytes() uses the platform default charset, so non-ASCII input hashes depend on
			// it. A null string throws here.
			digest.update(string.getBytes());
			byte[] hash = digest.digest();
			int len = hash.length;
			// Two hex characters per byte: 16 digest bytes give 32 characters.
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				// High nibble first, lowercase, so leading zeros are kept. For example, byte 0x0A
				// becomes "0a".
				sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(hash[i] & 0x0f, 16));
			}
			
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Reached only when MD5 is unavailable.
		return null;
	}
	
	/** regular expressions stuff
	 * @param expression Regular expression to be used
	 * @param subject Subject to searched for matches
	 * @return List of the matched groups of the first match, or null if nothing matches
	 */
	public static ArrayList<String> match(String expression, String subject) {
		
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(subject);
		
		if (matcher.find()) { 	
			ArrayList<String> rez = new ArrayList<String>();
			// Group 0 is the whole match, so the list holds groupCount()+1 entries. Optional
			// groups that did not take part add null. Only the first match is used.
			for(int groupCounter = 0;groupCounter<=matcher.groupCount();
					groupCounter++) {
				rez.add(matcher.group(groupCounter));
			}
			return rez;
		}
		
		return null;
		
	}
	
	/** Prints a message to the logcat based on the debug level
	 * @param message
	 * @param type
	 */
	public static void debug(Object message, int type) {	
		String msg = " - NULL VALUE - ";
		if (message != null) { msg = message.toString(); }
		// Types below DEBUG_LEVEL are dropped. A type at or above it that matches no case logs
		// nothing.
		if (type < Global.DEBUG_LEVEL) { return; }
		switch (type){
			case Global.VERBOSE	: Log.v("", msg); break;
			case Global.WARNING	: Log.w("", msg); break;
			case Global.DEBUG	: Log.d("", msg); break;
			case Global.ALWAYS	: Log.i("", msg); break;			
		}
	}
	
	/** Displays a notification on the status bar
	 * @param int Numeric code for the notification
	 * @param String Who sent the notification
	 * @param String notification message
	 * @param Intent to be fired when the user clicks on the notification
	 * @param Notification holding notification picture/style
	 */
	public static void setNotification(int code, String from, String message, Intent intent, Notification notification){
		
		/* which will dismiss only after user clicks on it */
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// With requestCode 0 and flags 0, a later call whose intent matches an existing
		// PendingIntent gets that existing one back, keeping its original extras.
		notification.setLatestEventInfo(
				context, from, message, 
				PendingIntent.getActivity(
						context, 0, /* no requestCode */
						intent, 0 /* no flags */ 
				));
		
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing a code replaces the notification shown under that code.
		notificationManager.notify(code, notification);
	}
	
	/** Sets the new return value for the getNetworkConnection function */
	public static void setDebugNetworkConnection(int type)		{
		Log.w("GLobal", "Network connection set to custom value!");
		debugNetworkConnection = type;
	}
	/** Simple timer utility, calculates how long a certain process takes 
	 * @param timerName Name of the timer to be started
	 * @return Active timers Record object
	 */
	public static Record startTimer(String timerName) { 
		
		// Starting a name that is already running overwrites its start time.
		activeTimers.put(timerName, System.currentTimeMillis());
		return activeTimers;
	}
	
	/**
	 * Stops an active timer and returns the time since it was started
	 * @param timerName Name of the timer to be stopped
	 * @return Time (in ms) between start time and stop time
	 */
	public static long endTimer(String timerName) {
		
		if (!activeTimers.containsKey(timerName)) { 
			Log.e("Timer", "Timer with name " + timerName + " not found in active timers.");
			return -1;
		}
		
		long duration = System.currentTimeMillis() - activeTimers.getLong(timerName);
		// For example, 1500 ms logs "1.5 s".
		Log.i("TIMER: " + timerName, 1.0 * duration / 1000 + " s");
		// Removing the entry makes a second endTimer with the same name return -1.
		activeTimers.remove(timerName);
		return duration;
	}
	/**
	 * Returns the last known location coordinates from the network provider
	 * @param activity
	 * @return Latitude and longitude (0 if no location is known)
	 */
	public static Double[] getLocation(Activity activity) {
		
		// 0,0 is also a real coordinate, so callers cannot tell "unknown" from it.
		double latitude  = 0;
		double longitude = 0;
		LocationManager surferLocManager;
		surferLocManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		
		// Only the cached network fix is used. No new fix is requested, so it may be stale or
		// null.
		Location loc = surferLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		if (loc != null) { latitude  = loc.getLatitude();  }
		if (loc != null) { longitude = loc.getLongitude(); }
		
		return new Double[] { latitude, longitude };
	}
	public static void setDebugDateAndTime(String dateAndTime) {
		Log.w("GLobal", "Date and time set to custom value!");
		debugDateAndTime = dateAndTime;
	}
	/** Sets the server (e.g. http://127.0.0.1:8080) that every url is sent to */
	public static void setDebugServer(String server) {
		Log.w("GLobal", "Server set to custom value!");
		// Applies to every later validURL call, including already absolute urls.
		debugServer = server;
	}
	
}
