package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.britevan.eyetv.Netstream4SatSettings;
import com.britevan.eyetv.R;

/**
 * Configures one Unicable input by hand (equipment without a known band table): connected or not,
 * its user band and that band's frequency in MHz.
 */
public class UnicableInputSettingsPopup
extends BasePopup
{
	protected CheckBox	mConnected;
	protected EditText	mBand;
	protected EditText	mFrequency;


	public UnicableInputSettingsPopup(Activity activity, Netstream4SatSettings settings, int inputIndex)
	{
		super(activity);

		Netstream4SatSettings.UnicableInput input = settings.mUnicableInputs[inputIndex];

		mDialogBuilder.setTitle(String.format(activity.getString(R.string.ns4sat_tuner_lnb_setup_system_unicable_input), inputIndex + 1));

		View view = mLayoutInflater.inflate(R.layout.popup_unicable_input, null);
		mDialogBuilder.setView(view);
		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);

		mConnected = (CheckBox)view.findViewById(R.id.connected);
		mBand = (EditText)view.findViewById(R.id.band_number);
		mFrequency = (EditText)view.findViewById(R.id.frequency);

		mConnected.setChecked(input.configured);
		mBand.setText(input.configured ? String.valueOf(input.band + 1) : "");
		mFrequency.setText(input.configured ? String.valueOf(input.frequencyKHz / 1000) : "");
	}


	/**
	 * Writes the entries into input; an input without a band number or frequency is not connected.
	 */
	public void updateInputSettings(Netstream4SatSettings.UnicableInput input)
	{
		int band = number(mBand);
		int frequencyMHz = number(mFrequency);

		input.configured = mConnected.isChecked() && band > 0 && frequencyMHz > 0;
		input.band = input.configured ? band - 1 : 0;
		input.frequencyKHz = input.configured ? frequencyMHz * 1000 : 0;
	}


	private static int number(EditText edit)
	{
		try
		{
			return Integer.parseInt(edit.getText().toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
