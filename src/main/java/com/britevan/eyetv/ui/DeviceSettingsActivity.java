/*
 * Shows a settings list for the current EyeTV device inside a single-fragment container, and opens
 * popups or further fragments when rows are tapped. updateUi runs on resume, after device events
 * and after edits, and rebuilds the list through setupDeviceSettingList, whose rows depend on the
 * device type number. For type 5 (EyeTVDeviceSATIP) devices, the list first shows a connecting row
 * and asks the device for its settings. The device callbacks feed each answer into the shared
 * Netstream4SatSettings object, and once settingsComplete reports true they start mDelayTimer,
 * whose callback builds the full row set. Changes made in the popups are written back to the
 * device or to global Settings, then trigger updateUi again.
 */
package com.britevan.eyetv.ui;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Netstream4SatSettings;
import com.britevan.eyetv.R;
import com.britevan.eyetv.Timer;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDeviceProperty;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCEGEnericDeviceTunerType;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.DoubleTextItemTiled;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.controls.TextItemWithImageTiled;
import com.britevan.eyetv.ui.popups.MessagePopup;
import com.britevan.eyetv.ui.popups.NetworkSettingsPopup;
import com.britevan.eyetv.ui.popups.RadioItemsPopup;
import com.britevan.eyetv.ui.popups.TextPopup;
import com.britevan.eyetv.ui.popups.TranscoderProfilesPopup;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.DeviceUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Passes FragContainer the act_simple_frag_container layout, the R.id.fragment target view and the
 * inner Fragment class to place there.
 */
