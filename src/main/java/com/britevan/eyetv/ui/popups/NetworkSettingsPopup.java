/*
 * Fills a dialog with the given IP settings and keeps the four address fields disabled while DHCP
 * is checked. The caller reads the result with updateIpSettings, which overwrites the passed
 * settings object. It sets the dirty flag only when some field now differs from what the object
 * held before.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.britevan.eyetv.Netstream4SatSettings;
import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.UIUtils;

/**
 * Edits a box's network settings: DHCP, or a fixed address with netmask, gateway and DNS server.
 */
public class NetworkSettingsPopup
extends BasePopup
{
	protected CheckBox	mDhcp;
	protected EditText	mIpAddress;
	protected EditText	mNetmask;
	protected EditText	mGateway;
	protected EditText	mDns;


	public NetworkSettingsPopup(Activity activity, Netstream4SatSettings.IpSettings ipSettings)
	{
		super(activity);

		mDialogBuilder.setTitle(R.string.ns4sat_network_settings);

		View view = mLayoutInflater.inflate(R.layout.popup_network_settings, null);
		mDialogBuilder.setView(view);
		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);

		mDhcp = (CheckBox)view.findViewById(R.id.dhcp);
		mIpAddress = field(view, R.id.ip_address, ipSettings.ipAddress);
		mNetmask = field(view, R.id.netmask, ipSettings.netmask);
		mGateway = field(view, R.id.gateway, ipSettings.gateway);
		mDns = field(view, R.id.dns, ipSettings.dns);

		mDhcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				enableFields(!isChecked);
			}
		});
		// setChecked calls the listener only when the state actually changes. If dhcp is false the
		// box stays unchecked and nothing fires, so enableFields is called directly on the next
		// line.
		mDhcp.setChecked(ipSettings.dhcp);
		enableFields(!ipSettings.dhcp);
	}


	/**
	 * Looks up one address field, limits its input with the shared IP address filter, and fills in
	 * the stored value.
	 */
	private EditText field(View view, int id, String text)
	{
		EditText edit = (EditText)view.findViewById(id);
		edit.setFilters(UIUtils.getIpAddressInputFilter());
		edit.setText(text);
		return edit;
	}


	private void enableFields(boolean enabled)
	{
		mIpAddress.setEnabled(enabled);
		mNetmask.setEnabled(enabled);
		mGateway.setEnabled(enabled);
		mDns.setEnabled(enabled);
	}


	/**
	 * Writes the entered values into ipSettings and marks it dirty if anything changed.
	 */
	public void updateIpSettings(Netstream4SatSettings.IpSettings ipSettings)
	{
		// old holds the values from before the overwrite, and the comparison below relies on it
		// being built before any assignment.
		Netstream4SatSettings.IpSettings old = new Netstream4SatSettings.IpSettings(ipSettings);

		ipSettings.dhcp = mDhcp.isChecked();
		// The entries are trimmed, so surrounding spaces never count as a change.
		ipSettings.ipAddress = mIpAddress.getText().toString().trim();
		ipSettings.netmask = mNetmask.getText().toString().trim();
		ipSettings.gateway = mGateway.getText().toString().trim();
		ipSettings.dns = mDns.getText().toString().trim();

		// equals is called on the old strings, so they must not be null. isDirty is only ever set
		// here and never cleared, so an earlier dirty flag survives an edit that changes nothing.
		if (old.dhcp != ipSettings.dhcp || !old.ipAddress.equals(ipSettings.ipAddress) || !old.netmask.equals(ipSettings.netmask)
				|| !old.gateway.equals(ipSettings.gateway) || !old.dns.equals(ipSettings.dns))
		{
			ipSettings.isDirty = true;
		}
	}
}
