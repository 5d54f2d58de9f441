/*
 * Abstract base for the fragments of a device setup flow. In onCreate it lazily builds the
 * reminder helper, the client, the client wrapper and the route preferences. These are static, so
 * every later fragment in the flow reuses them. Dialog, toast and progress requests all go through
 * one Handler, mHandler. Every replace* method posts a fragment swap to that Handler, so callbacks
 * on other threads can drive navigation. Subclasses supply initView, which initializeUi runs after
 * the top bar is set, and may extend initData, which runs in onActivityCreated.
 */
package com.evmero.netstreamair.fragment;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.BasicFragment;
import com.britevan.eyetv.ui.FragContainer;
import com.evmero.nettv.route.NetStreamRalinkClient;
import com.evmero.nettv.route.RalinkClient;
import com.evmero.nettv.route.RalinkClientWrap;
import com.evmero.sharedprefrence.RouteSharedPrefrence;
import com.evmero.util.ActivityUtils;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;

import java.util.Timer;

public abstract class NetSteamAirBaseFragment extends BasicFragment {
	
	/**
	 * Codes for the handlers that subclasses pass to the send* helpers below. The values 1, 2 and
	 * 1000 differ, so one handler can switch on all of them.
	 */
	public static final int Msg_NextBtn_Vaild = 1;
	public static final int Msg_NextBtn_inVaild = 2;
	public static final int MSG_donutProgress = 1000;
	/**
	 * Bundle key that sendDonutProgress writes the progress under. A receiving handler must read
	 * the value back with this same key.
	 */
	public final String msgProgressKey="msgProgressKey";
	
	public static final int NetStreamAirRebootDelayTIME = 10000;
	
	
	/**
	 * Static fields are shared by every instance of every subclass. Each is created once, by the
	 * first onCreate that finds it null, and is then reused.
	 */
	static RouteSharedPrefrence routeSharePreference;
	
	public FragContainer mActivity;
	
	ViewGroup rootView;
	public static RalinkClient mRalinkClient;
	private Timer timer;
	
	public static RalinkClientWrap ralinkClientWrap;
	static RemindUtil remind;
	/**
	 * Public, static and mutable, so any class can change the value for all fragments. It starts
	 * at 60 * 1000 = 60000.
	 */
	public static int loadingTimeOutCount=60*1000;
	
	/**
	 * Field initializers run before this body, so defalutClickDialogButton is already non-null
	 * when it is copied into clickDialogButton.
	 */
	public NetSteamAirBaseFragment(int layoutId) {
		super(layoutId);
		clickDialogButton=defalutClickDialogButton;
	}
	
	/**
	 * Builds a message with what = MSG_donutProgress and puts the value in its data Bundle under
	 * msgProgressKey. For example, 40 arrives as getData().getInt(msgProgressKey) == 40. The
	 * handler must be non-null.
	 */
	public void sendDonutProgress(int progressValue,Handler mHandler){
		Globals.debug(Globals.TAG,"BaseFragment--sendDonutProgress progressValue="+progressValue+",mHandler="+mHandler);
		Message msg=mHandler.obtainMessage(MSG_donutProgress);
		Bundle bundle=new Bundle();
		bundle.putInt(msgProgressKey, progressValue);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public void sendMsgBtnValid(Handler mHandler) {
		Globals.debug(Globals.TAG,"BaseFragment--sendMsgBtnValid");
		mHandler.sendEmptyMessage(Msg_NextBtn_Vaild);
	}
	
	public void sendMsgBtnInValid(Handler mHandler) {
		Globals.debug(Globals.TAG,"BaseFragment--sendMsgBtnInValid");
		mHandler.sendEmptyMessage(Msg_NextBtn_inVaild);
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment. The
	 * RemindUtil send* helpers, called with this handler, deliver their dialog, toast and progress
	 * requests here.
	 */
	public Handler mHandler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			switch (msgWhat) {
			// show hint dialog
			case RemindUtil.MSG_SHOWHINTDIALOG:
				// The hint dialog's strings come from the keys "hintMsg", "content", "yes" and
				// "no". Its button callback comes from msg.obj, which must be a ClickDialogButton
				// or the cast throws.
				Bundle bundle = msg.getData();
				String title = bundle.getString("hintMsg");
				String message = bundle.getString("content");
				String positiveButton = bundle.getString("yes");
				String negativeButton = bundle.getString("no");
				RemindUtil.ClickDialogButton clickDialogButton = (RemindUtil.ClickDialogButton) msg.obj;
				remind.showHintDialog(mActivity, title, message, positiveButton, negativeButton, clickDialogButton);
				break;
			// show toast
			case RemindUtil.MSG_ShowToast:
				Bundle bundleToast=msg.getData();
				String msgContentStr=bundleToast.getString("toast_Content_Key");
				remind.showToast(mActivity, msgContentStr);
				break;
			// show progress hint dialog
			case RemindUtil.MSG_progressHintDialog:
				// The progress cases create the reminder helper on demand, for messages that
				// arrive before onCreate has set the static field.
				if (remind == null) {
					remind = RemindUtil.getInstanceRemind(mActivity);
				}
				// The handler and the message are passed through, so the helper can read its own
				// settings from msg.
				remind.showProgressHintDialog(mActivity,mHandler,msg);
				break;
			// hide progress hint dialog
			case RemindUtil.MSG_hideProgressHintDialog:
				if (remind == null) {
					remind = RemindUtil.getInstanceRemind(mActivity);
				}
				remind.hideProgressHintDialog(mActivity);
				break;

			default:
				break;
			}
		};
	};
	
