/*
 * Forwards EyeTV, network and device events from any thread to the single UI callback registered
 * when each event is delivered. Each public method wraps its arguments in an Event, an anonymous
 * Runnable that posts itself to a Handler on the main looper. When it runs, the Event reads
 * mCallback once and calls the matching interface method, or drops the event if no callback is
 * set. Events posted from one thread are delivered in the order they were posted.
 */
package com.britevan.eyetv.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Passes app events (from discovery, USB and network threads) to the current UI callback. Every
 * event is posted to the main thread and delivered to the callback set at that moment.
 */
public class EyeTVEventCallback
{
	public interface CallbackInterface
	{
		void onEyeTVEvent(int event);
		void onNetworkChanged(boolean networkAvailable, boolean internetAvailable);
		void onEyeTVDeviceFound(boolean deviceFound);
		void onEyeTVDeviceRemoved(boolean deviceRemoved);
		void onEyeTVDeviceErrorMessage(String message);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because setUICallback and delivery can run on different threads. A callback set
	 * after an event is posted but before it runs still receives that event.
	 */
	private volatile CallbackInterface mCallback = null;

	public void setUICallback(CallbackInterface callback)
	{
		mCallback = callback;
	}

	private abstract class Event implements Runnable
	{
		void post()
		{
			mHandler.post(this);
		}

		@Override
		public void run()
		{
			// Read once into a local so that a concurrent setUICallback(null) cannot clear it
			// between the null check and the call.
			CallbackInterface callback = mCallback;
			if (null != callback)
			{
				deliver(callback);
			}
		}

		abstract void deliver(CallbackInterface callback);
	}

	public void onEyeTVEvent(final int event)
	{
		new Event() { void deliver(CallbackInterface cb) { cb.onEyeTVEvent(event); } }.post();
	}

	public void onNetworkChanged(final boolean networkAvailable, final boolean internetAvailable)
	{
		new Event() { void deliver(CallbackInterface cb) { cb.onNetworkChanged(networkAvailable, internetAvailable); } }.post();
	}

	public void onEyeTVDeviceFound(final boolean deviceFound)
	{
		new Event() { void deliver(CallbackInterface cb) { cb.onEyeTVDeviceFound(deviceFound); } }.post();
	}

	public void onEyeTVDeviceRemoved(final boolean deviceRemoved)
	{
		new Event() { void deliver(CallbackInterface cb) { cb.onEyeTVDeviceRemoved(deviceRemoved); } }.post();
	}

	public void onEyeTVDeviceErrorMessage(final String message)
	{
		new Event() { void deliver(CallbackInterface cb) { cb.onEyeTVDeviceErrorMessage(message); } }.post();
	}
}
