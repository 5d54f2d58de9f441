/*
 * Host activity for one nested fragment that helps connect to the device over Ethernet. The
 * fragment offers four buttons: rescan, open WiFi settings, restore, and next. A rescan shows a
 * progress dialog and starts the shared ScanDevice. On success, a worker thread hides the dialog
 * and asks the client wrapper for the mode. The listener then parses the version reply and posts a
 * message to the fragment's own handler, which shows Next. On scan failure, Next and Restore are
 * hidden and an error dialog appears.
 */
package com.evmero.netstreamair.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.FragContainer;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.nettv.route.RalinkClient;
import com.evmero.nettv.route.RalinkClientListener;
import com.evmero.nettv.route.searchdevice.ScanDevice;
import com.evmero.route.future.NetstreamAirModeFuture;
import com.evmero.util.ActivityUtils;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;
import com.evmero.util.ThreadManager;
import com.evmero.util.ViewUtil;
import com.evmero.view.DonutProgress;

import java.util.EnumSet;

public class NetSteramEthVersionConnActivity extends FragContainer{
	public NetSteramEthVersionConnActivity() {
		// Gives FragContainer the container layout, the slot id and the nested Fragment class to
		// put in that slot.
		super(R.layout.at_netstreamair_frag_container, R.id.fragment, Fragment.class);
	}

	public static class Fragment extends NetSteamAirBaseFragment{
		/**
		 * Screen type constants: 1 means no device was found, 2 is the next value. The type field
		 * starts at 1 and nothing shown here changes it.
		 */
		public static final int NoFoundDevice_NetStreamEthVersionConnDeviceFragment = 1;
		public static final int AModeHintUpgradeAndReboot_NetStreamEthVersionConnDeviceFragment = NoFoundDevice_NetStreamEthVersionConnDeviceFragment + 1;
		public static final String NetStreamEthVersionConnDeviceFragmentTypeStr= "netStreamEthVersionConnDeviceFragmentType";
		
