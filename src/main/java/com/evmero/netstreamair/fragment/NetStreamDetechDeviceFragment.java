/*
 * Runs a device scan while a background thread animates a progress ring with simulated steps. A
 * real scan result, success or failure, forces the ring to 100. On success, the route mode is then
 * requested; on failure, the finished ring, hint and next/rescan buttons appear. The mode listener
 * chooses the next page: mode "B" goes to the found-device page, and any other mode depends on
 * whether the WiFi version is selected. Flags shared between the UI and the thread (progressValue,
 * isScanPause, isScanFinish) coordinate the work with the lifecycle. onResume starts a scan,
 * onPause pauses it, and onDestroy ends the thread.
 */
package com.evmero.netstreamair.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.nettv.route.RalinkClient;
import com.evmero.nettv.route.RalinkClientWrap;
import com.evmero.nettv.route.searchdevice.ScanDevice;
import com.evmero.route.future.NetstreamAirModeFuture;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;
import com.evmero.util.ThreadManager;
import com.evmero.util.ViewUtil;
import com.evmero.view.DonutProgress;

/**
 * 初始化起来前的进度条界面
 */
public class NetStreamDetechDeviceFragment extends NetSteamAirBaseFragment {
	/**
	 * Kept so onDestroy can interrupt it. Each call to startSimulateProgressBarThread replaces it.
	 */
	Thread simulateProgressBarThread;
	
	public static final int WifiVersionNoFoundDevice_BModeHintOperFragment=1;
	private Button bt_next;
	private Button bt_rescan;
	private ScanDevice scanDeviceInstance;
	
	public NetStreamDetechDeviceFragment() {
		super(R.layout.at_netstream_detechdevice_frag_flat);
	}

	public final int SEARCH_FINISHED = 5;
	/**
	 * Runs on the UI thread. SEARCH_FINISHED reveals the finished state; MSG_donutProgress applies
	 * the "msgProgressKey" value sent by background code.
	 */
	@SuppressLint("HandlerLeak")
	Handler netStreamDetechDeviceFragmentHandler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_FINISHED:
				hint.setVisibility(View.VISIBLE);
				donut_progress.setVisibility(View.GONE);
				donut_progress_finish.setVisibility(View.VISIBLE);
				bt_next.setVisibility(View.VISIBLE);
				bt_rescan.setVisibility(View.VISIBLE);
				break;

			case MSG_donutProgress:
				mHandler.removeMessages(MSG_donutProgress);
				
