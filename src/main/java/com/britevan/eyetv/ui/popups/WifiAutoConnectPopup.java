/*
 * Shows the Wi-Fi auto-connect dialog using the message layout: the text is a format string filled
 * with Feature.Wifi.DeviceName, and the checkbox, set from the caller's value, carries the
 * auto-connect choice. OK and Cancel go through BasePopup.onClick, and the caller reads isChecked
 * afterwards.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;

/**
 * Show auto-connect Wifi message popup
 */
public class WifiAutoConnectPopup
	extends BasePopup
{
	protected CheckBox			mCheckBox		= null;


	/**
	 * Constructor
	 */
	public WifiAutoConnectPopup(Activity activity, boolean checked)
	{
		super(activity);

		mDialogBuilder.setTitle(activity.getString(R.string.frag_settings_auto_connect));

		View view = mLayoutInflater.inflate(R.layout.popup_message, null);
		mDialogBuilder.setView(view);
		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);

		TextView textView = (TextView)view.findViewById(R.id.message);
		if (textView != null)
		{
			textView.setText(String.format(activity.getString(R.string.frag_wifi_auto_connect_description), Feature.Wifi.DeviceName));
		}

		// Each lookup is null-checked, so a layout without these views leaves the message unset
		// and makes isChecked return false.
		mCheckBox = (CheckBox)view.findViewById(R.id.checkbox);
		if (mCheckBox != null)
		{
			mCheckBox.setChecked(checked);
			mCheckBox.setText(activity.getString(R.string.frag_wifi_auto_connect_name));
		}
	}


	/**
	 * Show auto-connect Wifi checked status
	 * @return
	 * 			true if auto connect flag is checked
	 */
	public boolean isChecked()
	{
		return (mCheckBox != null) ? mCheckBox.isChecked() : false;
	}
}
