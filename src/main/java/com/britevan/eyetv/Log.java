/*
 * Routes log calls straight to android.util.Log and sends device reports to remote HTTP services.
 * sendDeviceLog sends one report on the calling thread. sendMeronLogs and sendSpiLogs each check
 * their own weekly timestamp setting, start a background thread and return at once. Those worker
 * threads call the private senders and store a new timestamp only on success. Every sender builds
 * its request as a URL query string of URL-encoded values and treats any exception as failure.
 */
package com.britevan.eyetv;

import android.content.Context;
import android.os.Build;

import com.britevan.eyetv.portablelib.swig.CTSPlayerInformation;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.SystemUtils;
import com.britevan.eyetv.utils.TextUtils;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Log {
	protected static final String TAG = "Log";

	public static void d ( String tag, String message ) {
		android.util.Log.d ( tag, message );
	}

	public static void e ( String tag, String message ) {
		android.util.Log.e ( tag, message );
	}

	public static void i ( String tag, String message ) {
		android.util.Log.i ( tag, message );
	}

	public static void w ( String tag, String message ) {
		android.util.Log.w ( tag, message );
	}

	public static void v ( String tag, String message ) {
		android.util.Log.v ( tag, message );
	}
	
	public static void playerInfo(String tag, CTSPlayerInformation info) {
	}
	
	/**
	 * Logs at error level with the fixed message "exception" and passes the throwable, so its
	 * stack trace is printed with it.
	 */
	public static void exception(String tag, Exception e) {
		android.util.Log.e(tag, "exception", e);
	}

	/**
	 * Performs the request on the calling thread and returns true only when the server answers 200
	 * OK. Any other status, or any exception while encoding or sending, yields false.
	 */
	public static boolean sendDeviceLog () {
		try {
			// Each parameter below is appended with its value URL-encoded as UTF-8, so spaces or
			// ampersands in build strings cannot split the query.
			String mURL = "http://devices.example/android/devices.php?";
			mURL += "board=" + URLEncoder.encode(Build.BOARD, "utf-8");
			mURL += "&brand=" + URLEncoder.encode(Build.BRAND, "utf-8");
			mURL += "&cpu_abi=" + URLEncoder.encode(Build.CPU_ABI, "utf-8");
			mURL += "&cpu_abi2=" + URLEncoder.encode(Build.CPU_ABI2, "utf-8");
			mURL += "&device=" + URLEncoder.encode(Build.DEVICE, "utf-8");
			mURL += "&display=" + URLEncoder.encode(Build.DISPLAY, "utf-8");
			mURL += "&hardware=" + URLEncoder.encode(Build.HARDWARE, "utf-8");
			mURL += "&id=" + URLEncoder.encode(Build.ID, "utf-8");
			mURL += "&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "utf-8");
			mURL += "&model=" + URLEncoder.encode(Build.MODEL, "utf-8");
			mURL += "&product=" + URLEncoder.encode(Build.PRODUCT, "utf-8");
			mURL += "&serial=" + URLEncoder.encode(Build.SERIAL, "utf-8");
			mURL += "&tags=" + URLEncoder.encode(Build.TAGS, "utf-8");
			// Log which app version this happen to use now
			Context appContext = EyeTVApp.getAppContext();
			mURL += "&esappname=" + URLEncoder.encode(appContext.getString(R.string.app_name), "utf-8");
			String appversion = ActivityUtils.getAppVersion();
			// When the time-limit feature is on, the version string gains an expiry suffix, and
			// underscores in the stored resource value become slashes, so a value a_b is sent as
			// a/b.
			if (Feature.TimeLimit.Enabled) {
				String timeLimitExpirationDate = appContext.getString(R.string.time_limit_expiration_date);
				appversion += String.format(" - Expires %s", timeLimitExpirationDate.replaceAll("_", "/"));
			}
			mURL += "&esappversion=" + URLEncoder.encode(appversion, "utf-8");
			// Log information about the CPU
			mURL += "&esneon=" + URLEncoder.encode(SystemUtils.isNeonSupported() ? "NEON supported" : "NEON not supported", "utf-8");
			mURL += "&escpumhz=" + URLEncoder.encode(String.format("%d", SystemUtils.getCPUSpeedMHz()), "utf-8");
			mURL += "&escpucount=" + URLEncoder.encode(String.format("%d", SystemUtils.getNumCPUCores()), "utf-8");
			// Log information about USB hosting
			mURL += "&eshostmode=" + URLEncoder.encode(SystemUtils.isUsbOtgSupported() ? "USB host mode supported" : "USB host mode not supported", "utf-8");

			HttpClient httpclient = new DefaultHttpClient();
			// The POST carries no body; every value travels in the query string built above.
			HttpPost httpPost = new HttpPost(mURL);
			HttpResponse response;
			response = httpclient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				String server_response = EntityUtils.toString(response.getEntity());
				d(TAG, "RESPONSE FROM SERVER: " + server_response);
				return true;
			}
		}
		catch(Exception e) {
			exception(TAG,e);
		}
		return false;
	}

	/**
	 * Sends all stored MAC addresses in a background thread, at most once a week.
	 * The transmit time is only updated when every address was sent successfully.
	 */
	public static boolean sendMeronLogs() {
		
		// With the tracking feature off it returns false and neither reads nor moves the timer.
		if (!Feature.Tracking.Meron) return false;
		
		// Check timer
		long currentTimeMSec = System.currentTimeMillis();
		// 7*24*60*60*1000 = 604,800,000 ms, one week, which fits in int before widening to long in
		// the addition. If the last transmit was at T, nothing is sent until currentTimeMillis
		// reaches T + 604,800,000.
		long nextCheckMSec = Settings.Meron.LastTransmitTimeMacs.getValue() + (7 * 24 * 60 * 60 * 1000);
		
		if (nextCheckMSec > currentTimeMSec) {
			return false;
		}
		
		// Run thread to send the stored MAC addresses
		Thread meron = new Thread() {
			public void run() {
				// Do we have any mAddresses
				if (Settings.Meron.Macs.getCount() > 0) {
					// Send MAC address
					boolean success = true;

					// Loop over and send
					for (int i = 0; i < Settings.Meron.Macs.getCount(); i++) {
						String mac = Settings.Meron.Macs.getValue(i);
						boolean result = sendMeronLog(mac);

						// A failed address does not stop the loop; it only clears success, so the
						// timer stays put and the whole list is sent again on a later call.
						if (!result) success = result;
					}
					if (true == success)
						Settings.Meron.LastTransmitTimeMacs.setValue(System.currentTimeMillis());
				}
			}};
		meron.start();
		// True only means the thread was started, not that any address reached the server.
		return true;
	}

	/**
	 * Sends one address as a GET and counts only 201 Created as success; any other status or
	 * exception returns false.
	 */
	private static boolean sendMeronLog(String mac) {
		try {
			Context appContext = EyeTVApp.getAppContext();

			String mURL = "https://services.example/merons?mm=";
			mURL += URLEncoder.encode(mac, "utf-8");
			mURL += "&an=" + URLEncoder.encode(appContext.getString(R.string.app_name), "utf-8");
			mURL += "&av=" + URLEncoder.encode(ActivityUtils.getAppVersion(), "utf-8");
			mURL += "&os=" + URLEncoder.encode("Android", "utf-8");
			mURL += "&ov=" + URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");

			String model = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
			
			mURL += "&md=" + URLEncoder.encode(model, "utf-8");
			
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(mURL);
				HttpResponse response;
				response = httpclient.execute(httpGet);
				if (HttpStatus.SC_CREATED == response.getStatusLine().getStatusCode()) {
					String server_response = EntityUtils.toString(response.getEntity());
					d(TAG, "RESPONSE FROM SERVER: " + server_response);
					return true;
				}
			}
			finally {
				// The finally block shuts the client's connection manager down on every path,
				// including the early return and a thrown exception.
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch(Exception e) {
			exception(TAG,e);
		}
		return false;
	}	
	
	/**
	 * Sends the SPI log in a background thread, at most once a week.
	 */
	public static boolean sendSpiLogs() {
					
		if (!Feature.Tracking.SPI) return false;
		
		// Check timer
		long currentTimeMSec = System.currentTimeMillis();
		// Uses its own timestamp setting, separate from the MAC timer, so the two weekly schedules
		// run independently.
		long nextCheckMSec = Settings.Meron.LastTransmitTimeAppUuid.getValue() + (7 * 24 * 60 * 60 * 1000);
		
		if (nextCheckMSec > currentTimeMSec) {
			return false;
		}
		
		// Run thread to send the SPI log
		Thread meron = new Thread() {
			public void run() {
				// The timer moves only when sendSpiLog reports success, so a failed send is tried
				// again on the next call after the week check.
				if (true == sendSpiLog())
					Settings.Meron.LastTransmitTimeAppUuid.setValue(System.currentTimeMillis());
			}};
		meron.start();
		
		return true;
	}

	/**
	 * Sends the serial, the Android ID, the stored app identifier and app, OS and device details
	 * in one GET; as in sendMeronLog, only 201 Created counts as success.
	 */
	private static boolean sendSpiLog() {
		try {
			Context appContext = EyeTVApp.getAppContext();

			String mURL = "https://services.example/merons?as=";

			// Serial and Android ID pass through TextUtils.NoNullString before encoding, because
			// the Android ID lookup can return null.
			mURL += URLEncoder.encode(TextUtils.NoNullString(Build.SERIAL), "utf-8");

			String androidID = android.provider.Settings.Secure.getString(appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			mURL += "&ai=" + URLEncoder.encode(TextUtils.NoNullString(androidID), "utf-8");

			String appUuid = Settings.Meron.AppUuid.getValue();
			mURL += "&sg=" + URLEncoder.encode(appUuid, "utf-8");
			mURL += "&an=" + URLEncoder.encode(appContext.getString(R.string.app_name), "utf-8");
			mURL += "&av=" + URLEncoder.encode(ActivityUtils.getAppVersion(), "utf-8");
			mURL += "&os=" + URLEncoder.encode("Android", "utf-8");
			mURL += "&ov=" + URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");

			// Manufacturer and model are joined with one space, e.g. "Maker" and "M1" give "Maker
			// M1".
			String model = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
			
			mURL += "&md=" + URLEncoder.encode(model, "utf-8");
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(mURL);
			HttpResponse response;
			response = httpclient.execute(httpGet);
			if (HttpStatus.SC_CREATED == response.getStatusLine().getStatusCode()) {
				String server_response = EntityUtils.toString(response.getEntity());
				d(TAG, "RESPONSE FROM SERVER: " + server_response);
				return true;
			}
		}
		catch(Exception e) {
			exception(TAG,e);
		}
		return false;
	}	
	
}