public class DeviceSettingsActivity extends FragContainer
{
	public DeviceSettingsActivity()
	{
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

	/**
	 * Holds the device settings list, receives row taps through StdList.OnClickListener, and
	 * handles device events through the callbacks it overrides.
	 */
	public static class Fragment extends BasicFragment implements StdList.OnClickListener
	{
		/**
		 * Created in initializeUi; updateUi and both list builders use it without a null check, so
		 * they need initializeUi to have run first.
		 */
		protected StdList mList;

    /**
     * Rebuilds the SATIP rows once all settings have arrived. setupDeviceSettingList replaces it
     * on each type 5 refresh, and the two device callbacks start it, so they expect it to exist
     * already.
     */
    protected Timer mDelayTimer = null;

		public Fragment()
		{
			// The layout is picked once, at construction, from Config.isFlatUiEnabled.
			super(Config.isFlatUiEnabled() ? R.layout.frag_stdlist_flat : R.layout.frag_stdlist);
		}

		@Override
		public void initializeUi()
		{
			super.initializeUi();

			// Passing this fragment as the listener routes row taps to onItemClicked.
			mList = new StdList(getActivity(), new SubviewLookup(this), R.id.stdlist, this);

			setTopBarBackButtonVisible(true);
		}

		@Override
		public void updateUi()
		{
			super.updateUi();

			// The device name goes into the title only when a device is present and
			// hasExtendedSettings is true; otherwise the generic settings_section_name is used.
			String title = (mEyeTVDevice != null && true == mEyeTVDevice.hasExtendedSettings()) ? String.format(getString(R.string.settings_devices_settings), mEyeTVDevice.getDeviceName()) : getString(R.string.settings_section_name);
			setTopBarCaption(title);
			
			FlatUiUtils.updateFlatUiActionBar(this, true, false, title, 5, null);

      // Because the list is rebuilt on every updateUi, each refresh of a type 5 device asks it for
      // its settings again.
      setupDeviceSettingList();
		}

    private void setupDeviceSettingList()
    {
			ArrayList<ListItem> list = new ArrayList<ListItem>();

			// With no device, the list holds a single message row with id -1, which onItemClicked
			// has no case for.
			if (mEyeTVDevice == null)
      {
				list.add(SimpleTextItemTiled.createItem(-1, getString(R.string.settings_no_devices_found), true, 0, 0, false));
        mList.setupStdList(list, ListViewUtils.updateViewTypes(list), 0);
        return;
      }

      // Parsed as true == (state <= CONNECTING), so any state up to and including CONNECTING shows
      // only a connecting row. A later state change reaches updateUi through
      // CEDeviceInitializationStateUpdate and replaces that row.
      if (true == mEyeTVDevice.getInitializationState() <= EyeTVDevice.InitializationState.CONNECTING)
      {
				list.add(SimpleTextItemTiled.createItem(-1, getString(R.string.connecting_status_msg_servers), true, 0, 0, false));
        mList.setupStdList(list, ListViewUtils.updateViewTypes(list), 0);

				return;
      }

			// Type numbers without a case leave the list empty, and that empty list is still
			// handed to setupStdList below.
			switch (mEyeTVDevice.getDeviceType())
			{
				// The battery row has icon 0, so it shows no chevron, and tapping it does nothing.
				case 2:
					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_SLEEP_TIMER, R.drawable.chevron, R.id.label, R.id.value, getString(R.string.settings_shutdown_timeout), DeviceUtils.propertyGetSleepTimerString(mEyeTVDevice), true));
					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_BATTERY, 0, R.id.label, R.id.value, getString(R.string.settings_battery), DeviceUtils.propertyGetBatteryLevelString(mEyeTVDevice), true));
					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_INFO, R.drawable.chevron, R.id.label, R.id.value, String.format(getString(R.string.settings_current_device_info), mEyeTVDevice.getDeviceName()), "", true));
					break;

				case 6:
					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_SLEEP_TIMER, R.drawable.chevron, R.id.label, R.id.value, getString(R.string.settings_shutdown_timeout), DeviceUtils.propertyGetSleepTimerString(mEyeTVDevice), true));

					// Type 6 shows a battery row only when the device reports the BatteryLevel
					// property. The flat UI uses a text row; otherwise a row with a
					// BatteryIndicator image is used.
					if(mEyeTVDevice.hasProperty(pglue.kCEGenericDevicePropertyBatteryLevel))
					{
						if(Config.isFlatUiEnabled())
						{
							list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_BATTERY, 0, R.id.label, R.id.value, getString(R.string.settings_battery),  DeviceUtils.propertyGetBatteryLevelString(mEyeTVDevice), true));
						}
						else
						{
							list.add(new TextItemWithImageTiled(LISTID_SELECT_BATTERY, getString(R.string.settings_battery), new TextItemWithImageTiled.ListInflatedListener()
							{
								@Override
								public void OnImageInflated(ImageView image)
								{
									// This runs when the row's image is inflated, which can be
									// after the device is gone. The image is filled from the
									// cached battery level and charging state.
									if (mEyeTVDevice == null) return;
									
									BatteryIndicator batt = (BatteryIndicator) image;
	
									if (batt != null)
									{
										batt.initWithDevice(mEyeTVDevice);
										batt.setBatteryLevel(mEyeTVDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyBatteryLevel));
										batt.setChargingState(mEyeTVDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyChargingState));
									}
								}
							}));
						}
					}

					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_INFO, R.drawable.chevron, R.id.label, R.id.value, String.format(getString(R.string.settings_current_device_info), mEyeTVDevice.getDeviceName()), "", true));
					break;

				case 5:
					{	
						// If the cast yields null, a single "Not supported" row is shown instead.
						EyeTVDeviceSATIP satipDevice = EyeTVDeviceSATIP.castToEyeTVDeviceSATIP(mEyeTVDevice);
						if(satipDevice!=null)
						{
							// Only the connecting row is shown for now. updateSettings asks the
							// device, and its answers arrive through CEDeviceJSONCommandExecuted
							// and CEDeviceGotProperty.
							list.add(SimpleTextItemTiled.createItem(-1, getString(R.string.connecting_status_msg_servers), true, 0, 0, false));
							satipDevice.getNetstream4SatSettings().updateSettings();

							// the list is rebuilt once the device has delivered all settings
							mDelayTimer = new Timer(new Timer.TimerCallback()
							{
								@Override
								public boolean OnTimer(Timer timer)
								{
									// The rebuild takes satipDevice only for its null check, then
									// reads settings and tuner types from mEyeTVDevice.
									updateDeviceSettingListNetstream4Sat(satipDevice);
									return false;
								}
							}, 500);
						}
						else
						{
							list.add(SimpleTextItemTiled.createItem(-1, "Not supported", true, 0, 0, false));
						}
					}
					break;
				default:
					break;
			}

			mList.setupStdList(list, ListViewUtils.updateViewTypes(list), 0);
    }

    private void updateDeviceSettingListNetstream4Sat(EyeTVDevice device)
    {
			if (getActivity() == null) return; // fragment is no longer attached

			// Both the argument and mEyeTVDevice must be non-null; every row below comes from
			// mEyeTVDevice.
			if(device==null || mEyeTVDevice==null)
				return;

			ArrayList<ListItem> list = new ArrayList<ListItem>();

			EyeTVDeviceSATIP  satipDevice = EyeTVDeviceSATIP.castToEyeTVDeviceSATIP(mEyeTVDevice);
			// Tuner types are tested by the swigValue integer of each tCEGEnericDeviceTunerType
			// entry.
			boolean is_dvbc = mEyeTVDevice.hasTunerType(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBC.swigValue());
			boolean is_dvbt = mEyeTVDevice.hasTunerType(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT.swigValue());
			boolean is_atsc = mEyeTVDevice.hasTunerType(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeATSC.swigValue());

			if(satipDevice!=null)
			{				
				Netstream4SatSettings settings = satipDevice.getNetstream4SatSettings();
				if (settings != null)
				{
					// If mEyeTVDevice is not SATIP, this whole block is skipped and the connecting
					// row stays on screen.
					mList.cleanList();
					
					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_DEVICE_NAME, R.drawable.chevron, R.id.label, R.id.value, getString(R.string.ns4sat_device_settings_device_name), settings.mDeviceName, true));
					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_DEVICE_SETTINGS, R.drawable.chevron, R.id.label, R.id.value, getString(R.string.ns4sat_device_settings), "", true));
					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_NETWORK_SETTINGS, R.drawable.chevron, R.id.label, R.id.value, getString(R.string.ns4sat_network_settings), settings.getDhcpString(), true));
					
					// Example: a device reporting only the DVB-C tuner gives is_dvbc true, so
					// neither the LNB nor the transcoder row appears. A device with none of the
					// three types also needs the LNBConfiguration property.
					if(is_atsc == false && is_dvbt == false && is_dvbc == false && mEyeTVDevice.hasProperty(pglue.kCEGenericDevicePropertyLNBConfiguration))
							list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_TUNER_LNB_SETUP, R.drawable.chevron, R.id.label, R.id.value, getString(R.string.ns4sat_tuner_lnb_setup), settings.getLnbSystemString(), true));
					
						// The transcoder row additionally needs the TranscodingParams property and
						// the Feature.Tombea.ConfigureSatipTranscoder flag.
						if(is_atsc == false && is_dvbt == false && is_dvbc == false && mEyeTVDevice.hasProperty(pglue.kCEGenericDevicePropertyTranscodingParams) && Feature.Tombea.ConfigureSatipTranscoder)
							list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_TRANSCODER_SETTINGS, R.drawable.chevron, R.id.label, R.id.value, getString(R.string.ns4sat_transcoder_settings), "", true));
					
					list.add(DoubleTextItemTiled.createItem(LISTID_SELECT_INFO, R.drawable.chevron, R.id.label, R.id.value, String.format(getString(R.string.settings_current_device_info), mEyeTVDevice.getDeviceName()), "", true));
				}
				else
				{
					list.add(SimpleTextItemTiled.createItem(-1, "Error", true, 0, 0, false));
				}

				mList.setupStdList(list, ListViewUtils.updateViewTypes(list), 0);
			}
		}

		// ---

		private static final int LISTID_SELECT_WIFI_NAME			= 0;
		private static final int LISTID_SELECT_WIFI_SECURITY		= 1;
		private static final int LISTID_SELECT_SLEEP_TIMER			= 2;
		private static final int LISTID_SELECT_USB_MODE				= 3;
		private static final int LISTID_SELECT_BATTERY				= 4;
		private static final int LISTID_SELECT_HOME_MODE			= 5;
		private static final int LISTID_SELECT_INFO					= 6;

		/**
		 * Ids 11 to 15 belong to the rows built in updateDeviceSettingListNetstream4Sat. They
		 * share one switch with ids 0 to 6, so all of them must stay distinct.
		 */
		private static final int LISTID_SELECT_DEVICE_SETTINGS		= 11;
		private static final int LISTID_SELECT_NETWORK_SETTINGS		= 12;
		private static final int LISTID_SELECT_TUNER_LNB_SETUP		= 13;
		private static final int LISTID_SELECT_TRANSCODER_SETTINGS	= 14;
    private static final int LISTID_SELECT_DEVICE_NAME      = 15;
		
		@Override public void onItemClicked(ListItem item, View view)
		{
			// Message rows carry id -1 and match no case; ids 0, 1, 3, 4 and 5 are also ignored.
			int id = (int)item.getId();

			switch (id)
			{
				case LISTID_SELECT_WIFI_NAME:
					break;

				case LISTID_SELECT_WIFI_SECURITY:
					break;

				case LISTID_SELECT_SLEEP_TIMER:
					showSleepTimerSettings();
					break;

				case LISTID_SELECT_USB_MODE:
					break;

				case LISTID_SELECT_BATTERY:
					break;

				case LISTID_SELECT_HOME_MODE:
					break;

				case LISTID_SELECT_INFO:
					ActivityUtils.startFragment(getFragmentContainer(), DeviceInfoActivity.class, null, 0, 0);
					break;

				case LISTID_SELECT_DEVICE_SETTINGS:
					ActivityUtils.startFragment(getFragmentContainer(), Netstream4SatDeviceSettingsActivity.class, null, 0, 0);
					break;

			case LISTID_SELECT_NETWORK_SETTINGS:
					showNetworkSettings();
					break;

			case LISTID_SELECT_TUNER_LNB_SETUP:
					ActivityUtils.startFragment(getFragmentContainer(), Netstream4SatTunerLNBSetupActivity.class, null, 0, 0);
					break;

			case LISTID_SELECT_TRANSCODER_SETTINGS:
					showTranscoderSettings();
					break;
      case LISTID_SELECT_DEVICE_NAME:
          showDeviceNameSettings();
          break;
			}
		}

    /**
     * Opens a text popup prefilled with settings.mDeviceName. Nothing opens unless the device
     * casts to SATIP and its settings exist.
     */
    protected void showDeviceNameSettings()
    {
      EyeTVDeviceSATIP satipDevice = EyeTVDeviceSATIP.castToEyeTVDeviceSATIP(mEyeTVDevice);
      if(satipDevice!=null)
      {
          Netstream4SatSettings settings = satipDevice.getNetstream4SatSettings();
          if (settings != null)
          {
              final EyeTVDeviceSATIP  satipDev = satipDevice;
              final TextPopup popup = new TextPopup(getActivity(), getString(R.string.ns4sat_device_settings_device_name_change), settings.mDeviceName, getString(R.string.ns4sat_device_settings_device_name), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
              popup.setOnClickListener(new DialogInterface.OnClickListener()
              {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                      if(DialogInterface.BUTTON_POSITIVE == which)
                      {
                          // Only the positive button renames the device; any other button leaves
                          // the name as it was.
                          satipDev.setDeviceName(popup.getText());
                          // For a type 5 device, this refresh also asks the device for its
                          // settings again.
                          updateUi();
                      }
                  }
              });
              popup.show();
          }
      }
    }

		protected void showSleepTimerSettings()
		{
			if (mEyeTVDevice == null) return;

			// The currently configured timeout is read from the cached property, not requested
			// from the device.
			int currentConfiguredTimeout = mEyeTVDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyAutoShutdownTimeout);
			// Each entry's label comes from propertyGetSleepTimerStringEntry, and the popup lists
			// the entries in this order.
			int[] idleAutoShutdownTimeouts = { 5,10,30,0 };
			int selected = -1;

			Vector<String> items = new Vector<String>();

			for (int i = 0; i < idleAutoShutdownTimeouts.length; i++)
			{
				items.add(DeviceUtils.propertyGetSleepTimerStringEntry(idleAutoShutdownTimeouts[i]));

				// Example: a cached value of 30 gives selected = 2. A value not among the four
				// leaves selected at -1, which goes to the popup unchanged.
				if (idleAutoShutdownTimeouts[i] == currentConfiguredTimeout)
				{
					selected = i;
				}
			}

			RadioItemsPopup items_popup = new RadioItemsPopup(getActivity(), getString(R.string.settings_shutdown_timeout), items, selected);

			final int[] timeouts = idleAutoShutdownTimeouts;
			items_popup.setOnClickListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// A non-negative which indexes timeouts directly, so popup entry i writes
					// idleAutoShutdownTimeouts[i]; the dialog is dismissed only after such a pick.
					if (which >= 0)
					{
						if (mEyeTVDevice != null)
						{
							mEyeTVDevice.setPropertyScalarValue(pglue.kCEGenericDevicePropertyAutoShutdownTimeout, timeouts[which]);
							// The SavePersistentProperties property is written with 0 right after
							// the timeout, and always in that order.
							mEyeTVDevice.setPropertyScalarValue(pglue.kCEGenericDevicePropertySavePersistentProperties, 0);
						}

						updateUi();

						dialog.dismiss();
					}
				}
			});

			items_popup.show();
		}

		protected void showNetworkSettings()
		{
			EyeTVDeviceSATIP satipDevice = EyeTVDeviceSATIP.castToEyeTVDeviceSATIP(mEyeTVDevice);
			if(satipDevice!=null)
			{
				final EyeTVDeviceSATIP  satipDev = satipDevice;
				final Netstream4SatSettings settings = satipDevice.getNetstream4SatSettings();
				if (settings != null)
				{
					final NetworkSettingsPopup popup = new NetworkSettingsPopup(getActivity(), settings.mIpSettings);
					popup.setOnClickListener(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(DialogInterface.BUTTON_POSITIVE == which)
							{
								// The copy is taken before updateIpSettings writes the popup's
								// values into settings.mIpSettings. This lets the alert's
								// non-positive buttons restore the earlier values.
								Netstream4SatSettings.IpSettings oldSettings = new Netstream4SatSettings.IpSettings(settings.mIpSettings);
								popup.updateIpSettings(settings.mIpSettings);
									
								// The error check runs on the edited values; a null result means
								// no problem.
								String problem = settings.getNetworkConfigurationError();

								// If the edit left isDirty false, nothing is shown or committed,
								// and the edited values stay in place.
								if (!settings.mIpSettings.isDirty) return;
								
                String title = null;
								String message = null;
								int isProblem = 0;
                boolean cancelButton = false;
								// When there is a problem, the alert shows its text with no cancel
								// button; otherwise a title, message and cancel button are
								// prepared.
								if (null != problem)
								{
									title = getString(R.string.networkconfiguration_alert_title);
										message = problem;
									
									isProblem = 1;
								}
								else
								{
                  title = getString(R.string.ns4sat_network_settings_change);
									message = "_Changing network settings may bla bla...";
									cancelButton = true;
								}

								{
									MessagePopup msg = new MessagePopup(getActivity(), title, message, true, cancelButton, false);
									
									msg.setIcon(android.R.drawable.ic_dialog_alert);

									msg.setOnClickListener(new MessagePopup.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int buttonId, boolean dontShow)
										{
											// The positive button commits the network settings and
											// refreshes; any other button puts back the copy taken
											// before the edit.
											if (DialogInterface.BUTTON_POSITIVE == buttonId)	// OK
											{
												satipDev.commitSettings(EyeTVDeviceSATIP.SatSettings.NetworkSettings);
												updateUi();
											}
											else
											{
												settings.mIpSettings = oldSettings;
											}
										}
									});

									// When there is a problem, the alert is shown and the method
									// returns. The commit then happens only if the positive button
									// is pressed.
									if (isProblem == 1)
									{
										msg.show();
										return; // refused: nothing is committed
									}
								}
									// When no problem is reported, this path commits at once and
									// refreshes, and the alert built above is not shown.
									satipDev.commitSettings(EyeTVDeviceSATIP.SatSettings.NetworkSettings);
									updateUi();
									
								}							
							}
					});
					popup.show();
				}
			}
		}

		/**
		 * The chosen profile is stored in Settings.Global.TranscodingProfile rather than on the
		 * device. Nothing opens unless the device casts to SATIP.
		 */
		protected void showTranscoderSettings()
		{
			EyeTVDeviceSATIP satipDevice = EyeTVDeviceSATIP.castToEyeTVDeviceSATIP(mEyeTVDevice);

			if(satipDevice!=null)
			{
				final TranscoderProfilesPopup popup = new TranscoderProfilesPopup(getActivity(), satipDevice.getNetstream4SatSettings());
				popup.setOnClickListener(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(DialogInterface.BUTTON_POSITIVE == which)
						{
							Settings.Global.TranscodingProfile.setValue(popup.getTranscodingProfile());
							updateUi();
						}
					}
				});
				popup.show();
			}
		}

		// ---

		@Override
		public void onResume()
		{
			super.onResume();

			// Refreshing on resume rebuilds the list from the device's current state each time the
			// fragment returns to the foreground.
			updateUi();
		}

		/*Generic DeviceCallbacks*/
		@Override
		public void CEDeviceJSONCommandExecuted(EyeTVDevice device, int inRequestTicket, long inStatus, String inJSONCommand)
		{ 	
			// JSON command results for a SATIP device go to its settings. Once settingsComplete is
			// true, mDelayTimer starts, which relies on setupDeviceSettingList having created it;
			// results from other devices are ignored.
			EyeTVDeviceSATIP  satipDevice = EyeTVDeviceSATIP.castToEyeTVDeviceSATIP(device);
			if(satipDevice!=null)
			{
				Netstream4SatSettings settings = satipDevice.getNetstream4SatSettings();
				if(settings!=null)
				{
					settings.deviceGotJSONCommand(device, inJSONCommand);
					if (true == settings.settingsComplete()) mDelayTimer.startTimer();
				}
			}
		}

		@Override
		public void CEDeviceGotProperty(EyeTVDevice device, int inRequestTicket, long inError, GenericDeviceProperty property)
		{
			EyeTVDeviceSATIP  satipDevice = EyeTVDeviceSATIP.castToEyeTVDeviceSATIP(device);
			if(satipDevice!=null)
			{
				// Only properties with a JSON value reach the settings, and each such property can
				// be the one that completes them.
				String jsonVal =  property.getJsonValue();
				if(jsonVal!=null)
				{
					Netstream4SatSettings settings = satipDevice.getNetstream4SatSettings();
					if(settings!=null)
					{
						settings.deviceGotProperty(device, jsonVal);
						if (true == settings.settingsComplete()) mDelayTimer.startTimer();	
					}
				}
			}
		}

		@Override public void CEDeviceInitializationStateUpdate(EyeTVDevice device, int oldState, int newState, int progress, int total)
		{
			super.CEDeviceInitializationStateUpdate(device, oldState, newState, progress, total);
			// The list refreshes only when the state actually changes, for example when the device
			// leaves CONNECTING and the connecting row gives way to the type-specific rows.
			if (oldState != newState)
			{
				updateUi();
			}
		}

		@Override public void CEDevicePropertyChanged(EyeTVDevice device, int inGenericDeviceChangeTypePropertyType, GenericDeviceProperty inOldProperty, GenericDeviceProperty inNewProperty)
		{
			super.CEDevicePropertyChanged(device, inGenericDeviceChangeTypePropertyType, inOldProperty, inNewProperty);

			// Only battery level and charging state changes refresh the list, since those are the
			// values shown by the battery row.
			if (pglue.kCEGenericDevicePropertyBatteryLevel == inGenericDeviceChangeTypePropertyType || pglue.kCEGenericDevicePropertyChargingState == inGenericDeviceChangeTypePropertyType)
			{
				updateUi();
			}
		}

		@Override public void onEyeTVDeviceFound(boolean deviceFound)
		{
			super.onEyeTVDeviceFound(deviceFound);

			// The list refreshes only when a device was actually found; a false report leaves it
			// as it is.
			if (true == deviceFound)
			{
				updateUi();
			}
		}

		/*mEyeTVDevice callbacks*/
		@Override
		public void onEyeTVDeviceRemoved(boolean deviceRemoved)
		{
			super.onEyeTVDeviceRemoved(deviceRemoved);
			// The list refreshes only when a device was actually removed, which can switch it to
			// the no-devices row.
			if(true == deviceRemoved)
			{
				updateUi();
			}
		}
   
		@Override
		public boolean onItemLongClick(ListItem item, View view)
		{
			// Long presses are not handled, so false is returned for every row.
			return false;
		}
	}
}
