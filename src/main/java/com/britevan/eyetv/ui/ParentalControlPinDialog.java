/*
 * Runs the PIN dialog flow for enabling and disabling parental control. showPinDialog dismisses
 * any current dialog and opens a new one with this object as its alert listener. OnAlert handles
 * results only from the current dialog and passes the entered text to modifyRestriction, whose
 * boolean goes to the listener. mPasscodeStage lives as long as this object, so the first accepted
 * entry advances it and later entries act on the second stage.
 */
package com.britevan.eyetv.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;

public class ParentalControlPinDialog
	implements AlertDialogEx.AlertListener
{
	//***********************************************************************

	public interface PinEnteredListener
	{
		public void OnPinEntered(boolean enabledOrDisabled);
	}

	//***********************************************************************

	private enum PasscodeStage
	{
		/**
		 * The stage before and after the first accepted entry. No code here sets it back to
		 * PinEntered0.
		 */
		PinEntered0,
		PinEntered1,
	}

	//***********************************************************************

	public static class PinDialogIntern
		extends AlertDialogEx
	{
		//=======================================================================

		public PinDialogIntern(Context context, String sHeader, AlertDialogEx.AlertListener alertListener)
		{
			// The dialog takes at most 4 numeric characters, masked as a password. Enter acts as
			// OK, and taps outside do not cancel it.
			super(context, alertListener, true);
			this.setDescription(sHeader);
			this.setOkButton(context.getString(android.R.string.ok));
			this.setCancelButton(context.getString(android.R.string.cancel));
			this.setTextInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			this.setMaxTextLength(4);
			this.setFlagHandleEnterAsOk(true);
			this.setCanceledOnTouchOutside(false);
		}

		//=======================================================================

	}

	//***********************************************************************

	protected PasscodeStage mPasscodeStage      = PasscodeStage.PinEntered0;
	private   PinDialogIntern  mDialog          = null;
	private   Activity         mActivity        = null;
	private   PinEnteredListener
			  mPinEnteredListener               = null;

	//***********************************************************************

	ParentalControlPinDialog(Activity activity, PinEnteredListener pinEnteredListener)
	{
		mActivity           = activity;
		mPinEnteredListener = pinEnteredListener;
	}


	//***********************************************************************

	public void showPinDialog(String header)
	{
		// The old dialog is dismissed and dropped first, so OnAlert can match the current one by
		// identity.
		hidePinDialog();
		mDialog = new PinDialogIntern(mActivity, header, this);
		mDialog.show();

	}

	//=======================================================================

	public void hidePinDialog()
	{
		if(mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
	}

	//=======================================================================

    @Override
    public void OnAlert(Dialog dialog, String resultString, boolean yesClicked)
    {
        // Results from replaced dialogs are dropped. The yesClicked flag is not read, so the text
        // alone decides the outcome.
        if(dialog == mDialog)
        {
            if(mPinEnteredListener != null)
			{
				// The keyboard is hidden before modifyRestriction, because that call may open a
				// re-entry dialog.
				mDialog.hideKeyboard();
				mPinEnteredListener.OnPinEntered(modifyRestriction(resultString));
			}
        }
    }

	//=======================================================================

	protected boolean modifyRestriction(String pinCode)
	{
		final boolean parentalControlEnabled = Settings.Global.ParentalControlEnabled.getValue();
		// pinCode must be non-null, because length() is called on it directly.
		final int     len                    = pinCode.length();

		boolean       bPinIsCorrect          = false;
		// Empty input counts as incorrect. Non-empty input is accepted as is when no passcode is
		// stored yet.
		if(len > 0)
		{
			bPinIsCorrect = true;

			String registeredPINCode = Settings.Global.ParentalControlPasscode.getValue();
			if(registeredPINCode.length() > 0)
			{
				bPinIsCorrect = Settings.Global.ParentalControlPasscode.getValue().equals(pinCode);
				if(!bPinIsCorrect)
					Toast.makeText(mActivity, mActivity.getString(R.string.par_cntrl_wrong_passcode), Toast.LENGTH_SHORT).show();
			}
		}

		if(true == bPinIsCorrect)
		{
			if(true == parentalControlEnabled)
			{
				// While enabled, the first correct PIN only advances the stage and returns true,
				// so the toggle row appears. A second correct PIN turns control off and returns
				// false.
				if(PasscodeStage.PinEntered0 == mPasscodeStage)
				{
					mPasscodeStage = PasscodeStage.PinEntered1;
				}
				else
				if(PasscodeStage.PinEntered1 == mPasscodeStage)
				{
					Settings.Global.ParentalControlEnabled.setValue(false);
					return false;
				}
			}
			else
			{
				// While disabled, the first entry is saved as the passcode and a re-entry dialog
				// opens. That re-entry is checked against the saved value, and a match enables
				// control. Both steps return true.
				if(PasscodeStage.PinEntered0 == mPasscodeStage)
				{
					mPasscodeStage = PasscodeStage.PinEntered1;
					Settings.Global.ParentalControlPasscode.setValue(pinCode);
					showPinDialog(mActivity.getString(R.string.par_cntrl_reenter_your_passcode));
				}
				else
				if(PasscodeStage.PinEntered1 == mPasscodeStage)
				{
					if(true == bPinIsCorrect)
					{
						Settings.Global.ParentalControlEnabled.setValue(true);
					}
				}
			}
		}
		else
		{
			// A rejected PIN at stage 0 returns false. At stage 1 it falls through to true.
			if(PasscodeStage.PinEntered0 == mPasscodeStage)
				return false;
		}

		return true;
	}

	//***********************************************************************

}
