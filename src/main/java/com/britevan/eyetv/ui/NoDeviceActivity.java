/*
 * Shows a "no device" or "no channels" message, and moves on to the favorites list once a usable
 * device exists. checkForDevice is the hub: onResume, updateUi and the device callbacks call it.
 * It shows the no-device text when there is no device, the no-channels text when the device is
 * initialized but has no channels, and otherwise starts the favorites fragment. updateMessageText
 * chooses the header, the details and the device image visibility from discovery status, Wi-Fi
 * state and feature flags. The UI mode restored in onCreate drives both the action bar variant and
 * the bundle passed to favorites.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.BundleUtils;
import com.britevan.eyetv.utils.FlatUiUtils;

public class NoDeviceActivity extends FragContainer
{
	//***********************************************************************

	public static final int MESSAGE_TYPE_NO_DEVICE = 0;
	/**
	 * Any value other than these two leaves header and details null, which hides both text views.
	 */
	public static final int MESSAGE_TYPE_NO_CHANNELS = 1;

	//***********************************************************************

	public static class Fragment
			extends BasicFragment
	{
		//=======================================================================

		protected int mUiMode = 0;
		protected TextView mMessageHeader = null;
		protected TextView mMessageDetails = null;
        protected ImageView mDeviceImage = null;

		//=======================================================================

		public Fragment()
		{
			// The flat UI flag picks the layout once, when the fragment is constructed.
			super(Config.isFlatUiEnabled() ? R.layout.frag_nodevice_flat : R.layout.frag_nodevice);
		}

		//=======================================================================

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			try
			{
				// Reads the key "UiMode" with default 0. If the read throws, the exception is
				// swallowed and mUiMode stays 0.
				mUiMode = BundleUtils.getInt(savedInstanceState, this, "UiMode", 0);
			}
			catch (Exception e)
			{
			}
		}

		//=======================================================================

		@Override
		public void onResume()
		{
			super.onResume();

			// Re-checks on every resume, so coming back here after a device has appeared moves
			// straight on to favorites.
			checkForDevice();
		}

		//=======================================================================

		@Override
		public void initializeUi()
		{
			super.initializeUi();

			setTopBarCaption("");

			// The back button shows only outside tablet mode.
			setTopBarBackButtonVisible(Config.isTabletMode() == false ? true : false);

			// UI mode 0 passes 1 as the mode argument, and any other mode passes 3. The action bar
			// shows only outside tablet mode.
			FlatUiUtils.updateFlatUiActionBar(this, !Config.isTabletMode(), false,
					getString(R.string.app_name), (mUiMode == 0) ? 1 : 3, null);

            ImageView deviceLogo = (ImageView) findViewById(R.id.device_logo);
            if(deviceLogo != null)
            {
                int resId = R.drawable.device_logo_nl;
                // In flat UI the logo comes from the theme attribute uiDeviceLogo. An unresolved
                // attribute yields resource id 0. The TypedArray is recycled right after the read.
                if(Config.isFlatUiEnabled())
                {
                    TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[] {R.attr.uiDeviceLogo});
                    resId = a.getResourceId(0, 0);
                    a.recycle();
                }
                deviceLogo.setImageResource(resId);
            }

			mDeviceImage = (ImageView) findViewById(R.id.device_welcome);
            if(mDeviceImage != null)
                mDeviceImage.setImageResource(R.drawable.device_welcome_2x);

			mMessageHeader = (TextView) findViewById(R.id.message_header);
			mMessageDetails = (TextView) findViewById(R.id.message_details);

			// updateUi runs checkForDevice, so initialization itself may navigate away at once.
			updateUi();
		}

		//=======================================================================

		@Override
		public void updateUi()
		{
			super.updateUi();

			// A redraw can therefore replace this fragment with the favorites list.
			checkForDevice();
		}

		//=======================================================================

		protected void updateMessageText(int nMessageType)
		{
			String sHeader = null;
			String sDetails = null;
			// The image shows by default, and only the SSDP failure case hides it.
			boolean bShowDeviceImage = true;

			if (nMessageType == MESSAGE_TYPE_NO_DEVICE)
			{
				String sDeviceType = Feature.Wifi.DeviceName;
				// Falls back to the generic device string when the feature supplies no name.
				if (sDeviceType == null || sDeviceType.isEmpty())
					sDeviceType = getString(R.string.settings_section_device);

				// If a device exists and SSDP started, no details are set, so only this header
				// shows.
				sHeader = getString(R.string.settings_no_devices_found);

				// An SSDP start failure takes precedence over every other no-device detail.
				if (true == Globals.getSSDPDiscoveryFailedToStart())
				{
					// SSDP did not start
					bShowDeviceImage = false;
					sDetails = getString(R.string.nodevice_ssdp_not_started);
				}
				else
				if (mEyeTVDevice == null)
				{
					// SSDP is running, but no device found
					// - check for WLAN enabled if needed
					// - check for correct instructions otherwise

					WifiManager wifiManager = (WifiManager) EyeTVApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
					// A missing WifiManager is treated as Wi-Fi off.
					boolean bIsWifiOn = (wifiManager != null) ? wifiManager.isWifiEnabled() : false;
					// Wi-Fi being off matters only when the device needs the network. Otherwise
					// the instructions branch runs.
					if (Feature.Device.needsNetwork() && (bIsWifiOn == false))
					{
						// WIFI disabled
						sDetails = String.format(getString(R.string.nodevice_wifi_disabled), sDeviceType);
					}
					else
					{
						// WIFI enabled: inform user

						if (Feature.Device.DetectMeron)
						{
							// Auto-connect text needs both the feature flag and the user setting.
							// Otherwise the text also names the settings section.
							if (Feature.Wifi.AutoConnect && Settings.Global.WifiAutoConnectEnabled.getValue())
								sDetails = String.format(getString(R.string.nodevice_wifi_autoconnect), sDeviceType);
							else
							{
								String sAppName = getString(R.string.settings_section_name);
								sDetails = String.format(getString(R.string.nodevice_wifi_no_autoconnect), sDeviceType, sAppName);
							}
						}
					}
				}
			}
			else
			if (MESSAGE_TYPE_NO_CHANNELS == nMessageType)
			{
				sHeader = getString(R.string.channels_no_data_status);
				// Two names fill the format string: the scan-channels item and the settings
				// section.
				sDetails = String.format(getString(R.string.no_channels_instructions), getString(R.string.settings_scan_channels), getString(R.string.settings_section_name));
			}

			// findViewById may have returned null for these views, so each one is checked before
			// use.
			if (mDeviceImage != null)
				mDeviceImage.setVisibility(bShowDeviceImage ? View.VISIBLE : View.GONE);

			if (mMessageHeader != null)
			{
				mMessageHeader.setVisibility(sHeader != null ? View.VISIBLE : View.GONE);
				if (sHeader != null)
					mMessageHeader.setText(sHeader);
			}

			if (mMessageDetails != null)
			{
				mMessageDetails.setVisibility(sDetails != null ? View.VISIBLE : View.GONE);
				if (sDetails != null)
					mMessageDetails.setText(sDetails);
			}
		}

		//=======================================================================

		protected void checkForDevice()
		{
			// Order matters. The no-device case is handled first, and the channel check applies
			// only to INITIALIZED devices.
			if (mEyeTVDevice == null)
			{
				updateMessageText(MESSAGE_TYPE_NO_DEVICE);
				return;
			}

			// we have an initialized device with no channels
			// -> show "no channels"
			if (mEyeTVDevice.getInitializationState() == EyeTVDevice.InitializationState.INITIALIZED)
			{
				// A device that has channels, or is in any state other than INITIALIZED, falls
				// through to starting the favorites list with the current UI mode.
				if (Globals.hasChannels() == false)
				{
					updateMessageText(MESSAGE_TYPE_NO_CHANNELS);
					return;
				}
			}

			// otherwise show the favorites list
			ActivityUtils.startFragment(getFragmentContainer(), FavoritesListActivity.class,
					FavoritesChannelsActivity.getBundle(mUiMode, 0), 0, 1);
		}

		//=======================================================================

		@Override
		public void CEDeviceInitializationStateUpdate(EyeTVDevice device, int oldState, int newState, int progress, int total)
		{
			super.CEDeviceInitializationStateUpdate(device, oldState, newState, progress, total);

			// Reacts only on reaching INITIALIZED, the state that the channel check needs.
			if (newState == EyeTVDevice.InitializationState.INITIALIZED)
				checkForDevice();
		}

		//=======================================================================

		@Override
		public void onEyeTVDeviceFound(boolean gotoRecent)
		{
			super.onEyeTVDeviceFound(gotoRecent);

			// device was connected and gotoRecent is true
			// -> navigate to first activity depending if we have channels already
			if (true == gotoRecent)
				checkForDevice();
		}

		//=======================================================================

		@Override
		public void onEyeTVEvent(int eventId)
		{
			super.onEyeTVEvent(eventId);

			switch (eventId)
			{
				// The first event only re-shows the no-device text. The second runs the full
				// check, which may navigate.
				case 268435458:
					updateMessageText(MESSAGE_TYPE_NO_DEVICE);
					break;

				case 268435460:
					checkForDevice();
					break;
			}
		}

		//=======================================================================


	}

	//***********************************************************************

	public NoDeviceActivity()
	{
		// Hosts Fragment in the R.id.fragment slot of the simple container layout.
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}


}
