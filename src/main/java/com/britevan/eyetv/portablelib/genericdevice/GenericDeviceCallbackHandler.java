/*
 * Each listener callback wraps its arguments in a Runnable and posts it to mHandler, so the UI
 * listener given to the constructor receives the same call with the same arguments on the
 * handler's thread, in the order the calls were posted. The calling thread returns at once and
 * never waits for the UI listener. The listener may be null; the posts still happen, and each
 * Runnable checks for null only when it runs.
 */
package com.britevan.eyetv.portablelib.genericdevice;

import android.os.Handler;

import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDeviceProperty;

/**
 * Passes the generic device callbacks, which arrive on the device's worker thread, to the UI thread.
 */
public class GenericDeviceCallbackHandler implements EyeTVDevice.GenericDeviceListener
{
	/**
	 * Binds to the looper of the constructing thread, so this handler must be created on the main
	 * thread for callbacks to reach the UI.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set only by the constructor and may be null, in which case every posted callback is dropped
	 * when it runs.
	 */
	private EyeTVDevice.GenericDeviceListener mUICallback = null;

	public GenericDeviceCallbackHandler(EyeTVDevice.GenericDeviceListener pUICallback)
	{
		mUICallback = pUICallback;
	}// GenericDeviceCallbackHandler

	/**
	 * Nothing here inspects pCommand or pLocked; any choosing by command is left to the UI
	 * listener.
	 */
	@Override
	public void CEDeviceDidTune(final EyeTVDevice pDevice, final int pCommand, final long pChannelId, final boolean pLocked)
	{
		// Posting rather than calling keeps the UI listener off the device's thread; the arguments
		// are final so the Runnable can capture them.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked when the Runnable runs, not when the callback arrives, the same way in
				// every method below.
				if (mUICallback != null)
				{
					mUICallback.CEDeviceDidTune(pDevice, pCommand, pChannelId, pLocked);
				}
			}
		});
	}// CEDeviceDidTune

	@Override
	public void CEDeviceDidStartReceiving(final EyeTVDevice pDevice, final int pResult, final long pUnused)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDeviceDidStartReceiving(pDevice, pResult, pUnused);
				}
			}
		});
	}// CEDeviceDidStartReceiving

	@Override
	public void CEDeviceDidInitialize(final EyeTVDevice pDevice, final int pResult, final long pUnused)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDeviceDidInitialize(pDevice, pResult, pUnused);
				}
			}
		});
	}// CEDeviceDidInitialize

	@Override
	public void CEDeviceInitializationStateUpdate(final EyeTVDevice pDevice, final int pOldState, final int pNewState, final int pProgress, final int pTotal)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDeviceInitializationStateUpdate(pDevice, pOldState, pNewState, pProgress, pTotal);
				}
			}
		});
	}// CEDeviceInitializationStateUpdate

	@Override
	public void CEDeviceCommandFinished(final EyeTVDevice pDevice, final int pCommand, final long pPropertyId, final int pResult)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDeviceCommandFinished(pDevice, pCommand, pPropertyId, pResult);
				}
			}
		});
	}// CEDeviceCommandFinished

	@Override
	public void CEDevicePropertyChanged(final EyeTVDevice pDevice, final int pPropertyId, final GenericDeviceProperty pProperty, final GenericDeviceProperty pPreviousProperty)
	{
		// Both property objects are passed on as the same references the device thread handed in,
		// not as copies.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDevicePropertyChanged(pDevice, pPropertyId, pProperty, pPreviousProperty);
				}
			}
		});
	}// CEDevicePropertyChanged

	@Override
	public void CEDeviceJSONCommandExecuted(final EyeTVDevice pDevice, final int pCommand, final long pSequence, final String pJson)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDeviceJSONCommandExecuted(pDevice, pCommand, pSequence, pJson);
				}
			}
		});
	}// CEDeviceJSONCommandExecuted

	@Override
	public void CEDeviceGotProperty(final EyeTVDevice pDevice, final int pTicket, final long pError, final GenericDeviceProperty pProperty)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDeviceGotProperty(pDevice, pTicket, pError, pProperty);
				}
			}
		});
	}// CEDeviceGotProperty

	@Override
	public void CEDeviceDataArrived(final EyeTVDevice pDevice)
	{
		// Carries nothing beyond the device, so each arrival becomes one queued UI call.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDeviceDataArrived(pDevice);
				}
			}
		});
	}// CEDeviceDataArrived

	@Override
	public void CEDeviceCommandProgress(final EyeTVDevice pDevice, final int pCommand, final long pPropertyId, final double pProgress)
	{
		// Each progress update becomes its own queued message; rapid updates are not merged, so
		// the UI listener sees every value in order.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUICallback != null)
				{
					mUICallback.CEDeviceCommandProgress(pDevice, pCommand, pPropertyId, pProgress);
				}
			}
		});
	}// CEDeviceCommandProgress
}// GenericDeviceCallbackHandler
