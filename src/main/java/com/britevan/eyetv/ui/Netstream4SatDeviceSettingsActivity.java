/*
 * Builds the settings screen for a SATIP device. The hosted fragment turns the current device's
 * state into list rows and opens edit popups when a row is tapped. updateUi sets the caption and
 * calls updateDeviceInfo. That method shows one placeholder row when there is no device or it is
 * still connecting, and shows the name and PIN rows only once the device passes the model check
 * and has settings loaded. onItemClicked repeats the same guards before it casts. Discovery,
 * removal and initialization callbacks redraw the list, and each edit writes into the shared
 * settings object before it reaches the device.
 */
package com.britevan.eyetv.ui;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;

import com.britevan.eyetv.Netstream4SatSettings;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.ui.controls.DoubleTextItemTiled;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.popups.ChangePinPopup;
import com.britevan.eyetv.ui.popups.TextPopup;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class Netstream4SatDeviceSettingsActivity extends FragContainer
{
	//***********************************************************************

	public static class Fragment
			extends BasicFragment
			implements StdList.OnClickListener
	{
		//=======================================================================

		private static final int LISTID_DEVICE_NAME  = 0;
		/**
		 * These IDs are the switch cases in onItemClicked. Placeholder rows use -1, so no case
		 * matches them.
		 */
		private static final int LISTID_PIN          = 1;

		/**
		 * Created in initializeUi. updateDeviceInfo calls it without a null check, so the UI must
		 * be initialized before any redraw.
		 */
		protected StdList mList;

		//=======================================================================

		public Fragment()
		{
			// The layout must contain R.id.stdlist, which initializeUi binds the list to.
			super(R.layout.frag_stdlist);
		}


		//=======================================================================

		@Override
		public void initializeUi()
		{
			super.initializeUi();

			setTopBarBackButtonVisible(true);

			// The fragment passes itself as the click listener, so row taps arrive in
			// onItemClicked.
			mList = new StdList(getActivity(), new SubviewLookup(this), R.id.stdlist, this);
		}

		//=======================================================================

		@Override
		public void updateUi()
		{
			super.updateUi();
			// With a device, the caption is the format string filled with the device name. Without
			// one, the plain settings section name is used.
			setTopBarCaption(mEyeTVDevice != null ? String.format(getString(R.string.settings_devices_settings), mEyeTVDevice.getDeviceName()) : getString(R.string.settings_section_name));
			updateDeviceInfo();
		}

		//=======================================================================

		private void updateDeviceInfo()
		{
			List<ListItem> listItems = new ArrayList<ListItem>();

			// The state test uses <=, so every state numbered at or below CONNECTING counts as not
			// ready and gets the connecting row.
			if (mEyeTVDevice == null)
				listItems.add(new SimpleTextItemTiled(-1, getString(R.string.settings_no_devices_found), true, 0, 0));
			else
			if (mEyeTVDevice.getInitializationState() <= EyeTVDevice.InitializationState.CONNECTING)
				listItems.add(new SimpleTextItemTiled(-1, getString(R.string.connecting_status_msg_servers), true, 0, 0));
			else
			{
				// A device that fails the model check, or has no settings yet, gets an empty list
				// rather than a placeholder row.
				if (EyeTVDeviceSATIP.isBritevanNetstream4Sat(mEyeTVDevice))
				{
					EyeTVDeviceSATIP lDevice = (EyeTVDeviceSATIP) mEyeTVDevice;
					Netstream4SatSettings lSettings = lDevice.getNetstream4SatSettings();

					if (lSettings != null)
					{
						listItems.add(new DoubleTextItemTiled(LISTID_DEVICE_NAME, R.drawable.chevron, R.id.label, R.id.value, getString(R.string.ns4sat_device_settings_device_name), lSettings.mDeviceName));
						// The PIN row always shows a fixed mask and never the value of
						// lSettings.mPin.
						listItems.add(new DoubleTextItemTiled(LISTID_PIN       , R.drawable.chevron, R.id.label, R.id.value, getString(R.string.ns4sat_device_settings_pin),         "****"));
					}
				}
			}

			// The whole list is replaced on each call, with view types computed from the same item
			// list.
			mList.setupStdList(listItems, ListViewUtils.updateViewTypes(listItems), 0);
		}

		//=======================================================================

		@Override
		public void onResume()
		{
			super.onResume();
			// Redraws on every resume, so changes made while the fragment was paused show up.
			updateUi();
		}
		
		//=======================================================================

        @Override
        public void onItemClicked(ListItem listItem, View vRow)
        {
			// These are the same guards as updateDeviceInfo, so a tap does nothing whenever only a
			// placeholder row, or no row, is shown.
			if (mEyeTVDevice == null)
				return;

			if (mEyeTVDevice.getInitializationState() <= EyeTVDevice.InitializationState.CONNECTING)
				return;

			if (!EyeTVDeviceSATIP.isBritevanNetstream4Sat(mEyeTVDevice))
				return;

			if (!EyeTVDeviceSATIP.isBritevanNetstream4Sat(mEyeTVDevice))
				return;

			// The cast relies on the model check above.
			EyeTVDeviceSATIP lDevice   = (EyeTVDeviceSATIP) mEyeTVDevice;
			// Declared final so the popup listeners can capture it. Both listeners write into this
			// same settings object.
			final Netstream4SatSettings lSettings = lDevice.getNetstream4SatSettings();

			if (lSettings == null)
				return;

            switch ((int)listItem.getId())
            {
				case LISTID_DEVICE_NAME:
					// The popup is prefilled with the current name and uses text input with
					// auto-complete.
					final TextPopup popup = new TextPopup(getActivity(),
							getString(R.string.ns4sat_device_settings_device_name_change),
							lSettings.mDeviceName,
							getString(R.string.ns4sat_device_settings_device_name),
							InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
					popup.setOnClickListener(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only the positive button saves. Any other button leaves the settings
							// and the device untouched.
							if (DialogInterface.BUTTON_POSITIVE == which)
							{
								// The cached settings are updated first, so the updateUi redraw
								// reads the new name from the same object.
								lSettings.mDeviceName = popup.getText();
								lDevice.setDeviceName(lSettings.mDeviceName); // committed to the box
								updateUi();
							}
						}
					});
					popup.show();
					break;

				case LISTID_PIN:
					// Uses a numeric password field and receives the current PIN from the
					// settings.
					final ChangePinPopup pinPopup = new ChangePinPopup(getActivity(), lSettings.mPin, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					pinPopup.setOnClickListener(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// On the positive button, the new PIN is stored in the settings and
							// the network settings group is then committed. No redraw follows
							// because the row shows only the mask.
							if(DialogInterface.BUTTON_POSITIVE == which)
								lSettings.mPin = pinPopup.getPin();
							if(DialogInterface.BUTTON_POSITIVE == which)
								lDevice.commitSettings(EyeTVDeviceSATIP.SatSettings.NetworkSettings); // the PIN goes with the box's settings
						}
					});
					pinPopup.show();
					break;
            }
        }

		@Override
		public boolean onItemLongClick(ListItem listItem, View vRow)
		{
			// Returning false leaves long presses unhandled.
			return false;
		}

		//=======================================================================

		@Override
		public void CEDeviceInitializationStateUpdate(EyeTVDevice device, int oldState, int newState, int progress, int total)
		{
			super.CEDeviceInitializationStateUpdate(device, oldState, newState, progress, total);

			// Only top-level state changes redraw the list; progress changes alone are ignored.
			if (oldState != newState)
				updateUi();
		}

		//=======================================================================

		@Override
		public void onEyeTVDeviceFound(boolean gotoRecent)
		{
			super.onEyeTVDeviceFound(gotoRecent);

			// Only a discovery with gotoRecent set redraws. Other discoveries leave the list as it
			// is.
			if (true == gotoRecent)
				updateUi();
		}

		//=======================================================================

		@Override
		public void onEyeTVDeviceRemoved(boolean switchDev)
		{
			super.onEyeTVDeviceRemoved(switchDev);

			// Removal redraws only when switchDev is true.
			if (true == switchDev)
				updateUi();
		}

		//=======================================================================


	}

	//***********************************************************************

	public Netstream4SatDeviceSettingsActivity()
	{
		// Hosts Fragment in the R.id.fragment slot of the simple container layout.
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

}