	 /**
	  * Default callback used for route-connection failures. Both buttons clear the static
	  * isShowHintDialog flag before cancelling. OK opens WiFi settings with request code 501; No
	  * finishes the host activity.
	  */
	 RemindUtil.ClickDialogButton defalutClickDialogButton = new RemindUtil.ClickDialogButton() {
			
			@Override
			public void clickOkButton(AlertDialog dialog) {
				RemindUtil.isShowHintDialog=false;
				dialog.cancel();
				ActivityUtils.startWIFISettingsMboxActivity(mActivity, 501);
			}

			@Override
			public void clickNoButton(AlertDialog dialog) {
				RemindUtil.isShowHintDialog=false;
				dialog.cancel();
				mActivity.finish();
			}
		};
	
	public RemindUtil.ClickDialogButton clickDialogButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a FragContainer, or this cast throws. Every replace* method
		// depends on it.
		mActivity = (FragContainer) getActivity();
		if (remind == null) {
			remind = RemindUtil.getInstanceRemind(mActivity);
		}
		// The order matters: the wrapper is built from mRalinkClient and remind, so both must
		// already exist when it is created.
		if (mRalinkClient==null) {
			mRalinkClient=new NetStreamRalinkClient(mActivity,null);
		}
		if (ralinkClientWrap==null) {
			ralinkClientWrap=new RalinkClientWrap(mRalinkClient, remind, mActivity);
		}
		
