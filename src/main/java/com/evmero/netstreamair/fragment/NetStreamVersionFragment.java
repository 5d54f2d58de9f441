/*
 * Shows a connected device's name, IP, MAC, tuner count and system version, then checks whether
 * the upgrade description in the app's assets is newer and sends the user to upgrade, Wi-Fi setup
 * or the start-use screen. initData registers myRalinkClientListener and asks ralinkClientWrap for
 * device info. onGetDeviceInfoFinish fills ralinkDeviceInfo and requests the version, and
 * onGetVersionFinish formats it, records the mode and calls isRouteUpdate. UI changes go through
 * mNetStreamVersionFragmentHandler messages. curModeString picks between the single-dialog "B"
 * path and a two-step confirm-and-reboot path, and upgradeInfor carries the upgrade JSON from that
 * confirmation to onRebootFinish.
 */
package com.evmero.netstreamair.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.bean.RalinkDeviceInfo;
import com.evmero.nettv.route.RalinkClient;
import com.evmero.nettv.route.RalinkClientWrap;
import com.evmero.route.future.NetStreamAirUpgreadFuture;
import com.evmero.util.FileUtil;
import com.evmero.util.Globals;
import com.evmero.util.MyDayUtils;
import com.evmero.util.RemindUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;

import org.json.JSONObject;

public class NetStreamVersionFragment extends NetSteamAirBaseFragment {

	private TextView deviceName;
	private TextView Ip;
	private TextView Mac;
	private TextView Tuner;
	private TextView systemVer;
	private Button bt_next;
	/**
	 * Shared record: getDeviceInfoFinish fills it, and onGetVersionFinish sets systemVer on it
	 * before it is posted for display.
	 */
	RalinkDeviceInfo ralinkDeviceInfo = new RalinkDeviceInfo();
	/**
	 * Mode taken from the third field of the version reply. It stays "B" when the reply has only
	 * two fields.
	 */
	public String curModeString = "B";
	public static final int Show_Device_info = 9;
	public static final String deviceInfoStr = "deviceInfo";
	/**
	 * Upgrade JSON saved when the second confirmation in a non-B mode is accepted, and passed on
	 * after a successful reboot. initData resets it to null.
	 */
	public String upgradeInfor;
	View hint_head;
	public NetStreamVersionFragment() {
		super(R.layout.at_netstream_getversion_frag);
	}

