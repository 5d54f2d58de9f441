/*
 * Shows the screen for a device that was found, with buttons to restore the device, set up Wi-Fi
 * or exit recovery mode. initView binds the views and uses the stored Wi-Fi flag to pick the hint
 * text, the picture and whether the Wi-Fi setup button appears. initData makes this fragment the
 * current one and registers myRalinkClientListener, so results from ralinkClientWrap come back
 * through that listener. Restoring runs only after the user confirms in a dialog. Exiting recovery
 * mode reboots the device, and a successful reboot replaces this screen with the device startup
 * fragment.
 */
package com.evmero.netstreamair.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.route.future.NetstreamAirModeFuture;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;
import com.evmero.util.ViewUtil;

import java.util.EnumSet;

public class NetStreamFoundDeviceFragment extends NetSteamAirBaseFragment {

	Button Restore_Device;
	Button setup_Wifi;
	Button exit_Recovery_mode;
	ImageView img_found_device;
	private TextView found_device_hint;
	/**
	 * Read once in initView from routeSharePreference; it selects which of the two layout branches
	 * runs.
	 */
	private boolean wifiVersion;

	public NetStreamFoundDeviceFragment() {
		super(R.layout.at_netstream_founddevice_frag);
	}

	@Override
	public View initView() {
		View view = getView();
		img_found_device = (ImageView)view.findViewById(R.id.img_found_device);
		Restore_Device = (Button) view.findViewById(R.id.restore_Device);
		setup_Wifi = (Button) view.findViewById(R.id.setup_Wifi);
        exit_Recovery_mode = (Button) view.findViewById(R.id.exit_Recovery_mode);
		found_device_hint = (TextView)findViewById(R.id.found_device_hint);
		Restore_Device.setOnClickListener(onClickListener);
		setup_Wifi.setOnClickListener(onClickListener);
        exit_Recovery_mode.setOnClickListener(onClickListener);
		// Stays null unless flat UI is on, the iOS-style UI is off and advanced settings are
		// available; only then is the menu button passed to the action bar.
		EnumSet<FlatUiUtils.ActionButton> actionButtons = null;
		if (Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue() && Config.advancedSettingsAvailable()) {
			actionButtons = EnumSet.of(FlatUiUtils.ActionButton.MENU);
		}
		FlatUiUtils.updateEvmeroFlatUiActionBar(this, true, false, getFragmentContainer().getString(R.string.netstream_air_wifi_setup), 5, actionButtons);
		wifiVersion = routeSharePreference.isWifiVersion();

		Globals.debug(Globals.TAG,"NetStreamFoundDeviceFragment--initView wifiVersion="+wifiVersion);
		// Both branches set the same exit text. The Wi-Fi branch shows the setup button with hint
		// one and the Wi-Fi picture. The other branch sets the button to GONE, so it takes no
		// space, and uses hint two and the Ethernet picture.
		if(wifiVersion) {
			Globals.debug(Globals.TAG,
					"NetStreamFoundDeviceFragment -- initView  -- wifiVersion = "
							+ wifiVersion);
            exit_Recovery_mode.setText(R.string.exit_Recovery_mode);
			setup_Wifi.setVisibility(View.VISIBLE);
			found_device_hint.setText(R.string.found_device_hintone);
			img_found_device.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.found_device_wifi));
		} else {
			Globals.debug(Globals.TAG,
					"NetStreamFoundDeviceFragment -- initView  -- wifiVersion = "
							+ wifiVersion);
            exit_Recovery_mode.setText(R.string.exit_Recovery_mode);
			setup_Wifi.setVisibility(View.GONE);
			found_device_hint.setText(R.string.found_device_hinttwo);
			img_found_device.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.found_device_eth));
		}

		// Integer division gives a third of the bottom status height, for example 300 gives 100
		// and 301 also gives 100. The same value sizes both the container and the picture.
		int mBottomHeight = FragContainerActivity.bottomStatusHeight / 3;
		ViewUtil.resetLayoutParamas(view.findViewById(R.id.found_device),mBottomHeight);
		ViewUtil.resetLayoutParamas(img_found_device,mBottomHeight);
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		Globals.debug(Globals.TAG,"NetStreamFoundDeviceFragment--initData");
		mActivity.setCurFrag(this);
		// Replacing the client listener sends the callbacks below to this fragment.
		ralinkClientWrap.setRalinkClientListener(myRalinkClientListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each of the three buttons shares this listener, so the view id chooses the action.
			int i = v.getId();
			if (i == R.id.restore_Device) {
				RemindUtil.ClickDialogButton clickDialogButton = new RemindUtil.ClickDialogButton() {
					@Override
					public void clickOkButton(AlertDialog alertDialog) {
						// Both dialog buttons clear isShowHintDialog before closing the dialog, so
						// a later hint can be shown. Only the OK button starts the restore.
						remind.isShowHintDialog = false;
						alertDialog.cancel();
						ralinkClientWrap.restoreDevice(NetStreamFoundDeviceFragment.this);
					}

					@Override
					public void clickNoButton(AlertDialog alertDialog) {
						remind.isShowHintDialog = false;
						alertDialog.cancel();
					}
				};
			 remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE,mActivity.getString(R.string.Alert_Box),
				mActivity.getString(R.string.Restore_Device_Hint),mActivity.getString(R.string.yes),
				mActivity.getString(R.string.No),clickDialogButton,mHandler);

			} else if (i == R.id.setup_Wifi) {
				replaceNetStreamWifiSettingFrag();

			} else if (i == R.id.exit_Recovery_mode) {
				// Exit needs no confirmation; the reboot result comes back later through
				// onRebootFinish.
				ralinkClientWrap.routeReboot(mHandler);

			}
		}
	};

	NetstreamAirModeFuture myRalinkClientListener = new NetstreamAirModeFuture() {

		@Override
		public void onModeExec() {
			Globals.debug(Globals.TAG,"NetStreamFoundDeviceFragment-onModeExec");
			remind.sendHideProgressHintDialog(mHandler, 0);
			addModeExecView();
		}


		@Override
		public void onAuthFail() {
			remind.sendHideProgressHintDialog(mHandler, 0);
			Globals.debug(Globals.TAG, "NetStreamFoundDeviceFragment--onAuthFail");
		}

		@Override
		public void onRouteConnectExec() {
			Globals.debug(Globals.TAG, "NetStreamFoundDeviceFragment--onRouteConnectExec ");
			remind.sendHideProgressHintDialog(mHandler, 0);
			// A failed route connection closes the progress dialog and shows a yes/no alert that
			// is handled by the shared default dialog button handler.
			remind.sendShowHintDialog(RemindUtil.RequestCodeConnectRouteExec, mActivity.getString(R.string.tv_alert_Hint),
					mActivity.getString(R.string.tv_alert_ConnNetStreamAirFail), mActivity.getString(R.string.yes), mActivity.getString(R.string.No),
					defalutClickDialogButton, mHandler);
		}

		@Override
		public void onRebootFinish(boolean isSuccess) {
			Globals.debug(Globals.TAG,"NetStreamFoundDeviceFragment-onRebootFinish isSuccess=" + isSuccess);
			// Blocks the calling thread for ten seconds before the progress dialog is hidden. If
			// the sleep is interrupted, the stack trace is printed and the method carries on.
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			remind.sendHideProgressHintDialog(mHandler,0);
			// On failure the progress dialog is only hidden and the user stays on this screen.
			if (isSuccess) {
                replaceNetStreamDeviceStartupFrag(NetStreamDeviceStartUpFragment.ExitRecoveryModeDeviceStartUpType,"");
			}

		}

		// The version result is not used on this screen.
		@Override
		public void onGetVersionFinish(String getVersionResult) {}


	};
}
