package com.britevan.eyetv.devices.base;

import com.britevan.eyetv.Globals;
import com.britevan.eyetv.settings.Settings;
import android.util.Log;

import java.net.InetAddress;

/**
 * A device reached over the network at an address and port. A device built with pingWatch is
 * watched by a ping thread while it is discovered: when it stops answering it is removed.
 */
public class EyeTVDeviceNetwork extends EyeTVDevice
{
	private static final String TAG = "EyeTVDeviceNetwork";
	private static final int PING_INTERVAL_MS = 5000;
	private static final int PING_TIMEOUT_MS = 2000;
	private static final int PING_FAILURES = 3;

	protected String mAddress;
	protected int mPort;
	protected InetAddress mInetAddress = null;
	protected final boolean mPingWatch;
	private Thread mPingThread = null;

	public EyeTVDeviceNetwork(int deviceType, String name, String address, int port, boolean pingWatch)
	{
		super(deviceType, CONNECTION_NETWORK, name);
		mAddress = (address == null) ? "" : address;
		mPort = port;
		mPingWatch = pingWatch;
		try
		{
			mInetAddress = InetAddress.getByName(mAddress);
		}
		catch (Exception e)
		{
			Log.e(TAG, "cannot resolve " + mAddress);
		}
	}

	public String getAddress()
	{
		return mAddress;
	}

	public int getPort()
	{
		return mPort;
	}

	/** The fixed address at which the code expects a kind of box, or the discovery address when that setting is set. */
	protected static String fixedAddress(String address)
	{
		String discoveryAddress = Settings.Device.DiscoveryAddress.getValue();
		return (discoveryAddress.length() > 0) ? discoveryAddress : address;
	}

	public static String getAddress(EyeTVDevice device)
	{
		if (device instanceof EyeTVDeviceNetwork)
			return ((EyeTVDeviceNetwork) device).getAddress();
		return "";
	}

	/** Same kind, address and port. */
	@Override
	public boolean equals(EyeTVDevice device)
	{
		if (!(device instanceof EyeTVDeviceNetwork) || device.getClass() != getClass() || device.getDeviceType() != getDeviceType())
			return false;
		EyeTVDeviceNetwork other = (EyeTVDeviceNetwork) device;
		return other.mAddress.equalsIgnoreCase(mAddress) && other.mPort == mPort;
	}

	@Override
	public int hashCode()
	{
		return getDeviceType() * 31 + mAddress.toLowerCase().hashCode() + mPort;
	}

	@Override
	public String toString()
	{
		return super.toString() + " " + mAddress + ":" + mPort;
	}

	/** Ignores devices that are not network devices or that are not watched. */
	public static void startPingThread(EyeTVDevice device)
	{
		if (device instanceof EyeTVDeviceNetwork)
			((EyeTVDeviceNetwork) device).startPing();
	}

	public static void stopPingThread(EyeTVDevice device)
	{
		if (device instanceof EyeTVDeviceNetwork)
			((EyeTVDeviceNetwork) device).stopPing();
	}

	private synchronized void startPing()
	{
		if (!mPingWatch || mPingThread != null || mInetAddress == null)
			return;
		mPingThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int failures = 0;
				while (!Thread.currentThread().isInterrupted())
				{
					try
					{
						Thread.sleep(PING_INTERVAL_MS);
						failures = mInetAddress.isReachable(PING_TIMEOUT_MS) ? 0 : failures + 1;
					}
					catch (InterruptedException e)
					{
						return;
					}
					catch (Exception e)
					{
						failures++;
					}
					if (failures >= PING_FAILURES)
					{
						Log.w(TAG, "device does not answer anymore: " + EyeTVDeviceNetwork.this);
						synchronized (EyeTVDeviceNetwork.this)
						{
							mPingThread = null;
						}
						Globals.removeDiscoveredDevice(EyeTVDeviceNetwork.this, false);
						return;
					}
				}
			}
		}, "ping " + mAddress);
		mPingThread.setDaemon(true);
		mPingThread.start();
	}

	private synchronized void stopPing()
	{
		if (mPingThread != null)
		{
			mPingThread.interrupt();
			mPingThread = null;
		}
	}
}
