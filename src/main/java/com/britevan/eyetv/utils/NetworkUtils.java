/*
 * Reads connectivity state through ConnectivityManager, WifiManager and NetworkInterface. It also
 * converts MAC and IPv4 addresses to numbers and probes TCP ports with a short connect timeout.
 * AsyncHttpGet and AsyncHttpPut each build an Apache HttpClient request and hand it to runRequest.
 * runRequest executes the request on a new thread and posts one result to the main looper, where
 * the caller's listener is invoked.
 */
package com.britevan.eyetv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Log;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkUtils
{
	private static final String TAG = "NetworkUtils";
	/**
	 * Connect timeout in isPortOpen; it bounds only the connect step, not host resolution.
	 */
	private static final int PORT_CHECK_TIMEOUT_MS = 1000;

	private static NetworkCapabilities getActiveCapabilities()
	{
		ConnectivityManager cm = (ConnectivityManager)EyeTVApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network gives null, which every caller treats as "not
		// connected".
		Network network = (null == cm) ? null : cm.getActiveNetwork();
		return (null == network) ? null : cm.getNetworkCapabilities(network);
	}

	private static WifiManager getWifiManager()
	{
		return (WifiManager)EyeTVApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isWiFiConnected()
	{
		NetworkCapabilities caps = getActiveCapabilities();
		return null != caps && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	}

	public static boolean isEthernetConnected()
	{
		NetworkCapabilities caps = getActiveCapabilities();
		return null != caps && caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
	}

	/**
	 * True when the active network reaches the Internet (the system validated it).
	 */
	public static boolean hasInternet()
	{
		NetworkCapabilities caps = getActiveCapabilities();
		// Both capabilities are required, so a network that offers Internet but failed validation
		// yields false.
		return null != caps && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				&& caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
	}

	public static boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (null == cm) ? null : cm.getActiveNetworkInfo();
		return null != info && info.isConnected();
	}

	/**
	 * SSID of the current Wi-Fi without Android's quotes; "" when not connected.
	 */
	public static String getSSID()
	{
		WifiManager wifiManager = getWifiManager();
		WifiInfo info = (null == wifiManager) ? null : wifiManager.getConnectionInfo();
		String ssid = (null == info) ? null : stripQuotes(info.getSSID());
		// After the quotes are stripped, either unknown marker is mapped to "", so callers never
		// see a placeholder SSID.
		return (null == ssid || WifiManager.UNKNOWN_SSID.equals(ssid) || "<unknown ssid>".equals(ssid)) ? "" : ssid;
	}

	public static String getBSSID()
	{
		WifiManager wifiManager = getWifiManager();
		WifiInfo info = (null == wifiManager) ? null : wifiManager.getConnectionInfo();
		// Unlike the SSID, the BSSID is returned as reported, with no quote handling.
		return (null == info || null == info.getBSSID()) ? "" : info.getBSSID();
	}

	/**
	 * True when the SSID (quoted or not) starts with the prefix. An empty prefix or SSID matches
	 * nothing.
	 */
	public static boolean checkSSIDStartsWith(String prefix, String ssid)
	{
		String name = stripQuotes(ssid);
		// Example: prefix "Home" with ssid "\"Home-5G\"" strips to Home-5G and matches; an empty
		// ssid fails because "" cannot start with a non-empty prefix.
		return null != prefix && !prefix.isEmpty() && null != name && name.startsWith(prefix);
	}

	private static String stripQuotes(String ssid)
	{
		// The length check keeps a lone "\"" (which both starts and ends with a quote) from
		// reaching substring(1, 0), which would throw.
		if (null != ssid && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
		{
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * "aa:bb:cc:dd:ee:ff" (or with '-') as 0xaabbccddeeff; 0 when it is no MAC address.
	 */
	public static long getMacAddressAsLong(String mac)
	{
		if (null == mac)
		{
			return 0;
		}
		// Example: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff", twelve hex digits, which is 48 bits
		// and fits in a long; any non-hex character makes parseLong throw, and the result is 0.
		String hex = mac.replace(":", "").replace("-", "");
		if (12 != hex.length())
		{
			return 0;
		}
		try
		{
			return Long.parseLong(hex, 16);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * IPv4 address as int in Android's DhcpInfo order (first byte lowest); 0 for null or IPv6.
	 */
	public static int getIpAddressAsInt(InetAddress address)
	{
		if (!(address instanceof Inet4Address))
		{
			return 0;
		}
		byte[] b = address.getAddress();
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
	}

	/**
	 * The first IPv4 address as text, or null when there is none.
	 */
	public static String getFirstIp4Address(InetAddress[] addresses)
	{
		if (null != addresses)
		{
			for (InetAddress address : addresses)
			{
				if (address instanceof Inet4Address)
				{
					// Returns the first IPv4 address in array order.
					return address.getHostAddress();
				}
			}
		}
		return null;
	}

	/**
	 * The IPv4 address of the first wired interface (eth*) that is up, or null.
	 */
	public static InetAddress getEthernetIp4Address()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				// Interfaces that are down, loopback, or not named eth* are skipped.
				if (!ni.isUp() || ni.isLoopback() || !ni.getName().startsWith("eth"))
				{
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
				{
					if (address instanceof Inet4Address)
					{
						return address;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while listing interfaces is logged, and the method then returns null.
			Log.exception(TAG, e);
		}
		return null;
	}

	public static boolean isPortOpen(String host, int port)
	{
		// The socket is closed in finally on every path; errors from close are ignored.
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port), PORT_CHECK_TIMEOUT_MS);
			return true;
		}
		catch (Exception e)
		{
			// Timeouts, refused connections and unresolvable hosts all end up here as false.
			return false;
		}
		finally
		{
			try { socket.close(); } catch (Exception e) {}
		}
	}

	/**
	 * The last Wi-Fi scan results (never null).
	 */
	public static List<ScanResult> getWifiList()
	{
		WifiManager wifiManager = getWifiManager();
		List<ScanResult> results = (null == wifiManager) ? null : wifiManager.getScanResults();
		// Returns an empty list when the manager or its results are null.
		return (null == results) ? new ArrayList<ScanResult>() : results;
	}

	/**
	 * Runs a request on its own thread; the listener is called on the main thread.
	 */
	private static void runRequest(final HttpRequestBase request, final RequestResult result)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// These defaults stand when execute throws: empty headers, ok false, and the body
				// replaced by the exception message.
				String body = "";
				Header[] headers = new Header[0];
				boolean ok = false;
				try (CloseableHttpClient client = HttpClients.createDefault())
				{
					HttpResponse response = client.execute(request);
					headers = response.getAllHeaders();
					// A response without an entity gives "" as its body.
					body = (null == response.getEntity()) ? "" : EntityUtils.toString(response.getEntity());
					int status = response.getStatusLine().getStatusCode();
					// Only 2xx statuses count as success; all other statuses are reported with
					// their body and headers.
					ok = status >= 200 && status < 300;
				}
				catch (Exception e)
				{
					// String.valueOf turns a null message into the text "null", so the listener
					// never gets a null body.
					body = String.valueOf(e.getMessage());
				}
				// Copies into final locals so the posted Runnable can capture them.
				final String fBody = body;
				final Header[] fHeaders = headers;
				final boolean fOk = ok;
				// Posting to the main looper makes every listener callback run on the UI thread,
				// exactly once per request.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						result.done(fOk, fBody, fHeaders);
					}
				});
			}
		}, "http " + request.getMethod()).start();
	}

	private interface RequestResult
	{
		void done(boolean ok, String body, Header[] headers);
	}

	public static class AsyncHttpGet
	{
		public interface HttpGetTaskListener
		{
			void OnResponse(String response, Header[] headers);
			void OnError(String response, Header[] headers);
		}

		private final HttpGetTaskListener mListener;

		public AsyncHttpGet(HttpGetTaskListener listener)
		{
			mListener = listener;
		}

		public void execute(String url)
		{
			runRequest(new HttpGet(url), new RequestResult()
			{
				@Override
				public void done(boolean ok, String body, Header[] headers)
				{
					// Non-2xx responses and exceptions both go to OnError: the first with the
					// response body, the second with the exception message.
					if (ok)
						mListener.OnResponse(body, headers);
					else
						mListener.OnError(body, headers);
				}
			});
		}
	}

	public static class AsyncHttpPut
	{
		public interface HttpPutTaskListener
		{
			void OnError(String response);
		}

		private final String mBody;
		private final HttpPutTaskListener mListener;

		public AsyncHttpPut(String body, HttpPutTaskListener listener)
		{
			mBody = body;
			mListener = listener;
		}

		public void execute(String url, String contentType)
		{
			HttpPut put = new HttpPut(url);
			// The body is encoded as UTF-8, and the Content-Type header is the caller's value.
			put.setEntity(new StringEntity(mBody, "UTF-8"));
			put.setHeader("Content-Type", contentType);
			runRequest(put, new RequestResult()
			{
				@Override
				public void done(boolean ok, String body, Header[] headers)
				{
					// Success is silent; only failures reach the listener.
					if (!ok)
						mListener.OnError(body);
				}
			});
		}
	}
}