				int curProgressValue = msg.getData().getInt(
						"msgProgressKey");
				donut_progress.setProgress(curProgressValue);
				break;
			}
		}
	};
	DonutProgress donut_progress;
	private DonutProgress donut_progress_finish;
	private TextView hint;
	@Override
	public View initView() {
		View rootView = getView();
		
		
		donut_progress = (DonutProgress) rootView.findViewById(R.id.donut_progress);
		donut_progress_finish= (DonutProgress) rootView.findViewById(R.id.donut_progress_finish);
		hint=(TextView) findViewById(R.id.use_hint);
		
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_rescan = (Button) findViewById(R.id.bt_rescan);
		
		bt_next.setOnClickListener(onClickListener);
		bt_rescan.setOnClickListener(onClickListener);
		// Before the first draw, passes the measured size of the root view to both rings as a size
		// hint. Returning true lets drawing continue.
		ViewUtil.getViewWidth_Height(rootView, new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int viewHeight = rootView.getMeasuredHeight();
				int viewWidth = rootView.getMeasuredWidth();
				donut_progress.setWidth_heightHint(viewWidth, viewHeight);
				donut_progress_finish.setWidth_heightHint(viewWidth, viewHeight);
				
				return true;
			}
		});
		FlatUiUtils.updateEvmeroFlatUiActionBar(this,
				true,
				false, getFragmentContainer().getString(R.string.netstream_air_wifi_setup),5, null);
		return rootView;
	}
	/**
	 * Shared with the simulation thread. It stays between 0 and noConnMaxProgressCount while
	 * simulating and is set to 100 when a real result arrives.
	 */
	public volatile int progressValue = 0;
	volatile boolean isScanPause=false;
	/**
	 * Starts true, so the first onResume passes its check and begins a scan.
	 */
	volatile boolean isScanFinish=true;
	/**
	 * The simulated progress never passes 90 on its own; only a real result moves it to 100.
	 */
	int noConnMaxProgressCount=90;
	/**
	 * Bounds the random pause between simulated steps: 5000/5*2 gives 2000, so each sleep is 0 to
	 * 1999 ms.
	 */
	public int evaluteTime=5000;
	@Override
	public void initData() {
		super.initData();
		Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--initData");
		// Resets the route status to -1 before a new scan. The mode-failure dialog later acts only
		// when this value is 0.
		RalinkClientWrap.routeStatus=-1;
		mActivity.setCurFrag(this);
		ralinkClientWrap.setRalinkClientListener(netstreamAirModeFuture);
		scanDeviceInstance = ScanDevice.getScanDeviceInstance(mActivity);
		scanDeviceInstance.setScanResult(new ScanDevice.ScanResult() {
			
			@Override
			public void onConnSuccess() {
				// Moved off the callback thread. It first forces the ring to 100 and marks the
				// scan finished, then requests the route mode, passing mHandler.
				ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
					
					@Override
					public void run() {
						Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--setScanResult onConnSuccess");
						scanDeviceResult();
						ralinkClientWrap.getRalinkMode(mHandler);
					}
				});
			}
			
			@Override
			public void onConnFail(int fail_type) {
				Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--setScanResult onConnFail");
				connFail();
			}
		});
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--onStart ");
	}
	@Override
	public void onResume() {
		super.onResume();
		Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--onResume isScanPause="+isScanPause);
		// A fresh scan starts only when no hint dialog is open and the previous scan has finished.
		// Otherwise only the pause flag is cleared, which lets a live simulation thread continue.
		if (!RemindUtil.isShowHintDialog&&isScanFinish) {
			isScanPause=false;
			startScanDeviceFromHead();
		}else {
			if (isScanPause) {
				isScanPause=false;
			}
			
		}
		Globals.debug(Globals.TAG, "NetStreamDeviceStartUpFragment--onResume isScanPause="+isScanPause);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops the thread's inner loop. The outer loop keeps polling every 100 ms until
		// the pause is lifted or the scan finishes.
		isScanPause=true;
		if(scanDeviceInstance != null){
			scanDeviceInstance.stopServerScan();
		}
		Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--onPause isScanPause="+isScanPause);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the finish flag ends both loops. The interrupt wakes the thread if it is
		// sleeping.
		isScanFinish=true;
		if (simulateProgressBarThread != null) {
			simulateProgressBarThread.interrupt();
		}
	}
	NetstreamAirModeFuture netstreamAirModeFuture = new NetstreamAirModeFuture() {
		public void onRouteConnectExec() {
			Globals.debug(Globals.TAG, "BaseFragment--onRouteConnectExec ");
			remind.sendHideProgressHintDialog(mHandler, 0);
			remind.sendShowHintDialog(RemindUtil.RequestCodeConnectRouteExec, mActivity.getString(R.string.tv_alert_Hint),
					mActivity.getString(R.string.tv_alert_ConnNetStreamAirFail),
					mActivity.getString(R.string.yes), mActivity
							.getString(R.string.No), defalutClickDialogButton,
					mHandler);
		}

		public void onGetVersionFinish(String result) {
			Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment-onGetVersionFinish getVersionResult="+result);
			remind.sendHideProgressHintDialog(mHandler, 0);
			if (result!=null) {
				// Splits the result on RalinkClient.enterSplit and takes the third field as the
				// mode. For example, "x", "y", "A" gives "A". With fewer than three fields,
				// curModeString keeps its previous value.
				String[] split = result.split(RalinkClient.enterSplit);
				if (split.length>2) {
					curModeString=split[2];
				}
				Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--onGetVersionFinish curModeString="+curModeString);
			}
			// Mode "B" goes directly to the found-device page. Any other mode asks about WiFi
			// setup on the WiFi version, or opens the start-use page otherwise.
			if (curModeString.equals("B")) {//B模式
				replaceNetStreamFoundDeviceFragment();
			}else{//A模式要根据选择的版本类区别对待
				if (routeSharePreference.isWifiVersion()) {
					aModeHintWIFISettingDialog();
					Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--onGetVersionFinish wifiVersion= A模式下Wifi版本");
				}else{
					Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--onGetVersionFinish wifiVersion= A模式下以太网版本");
					replaceNetStreamStartUseFrag();
				}
			}
		}
		
		public void onRebootFinish(boolean isOk) {
			Globals.debug(Globals.TAG, "NetStreamFoundDeviceFragment-onRebootFinish isSuccess="+isOk);
			try {
				// Blocks the calling thread for 10 s before hiding the progress dialog. Only a
				// successful reboot moves on to the start-up page, in its A-mode WiFi-setup mode.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			remind.sendHideProgressHintDialog(mHandler, 0);
			if (isOk) {
				replaceNetStreamDeviceStartupFrag(NetStreamDeviceStartUpFragment.WIFIVerisonAModeWIFISettingUp_DeviceStartUpType,"");
			}
		}
		public void onModeExec() {
			Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment-onModeExec");
			remind.sendHideProgressHintDialog(mHandler, 0);
			// Both buttons clear isShowHintDialog. Only when routeStatus is 0 does OK show the
			// finished state and No close the activity.
			RemindUtil.ClickDialogButton netDownHintDialogSecondClickDialogButton=new RemindUtil.ClickDialogButton() {
				
				@Override
				public void clickOkButton(AlertDialog hintDialog) {
					hintDialog.cancel();
					RemindUtil.isShowHintDialog=false;
					if (RalinkClientWrap.routeStatus==0) {
						netStreamDetechDeviceFragmentHandler.sendEmptyMessage(SEARCH_FINISHED);
					}
				}
				
				@Override
				public void clickNoButton(AlertDialog hintDialog) {
					RemindUtil.isShowHintDialog=false;
					hintDialog.cancel();
					if (RalinkClientWrap.routeStatus==0) {
						mActivity.finish();
					}
				}
			};
			remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE, mActivity.getString(R.string.tv_changeModefail_hint),
					mActivity.getString(R.string.tv_alert_changeModeError_Manual_Change),
					mActivity.getString(R.string.ok), mActivity
							.getString(R.string.No),
							netDownHintDialogSecondClickDialogButton,
					mHandler);
			
		}
		
	};
	/**
	 * Runs a two-step dialog. If the first question is answered yes, a second dialog appears, and
	 * yes there reboots the route through mHandler. Answering no at either step opens the
	 * start-use page.
	 */
	public void aModeHintWIFISettingDialog(){
		RemindUtil.ClickDialogButton netDownHintDialogSecondClickDialogButton=new RemindUtil.ClickDialogButton() {
			
			@Override
			public void clickOkButton(AlertDialog hintDialog) {
				hintDialog.cancel();
				RemindUtil.isShowHintDialog=false;
				RemindUtil.ClickDialogButton netDownHintDialogSecondClickDialogButton=new RemindUtil.ClickDialogButton() {
					
					@Override
					public void clickOkButton(AlertDialog hintDialog) {
						RemindUtil.isShowHintDialog=false;
						hintDialog.cancel();
						ralinkClientWrap.routeReboot(mHandler);
					}
					
					@Override
					public void clickNoButton(AlertDialog hintDialog) {
						RemindUtil.isShowHintDialog=false;
						hintDialog.cancel();
						replaceNetStreamStartUseFrag();
					}
				};
				remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE, "",
						mActivity.getString(R.string.device_startup_hint),
						mActivity.getString(R.string.yes), mActivity
								.getString(R.string.No),
								netDownHintDialogSecondClickDialogButton,
						mHandler);
			}
			
			@Override
			public void clickNoButton(AlertDialog hintDialog) {
				RemindUtil.isShowHintDialog=false;
				hintDialog.cancel();
				replaceNetStreamStartUseFrag();
			}
		};
		remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE, "",
				mActivity.getString(R.string.is_wifi_setting),
				mActivity.getString(R.string.yes), mActivity
						.getString(R.string.No),
						netDownHintDialogSecondClickDialogButton,
				mHandler);
	}
	/**
	 * Treats a failed connection like a result: the ring goes to 100, and the next and rescan
	 * buttons appear.
	 */
	public void connFail(){
		Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--connFail");
		scanDeviceResult();
		netStreamDetechDeviceFragmentHandler.sendEmptyMessage(SEARCH_FINISHED);
	}
