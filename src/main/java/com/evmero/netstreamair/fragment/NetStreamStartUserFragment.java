/*
 * Shows the device's name, IP, MAC, tuner count and system version once setup is done, and its
 * Finish button opens SettingsActivity. initData resets the shared route status, registers
 * myRalinkClientListener and asks for the device info. When that info arrives, it is parsed into
 * ralinkDeviceInfo and the firmware version is then requested. The version's timestamp becomes the
 * system version date, and the updated info is sent to the mNetStreamStartUserFragment handler.
 * That handler fills the text views.
 */
package com.evmero.netstreamair.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.SettingsActivity;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.bean.RalinkDeviceInfo;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.nettv.route.RalinkClient;
import com.evmero.nettv.route.RalinkClientWrap;
import com.evmero.route.future.NetStreamAirUpgreadFuture;
import com.evmero.util.Globals;
import com.evmero.util.MyDayUtils;
import com.evmero.util.RemindUtil;
import com.evmero.util.ViewUtil;

import java.util.EnumSet;

public class NetStreamStartUserFragment extends NetSteamAirBaseFragment {

	private TextView Ip;
	private TextView Tuner;
	private TextView deviceName;
	private TextView Mac;
	private TextView systemVer;
	private Button bt_next;

	public NetStreamStartUserFragment() {
		super(R.layout.at_netstream_getversion_frag);
	}

