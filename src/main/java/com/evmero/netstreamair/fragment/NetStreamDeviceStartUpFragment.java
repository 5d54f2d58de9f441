/*
 * Shows a progress ring while a device is searched for after it starts up, then sends the user on
 * according to a start-up type taken from the arguments. initData stores that type in the static
 * deviceStartUpType and registers ScanDevice callbacks. onResume starts the scan, and each failure
 * re-enters onConnFail, which advances the ring and rescans until the device is found or
 * loadingTimeOutCount passes. Scan callbacks change the views through messages to the fragment's
 * handler. The handler object is also the monitor that parks the retry loop while paused and frees
 * it on resume or destroy.
 */
package com.evmero.netstreamair.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.nettv.route.searchdevice.ScanDevice;
import com.evmero.util.ActivityUtils;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;
import com.evmero.util.ThreadManager;
import com.evmero.util.ViewUtil;
import com.evmero.util.WIFIManageUtil;
import com.evmero.view.DonutProgress;

import java.util.EnumSet;

public class NetStreamDeviceStartUpFragment extends NetSteamAirBaseFragment {

	public static final String TEXT_STRING = "text";
	/**
	 * Shared by every instance because it is static; initData overwrites it, and the Next click
	 * listener and connFail read it. Its starting value -1 equals
	 * WIFIVerisonNoSearchDevice_DeviceStartUpType.
	 */
	public static int deviceStartUpType = -1;
	/**
	 * Start-up type codes compared with the int stored under DeviceStartUpTypeStr; the code
	 * decides what connFail and the Next button do.
	 */
	public static int WIFIVerisonNoSearchDevice_DeviceStartUpType = -1;
	public static int WIFIVerisonAModeUpgrade_DeviceStartUpType = 1;
	public static int ethVerisonAModeUpgrade_DeviceStartUpType = 2;
	public static int BModeUpgrade_DeviceStartUpType = 3;
	public static int ExitRecoveryModeDeviceStartUpType = 4;
	public static int EthVerisonNoSearchDevice_DeviceStartUpType = 5;
	public static int WIFIVerisonAModeWIFISettingUp_DeviceStartUpType = 6;
	public static int WIFIVerisonWIFISetting_DeviceStartUpType = 0;
	WIFIManageUtil wifiManageUtilInstance;
	public static String DeviceStartUpTypeStr = "DeviceStartUpType";
	Bundle arguments;
	DonutProgress donut_progress;
	Button bt_next;
	/**
	 * Ring value from 0 to 100: reset to 5 when a scan starts from the head, raised by failures up
	 * to 90, and set to 100 once the scan ends either way.
	 */
	public int progressValue = 0;
	/**
	 * True from startScanDeviceFromHead until scanDeviceResult; onResume starts a fresh scan only
	 * while it is false.
	 */
	boolean isScaningDevice = false;
	private ScanDevice scanDeviceInstance;
	/**
	 * Read by the retry loop in onConnFail and written by the lifecycle methods; isDestroyed stops
	 * a parked loop from scanning again.
	 */
	boolean isPause = false;
	boolean isDestroyed = false;
	/**
	 * Wall-clock start of the current scan, against which onConnFail measures loadingTimeOutCount.
	 */
	long startScanDeviceTime = 0;
	/**
	 * Ceiling for progress while no device is found, so the ring never reaches full on failure
	 * alone.
	 */
	int noConnMaxProgressCount = 90;
	public static final int changeText = 9;
	/**
	 * Built with no looper argument, so messages run on the looper of the thread that constructs
	 * the fragment; its object also serves as the lock for the pause wait.
	 */
	Handler NetStreamDeviceStartUpFragmentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case changeText:
				// Caption text arrives in the bundle under TEXT_STRING, as packed by
				// sendChangeTextContent.
				String text = msg.getData().getString(TEXT_STRING);
				donut_progress.setInnerBottomText(text);
				break;

