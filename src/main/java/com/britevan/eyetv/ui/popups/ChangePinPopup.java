/*
 * Shows a dialog with two PIN fields filled with the same value and keeps OK enabled only while
 * the two match. Both text watchers call checkPin on every edit. checkPin does nothing until
 * show() has created mDialog, and getPin returns the first field once OK is pressed.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.britevan.eyetv.R;

public class ChangePinPopup
extends BasePopup
{
	protected EditText	mPin;
	protected EditText	mPinRepeat;


	public ChangePinPopup(Activity activity, String pin, int inputType)
	{
		super(activity);

		mDialogBuilder.setTitle(activity.getString(R.string.ns4sat_device_settings_pin_change));

		View view = mLayoutInflater.inflate(R.layout.popup_change_pin, null);
		mDialogBuilder.setView(view);
		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);

		mPin = (EditText)view.findViewById(R.id.pin);
		mPin.setInputType(inputType);
		mPin.setText(pin);
		// The listeners are added after setText, so filling in the first value does not call
		// checkPin. Because both fields start out matching, OK is enabled when the dialog opens.
		mPin.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				checkPin();
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{ }


			@Override
			public void afterTextChanged(Editable s)
			{ }
		});

		mPinRepeat = (EditText)view.findViewById(R.id.pin_repeat);
		mPinRepeat.setInputType(inputType);
		mPinRepeat.setText(pin);
		mPinRepeat.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				checkPin();
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{ }


			@Override
			public void afterTextChanged(Editable s)
			{ }
		});
	}


	/**
	 * Disable OK button if both pin input fields don't match
	 */
	protected void checkPin()
	{
		// Before show() mDialog is null and there is no button to toggle, so edits made then are
		// ignored.
		if (mDialog == null || mPin == null || mPinRepeat == null)
		{
			return;
		}

		String pin1 = mPin.getText().toString();
		String pin2 = mPinRepeat.getText().toString();

		if (pin1 == null || pin2 == null)
		{
			return;
		}

		Button okButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);

		if (okButton != null)
		{
			// compareTo returns 0 only for identical strings: "1234" against "1243" disables OK,
			// and "1234" in both fields enables it.
			okButton.setEnabled(pin1.compareTo(pin2) == 0);
		}
	}


	public String getPin()
	{
		if (mPin == null)
		{ return(""); }

		return(mPin.getText().toString());
	}
}