	/**
	 * Show_Device_info writes each field after its localized label, e.g. the Ip label followed by
	 * deviceInfo.ip. Msg_NextBtn_Vaild reveals the next button, which isRouteUpdate requests when
	 * no upgrade is offered.
	 */
	public Handler mNetStreamVersionFragmentHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Show_Device_info:
				RalinkDeviceInfo deviceInfo = (RalinkDeviceInfo) msg.obj;
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--handleMessage deviceInfo" +
						deviceInfo);
				 deviceName.setText(mActivity.getString(R.string.tv_deviceName) + deviceInfo.name);
				 Ip.setText(mActivity.getString(R.string.Ip) + deviceInfo.ip);
				 Mac.setText(mActivity.getString(R.string.Mac) + deviceInfo.mac);
				 Tuner.setText(mActivity.getString(R.string.Tuner) + deviceInfo.tuners);
				 systemVer.setText(mActivity.getString(R.string.SystemVer) + deviceInfo.systemVer);
				break;
			case Msg_NextBtn_Vaild:
				bt_next.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	@Override
	public View initView() {
		View view = getView();
		if (hint_head != null) {
			hint_head.setVisibility(View.GONE);
		}
		deviceName = (TextView) view.findViewById(R.id.deviceName);
		Ip = (TextView) view.findViewById(R.id.Ip);
		Mac = (TextView) view.findViewById(R.id.Mac);
		Tuner = (TextView) view.findViewById(R.id.Tuner);
		systemVer = (TextView) view.findViewById(R.id.SystemVer);
		// A menu action button appears only when flat UI is on, iOS-style UI is off and advanced
		// settings are available. Otherwise null is passed for the buttons.
		FlatUiUtils.updateEvmeroFlatUiActionBar(this, true, false,
				"Netstream Air WiFi Setup",
				5,
				(Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI
						.getValue() && Config.advancedSettingsAvailable()) ? EnumSet
						.of(FlatUiUtils.ActionButton.MENU)
						: null);
		bt_next = (Button) view.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(onClickListener );
		return view;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Mode "B" goes on to Wi-Fi setup. Any other mode skips it and opens the start-use
			// screen.
			if (v.getId() == bt_next.getId()) {
				if (curModeString.equals("B")) {
					wifiVersionToWifiSetting();
				} else {
					replaceNetStreamStartUseFrag();
				}
			}
		}
	};
  
	@Override
	public void initData() {
		super.initData();
		Globals.debug(Globals.TAG, "NetStreamVersionFragment--initData myRalinkClientListener"+myRalinkClientListener);
		upgradeInfor = null;
		mActivity.setCurFrag(this);
		// Resets the shared status so that neither branch of onActivityResult fires until the
		// status is set again.
		RalinkClientWrap.routeStatus = -1;
		// The listener is set before the request so that the device-info reply reaches
		// onGetDeviceInfoFinish.
		ralinkClientWrap.setRalinkClientListener(myRalinkClientListener);
		ralinkClientWrap.getDeviceInfo(mHandler);

	
	}
	
	/**
	 * Expects routeVersions to hold the data version and the firmware version as its first two
	 * lines, and compares them with the asset file named by RalinkClient.getRouteUpdateFileName.
	 * The finally block then either offers an upgrade or enables the next button. The upgrade JSON
	 * holds routeUpgradeType and routeUpgradeMethod.
	 */
	@SuppressLint("NewApi")
	protected void isRouteUpdate(String routeVersions) {
		int routeUpgrade = -1;
		int routeUpgradeMethod = -1;
		int dataVersionComPare;
		int firewareVersionComPare;
		InputStream assertInputStream = null;
		
		
		JSONObject jsonObject = new JSONObject();
		String[] split = routeVersions.split(System.lineSeparator());
			String dataVersion = split[0];
			String firewareVersion = split[1];
			Globals.debug(Globals.TAG, "NetStreamVersionFragment--isRouteUpdate dataVersion="+dataVersion+",firewareVersion="+firewareVersion);
			String routeUpdateFileName = RalinkClient.getRouteUpdateFileName();
			Globals.debug(Globals.TAG, "NetStreamVersionFragment--isRouteUpdate routeUpdateFileName="+routeUpdateFileName);
			
		
			try {

				assertInputStream = mActivity.getAssets().open(routeUpdateFileName);
				String stringFromInputStream = FileUtil
						.getStringFromInputStream(assertInputStream);
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish stringFromInputStream="+stringFromInputStream);
				JSONObject jsonObject1 = new JSONObject(stringFromInputStream);
				String curDataVersion = jsonObject1.getString("curDataVersion");
				
				String curFirewareVersion = jsonObject1.getString("curFirewareVersion");
				
				String isSepa = jsonObject1.getString("isSepa");
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish curDataVersion="+curDataVersion+
						",curFirewareVersion="+curFirewareVersion+",isSepa="+isSepa);
				
				 // String.compareTo is lexicographic, not numeric. For example, "2.1" against
				 // "2.0" is positive, so the asset version counts as newer.
				 dataVersionComPare = curDataVersion.compareTo(dataVersion);
				 firewareVersionComPare = curFirewareVersion.compareTo(firewareVersion);
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish dataVersionComPare="+dataVersionComPare+
						",firewareVersionComPare="+firewareVersionComPare);
				// 3: data and firmware newer, 2: data only, 1: firmware only
				if (dataVersionComPare>0&&firewareVersionComPare>0) {
					routeUpgrade = 3;
				}else if (dataVersionComPare>0) {
					routeUpgrade = 2;
				}else if (firewareVersionComPare>0) {
					routeUpgrade = 1;
				}
				
				
				jsonObject.put(RalinkClient.routeUpgradeType, routeUpgrade);
				// The method comes from isSepa only when the data version is newer (types 2 and
				// 3). Firmware-only upgrades keep -1.
				if (routeUpgrade>1) {
					routeUpgradeMethod = Integer.parseInt(isSepa);
				}
				jsonObject.put(RalinkClient.routeUpgradeMethod, routeUpgradeMethod);
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--isRouteUpdate jsonObject="+jsonObject);
				
				
			}catch (Exception e) {
				// A read or parse failure lands here, and the finally block still runs with
				// whatever routeUpgrade had reached. A failure before routeUpgrade was set
				// therefore shows the next button.
				Globals.LogExec(Globals.TAG, "NetSreamVerionFragment--isRouteUpdate", e);
			}finally {
				if (null!=assertInputStream) {
					try {
						assertInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Example: an asset that is newer in data only gives type 2, so the dialog path
				// runs. Type -1 enables the next button instead.
				if (routeUpgrade>0) {
					final String extraContent = jsonObject.toString();
					// In mode B, yes opens the upgrade screen with the JSON and no continues to
					// Wi-Fi setup.
					if (curModeString.equals("B")) {
						RemindUtil.ClickDialogButton upgradeDialogButton = new RemindUtil.ClickDialogButton() {

							@Override
							public void clickOkButton(AlertDialog dialog) {
								dialog.cancel();
								RemindUtil.isShowHintDialog = false;
								replaceNetStreamUpgradeFrag(extraContent);
							}

							@Override
							public void clickNoButton(AlertDialog dialog) {
								RemindUtil.isShowHintDialog = false;
								dialog.cancel();
								wifiVersionToWifiSetting();
							}
						};
						remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE, mActivity.getString(R.string.Alert_Box),
								mActivity.getString(R.string.upgrade_hint),
								mActivity.getString(R.string.yes),
								mActivity.getString(R.string.No), upgradeDialogButton, mHandler);
					} else {
						aModeHintUpgradeDialog(extraContent);
					}
				} else {
					mNetStreamVersionFragmentHandler.sendEmptyMessage(Msg_NextBtn_Vaild);
				}
				
			}
	}
	
	/**
	 * Two-step confirmation for modes other than B: first the upgrade hint, then a warning.
	 * Accepting both saves extraContent in upgradeInfor and asks the device to reboot, and the
	 * result arrives in onRebootFinish. Declining at either step opens the start-use screen.
	 */
	private void aModeHintUpgradeDialog(String extraContent) {
		RemindUtil.ClickDialogButton upgradeDialogButton = new RemindUtil.ClickDialogButton() {
			
			@Override
			public void clickOkButton(AlertDialog dialog) {
				dialog.cancel();
				RemindUtil.isShowHintDialog = false;
				RemindUtil.ClickDialogButton upgradeDialogButton = new RemindUtil.ClickDialogButton() {
					
					@Override
					public void clickOkButton(AlertDialog dialog) {
						RemindUtil.isShowHintDialog = false;
						dialog.cancel();
						upgradeInfor = extraContent;
						ralinkClientWrap.routeReboot(mHandler);
						
					}
					
					@Override
					public void clickNoButton(AlertDialog dialog) {
						RemindUtil.isShowHintDialog = false;
						dialog.cancel();
						replaceNetStreamStartUseFrag();
					}
				};
				remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE,
						mActivity
								.getString(R.string.Warning),
						mActivity.getString(R.string.A_mode_upgrade_hint),
						mActivity.getString(R.string.yes),
						mActivity.getString(R.string.No), upgradeDialogButton, mHandler);
				
			}
			
			@Override
			public void clickNoButton(AlertDialog dialog) {
				RemindUtil.isShowHintDialog = false;
				dialog.cancel();
				replaceNetStreamStartUseFrag();
			}
		};
		remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE,
				mActivity
						.getString(R.string.Alert_Box),
				mActivity.getString(R.string.upgrade_hint),
				mActivity.getString(R.string.yes),
				mActivity.getString(R.string.No), upgradeDialogButton, mHandler);
	}
	
	
	/**
	 * Callbacks from ralinkClientWrap. Each non-empty callback hides the progress hint dialog.
	 */
	NetStreamAirUpgreadFuture myRalinkClientListener= new NetStreamAirUpgreadFuture() {
		
		@Override
		public void onGetVersionFinish(final String routeVersions) {

		Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish getVersionResult="+routeVersions);
			remind.sendHideProgressHintDialog(mHandler, 0);
			
			if (routeVersions != null) {
			
				// Reply fields are separated by RalinkClient.enterSplit: the version, a time value
				// in seconds, and an optional mode. A reply with fewer than two fields throws
				// ArrayIndexOutOfBoundsException here.
				String[] split = routeVersions.split(RalinkClient.enterSplit);
				final String routeVersion = split[0];
				String versionTimeString = split[1].trim();
				
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish versionTimeString="+versionTimeString);
				// The time value must parse as an int, so a non-numeric or out-of-range value
				// throws NumberFormatException.
				long firmwareVersion = Integer.parseInt(versionTimeString);
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish firmwareVersion="+firmwareVersion);
				
				// Converts seconds to milliseconds for the date helpers, e.g. 1500000000 becomes
				// 1500000000000. The long type keeps the product from overflowing.
				firmwareVersion*=1000;
				
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish firmwareVersion="+firmwareVersion);
				
				String firmwareVersionStr = MyDayUtils.getTimeString(firmwareVersion);
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish firmwareVersionStr="+firmwareVersionStr);
				// The reply is rebuilt with the formatted time in place of the raw seconds before
				// being handed to isRouteUpdate.
				final String routeVersion2= routeVersion+RalinkClient.enterSplit+firmwareVersionStr;
				if (split.length>2) {
					curModeString = split[2];
				}
				Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetVersionFinish routeVersion="+routeVersion2+",curModeString="+curModeString);
				
				
				// The displayed system version is the short date of that time, not the version
				// field.
				ralinkDeviceInfo.systemVer = MyDayUtils.getStringDateShortNoline(firmwareVersion);
				ralinkClientWrap.sendShowDeviceInfo(mNetStreamVersionFragmentHandler, ralinkDeviceInfo);
				
				if (routeVersion2!=null) {
					isRouteUpdate(routeVersion2);
				}
			
			}
			
		}
		
		@Override
		public void onGetDeviceInfoFinish(String deviceInfo) {
			remind.sendHideProgressHintDialog(mHandler, 0);
			
			Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetDeviceInfoFinish deviceInfo="+deviceInfo);
			if (deviceInfo!=null) {
				// Parses the reply into ralinkDeviceInfo and posts it for display, then chains the
				// version request, whose answer comes back in onGetVersionFinish. A null reply
				// stops the chain here.
				ralinkClientWrap.getDeviceInfoFinish(ralinkDeviceInfo, deviceInfo, mNetStreamVersionFragmentHandler);
				ralinkClientWrap.getRalinkVersion(mHandler);
			}
		}
		
		@Override
		public void onAuthFail() {
			remind.sendHideProgressHintDialog(mHandler, 0);
			Globals.debug(Globals.TAG, "NetStreamVersionFragment--onAuthFail");
		}
		
		@Override
		public void onRouteConnectExec() {
			Globals.debug(Globals.TAG, "NetStreamVersionFragment--onRouteConnectExec ");
			remind.sendHideProgressHintDialog(mHandler, 0);
			// A connection failure shows a yes/no hint, handled by the inherited default button
			// handler.
			remind.sendShowHintDialog(RemindUtil.RequestCodeConnectRouteExec, mActivity.getString(R.string.tv_alert_Hint), mActivity.getString(R.string.tv_alert_ConnNetStreamAirFail), mActivity.getString(R.string.yes), mActivity.getString(R.string.No), defalutClickDialogButton, mHandler);
		}
		
		@Override
		public void onModeExec() {
			
			Globals.debug(Globals.TAG, "NetStreamVersionFragment-onModeExec");
			remind.sendHideProgressHintDialog(mHandler, 0);
			addModeExecView();
		}
		
	
		
		@Override
		public void onUpgradeDataFinish(boolean isSuccess) {

		}
		
		@Override
		public void onUpgradeFirmwareFinish(boolean isSuccess) {
			
		}
	
		@Override
		public void onEraseFinish(boolean isSuccess) {
			
		}
		
		@Override
		public void onRebootFinish(boolean isSuccess) {
			
			Globals.debug(Globals.TAG, "NetStreamVersionFragment-onRebootFinish isSuccess="+isSuccess);
			try {
				// Waits 10 seconds on the calling thread before hiding the progress dialog and
				// moving on.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			remind.sendHideProgressHintDialog(mHandler, 0);
			if (isSuccess) {
				// The startup type depends on whether the stored preference reports the Wi-Fi
				// version or the eth version, and both get upgradeInfor. A failed reboot leaves
				// the user on this screen.
				if (routeSharePreference.isWifiVersion()) {
					replaceNetStreamDeviceStartupFrag(
							NetStreamDeviceStartUpFragment.WIFIVerisonAModeUpgrade_DeviceStartUpType, upgradeInfor);
				}else {
					replaceNetStreamDeviceStartupFrag(
							NetStreamDeviceStartUpFragment.ethVerisonAModeUpgrade_DeviceStartUpType, upgradeInfor);
				}
								
			}
		}
		
	};
	
	@Override
	public void onActivityResult() {
		super.onActivityResult();
		// Status 13 repeats the device-info request and status 0 repeats the version request. Any
		// other value, including the -1 set in initData, does nothing.
		if (RalinkClientWrap.routeStatus==13) {
			ralinkClientWrap.getDeviceInfo(mHandler);
		}else if (RalinkClientWrap.routeStatus == 0) {
			ralinkClientWrap.getRalinkVersion(mHandler);
		}
		
	}
}