		if (routeSharePreference==null) {
			routeSharePreference=RouteSharedPrefrence.getRouteSharedPrefrence(mActivity);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept as a ViewGroup so that addModeExecView can append children. The cast
		// fails if the layout's root is not a ViewGroup.
		rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
	
	@Override
	public void initializeUi() {
		setTopBarCaption(R.string.settings_section_name);
		setTopBarBackButtonVisible(!Config.isTabletMode());
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Globals.debug(Globals.TAG, "BaseFragment--onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// initData runs after super.onActivityCreated, so subclasses can use their arguments and
		// the view set up by initView.
		initData();
	}
	
	
	
	
	@Override
	public void onResume() {
		Globals.debug(Globals.TAG, "BaseFragment--onResume");
		super.onResume();
		
	}
	@Override
	public void onPause() {
		Globals.debug(Globals.TAG, "BaseFragment--onPause");
		super.onPause();
	}
	
	
	
	public abstract View initView();
	public void initData() {
		Globals.debug(Globals.TAG, "BaseFragment--initData");
	}
	
	
	/**
	 * Empty hook with no arguments. Subclasses override it to act when the user comes back from
	 * another screen.
	 */
	public void onActivityResult() {
	}
	
	/**
	 * Inflates the mode-exec layout and appends it over the current content. This runs on the
	 * handler's thread because the listener callbacks that call it may not be on that thread.
	 */
	public void addModeExecView(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				View ModeExecView=View.inflate(mActivity, R.layout.at_netstream_modeexec_frag, null);
				rootView.addView(ModeExecView);
			}
		});
		
	}
	
	
	/**
	 * Each replace* method logs, then posts a runnable, so the swap happens in a later handler
	 * turn rather than inside the calling callback.
	 */
	public void replaceFactoryDetechDeviceFrag(){
		Globals.debug(Globals.TAG, "BaseFragment--replaceFactoryDetechDeviceFrag ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.replaceFragment(new NetStreamDetechDeviceFragment());
			}
		});
	}
	
	public void replaceNetStreamNoDeviceOperHintFrag(){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamNoDeviceHintOperFrag ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.replaceFragment(new NetStreamNoDeviceHintOperFragment());
			}
		});
	}
	
	
	public void replaceNetStreamBmodeHintFrag(final int bModeHintOperFragmentType){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamBmodeHintFrag ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The type travels under the literal key "BModeHintOperFragmentType". The target
				// fragment must read it from its arguments with that exact key.
				NetStreaBModeHintOperFragment netStreaBModeHintOperFragment=new NetStreaBModeHintOperFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("BModeHintOperFragmentType", bModeHintOperFragmentType);
				netStreaBModeHintOperFragment.setArguments(bundle);
				mActivity.replaceFragment(netStreaBModeHintOperFragment);
			}
		});
	}
	
	
	public void replaceNetStreamDeviceStartupFrag(final int deviceStartUpType,final String upgradeInfor){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamDeviceStartupFrag ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				NetStreamDeviceStartUpFragment netStreamDeviceStartUpFragment=new NetStreamDeviceStartUpFragment();
				Bundle bundle=new Bundle();
				bundle.putInt(NetStreamDeviceStartUpFragment.DeviceStartUpTypeStr, deviceStartUpType);
				// upgradeInfor may be null; Bundle stores null strings, so the target must handle
				// a missing value.
				bundle.putString("upgradeInfor", upgradeInfor);
				netStreamDeviceStartUpFragment.setArguments(bundle);
				mActivity.replaceFragment(netStreamDeviceStartUpFragment);
			}
		});
	}
	
	public void replaceNetStreamWifiAndDeviceConnHint(final int netStreamWifiVersionConnDeviceFragmentType,final String upgradeInfor){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamWifiAndDeviceConnHint ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				NetStreamWifiVersionConnDeviceFragment netStreamWifiVersionConnDeviceFragment=new NetStreamWifiVersionConnDeviceFragment();
				Bundle bundle=new Bundle();
				// The type uses the literal key "NetStreamWifiVersionConnDeviceFragmentType"; the
				// upgrade text uses "upgradeInfor", the same key as the other replace* methods.
				bundle.putInt("NetStreamWifiVersionConnDeviceFragmentType",netStreamWifiVersionConnDeviceFragmentType);
				bundle.putString("upgradeInfor", upgradeInfor);
				netStreamWifiVersionConnDeviceFragment.setArguments(bundle);
				mActivity.replaceFragment(netStreamWifiVersionConnDeviceFragment);
			}
		});
	}
	
	public void replaceNetStreamFoundDeviceFragment(){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamFoundDeviceFragment ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.replaceFragment(new NetStreamFoundDeviceFragment());
			}
		});
	}
	public void replaceNetStreamVersionFrag(){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamVersionFrag ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.replaceFragment(new NetStreamVersionFragment());
				
			}
		});
	}
	
	public void replaceNetStreamUpgradeFrag(final String upgradeInfor){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamUpgradeFrag ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				NetStreamUpgradeFragment netStreamUpgradeFrag=new NetStreamUpgradeFragment();
				Bundle bundle=new Bundle();
				// The upgrade text is passed under the same "upgradeInfor" key used by the
				// start-up and connection-hint swaps.
				bundle.putString("upgradeInfor", upgradeInfor);
				netStreamUpgradeFrag.setArguments(bundle);
				mActivity.replaceFragment(netStreamUpgradeFrag);
				
			}
		});
	}
	
	public void replaceNetStreamWifiSettingFrag(){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamWifiSettingFrag ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.replaceFragment(new NetStreamWIFISettingFragment());
			}
		});
	}
	
	public void replaceNetStreamStartUseFrag(){
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamStartUseFrag");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.replaceFragment(new NetStreamStartUserFragment());
			}
		});
	}
	
	public void replaceNetStreamFinishFrag() {
		Globals.debug(Globals.TAG, "BaseFragment--replaceNetStreamFinishFrag");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.replaceFragment(new NetStreamFinishFragment());
			}
		});
	}
	
	public void wifiVersionToWifiSetting() {
		Globals.debug(Globals.TAG, "BaseFragment--wifiVersionToWifiSetting ");
		// Reads the stored route preference, which onCreate must have loaded first. A WiFi version
		// goes to WiFi settings; anything else goes to the found-device screen.
		if (routeSharePreference.isWifiVersion()) {
			replaceNetStreamWifiSettingFrag();
		} else {
			replaceNetStreamFoundDeviceFragment();
		}
	}
	
	/**
	 * 检测屏幕的方向：纵向或横向屏幕越横屏：屏幕变化后 Activity：OnConfigurationChanged 当屏幕由横屏到竖屏：Activity
	 * ：OnConfigurationChanged 当屏幕由竖屏到横屏：Activity：OnConfigurationChanged
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation is read from getResources() after super, so it already reflects newConfig.
		// Landscape and portrait both log and call getScreenDate; other values do nothing.
		super.onConfigurationChanged(newConfig);

		// 检测实际方向
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("横竖屏：", "getDefaultDisplay");
			getScreenDate();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("横竖屏：", "getDefaultDisplay");
			getScreenDate();
		}

	}
	
	public void getScreenDate(){
		// Call this only while the view exists, since getView() is null before onCreateView. The
		// sizes are the current layout size, which is 0 before the first layout pass.
		int screenWidth=getView().getWidth();
        int screenHeight=getView().getHeight();
        Log.i("获取屏幕宽高：", "getDefaultDisplayscreenWidth="+screenWidth+"; screenHeight="+screenHeight);
	}
	
	
	
	
}
