/*
 * Settings menu screen. SettingsActivity only supplies the container layout and names its nested
 * Fragment. That fragment rebuilds the list in updateUi on every resume: fixed rows, plus rows
 * that appear only when parental control, timeshift, Wi-Fi auto-connect, the Wi-Fi setup or
 * advanced settings are enabled. onItemClicked maps a row id to an action. Most rows push another
 * screen through ActivityUtils.startFragment, while the PIN, timeshift buffer and flat-UI Wi-Fi
 * rows open popups whose positive button stores the new value. The timeshift buffer size lives in
 * the private "config" preferences.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.portablelib.swig.tCEGEnericDeviceTunerType;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.controls.flat.FlatItemInfo;
import com.britevan.eyetv.ui.popups.ChangePinPopup;
import com.britevan.eyetv.ui.popups.TimeshiftBufferPopup;
import com.britevan.eyetv.ui.popups.WifiAutoConnectPopup;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ListViewUtils;
import com.britevan.eyetv.utils.PlayerUtils;
import com.evmero.netstreamair.fragment.NetStreamAirActivity;

import java.util.ArrayList;

/**
 * The settings category of the main menu: one row per settings screen or popup.
 */
public class SettingsActivity extends FragContainer
{
	public SettingsActivity()
	{
		// FragContainer.onCreate instantiates the nested Fragment below on a fresh start and
		// passes the intent extras as its arguments.
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

	public static class Fragment extends BasicFragment implements StdList.OnClickListener
	{
		/**
		 * Row ids. They become each item's id in createItem and are matched in onItemClicked's
		 * switch, so each must be unique.
		 */
		public static final int LISTID_SCAN_CHANNELS = 1;
		public static final int LISTID_EDIT_CHANNEL_LISTS = 2;
		public static final int LISTID_DEVICE_SETTINGS = 3;
		public static final int LISTID_PARENTAL_CONTROL = 4;
		public static final int LISTID_CHANGE_PIN = 5;
		public static final int LISTID_TIMESHIFT_BUFFER = 6;
		public static final int LISTID_WIFI_AUTO_CONNECT = 7;
		public static final int LISTID_NETSTREAM_AIR = 8;
		public static final int LISTID_ADVANCED = 9;
		public static final int LISTID_APP_INFO = 10;
		public static final int LISTID_PRIVACY_POLICY = 11;

		/** The timeshift buffer size (kB) is kept in the "config" preferences, like the Plus flag. */
		public static final String PREFS = "config";
		public static final String PREF_TIMESHIFT_BUFFER_SIZE = "timeshift_buffer_size";
		/**
		 * Returned by getTimeshiftBufferSize until the popup has saved a value.
		 */
		public static final int DEFAULT_TIMESHIFT_BUFFER_SIZE = 512000;

		/**
		 * Created in initializeUi and refilled in updateUi, so initializeUi must run before the
		 * first updateUi.
		 */
		protected StdList mList;

		public Fragment()
		{
			// The layout is chosen once, at construction; both layouts must contain R.id.stdlist
			// for the StdList.
			super(Config.isFlatUiEnabled() ? R.layout.frag_settings_flat : R.layout.frag_settings);
		}

		@Override
		public void initializeUi()
		{
			super.initializeUi();

			setTopBarCaption(R.string.settings_section_name);
			setTopBarBackButtonVisible(true);
			FlatUiUtils.updateFlatUiActionBar(this, true, false, getString(R.string.settings_section_name), 5, null);

			mList = new StdList(getActivity(), new SubviewLookup(this), R.id.stdlist, this);
		}

		@Override
		public void onResume()
		{
			super.onResume();
			// Rebuilding on resume picks up changes made in screens opened from here. For example,
			// switching parental control on adds the Change PIN row.
			updateUi();
		}

		@Override
		public void updateUi()
		{
			super.updateUi();

			ArrayList<ListItem> items = new ArrayList<ListItem>();

			items.add(createItem(LISTID_SCAN_CHANNELS, getString(R.string.settings_scan_channels), ""));
			items.add(createItem(LISTID_EDIT_CHANNEL_LISTS, getString(R.string.settings_edit_channel_list), ""));
			items.add(createItem(LISTID_DEVICE_SETTINGS, getString(R.string.settings_section_device), ""));
			items.add(createItem(LISTID_PARENTAL_CONTROL, getString(R.string.settings_parental_control), ""));
			// The PIN row is listed only while parental control is on, so changePin cannot be
			// reached otherwise.
			if (Settings.Global.ParentalControlEnabled.getValue())
				items.add(createItem(LISTID_CHANGE_PIN, getString(R.string.ns4sat_device_settings_pin_change), ""));
			// The row's value is the stored buffer size as formatted by PlayerUtils; it is read
			// again on every rebuild.
			if (Feature.Timeshift)
				items.add(createItem(LISTID_TIMESHIFT_BUFFER, getString(R.string.settings_timeshiftbuffer), PlayerUtils.getTimeShiftValuesText(getTimeshiftBufferSize(getActivity()))));
			if (Feature.Wifi.AutoConnect)
				items.add(createItem(LISTID_WIFI_AUTO_CONNECT, getString(R.string.frag_settings_auto_connect), ""));
			if (Feature.NetstreamAirWiFiSetup)
				items.add(createItem(LISTID_NETSTREAM_AIR, getString(R.string.netstream_air_wifi_setup), ""));
			if (Config.advancedSettingsAvailable())
				items.add(createItem(LISTID_ADVANCED, getString(R.string.settings_advanced_settings), ""));
			items.add(createItem(LISTID_APP_INFO, getString(R.string.settings_app_info), ""));
			items.add(createItem(LISTID_PRIVACY_POLICY, getString(R.string.settings_privacy_policy), ""));

			// Replaces the whole list on each call; the view types are derived from the item list
			// just built.
			mList.setupStdList(items, ListViewUtils.updateViewTypes(items), 0);
		}

		/**
		 * In the flat UI the item carries the value text. The tiled item gets no value, so the
		 * timeshift size is shown only in the flat UI.
		 */
		protected ListItem createItem(int id, String caption, String value)
		{
			if (Config.isFlatUiEnabled())
				return new FlatItemInfo(id, caption, value, 0, "", true, true);
			return SimpleTextItemTiled.createItem(id, caption, false, 0, R.drawable.chevron, true);
		}

		public static int getTimeshiftBufferSize(Context context)
		{
			// Read on every call with nothing cached, so the next updateUi sees a value saved by
			// the popup.
			return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(PREF_TIMESHIFT_BUFFER_SIZE, DEFAULT_TIMESHIFT_BUFFER_SIZE);
		}

		@Override
		public void onItemClicked(ListItem item, View view)
		{
			FragContainer container = getFragmentContainer();

			// Ids that match no case fall through the switch and do nothing.
			switch ((int) item.getId())
			{
			case LISTID_SCAN_CHANNELS:
				// A satellite tuner scans the configured DiSEqC positions instead of a country; a
				// Netstream4Sat box hands out its own lists for them unless the local list is forced.
				if ((null != mEyeTVDevice) && mEyeTVDevice.hasTunerType(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBS.swigValue()))
				{
					// One flag per entry of Settings.Channels.ChannelList. Example: with 2 DiSEqC
					// positions and 4 entries, flags 0 and 1 follow ScanSatellites and flags 2 and
					// 3 are false.
					boolean[] useDiseqPos = new boolean[Settings.Channels.ChannelList.length];
					for (int i = 0; i < useDiseqPos.length; i++)
						useDiseqPos[i] = (i < Settings.Global.DiseqcPositions.getValue()) && Settings.Global.ScanSatellites.getValue(i);
					Bundle args = new Bundle();
					// True only for that device type when the advanced force-local-list setting is
					// off.
					args.putBoolean("isDownload", EyeTVDeviceSATIP.isBritevanNetstream4Sat(mEyeTVDevice) && !Settings.Advanced.Channels_ForceLocalList.getValue());
					args.putBooleanArray("useDiseqPos", useDiseqPos);
					ActivityUtils.startFragment(container, AutoscanDVBSActivity.class, args, 0, ActivityUtils.MODE_ADD);
				}
				else
				{
					// Any other device, and also no current device (null), leads to the DVB-T scan
					// with no arguments.
					ActivityUtils.startFragment(container, AutoscanDVBTActivity.class, null, 0, ActivityUtils.MODE_ADD);
				}
				break;
			case LISTID_EDIT_CHANNEL_LISTS:
				ActivityUtils.startFragment(container, SortChannelsFavoritesListActivity.class, null, 0, ActivityUtils.MODE_ADD);
				break;
			case LISTID_DEVICE_SETTINGS:
				ActivityUtils.startFragment(container, DeviceSettingsActivity.class, null, 0, ActivityUtils.MODE_ADD);
				break;
			case LISTID_PARENTAL_CONTROL:
				ActivityUtils.startFragment(container, ParentalControlActivity.class, null, 0, ActivityUtils.MODE_ADD);
				break;
			case LISTID_CHANGE_PIN:
				changePin();
				break;
			case LISTID_TIMESHIFT_BUFFER:
				final TimeshiftBufferPopup timeshiftPopup = new TimeshiftBufferPopup(getActivity(), getTimeshiftBufferSize(getActivity()));
				timeshiftPopup.setOnClickListener(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (DialogInterface.BUTTON_POSITIVE == which)
						{
							SharedPreferences prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
							// commit() writes synchronously, so the stored value is already
							// updated when updateUi reads it back for the row text.
							prefs.edit().putInt(PREF_TIMESHIFT_BUFFER_SIZE, timeshiftPopup.getTimeshiftBufferSize()).commit();
							updateUi();
						}
					}
				});
				timeshiftPopup.show();
				break;
			case LISTID_WIFI_AUTO_CONNECT:
				// The auto-connect screen has no flat action bar; the flat UI asks in a popup.
				if (Config.isFlatUiEnabled())
				{
					final WifiAutoConnectPopup wifiPopup = new WifiAutoConnectPopup(getActivity(), Settings.Global.WifiAutoConnectEnabled.getValue());
					wifiPopup.setOnClickListener(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only the positive button applies the checkbox state; any other
							// button leaves the auto-connect setting unchanged.
							if (DialogInterface.BUTTON_POSITIVE == which)
								WifiAutoConnectActivity.Fragment.updateWifiSettings(wifiPopup.isChecked());
						}
					});
					wifiPopup.show();
				}
				else
				{
					ActivityUtils.startFragment(container, WifiAutoConnectActivity.class, null, 0, ActivityUtils.MODE_ADD);
				}
				break;
			case LISTID_NETSTREAM_AIR:
				ActivityUtils.startFragment(container, NetStreamAirActivity.class, null, 0, ActivityUtils.MODE_ADD);
				break;
			case LISTID_ADVANCED:
				ActivityUtils.startFragment(container, SettingsAdvancedActivity.class, null, 0, ActivityUtils.MODE_ADD);
				break;
			case LISTID_APP_INFO:
				ActivityUtils.startFragment(container, AppInfoActivity.class, null, 0, ActivityUtils.MODE_ADD);
				break;
			case LISTID_PRIVACY_POLICY:
				ActivityUtils.startFragment(container, PrivacyPolicyActivity.class, null, 0, ActivityUtils.MODE_ADD);
				break;
			}
		}

		/**
		 * The current passcode is asked first; a correct one opens the popup for the new passcode,
		 * which the PIN dialog's 4 digits must be able to enter.
		 */
		protected void changePin()
		{
			ParentalControlPinDialog pinDialog = new ParentalControlPinDialog(getActivity(), new ParentalControlPinDialog.PinEnteredListener()
			{
				@Override
				public void OnPinEntered(boolean pinCorrect)
				{
					if (!pinCorrect)
						return;

					// The popup starts empty and uses numeric password input.
					final ChangePinPopup popup = new ChangePinPopup(getActivity(), "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					popup.setOnClickListener(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (DialogInterface.BUTTON_POSITIVE != which)
								return;

							String pin = popup.getPin();
							// Accepts 1 to 4 digits. "42" and "0123" are stored, while "", "12345"
							// or "12a" show the wrong-passcode toast and keep the old passcode.
							if (pin.matches("[0-9]{1,4}"))
								Settings.Global.ParentalControlPasscode.setValue(pin);
							else
								Toast.makeText(getActivity(), getString(R.string.par_cntrl_wrong_passcode), Toast.LENGTH_SHORT).show();
						}
					});
					popup.show();
				}
			});
			// The caption asks for the current passcode; OnPinEntered then receives whether it was
			// correct.
			pinDialog.showPinDialog(getString(R.string.par_cntrl_enter_your_passcode));
		}

		@Override
		public boolean onItemLongClick(ListItem item, View view)
		{
			// Returning false leaves long presses unconsumed; no row has a long-press action.
			return false;
		}
	}
}
