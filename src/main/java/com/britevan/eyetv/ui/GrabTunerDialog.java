package com.britevan.eyetv.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;

import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDevicePropertyInUseInformation.InUseInformation;
import com.britevan.eyetv.portablelib.swig.pglue;

/**
 * Gets the tuner of a device for this app. When other clients hold it, a dialog shows who uses it
 * and offers to take it over (the device's steal property, with the text entered as its value).
 * Once the device reports it as ours, the listener gets OnPinDialog_DeviceStolen.
 */
public class GrabTunerDialog
	implements AlertDialogEx.AlertListener
{
	//***********************************************************************

	public interface PinDialogListener
	{
		public void OnPinDialog_BeforeShow();
		public void OnPinDialog_DeviceStolen();
	}

	//***********************************************************************

	public static class GrabTunerDialogIntern
		extends AlertDialogEx
	{
		//=======================================================================

		public GrabTunerDialogIntern(Context context, AlertDialogEx.AlertListener alertListener, InUseInformation information)
		{
			super(context, alertListener, true);
			this.setCaption(context.getString(R.string.grab_tuner_caption));
			if (null != information)
			{
				this.setDescription(information.getUsageMessageFromInfo(context));
			}
			this.setOkButton(context.getString(R.string.grab_tuner_take_over));
			this.setCancelButton(context.getString(android.R.string.cancel));
			this.setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.setFlagHandleEnterAsOk(true);
			this.setCanceledOnTouchOutside(false);
		}

		//=======================================================================

	}

	//***********************************************************************

	/**
	 * After a take-over the in-use information is checked this often, this many times, before the
	 * dialog is offered again.
	 */
	private static final int STEAL_CHECK_INTERVAL_MS = 500;
	private static final int STEAL_CHECK_COUNT       = 20;

	private Activity              mActivity       = null;
	private PinDialogListener     mListener       = null;
	private EyeTVDevice           mDevice         = null;
	private GrabTunerDialogIntern mDialog         = null;
	private Handler               mHandler        = new Handler();
	private int                   mChecksLeft     = 0;

	private final Runnable        mStealCheck     = new Runnable()
	{
		@Override
		public void run()
		{
			checkStolen();
		}
	};

	//***********************************************************************

	public GrabTunerDialog(Activity activity, PinDialogListener listener, EyeTVDevice device)
	{
		mActivity = activity;
		mListener = listener;
		mDevice   = device;
	}

	//***********************************************************************

	/**
	 * @return true if the tuner can be used now; false if a dialog handles it, in which case
	 *         OnPinDialog_DeviceStolen follows once the device is ours.
	 */
	public boolean requestDevice(EyeTVDevice device)
	{
		mDevice = device;
		mHandler.removeCallbacks(mStealCheck);

		InUseInformation information = getForeignUse(device);
		if (null == information)
		{
			return true;
		}

		showPinDialog(information);
		return false;
	}

	//=======================================================================

	public void hidePinDialog()
	{
		mHandler.removeCallbacks(mStealCheck);
		if (mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
	}

	//=======================================================================

	protected void showPinDialog(InUseInformation information)
	{
		hidePinDialog();
		if (mListener != null)
		{
			mListener.OnPinDialog_BeforeShow();
		}
		mDialog = new GrabTunerDialogIntern(mActivity, this, information);
		mDialog.show();
	}

	//=======================================================================

	@Override
	public void OnAlert(Dialog dialog, String resultString, boolean yesClicked)
	{
		if (dialog != mDialog)
		{
			return;
		}
		mDialog.hideKeyboard();
		// The dialog dismisses itself after this call.
		mDialog = null;

		// Cancel leaves the tuner to the other clients.
		if (yesClicked && (null != mDevice))
		{
			mDevice.setPropertyStringValue(pglue.kCEGenericDevicePropertySteal, resultString);
			mChecksLeft = STEAL_CHECK_COUNT;
			mHandler.postDelayed(mStealCheck, STEAL_CHECK_INTERVAL_MS);
		}
	}

	//=======================================================================

	private void checkStolen()
	{
		InUseInformation information = getForeignUse(mDevice);
		if (null == information)
		{
			if (mListener != null)
			{
				mListener.OnPinDialog_DeviceStolen();
			}
		}
		else if (--mChecksLeft > 0)
		{
			mHandler.postDelayed(mStealCheck, STEAL_CHECK_INTERVAL_MS);
		}
		else
		{
			// The device refused: offer it again with the current users.
			showPinDialog(information);
		}
	}

	//=======================================================================

	/**
	 * @return the in-use information when only other clients hold the tuner and it can be taken
	 *         over, otherwise null (the tuner is free or ours, or the device cannot be stolen).
	 */
	private static InUseInformation getForeignUse(EyeTVDevice device)
	{
		if ((null == device) || !device.hasProperty(pglue.kCEGenericDevicePropertySteal))
		{
			return null;
		}

		InUseInformation information = device.getInUseInformations();
		if ((null == information) || (0 == information.getClientsCount()))
		{
			return null;
		}

		for (int i = 0; i < information.getClientsCount(); i++)
		{
			InUseInformation.InUseInformationClient client = information.getClient(i);
			if (client.getInUseByUs() || !client.getInUse())
			{
				return null;
			}
		}
		return information;
	}

	//***********************************************************************

}