			case Msg_NextBtn_Vaild:
				bt_next.setVisibility(View.VISIBLE);
				break;
			case MSG_donutProgress:
				mHandler.removeMessages(MSG_donutProgress);
				Bundle bundle = msg.getData();
				// Progress is read from the msgProgressKey entry of the message bundle.
				int progressValue = bundle.getInt("msgProgressKey");
				donut_progress.setProgress(progressValue);
				break;
			default:
				break;
			}
		}

	};

	public NetStreamDeviceStartUpFragment() {
		super(R.layout.at_netstream_devicestartup_frag);
	}

	/**
	 * Wraps the text in a changeText message so callers on any thread can change the caption,
	 * which is applied on the handler's thread.
	 */
	public void sendChangeTextContent(String text) {
		Message changeTextMsg = NetStreamDeviceStartUpFragmentHandler
				.obtainMessage(changeText);
		Bundle arguments = new Bundle();
		arguments.putString(TEXT_STRING, text);
		changeTextMsg.setData(arguments);
		NetStreamDeviceStartUpFragmentHandler.sendMessage(changeTextMsg);
	}

	@Override
	public View initView() {
		Globals.debug(
						Globals.TAG,
						"NetStreamDeviceStartUpFragment--initView");
		final View rootView = getView();

		donut_progress = (DonutProgress) rootView
				.findViewById(R.id.donut_progress);
		// Passes the root's measured size to the ring before drawing; returning true lets the draw
		// go ahead.
		ViewUtil.getViewWidth_Height(rootView, new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int viewHeight = rootView.getMeasuredHeight();
				int viewWidth = rootView.getMeasuredWidth();
				donut_progress.setWidth_heightHint(viewWidth, viewHeight);
				return true;
			}
		});

		bt_next = (Button) rootView.findViewById(R.id.bt_next);

		View tv_hint_one = rootView.findViewById(R.id.tv_hint_one);
		View tv_hint_two = rootView.findViewById(R.id.tv_hint_two);
		// Each hint and the button get a third of the container's bottom status height.
		ViewUtil.resetLayoutParamas(tv_hint_one,
				FragContainerActivity.bottomStatusHeight / 3);
		ViewUtil.resetLayoutParamas(tv_hint_two,
				FragContainerActivity.bottomStatusHeight / 3);
		ViewUtil.resetLayoutParamas(bt_next,
				FragContainerActivity.bottomStatusHeight / 3);

		EnumSet<FlatUiUtils.ActionButton> flatUiHomeActionBarActionButtons = null;
		// The action bar gets a menu button only with flat UI on, the iOS-style UI off and
		// advanced settings available; otherwise the set stays null.
		if (Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue()
				&& Config.advancedSettingsAvailable()) {
			flatUiHomeActionBarActionButtons = EnumSet
					.of(FlatUiUtils.ActionButton.MENU);
		}
		FlatUiUtils.updateEvmeroFlatUiActionBar(
				NetStreamDeviceStartUpFragment.this, true, false,
				getFragmentContainer().getString(R.string.device_starting_up),
				5,
				flatUiHomeActionBarActionButtons);
		// Stays hidden until a Msg_NextBtn_Vaild message arrives after a successful scan or from
		// connFail.
		bt_next.setVisibility(View.INVISIBLE);
		donut_progress = (DonutProgress) rootView
				.findViewById(R.id.donut_progress);
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// B-mode upgrade and Wi-Fi setting (0) go to the start-use screen; the two A-mode
				// upgrades go to the upgrade screen with the upgradeInfor argument; Ethernet
				// no-search (5) only logs; any other type, such as -1, 4 or 6, goes to the Wi-Fi
				// and device connection hint.
				if ((NetStreamDeviceStartUpFragment.deviceStartUpType == NetStreamDeviceStartUpFragment.BModeUpgrade_DeviceStartUpType)
						|| (deviceStartUpType == WIFIVerisonWIFISetting_DeviceStartUpType)) {
					replaceNetStreamStartUseFrag();
				} else if (deviceStartUpType == ethVerisonAModeUpgrade_DeviceStartUpType) {
					String force = arguments.getString("upgradeInfor");
					Globals.debug(
									Globals.TAG,
									"NetStreamEthVersionConnDeviceFragment--onClickListener= "
											+ force);
					replaceNetStreamUpgradeFrag(force);
				} else if (deviceStartUpType == WIFIVerisonAModeUpgrade_DeviceStartUpType) {
					String force = arguments.getString("upgradeInfor");
					replaceNetStreamUpgradeFrag(force);
				} else if (deviceStartUpType == EthVerisonNoSearchDevice_DeviceStartUpType) {
					Globals.debug(
									Globals.TAG,
									"NetStreamDeviceStartUpFragment--onClick ");
				} else {
					if (deviceStartUpType != EthVerisonNoSearchDevice_DeviceStartUpType) {
						replaceNetStreamWifiAndDeviceConnHint(
								1,
								"");
					}
				}

			}
		});
		return rootView;
	}

	@Override
	public void initData() {
		super.initData();
		mActivity.setCurFrag(this);
		// Needs the arguments bundle set before this runs; a missing DeviceStartUpTypeStr entry
		// reads as 0, the Wi-Fi setting type.
		arguments = getArguments();
		deviceStartUpType = arguments.getInt(DeviceStartUpTypeStr);
		Globals.debug(Globals.TAG,"NetStreamDeviceStartUpFragment--initData deviceStartUpType=" + deviceStartUpType);
		wifiManageUtilInstance = WIFIManageUtil
				.getWIFIManageUtilInstance(mActivity);
		scanDeviceInstance = ScanDevice.getScanDeviceInstance(mActivity);
		scanDeviceInstance.setScanResult(new ScanDevice.ScanResult() {

			@Override
			public void onConnSuccess() {
				// Success hands the finish work to ThreadManager: the ring goes to 100 with the
				// finished caption, then the Next button is revealed.
				ThreadManager.getThreadManagerInstance().threadManageExe(
						new Runnable() {

							@Override
							public void run() {
								Globals.debug(
												Globals.TAG,
														"NetStreamDeviceStartUpFragment--setScanResult onConnSuccess");
								scanDeviceResult();
								sendMsgBtnValid(NetStreamDeviceStartUpFragmentHandler);
							}
						});

			}

			@Override
			public void onConnFail(int destoryType) {
				Globals.debug(
								Globals.TAG,
								"NetStreamDeviceStartUpFragment--setScanResult onConnFail");

				// Type 1 shows a yes/no hint dialog with request code 501, built from the
				// Wi-Fi-closed strings, instead of retrying.
				if (destoryType == 1) {
					NetSteamAirBaseFragment.remind.sendShowHintDialog(
									501,
									mActivity
											.getString(R.string.tv_alert_wificlosestate),
									mActivity
											.getString(R.string.tv_alert_openWifi),
									mActivity.getString(R.string.yes),
									mActivity.getString(R.string.No),
									clickDialogButton, mHandler);
				} else {
					if (progressValue < noConnMaxProgressCount) {
						// Each failure adds a random 0 to just under 10; for example 85 plus 7.3
						// casts to 92, which is cut back to 90.
						progressValue = (int) (progressValue + (Math.random() * 10));
						if (progressValue > 90) {
							progressValue = 90;
						}
						sendDonutProgress(progressValue,
								NetStreamDeviceStartUpFragmentHandler);
					}
					// Once the time since startScanDeviceTime exceeds loadingTimeOutCount, the
					// search ends through connFail; otherwise the loop waits two seconds before
					// trying again.
					long subTime = System.currentTimeMillis()
							- startScanDeviceTime;
					Globals.debug(Globals.TAG,
									"NetStreamLoadingFragment--connFail subTime="
											+ subTime);
					if (subTime > loadingTimeOutCount) {
						connFail();
					} else {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						boolean isConsideCurWifi = false;
						// Only the two no-search types check the current Wi-Fi name; when
						// isConsideWifiName matches, the search ends in connFail instead of
						// retrying.
						if (deviceStartUpType == WIFIVerisonNoSearchDevice_DeviceStartUpType
								|| deviceStartUpType == EthVerisonNoSearchDevice_DeviceStartUpType) {
							isConsideCurWifi = wifiManageUtilInstance
									.isConsideWifiName(WIFIManageUtil.wifiNameString);
						}

						if (isConsideCurWifi) {
							connFail();
						} else {
							// Block the scan while paused; onResume wakes it up again.
							synchronized (NetStreamDeviceStartUpFragmentHandler) {
								// The flags are checked again after every wake, so a wakeup while
								// still paused keeps waiting, and a destroy ends the wait.
								while (isPause && !isDestroyed) {
									try {
										NetStreamDeviceStartUpFragmentHandler
												.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							// A fragment destroyed while parked or sleeping starts no further
							// scan.
							if (!isDestroyed) {
								scanDeviceInstance.startScanDevice();
							}
						}
					}
				}
			}

		});
	}

	@Override
	public void onStart() {
		Globals.debug(Globals.TAG,
				"NetStreamDeviceStartUpFragment--onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new scan starts only when no hint dialog is showing and no scan is running. Otherwise
		// a paused retry loop is released by clearing isPause and notifying under the same lock it
		// waits on.
		if (!RemindUtil.isShowHintDialog && !isScaningDevice) {
			isPause = false;
			startScanDeviceFromHead();
		} else {
			if (isPause) {
				synchronized (NetStreamDeviceStartUpFragmentHandler) {
					isPause = false;
					NetStreamDeviceStartUpFragmentHandler.notifyAll();
				}
			}
		}
		Globals.debug(Globals.TAG,
				"NetStreamDeviceStartUpFragment--onResume isPause=" + isPause);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Makes the next failed attempt park in onConnFail instead of scanning again.
		isPause = true;
		Globals.debug(Globals.TAG,
				"NetStreamDeviceStartUpFragment--onPause isPause=" + isPause);
	}

	@Override
	public void onStop() {
		Globals.debug(Globals.TAG,
				"NetStreamDeviceStartUpFragment--onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Globals.debug(Globals.TAG,
				"NetStreamDeviceStartUpFragment--onDestroy");
		// Setting the flag under the lock and notifying wakes any parked retry loop so it leaves
		// without scanning.
		synchronized (NetStreamDeviceStartUpFragmentHandler) {
			isDestroyed = true;
			NetStreamDeviceStartUpFragmentHandler.notifyAll();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult() {
		Globals.debug(Globals.TAG,
				"NetStreamDeviceStartUpFragment--onActivityResult");
		// Resumes scanning without resetting the start time or progress, so the timeout still
		// counts from the first scan.
		startScanDevice();

	}

	/**
	 * Starts a fresh attempt: sets the timeout origin, shows 5 percent and begins scanning.
	 */
	public void startScanDeviceFromHead() {
		Globals.debug(
						Globals.TAG,
						"NetStreamDeviceStartUpFragment--startScanDevice");
		isScaningDevice = true;
		startScanDeviceTime = System.currentTimeMillis();
		progressValue = 5;
		sendDonutProgress(progressValue, NetStreamDeviceStartUpFragmentHandler);
		startScanDevice();
	}

	public void startScanDevice() {
		scanDeviceInstance.startScanDevice();
	}

	/**
	 * Common end of a scan on success and on failure alike, so a failed search also shows 100 and
	 * the finished caption.
	 */
	private void scanDeviceResult() {
		Globals.debug(
						Globals.TAG,
						"NetStreamDeviceStartUpFragment--stopScanDevice");
		isScaningDevice = false;
		progressValue = 100;
		sendDonutProgress(progressValue, NetStreamDeviceStartUpFragmentHandler);
		sendChangeTextContent(mActivity
				.getString(R.string.device_startUp_finished));
		Globals.debug(Globals.TAG,
				"NetStreamDeviceStartUpFragment--scanFinished");
	}

	public void connFail() {
		Globals.debug(Globals.TAG,
						"NetStreamDeviceStartUpFragment--connFail");
		scanDeviceResult();
		// After the ring finishes, the no-search types and the A-mode Wi-Fi setup reveal Next. The
		// two A-mode upgrades show a warning whose finish button closes the activity and whose
		// second button opens Wi-Fi settings with request code 501. Any other type goes straight
		// to the finish screen.
		if (deviceStartUpType == WIFIVerisonNoSearchDevice_DeviceStartUpType
				|| deviceStartUpType == EthVerisonNoSearchDevice_DeviceStartUpType
				|| deviceStartUpType == WIFIVerisonAModeWIFISettingUp_DeviceStartUpType) {
			sendMsgBtnValid(NetStreamDeviceStartUpFragmentHandler);
		} else if (deviceStartUpType == ethVerisonAModeUpgrade_DeviceStartUpType
				|| deviceStartUpType == WIFIVerisonAModeUpgrade_DeviceStartUpType) {

			RemindUtil.ClickDialogButton clickButton = new RemindUtil.ClickDialogButton() {

				@Override
				public void clickOkButton(AlertDialog alertDialog) {
					// Both buttons clear RemindUtil.isShowHintDialog so a later onResume can start
					// a new scan.
					RemindUtil.isShowHintDialog = false;
					alertDialog.cancel();
					mActivity.finish();
				}

				@Override
				public void clickNoButton(AlertDialog alertDialog) {
					RemindUtil.isShowHintDialog = false;
					alertDialog.cancel();
					ActivityUtils.startWIFISettingsMboxActivity(mActivity,
							501);
				}
			};
			remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE,
					mActivity.getString(R.string.Warning),
					mActivity.getString(R.string.noSearchDeviceWarning),
					mActivity.getString(R.string.finish),
					mActivity.getString(R.string.Reset_Network), clickButton,
					mHandler);
		} else {
			replaceNetStreamFinishFrag();
		}

	}
}
