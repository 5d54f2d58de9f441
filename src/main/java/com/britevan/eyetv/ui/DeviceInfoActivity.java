/*
 * Shows details of the current EyeTV device as a list of label/value rows, plus an optional
 * factory-reset action. The activity is only a container; all behaviour lives in the nested
 * Fragment. The fragment rebuilds the caption and list in updateUi, which runs on resume, after
 * device initialization, and when a device is found or removed. Battery and charging changes
 * rebuild only the list. A reset goes through a confirmation popup, then a property write, then a
 * result popup from CEDeviceCommandFinished; mMessagePopup holds whichever of these popups was
 * created last.
 */
package com.britevan.eyetv.ui;

import android.content.DialogInterface;
import android.view.View;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.devices.base.EyeTVDeviceNetwork;
import com.britevan.eyetv.devices.base.EyeTVDeviceUSB;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDeviceProperty;
import com.britevan.eyetv.portablelib.swig.eCEGenericDeviceResult;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCEGenericDeviceCommand;
import com.britevan.eyetv.ui.controls.DoubleTextItemTiled;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.popups.MessagePopup;
import com.britevan.eyetv.utils.DeviceUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;

public class DeviceInfoActivity extends FragContainer {
	public DeviceInfoActivity() {
		// Passes the shared container layout, the id of the view that hosts the fragment, and the
		// Fragment class to FragContainer.
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

	/**
	 * Listens to its own StdList for clicks. Only the reset row has a real id
	 * (LISTID_FACTORY_RESET); every info row uses -1, so clicks on info rows match nothing in
	 * onItemClicked.
	 */
	public static class Fragment extends BasicFragment implements StdList.OnClickListener {

		// ///////////////////////////////////////////////////////////////////////////
		// /    Defines
		// ///////////////////////////////////////////////////////////////////////////
		private static final int LISTID_FACTORY_RESET = 10;

		// ///////////////////////////////////////////////////////////////////////////
		// /    Members (UI)
		// ///////////////////////////////////////////////////////////////////////////
		protected StdList mList;
		/**
		 * Shared by the confirmation popup and the result popups; creating a new popup overwrites
		 * the reference. hideMessageDialog dismisses the current one and clears it.
		 */
		protected MessagePopup mMessagePopup = null;

		// ///////////////////////////////////////////////////////////////////////////
		// /    Overrides
		// ///////////////////////////////////////////////////////////////////////////
		public Fragment() {
			// The layout is chosen once, when the fragment is built, from the flat-UI setting, so
			// changing the setting affects only fragments created afterwards.
			super(Config.isFlatUiEnabled() ? R.layout.frag_stdlist_flat : R.layout.frag_stdlist);
		}

		// ***********************************************************************************************************************
		@Override
		public void initializeUi() {
			super.initializeUi();
			setTopBarBackButtonVisible(true);
			// updateDeviceInfo dereferences mList, so this setup must have run before any list
			// rebuild.
			mList = new StdList(getActivity(), new SubviewLookup(this), R.id.stdlist, this);
		}

		// ***********************************************************************************************************************
		@Override
		public void updateUi() {
			super.updateUi();

			// The caption includes the device name when a device is present; otherwise it falls
			// back to the generic device-info title.
			String deviceName = null;
			if (mEyeTVDevice != null) {
				deviceName = String.format(getString(R.string.settings_current_device_info), mEyeTVDevice.getDeviceName());
			} else {
				deviceName = getString(R.string.settings_device_info);
			}
			setTopBarCaption(deviceName);
			FlatUiUtils.updateFlatUiActionBar(this, true, false, deviceName, 5, null);
			// Runs after the caption is set; it rebuilds the whole list from the device's current
			// state.
			updateDeviceInfo();
		}

		// ***********************************************************************************************************************
		private void updateDeviceInfo() {
			// Builds a new list on each call and replaces the displayed one, so rows never
			// accumulate. With no device the list holds one message row; while the device's
			// initialization state is at or below CONNECTING, it holds one connecting row.
			// Otherwise it shows the rows for the device type, followed by the optional reset row.
			ArrayList<ListItem> items = new ArrayList<ListItem>();
			if (mEyeTVDevice == null) {
				items.add(SimpleTextItemTiled.createItem(-1L, getString(R.string.settings_no_devices_found), true,
						0, 0, false));
			} else if (mEyeTVDevice.getInitializationState() <= EyeTVDevice.InitializationState.CONNECTING) {
				// device is still being initialized
				items.add(SimpleTextItemTiled.createItem(-1L, getString(R.string.connecting_status_msg_servers), true,
						0, 0, false));
			} else {
				// Each numbered device type gets its own fixed set of rows. For example, type 4
				// yields only the tuner-type row, while a type with no case, such as 1 or 8, falls
				// through to default and lists every field.
				switch (mEyeTVDevice.getDeviceType()) {
				case 2: {
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_firmware_version), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyFirmwareName), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_tuner_type), DeviceUtils.propertyGetTunerTypesString(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_ip_address), EyeTVDeviceNetwork.getAddress(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.settings_battery), DeviceUtils.propertyGetBatteryLevelString(mEyeTVDevice), false));
					break;
				}