/**
 * The thread is started before the scan, so the flags are reset before any result can set
 * isScanFinish.
 */
public void startScanDeviceFromHead(){
		Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--startScanDevice");
		startSimulateProgressBarThread();
		startScanDevice();
	
}
public void startScanDevice(){
	scanDeviceInstance.startScanDevice();
}
/**
 * Locks the same monitor as each simulated step. A step already in progress therefore finishes
 * before 100 is written. Any later step sees isScanFinish and stops, so it cannot lower the ring
 * again.
 */
private synchronized void scanDeviceResult(){
	Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--stopScanDevice");
	progressValue=100;
	sendDonutProgress(progressValue,netStreamDetechDeviceFragmentHandler);
	isScanFinish=true;
}
	@Override
	public void onActivityResult() {
		super.onActivityResult();
		Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment--onActivityResult");
		startScanDevice();
	}
	/**
	 * 模拟进度条的线程
	 */
	public void startSimulateProgressBarThread() {
		isScanPause=false;
		isScanFinish=false;
		simulateProgressBarThread = new Thread(new Runnable() {
			
			public void run() {
				Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment-evaluteTime="+evaluteTime);
				
				// The outer loop keeps the thread alive while paused. The inner loop advances
				// progress only while the scan is neither paused nor finished.
				while (!isScanFinish) {
					while (!isScanPause && !isScanFinish) {
						if (progressValue < noConnMaxProgressCount) {
							synchronized (NetStreamDetechDeviceFragment.this) {
								if (isScanFinish) {
									break;
								}
								// Adds a random 1 to 20 and truncates the result. For example, 40
								// + 12.7 gives 52. Values past 90 are clamped to 90.
								progressValue=(int) (progressValue+Math.random()*20+1);
								if (progressValue>noConnMaxProgressCount) {
									progressValue=noConnMaxProgressCount;
								}
								sendDonutProgress(progressValue, netStreamDetechDeviceFragmentHandler);
							}

							try {
								long sleepTime = (long) Math.floor(evaluteTime/5*2*Math.random());
								Globals.debug(Globals.TAG, "NetStreamDetechDeviceFragment-sleepTime="+sleepTime+"isScanPause="+isScanPause);
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								Globals.LogExec(Globals.TAG,
										"NetStreamDetechDeviceFragment--startSimulateConnProgressBarThread", e);
								// Clears the interrupt flag and carries on. The loops end only
								// when isScanFinish is set.
								Thread.interrupted();
							}
						}else{
							// Reaching the cap without a result marks the scan finished. This ends
							// the thread, and the ring stays at 90.
							isScanFinish=true;
						}
					}
					SystemClock.sleep(100);
				}
			}
		});
		simulateProgressBarThread.start();
	}
	
	/**
	 * The route mode from the last version reply. It starts as "B" and is updated only by
	 * onGetVersionFinish.
	 */
	public String curModeString="B";
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_next:
				// Opens the hint page with type 1.
				replaceNetStreamBmodeHintFrag(NetStreaBModeHintOperFragment.WifiVersionNoFoundDevice_BModeHintOperFragment);
				break;
			case R.id.bt_rescan:
				// Follows the same rule as onResume. A rescan resets progress to 0 and swaps the
				// finished ring back to the live one before restarting. Otherwise it only lifts a
				// pause.
				if (!RemindUtil.isShowHintDialog&&isScanFinish) {
					isScanPause=false;
					progressValue=0;
					donut_progress_finish.setVisibility(View.GONE);
					donut_progress.setVisibility(View.VISIBLE);
					startScanDeviceFromHead();
				}else {
					if (isScanPause) {
						isScanPause=false;
					}
					
				}
				Globals.debug(Globals.TAG, "NetStreamDeviceStartUpFragment--onResume isScanPause="+isScanPause);
				
				break;
			default:
				break;
			}
		}
	};
}