	@Override
	public View initView() {
		View view = getView();
		deviceName = (TextView)view.findViewById(R.id.deviceName);
		Ip = (TextView)view.findViewById(R.id.Ip);
		Mac = (TextView)view.findViewById(R.id.Mac);
		Tuner = (TextView)view.findViewById(R.id.Tuner);
		systemVer = (TextView)view.findViewById(R.id.SystemVer);
		bt_next = (Button)view.findViewById(R.id.bt_next);
		// The button is given the finish label and made visible here, so it does not depend on the
		// layout's defaults.
		bt_next.setText(R.string.setting_finish);
		bt_next.setVisibility(View.VISIBLE);
		bt_next.setOnClickListener(onClickListener);

		EnumSet<FlatUiUtils.ActionButton> actionButtons = null;
		if (Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue() && Config.advancedSettingsAvailable()) {
			actionButtons = EnumSet.of(FlatUiUtils.ActionButton.MENU);
		}

		FlatUiUtils.updateEvmeroFlatUiActionBar(this, true, false, getFragmentContainer().getString(R.string.netstream_air_device_is_ready), 5, actionButtons);

		// A third of the bottom status height, by integer division.
		ViewUtil.resetLayoutParamas(bt_next,FragContainerActivity.bottomStatusHeight / 3);
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		Globals.debug(Globals.TAG,"NetStreamStartUserFragment--initData");
        mActivity.setCurFrag(this);
		// routeStatus is static. Setting it to -1 matches neither branch of onActivityResult until
		// something else changes it.
		RalinkClientWrap.routeStatus = -1;
		ralinkClientWrap.setRalinkClientListener(myRalinkClientListener);
		ralinkClientWrap.getDeviceInfo(mHandler);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int i = view.getId();
			// Compares against bt_next's own id, so only that button opens the settings screen.
			if (i == bt_next.getId()) {
				ActivityUtils.startEvmeroFragment(
						getFragmentContainer(),
						SettingsActivity.class, null, 0,
						2);
			}
		}
	};


	@Override
	public void onActivityResult() {
		super.onActivityResult();
		// Status 13 fetches the device info again, which leads on to a version request. Status 0
		// fetches only the version. Any other value does nothing.
		if(RalinkClientWrap.routeStatus == 13) {
			ralinkClientWrap.getDeviceInfo(mHandler);
		} else if(RalinkClientWrap.routeStatus == 0) {
			ralinkClientWrap.getRalinkVersion(mHandler);
		}
	}

	/**
	 * Only message 9 is handled. Its obj must be a RalinkDeviceInfo, and each field is shown after
	 * its label string.
	 */
	public Handler mNetStreamStartUserFragment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				RalinkDeviceInfo deviceInfo = (RalinkDeviceInfo) msg.obj;
				Globals.debug(Globals.TAG,
						"NetStreamVersionFragment--handleMessage deviceInfo"
								+ deviceInfo);
				deviceName.setText(mActivity.getString(R.string.tv_deviceName) + deviceInfo.name);
				Ip.setText(mActivity.getString(R.string.Ip) + deviceInfo.ip);
				Mac.setText(mActivity.getString(R.string.Mac) + deviceInfo.mac);
				Tuner.setText(mActivity.getString(R.string.Tuner) + deviceInfo.tuners);
				systemVer.setText(mActivity.getString(R.string.SystemVer) + deviceInfo.systemVer);
				break;
			}
		}
	};

	/**
	 * Shared by both callbacks: the device-info callback fills it, and the version callback then
	 * overwrites systemVer and sends it again.
	 */
	RalinkDeviceInfo ralinkDeviceInfo = new RalinkDeviceInfo();

	NetStreamAirUpgreadFuture myRalinkClientListener = new NetStreamAirUpgreadFuture() {

		@Override
		public void onModeExec() {
			Globals.debug(Globals.TAG,"NetStreamVersionFragment-onModeExec");
			remind.sendHideProgressHintDialog(mHandler, 0);
			addModeExecView();
		}
		
		@Override
		public void onUpgradeFirmwareFinish(boolean isSuccess) {}

		@Override
		public void onUpgradeDataFinish(boolean isSuccess) {}

		@Override
		public void onRebootFinish(boolean isSuccess) {
		}

		@Override
		public void onGetDeviceInfoFinish(String deviceInfo) {
			remind.sendHideProgressHintDialog(mHandler, 0);
			Globals.debug(Globals.TAG,
					"NetStreamVersionFragment--onGetDeviceInfoFinish deviceInfo="+deviceInfo);
			// A null result only hides the progress dialog; no version request follows and the
			// fields stay empty.
			if(deviceInfo != null) {
				ralinkClientWrap.getDeviceInfoFinish(ralinkDeviceInfo, deviceInfo, mNetStreamStartUserFragment);
				ralinkClientWrap.getRalinkVersion(mHandler);
			}

		}

		@Override
		public void onGetVersionFinish(String getVersionResult) {
			Globals.debug(Globals.TAG,"NetStreamVersionFragment--onGetVersionFinish getVersionResult="+getVersionResult);
			remind.sendHideProgressHintDialog(mHandler, 0);
			if (getVersionResult != null) {
				// The result is split on RalinkClient.enterSplit. Only the second part is used,
				// trimmed and read as a number of seconds. For example, a second part of "
				// 1500000000 " becomes 1500000000. A missing second part or a value outside int
				// range throws.
				String[] split = getVersionResult.split(RalinkClient.enterSplit);
				String serverVersion = split[0];
				String serverTime = split[1].trim();
				Globals.debug(Globals.TAG,"NetStreamVersionFragment--onGetVersionFinish versionTimeString=" + serverTime);
				long firmwareVersion = Integer.parseInt(serverTime);
				Globals.debug(Globals.TAG,"NetStreamVersionFragment--onGetVersionFinish firmwareVersion=" + firmwareVersion);
				// The value is already a long, so scaling seconds to milliseconds cannot overflow:
				// 1500000000 becomes 1500000000000.
				firmwareVersion = firmwareVersion * 1000;
				Globals.debug(Globals.TAG,"NetStreamVersionFragment--onGetVersionFinish firmwareVersion=" + firmwareVersion);
				ralinkDeviceInfo.systemVer = MyDayUtils.getStringDateShortNoline(firmwareVersion);
				// The updated info, now with the formatted date, goes to the same handler that
				// fills the views.
				ralinkClientWrap.sendShowDeviceInfo(mNetStreamStartUserFragment, ralinkDeviceInfo);
			}
		}

		@Override
		public void onRouteConnectExec() {
			Globals.debug(Globals.TAG, "NetStreamVersionFragment--onRouteConnectExec ");
			remind.sendHideProgressHintDialog(mHandler, 0);
			remind.sendShowHintDialog(RemindUtil.RequestCodeConnectRouteExec, mActivity.getString(R.string.tv_alert_Hint),
					mActivity.getString(R.string.tv_alert_ConnNetStreamAirFail), mActivity.getString(R.string.yes), mActivity.getString(R.string.No),
					defalutClickDialogButton, mHandler);
		}

		@Override
		public void onAuthFail() {
			remind.sendHideProgressHintDialog(mHandler, 0);
			Globals.debug(Globals.TAG, "NetStreamVersionFragment--onAuthFail");
		}

		@Override
		public void onEraseFinish(boolean isSuccess) {

		}
	};
}