				case 3: {
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_firmware_version), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyFirmwareName), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_serial_no), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertySerial), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_tuner_type), DeviceUtils.propertyGetTunerTypesString(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_ip_address), EyeTVDeviceNetwork.getAddress(mEyeTVDevice), false));
					break;
				}

				case 4: {

					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_tuner_type), DeviceUtils.propertyGetTunerTypesString(mEyeTVDevice), false));
					break;
				}

				case 6: {
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_firmware_version), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyFirmwareName), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_tuner_type), DeviceUtils.propertyGetTunerTypesString(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_ip_address), EyeTVDeviceNetwork.getAddress(mEyeTVDevice), false));
					break;
				}

				case 7: {
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_firmware_version), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyFirmwareName), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_tuner_type), DeviceUtils.propertyGetTunerTypesString(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_usb_path), EyeTVDeviceUSB.getUsbPath(mEyeTVDevice), false));
					break;
				}

				case 9: {
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_firmware_version), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyFirmwareName), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_tuner_type), DeviceUtils.propertyGetTunerTypesString(mEyeTVDevice), false));
					break;
				}

				case 5: {
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_manufacturer), EyeTVDeviceSATIP.getManufacturer(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_model), EyeTVDeviceSATIP.getModel(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_firmware_version), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyFirmwareName), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_tuner_type), DeviceUtils.propertyGetTunerTypesString(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_ip_address), EyeTVDeviceNetwork.getAddress(mEyeTVDevice), false));

					// For this type the MAC row appears only when the device reports the property,
					// unlike default, which always adds it.
					if (mEyeTVDevice.hasProperty(pglue.kCEGenericDevicePropertyMacAddress) == true)
						items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
								getString(R.string.device_info_mac_address), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyMacAddress), false));
					break;
				}

				// Catch-all that adds every row the other cases use, including Wi-Fi address and
				// USB path, whether or not the device provides them.
				default:

					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_manufacturer), EyeTVDeviceSATIP.getManufacturer(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_model), EyeTVDeviceSATIP.getModel(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_firmware_version), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyFirmwareName), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_serial_no), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertySerial), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_tuner_type), DeviceUtils.propertyGetTunerTypesString(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_wifi_address), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyDeviceID), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_mac_address), mEyeTVDevice.getCachedPropertyString(pglue.kCEGenericDevicePropertyMacAddress), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_ip_address), EyeTVDeviceNetwork.getAddress(mEyeTVDevice), false));
					items.add(DoubleTextItemTiled.createItem(-1L, 0, R.id.label, R.id.value,
							getString(R.string.device_info_usb_path), EyeTVDeviceUSB.getUsbPath(mEyeTVDevice), false));
					break;
				}
				// The reset row is appended only for initialized devices. It needs both the global
				// feature flag to be off and the device to expose the factory-reset property; its
				// id is what onItemClicked switches on.
				if ((Feature.Disable_Factory_Reset == false) && (mEyeTVDevice.hasProperty(pglue.kCEGenericDevicePropertyFactoryReset) == true)) {
					items.add(SimpleTextItemTiled.createItem(LISTID_FACTORY_RESET, getString(R.string.device_reset_to_factory), true, 0, 0, true));
				}
			}
			// The count of distinct row view types is computed from the finished item list and
			// passed to the list together with the items.
			int viewTypes = ListViewUtils.updateViewTypes(items);
			mList.setupStdList(items, viewTypes, 0);
		}

		// ***********************************************************************************************************************
		@Override
		public void onResume() {
			super.onResume();
			// Refreshes on every resume so the screen reflects device changes made while it was
			// hidden.
			updateUi();
		}

		// ***********************************************************************************************************************
		@Override
		public void onPause() {
			// Dismisses any open popup before pausing, so a dialog is not left showing over a
			// paused screen.
			hideMessageDialog();
			super.onPause();
		}

		// ***********************************************************************************************************************
		public void hideMessageDialog() {
			// The null check makes repeated calls harmless, and clearing the field stops a later
			// call from dismissing the same popup again.
			if (mMessagePopup != null) {
				mMessagePopup.dismiss();
				mMessagePopup = null;
			}
		}

		// ***********************************************************************************************************************
		@Override
		public void onItemClicked(ListItem item, View view) {
			// The long id is cast to int. Info rows carry -1, which matches no case and is
			// ignored.
			switch ((int) item.getId()) {
			case LISTID_FACTORY_RESET: {
				// Nothing happens if the device has gone by the time the row is clicked.
				if (mEyeTVDevice != null) {
					mMessagePopup = new MessagePopup(getActivity(), getString(R.string.tivizen_settings_reset_title),
							getString(R.string.tivizen_settings_reset_message_auto_connect), true, true, false);
					mMessagePopup.showOkButton(R.string.tivizen_settings_reset_reset_button);
					mMessagePopup.showCancelButton(R.string.tivizen_settings_reset_cancel_button);
					mMessagePopup.setOnClickListener(new MessagePopup.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean checkBoxChecked) {
							// Only the positive button triggers the reset; cancelling or
							// dismissing the popup leaves the device untouched.
							if (DialogInterface.BUTTON_POSITIVE == which) {
								// Checked again because the device can be removed while the
								// confirmation popup is open.
								if (mEyeTVDevice != null) {
									// Sets the session flag to ignore firmware updates, then
									// writes 0 to the factory-reset property. The outcome comes
									// back through CEDeviceCommandFinished.
									Globals.setIgnoreFirmwareUpdateForThisSession(true);
									mEyeTVDevice.setPropertyScalarValue(pglue.kCEGenericDevicePropertyFactoryReset, 0L);
								}
							}
						}
					});
					mMessagePopup.show();
				}
				break;
			}
			}
		}

		@Override
		public boolean onItemLongClick(ListItem item, View view) {
			// Long clicks are not handled; returning false reports them as unconsumed.
			return false;
		}

		@Override
		public void CEDeviceDidInitialize(EyeTVDevice device, int state, long propertyID) {
			super.CEDeviceDidInitialize(device, state, propertyID);
			// Rebuilds once initialization progresses, so the connecting row is replaced by the
			// device's info rows.
			updateUi();
		}

		// ***********************************************************************************************************************
		/**
		 * CEDeviceCommandFinished shows the result of a factory reset
		 */
		@Override
		public void CEDeviceCommandFinished(EyeTVDevice device, int command, long propertyID, int resultStatus) {
			super.CEDeviceCommandFinished(device, command, propertyID, resultStatus);

			// Only a set-property command on the factory-reset property gets a popup here; every
			// other command is left to the base class.
			if ((tCEGenericDeviceCommand.kCEGenericDeviceCommandSetProperty.swigValue() == command)
					&& (pglue.kCEGenericDevicePropertyFactoryReset == propertyID)) {
				// An OK status shows a done popup naming the device. Any other status, including
				// errors and timeouts, shows the failure popup.
				if (eCEGenericDeviceResult.kCEGenericDeviceResultOK.swigValue() == resultStatus) {
					mMessagePopup = new MessagePopup(getActivity(), String.format(getString(R.string.tivizen_settings_reset_done_title),
							device.getDeviceName()), String.format(getString(R.string.generic_firmware_update_done_explanation),
							device.getDeviceName()), false, true, false);
					mMessagePopup.showOkButton(R.string.tivizen_settings_reset_done_button);
				} else {
					mMessagePopup = new MessagePopup(getActivity(), getString(R.string.tivizen_settings_reset_failed_title), String.format(
							getString(R.string.tivizen_settings_reset_failed_message), device.getDeviceName()), false, true, false);
					mMessagePopup.showOkButton(R.string.tivizen_settings_reset_failed_button);
				}
				mMessagePopup.show();
			}
		}

		@Override
		public void CEDevicePropertyChanged(EyeTVDevice device, int command, GenericDeviceProperty oldProperty, GenericDeviceProperty newProperty) {
			super.CEDevicePropertyChanged(device, command, oldProperty, newProperty);
			// The incoming command value is compared against property ids. Only battery-level or
			// charging-state changes rebuild the list; the caption is left as it is.
			if ((pglue.kCEGenericDevicePropertyBatteryLevel == command) || (pglue.kCEGenericDevicePropertyChargingState == command)) {
				updateDeviceInfo();
			}
		}

		// ***********************************************************************************************************************
		@Override
		public void onEyeTVDeviceFound(boolean deviceFound) {
			super.onEyeTVDeviceFound(deviceFound);
			// Acts only when a device was actually found: it closes any open popup, then refreshes
			// the caption and list for the new device.
			if (true == deviceFound) {
				hideMessageDialog();
				updateUi();
			}
		}

		// ***********************************************************************************************************************
		@Override
		public void onEyeTVDeviceRemoved(boolean deviceRemoved) {
			super.onEyeTVDeviceRemoved(deviceRemoved);
			// On removal it refreshes, which shows the no-device row if there is no current device
			// left. Any open popup stays as it is.
			if (true == deviceRemoved) {
				updateUi();
			}
		}
	}

}