		Button research_device, wifi_setting, restore_device, bt_next;
		DonutProgress donut_progress;
		TextView hint_head;
		Bundle arguments;
		public int netStreamEthVersionConnDeviceFragmentType = NoFoundDevice_NetStreamEthVersionConnDeviceFragment;
		/**
		 * This handler is separate from the inherited mHandler and receives only the Next button
		 * codes. The valid code shows Next; the invalid code hides both Next and Restore.
		 */
		Handler netStreamEthVersionConnDeviceFragment=new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Msg_NextBtn_Vaild:
					if (netStreamEthVersionConnDeviceFragmentType==NoFoundDevice_NetStreamEthVersionConnDeviceFragment) {
						if (curModeString.equals("B")) {
							
						}else{
							
						}
					}else{
						
					}
					bt_next.setVisibility(View.VISIBLE );
					break;
				case Msg_NextBtn_inVaild:
					bt_next.setVisibility(View.INVISIBLE);
					restore_device.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			};

		};

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Dispatches on the clicked view's id. The four ids match the buttons wired up in
				// initView.
				int vId = v.getId();
				if (vId == R.id.research_device) {
					startScanDevice();
				} else if (vId == R.id.wifi_setting) {
					// Uses request code 501, the same one the default dialog callback uses to open
					// WiFi settings.
					ActivityUtils.startWIFISettingsMboxActivity(mActivity, 501);
				} else if (vId == R.id.restore_device) {
					// Both buttons of the restore prompt only clear the static dialog flag and
					// cancel the dialog.
					RemindUtil.ClickDialogButton clickDialogButton = new RemindUtil.ClickDialogButton() {

					@Override
					public void clickOkButton(AlertDialog dialog) {
						RemindUtil.isShowHintDialog = false;
						dialog.cancel();
					}

					@Override
					public void clickNoButton(AlertDialog dialog) {
						RemindUtil.isShowHintDialog = false;
						dialog.cancel();
					}
				};
				// The request goes through the inherited mHandler, which builds the dialog in its
				// MSG_SHOWHINTDIALOG case.
				remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE,
						mActivity.getString(R.string.Alert_Box),
						mActivity.getString(R.string.Restore_Device_Hint),
						mActivity.getString(R.string.yes),
						mActivity.getString(R.string.No), clickDialogButton, mHandler);
				} else if (vId == R.id.bt_next) {
					if (curModeString.equals("B")) {
						replaceNetStreamStartUseFrag();
					} else {
						replaceNetStreamStartUseFrag();
					}
				}
			}
		};
		private ScanDevice scanDeviceInstance;
		/**
		 * Results from ScanDevice. On success, the mode request runs on a ThreadManager worker
		 * rather than the callback's thread. Any UI change still comes back as messages to the
		 * handlers.
		 */
		ScanDevice.ScanResult scanResult = new ScanDevice.ScanResult() {

			@Override
			public void onConnSuccess() {
				ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
					@Override
					public void run() {
						Globals.debug(Globals.TAG,"NetStreamWifiAndDeviceConnFragment--setScanResult onConnSuccess");
						remind.sendHideProgressHintDialog(mHandler, 0);
						ralinkClientWrap.getRalinkMode(mHandler);
					}
				});
				
				
			}

			@Override
			public void onConnFail(int failInfor) {
				Globals.debug(Globals.TAG,"NetStreamWifiAndDeviceConnFragment--setScanResult onConnFail");
				// On failure: hide the progress dialog, hide Next and Restore through the local
				// handler, then show an error with only an OK label.
				remind.sendHideProgressHintDialog(mHandler, 0);
				sendMsgBtnInValid(netStreamEthVersionConnDeviceFragment);
				RemindUtil.ClickDialogButton clickDialogButton=new RemindUtil.ClickDialogButton() {
					
					@Override
					public void clickOkButton(AlertDialog dialog) {
						RemindUtil.isShowHintDialog=false;
						dialog.cancel();
						
					}
					
					@Override
					public void clickNoButton(AlertDialog dialog) {
						RemindUtil.isShowHintDialog=false;
						dialog.cancel();
					}
				};
				// The negative label is an empty string, so this dialog offers just the positive
				// action.
				remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE, mActivity.getString(R.string.Cannot_Connect_device), mActivity.getString(R.string.Please_reconnect_network), mActivity.getString(R.string.ok),"", clickDialogButton, mHandler);
			}
		};

		public Fragment() {
			super(R.layout.at_netstream_ethanddeviceconnhintoper_frag);
			Config.isFlatUiEnabled();
		}

		@Override
		public View initView() {
			View contentView = getView();
			research_device = (Button) contentView.findViewById(R.id.research_device);
			wifi_setting = (Button) contentView.findViewById(R.id.wifi_setting);
			restore_device = (Button) contentView.findViewById(R.id.restore_device);
			restore_device.setOnClickListener(onClickListener);
			bt_next = (Button) contentView.findViewById(R.id.bt_next);
			research_device.setOnClickListener(onClickListener);
			restore_device.setOnClickListener(onClickListener);
			wifi_setting.setOnClickListener(onClickListener);
			bt_next.setOnClickListener(onClickListener);

			// actionButtons stays null unless flat UI is on, the iOS-style UI setting is off and
			// advanced settings are available. In that case it holds MENU only.
			EnumSet<FlatUiUtils.ActionButton> actionButtons = null;

			if (Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue() && Config.advancedSettingsAvailable()) {
				actionButtons = EnumSet.of(FlatUiUtils.ActionButton.MENU);
			}

			FlatUiUtils.updateEvmeroFlatUiActionBar(this, true, false, getFragmentContainer().getString(R.string.connect_your_mobile_device_to_netstream_air), 5, actionButtons);
			
			View ethConnHint = contentView.findViewById(R.id.ethanddeviceconnhint);
			View ethVersionConnSteptwo = contentView.findViewById(R.id.ethVersionConnSteptwo);
			// The bottom margin is a third of the status bar height, by integer division. For
			// example, 120 gives 40, applied to both hint views.
			int wifiVersionHintMarginBottom = FragContainerActivity.bottomStatusHeight / 3;
			ViewUtil.resetLayoutParamas(ethConnHint, wifiVersionHintMarginBottom);
			ViewUtil.resetLayoutParamas(ethVersionConnSteptwo, wifiVersionHintMarginBottom);

			return contentView;
		}
		@Override
		public void initData() {
			super.initData();
			Globals.debug(Globals.TAG, "NetStreamEthVersionConnDeviceFragment--initData");
			// The listener is registered on the shared static wrapper, so the version and mode
			// results of later requests reach this fragment.
			ralinkClientWrap.setRalinkClientListener(myRalinkClientListener);
			arguments=getArguments();
			// startScanDevice uses scanDeviceInstance, so it needs initData to have run first. The
			// result callback is set before any scan starts.
			scanDeviceInstance=ScanDevice.getScanDeviceInstance(mActivity);
			scanDeviceInstance.setScanResult(scanResult);
		}

		@Override
		public void onStart() {
			super.onStart();
		}
		
		public void startScanDevice(){
			Globals.debug(Globals.TAG,"NetStreamWifiAndDeviceConnFragment--startScanDevice");
			remind.sendShowProgressHintDialog(mHandler, mActivity.getString(R.string.scan_device_desc),false);
			scanDeviceInstance.startScanDevice();
		}
		
		
		@Override
		public void onActivityResult() {
			super.onActivityResult();
			startScanDevice();
		}
		
		
		/**
		 * Mode label; it stays "B" until a version reply supplies a third field.
		 */
		public String curModeString="B";
		RalinkClientListener myRalinkClientListener=new NetstreamAirModeFuture() {

			@Override
			public void onRouteConnectExec() {
				Globals.debug(Globals.TAG,"NetStreamWifiVersionConnDeviceFragment--onRouteConnectExec ");
				remind.sendHideProgressHintDialog(mHandler, 0);
				// Route-connection failure uses the base default callback: Yes opens WiFi
				// settings, No finishes the activity.
				remind.sendShowHintDialog(RemindUtil.RequestCodeConnectRouteExec,mActivity.getString(R.string.tv_alert_Hint), mActivity.getString(R.string.tv_alert_ConnNetStreamAirFail), mActivity.getString(R.string.yes), mActivity.getString(R.string.No), defalutClickDialogButton,mHandler);
			}

			@Override
			public void onModeExec() {
				Globals.debug(Globals.TAG,"NetStreamWifiVersionConnDeviceFragment-onModeExec");
				remind.sendHideProgressHintDialog(mHandler, 0);
				addModeExecView();
				
			}

			@Override
			public void onGetVersionFinish(String getVersionResult) {
				Globals.debug(Globals.TAG,"NetStreamWifiVersionConnDeviceFragment-onGetVersionFinish getVersionResult="+getVersionResult);
				remind.sendHideProgressHintDialog(mHandler, 0);
				if (getVersionResult!=null) {
					// The reply is split on RalinkClient.enterSplit, and index 2 becomes the mode.
					// For example, a reply with fields x, y, A sets "A". A reply with fewer than
					// three fields keeps the previous value.
					String[] tempStrings=getVersionResult.split(RalinkClient.enterSplit);
					if (tempStrings.length>2) {
						curModeString=tempStrings[2];
					}
					Globals.debug(Globals.TAG,"NetStreamWifiVersionConnDeviceFragment--onGetVersionFinish curModeString="+curModeString);
				}
				// Next is shown even for a null reply. In that case curModeString keeps its
				// earlier value.
				sendMsgBtnValid(netStreamEthVersionConnDeviceFragment);
			}
		};

		
		
		 
	}
}
