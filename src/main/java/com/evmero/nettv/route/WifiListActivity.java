/*
 * Lists the Wi-Fi networks that a router client reports, lets the user pick one and enter a
 * password or WEP keys, checks that input, and asks the client to apply the setting. Work is split
 * across three handlers. mHandler runs on workerThread and makes every mRalinkClient request.
 * mMainUIHandler refreshes the list and shows dialogs and toasts. refreshStatuHandler starts and
 * stops the refresh animation and keeps isFreshWIFIList in step. Client results arrive through
 * mRalinkClientListener, which fills mArrayWifi and posts back to the main handler. onCreate must
 * build mHandler before onStart creates the adapter and sends the first scan request.
 */
package com.evmero.nettv.route;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.evmero.route.future.NetStreamAirWifiSettingFuture;
import com.evmero.sharedprefrence.RouteSharedPrefrence;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WifiListActivity extends Activity {
	/**
	 * Log tag passed to every Globals.debug and Log.d call in this activity.
	 */
	private static final String TAG="RalinkClient";
	/**
	 * Message codes shared by the three handlers. Codes 1 and 3 go to mHandler, 2, 7 and 8 to
	 * mMainUIHandler, and 5 and 6 to refreshStatuHandler.
	 */
	private static final int MSG_GET_WIFI_LIST = 1;
	private static final int MSG_FRESH_WIFI_LIST = 2;
	private static final int MSG__WIFISetting = 3;
	private static final int MSG_REFRESH_START = 5;
	private static final int MSG_REFRESH_STOP = 6;
	private static final int MSG_GET_DHCP_SHOW = 7;
	private static final int MSG_GET_DHCP_HIDE = 8;

	/**
	 * When true, initWIFIList makes apConnectLayout visible before it starts the first scan.
	 */
	boolean isShowedApConnectLayout = false;

	private LinearLayout apConnectLayout;
	private ListView mListWifi;
	private Button mBtnConnect;
	private ImageView mBtnRefresh;
	private ArrayList<HashMap<String, String>> mArrayWifi;
	private WifiAdapter mAdapterWifi;

	private Spinner apcli_default_key;
	private EditText et_wep_key1;
	private Spinner sp_wep_key1;
	private EditText et_wep_key2;
	private Spinner sp_wep_key2;
	private EditText et_wep_key3;
	private Spinner sp_wep_key3;
	private EditText et_wep_key4;
	private Spinner sp_wep_key4;
	/**
	 * Key-type codes read from the WEP JSON. CheckWep treats any value other than ASCII as hex.
	 */
	public static final int ASCII = 0;
	public static final int HEX = 1;

	private RalinkClient mRalinkClient;
	
	private Handler mHandler;
	/**
	 * Started in initData and quit in onDestroy. Once it quits, messages sent to mHandler are no
	 * longer handled.
	 */
	private HandlerThread workerThread = new HandlerThread("net-work");
	/**
	 * Records which operation started last (routeGetWifiList or routeWIFISetting; -1 before
	 * either), so onRouteConnectExec knows what to stop and onActivityResult knows what to retry.
	 */
	public int routeStatus = -1;
	public final int routeWIFISetting=2;
	public final int routeGetWifiList=3;
	public static final int RequestCode_NOUSE = -1;
    /**
     * Request codes passed through the hint dialog into startActivityForResult.
     * RequestCodeConnectRouteExec is the one onActivityResult acts on.
     */
    public static final int RequestCodeReconnectRoute = 500;
    public static final int RequestCodeConnectRouteExec = 501;
	RemindUtil remind;
	/**
	 * Created on the thread that builds the activity, so it runs on the main looper. All view
	 * changes and dialogs funnel through here, including those requested from the client callbacks
	 * and the worker thread.
	 */
	private Handler mMainUIHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg)
		{
			Globals.debug(TAG,"mMainUIHandler handleMessage msg.what" + msg.what);
			Bundle mBundle ;
			switch (msg.what) {
			case MSG_FRESH_WIFI_LIST:
				mAdapterWifi.notifyDataSetChanged();
				break;

			case MSG_GET_DHCP_SHOW:
				apConnectLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_GET_DHCP_HIDE:
				apConnectLayout.setVisibility(View.GONE);
				break;
			// show hint dialog
			case RemindUtil.MSG_SHOWHINTDIALOG :{
				mBundle = msg.getData();
				// The bundle carries three values. isShowCancel decides what OK does, requestCode
				// is forwarded to the system Wi-Fi settings screen, and hintMsg is a string
				// resource id.
				final Boolean isShowCancel = mBundle.getBoolean("isShowCancel");
				final int requestCode = mBundle.getInt("requestCode");
				int mHintMsg = mBundle.getInt("hintMsg");	
				DialogInterface.OnClickListener okBtnClickListener = new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						remind.isShowHintDialog = false;
						// With no cancel button, OK simply closes the activity. With one, OK opens
						// system Wi-Fi settings for a result, and onActivityResult may then retry
						// the interrupted operation.
						if (!isShowCancel) {
							arg0.cancel();
							WifiListActivity.this.finish();
						} else {
							arg0.cancel();
							startWIFISettingsMboxActivity(WifiListActivity.this, requestCode);
							
						}
					}
				};
				
				DialogInterface.OnClickListener cancleBtnClickListener = new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						remind.isShowHintDialog = false;
						WifiListActivity.this.finish();
					}
				};
				
				remind.showHintDialog(WifiListActivity.this, mHintMsg, isShowCancel, okBtnClickListener, cancleBtnClickListener);
				break;
			}
			// show progress dialog
			case RemindUtil.MSG_progressHintDialog:{
				// Falls back to the shared RemindUtil instance if remind has not been set yet.
				if (remind == null) {
					remind = RemindUtil.getInstanceRemind(WifiListActivity.this);
				}
				// Passes the worker handler along with the original message to RemindUtil.
				remind.showProgressHintDialog(WifiListActivity.this, mHandler, msg);
				break;
			}
			// hide progress dialog
			case RemindUtil.MSG_hideProgressHintDialog:{
				if (remind == null) {
					remind = RemindUtil.getInstanceRemind(WifiListActivity.this);
				}
				remind.hideProgressHintDialog(WifiListActivity.this);
				break;
			}
			// show toast
			case RemindUtil.MSG_ShowToast : {
				mBundle = msg.getData();
				String mToast_Content = mBundle.getString("toast_Content_Key");
				remind.showToast(WifiListActivity.this, mToast_Content);
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * True until the first onStart has built the list and adapter. Later onStart calls, such as
	 * after returning from the settings screen, keep the existing list.
	 */
	boolean isFirstInterAcitivity = true;
	TextView textSSID;
	TextView textSecurity;
	ImageView imageLock;
	ImageView imageSignal;
	ImageView imageDisplay;
	/**
	 * Password field. The imageDisplay click handler toggles it between visible and hidden.
	 */
	EditText edit_pwd;
	
	RouteSharedPrefrence routeSharedPrefrence;
	RelativeLayout mWifiLayoutBottom;
	RelativeLayout mlayout_wifi_item_key;
	/**
	 * True while a scan is running. mHandler checks it to drop extra refresh requests, and it is
	 * written both on the worker thread and here.
	 */
	public boolean isFreshWIFIList=false;
	
	Handler refreshStatuHandler = new Handler() {
		@Override
		public void handleMessage (Message msg)
		{
			Globals.debug(TAG, "WifiListActivity--refreshStatuHandler handleMessage msg.what" + msg.what);
			switch (msg.what) {
			case MSG_REFRESH_START:
				isFreshWIFIList = true;
				// Removes any still-queued copy of the same message, so a burst of start or stop
				// requests animates once.
				if (refreshStatuHandler.hasMessages(MSG_REFRESH_START)) {
					refreshStatuHandler.removeMessages(MSG_REFRESH_START);
				}
				refreshAnim(mBtnRefresh);
				break;
			case MSG_REFRESH_STOP:
				isFreshWIFIList = false;
				if (refreshStatuHandler.hasMessages(MSG_REFRESH_STOP)) {
					refreshStatuHandler.removeMessages(MSG_REFRESH_STOP);
				}
				mBtnRefresh.clearAnimation();
				break;
			default:
				break;	
			}
			// The base Handler implementation does nothing, so this call only keeps the usual
			// override pattern.
			super.handleMessage(msg);
		}
	};
	
	private AdapterView.OnItemClickListener mWifiClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The adapter holds the selection. routeWIFISettingClick reads it back through
			// getSelected, where -1 means nothing is chosen.
			mAdapterWifi.setSelected(position);
			mAdapterWifi.notifyDataSetChanged();
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		
		public void onClick(View view)
		{
			// Buttons are told apart by view id. The refresh request is only queued here; the
			// worker decides whether to scan.
			if (view.getId() == mBtnRefresh.getId()) {
				mHandler.sendEmptyMessage(MSG_GET_WIFI_LIST);
			}else if(view.getId() == mBtnConnect.getId()){
				routeWIFISettingClick();
			}
		}			
	};
	
	/**
	 * Of the callbacks below, only the first three act. The others have empty bodies.
	 */
	private RalinkClientListener mRalinkClientListener  = new NetStreamAirWifiSettingFuture(){

		@Override
		public void onGetWifiListFinish(ArrayList<WiFi> arrayList) {
			// Stops the animation and clears isFreshWIFIList before the null check, so a failed
			// scan still re-enables refresh.
			refreshStatuHandler.sendEmptyMessage(MSG_REFRESH_STOP);
			Globals.debug(TAG,"WifiListActivity--onGetWifiList" + arrayList);
			// A null result leaves the previous rows on screen unchanged.
			if (arrayList == null) {
				return ;
			}
			mArrayWifi.clear();
			HashMap  mHashMap;
			for (WiFi mWifi : arrayList) {
				// The map keys must match the "from" array given to WifiAdapter in onStart, and
				// routeWIFISettingClick reads "wifi_security" back.
				mHashMap = new HashMap<String, String>();	
				Globals.debug(TAG,"ssid=" + mWifi.getSsid() + ",security=" + mWifi.getSecurity() + ",signal=" + mWifi.getSignal());
				mHashMap.put("wifi_ssid", mWifi.getSsid());
				mHashMap.put("wifi_security", mWifi.getSecurity());
				mHashMap.put("wifi_signal", mWifi.getSignal());
				mArrayWifi.add(mHashMap);		
			}
			
			// The adapter is notified through the main handler because notifyDataSetChanged must
			// run on the UI thread.
			mMainUIHandler.sendEmptyMessage(MSG_FRESH_WIFI_LIST);
		}

		@Override
		public void onWIFISettingFinished(boolean isSuccess, String ssid, String pwd, String security,
				String signal, String keyValues) {
			Globals.debug(TAG, "onNetStatus onConnect() isSuccess" + isSuccess + " ssid:" + ssid + "  security:" + security
					+ "  signal:" + signal);
			// The progress dialog shown for MSG__WIFISetting is hidden whatever the outcome. Only
			// success shows a hint, and since it has no cancel button, OK then closes the
			// activity.
			remind.sendHideProgressHintDialog(mMainUIHandler, 0);
			
			if (isSuccess) {
				remind.sendShowHintDialog(RequestCode_NOUSE, R.string.wifi_settingSuccess, false, mMainUIHandler);
			}
		}

		@Override
		public void onRouteConnectExec() {
			Globals.debug(TAG, "onConnectRouteExec==routeStatus   " + routeStatus);
			if (routeStatus ==  routeGetWifiList) {
				refreshStatuHandler.sendEmptyMessage(MSG_REFRESH_STOP);
			} else if(routeStatus == routeWIFISetting){
				remind.sendHideProgressHintDialog(mMainUIHandler, 0);
			}
			remind.sendShowHintDialog(RequestCodeConnectRouteExec, R.string.route_connectRouteExec, true, mMainUIHandler);
		}

		@Override
		public void onUpgradeFirmwareFinish(boolean isSuccess) {
			
		}

		@Override
		public void onUpgradeDataFinish(boolean isSuccess) {
			
		}
		
		@Override
		public void onEraseFinish(boolean isSuccess) {
			
		}

		@Override
		public void onRebootFinish(boolean isSuccess) {
			
		}

		@Override
		public void onGetVersionFinish(String result) {
			
		}

		@Override
		public void onAuthFail() {
			
		}

		@Override
		public void onModeExec() {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_list);
		// initUI must run first, because initData's worker and the later onStart use the views
		// found here.
		initUI();
		initData();
	}

	public void initUI() {

		mBtnRefresh = (ImageView)findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(mClickListener);
		mBtnConnect = (Button)findViewById(R.id.btn_connect);
		mBtnConnect.setOnClickListener(mClickListener);
		apConnectLayout = (LinearLayout) findViewById(R.id.connect_wifi);
		
		textSSID = (TextView) findViewById(R.id.text_ssid);
		textSecurity = (TextView) findViewById(R.id.text_security);
		imageLock = (ImageView)findViewById(R.id.image_lock);
		imageSignal = (ImageView)findViewById(R.id.image_signal);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		
		mWifiLayoutBottom  = (RelativeLayout) findViewById(R.id.layout_wifi_item_bottom);
		mlayout_wifi_item_key = (RelativeLayout) findViewById(R.id.layout_wifi_item_key);
		// The WEP widgets are looked up inside layout_wifi_item_key rather than the whole window.
		apcli_default_key = (Spinner) mlayout_wifi_item_key.findViewById(R.id.apcli_default_key);
		et_wep_key1 = (EditText) mlayout_wifi_item_key.findViewById(R.id.et_wep_key1);
		sp_wep_key1 = (Spinner) mlayout_wifi_item_key.findViewById(R.id.sp_wep_key1);
		et_wep_key2 = (EditText) mlayout_wifi_item_key.findViewById(R.id.et_wep_key2);
		sp_wep_key2 = (Spinner) mlayout_wifi_item_key.findViewById(R.id.sp_wep_key2);
		et_wep_key3 = (EditText) mlayout_wifi_item_key.findViewById(R.id.et_wep_key3);
		sp_wep_key3 = (Spinner) mlayout_wifi_item_key.findViewById(R.id.sp_wep_key3);
		et_wep_key4 = (EditText) mlayout_wifi_item_key.findViewById(R.id.et_wep_key4);
		sp_wep_key4 = (Spinner) mlayout_wifi_item_key.findViewById(R.id.sp_wep_key4);
		imageDisplay = (ImageView)findViewById(R.id.image_display);
		imageDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "editText length="+edit_pwd.getText().length());
				// toggle between visible and hidden password
				if(edit_pwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT)) {
					v.setBackgroundResource(R.drawable.image_wifi_pwd_disable);
					edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					edit_pwd.invalidate();
				}else {
					v.setBackgroundResource(R.drawable.image_wifi_pwd_enable); 
					edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
					edit_pwd.invalidate();
				}
				
			}
		});
	}
	
	public void initData() {
		routeSharedPrefrence = RouteSharedPrefrence.getRouteSharedPrefrence(this);
		remind = RemindUtil.getInstanceRemind(WifiListActivity.this);
		// The thread is started before mRalinkClient is created and before getLooper below, which
		// needs a running thread.
		workerThread.start();
		mRalinkClient = new NetStreamRalinkClient(this, mRalinkClientListener);
		// This handler runs on workerThread, so calls to mRalinkClient stay off the main
		// thread. The thread must be started before getLooper(), and mRalinkClient and remind must
		// already be set when the first message arrives.
		mHandler = new Handler(workerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Globals.debug(TAG, "WifiListActivity-mHandler-handleMessage msg.what" + msg.what);
				Bundle bundle;
				switch (msg.what) {
				// For example, three quick taps queue three messages. The first clears the other
				// two and scans; any that arrive while the scan runs fall through with no effect.
				case MSG_GET_WIFI_LIST:{
					// While a scan is running, further refresh requests are dropped. Queued
					// duplicates are removed so repeated taps start one scan, not several.
					// isFreshWIFIList is set here before the scan starts, and again on the main
					// thread by refreshStatuHandler.
					if (!isFreshWIFIList ) {
						if (mHandler.hasMessages(MSG_GET_WIFI_LIST)) {
							mHandler.removeMessages(MSG_GET_WIFI_LIST);
						}						
						isFreshWIFIList = true;
						routeStatus = routeGetWifiList;
						refreshStatuHandler.sendEmptyMessage(MSG_REFRESH_START);
						mRalinkClient.getSsidList();
					}
					break;				
				}
					
				// Reads the bundle built by routeWIFISettingClick. The progress dialog shown here
				// is hidden again in onWIFISettingFinished or onRouteConnectExec.
				case MSG__WIFISetting:
					bundle = msg.getData();
					int selected = bundle.getInt("selected");
					boolean security = bundle.getBoolean("security");
					boolean containsWEP = bundle.getBoolean("containsWEP");
					String pwd = bundle.getString("pwd");
					String wifi_item_keyValues = bundle.getString("wifi_item_keyValues");
					remind.sendShowProgressHintDialog(mMainUIHandler, getString(R.string.routewifiSettingOperate), false);
					mRalinkClient.wifiSetting(selected, security, pwd, containsWEP, wifi_item_keyValues);
					break;											
				}				
			}
		}; 
	}
	
	@Override
	protected void onStart() {
		 Globals.debug(TAG, "WifiListActivity--onStart");
		super.onStart();
		// Builds the list and adapter and starts the first scan only on the first onStart.
		if (isFirstInterAcitivity) {	
			mListWifi = (ListView) findViewById(R.id.list_wifi);
			mListWifi.setOnItemClickListener(mWifiClickListener);
			mArrayWifi = new ArrayList<HashMap<String, String>>();
			// Maps each row's ssid, security and signal keys to the text_ssid, text_security and
			// image_signal views of wifi_item.
			mAdapterWifi = new WifiAdapter(this, mArrayWifi, R.layout.wifi_item,
					new String[] { "wifi_ssid", "wifi_security", "wifi_signal" },
					new int[] { R.id.text_ssid, R.id.text_security, R.id.image_signal });
			mAdapterWifi.setMConnectedButton(mBtnConnect);
			mListWifi.setAdapter(mAdapterWifi);
			initWIFIList();
		}
		isFirstInterAcitivity = false;
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		Globals.debug(TAG,"WISPWifiListActivity--onResume");
	}
	
	
	protected void onPause() {
		super.onPause();
		Globals.debug(TAG,"WISPWifiListActivity--onPause");
	}
	
	protected void onStop() {
		super.onStop();
		Globals.debug(TAG,"WISPWifiListActivity--onStop");		
	}
	
	
	protected void onDestroy() {
		isFirstInterAcitivity = false;
		super.onDestroy();
		// Swaps in an empty layout after super.onDestroy and then stops the worker looper, which
		// discards any requests still queued.
		setContentView(R.layout.empty_view);
		workerThread.quit();
		Globals.debug(TAG,"WISPWifiListActivity--onDestroy");
	}
	
	private void initWIFIList() {
		Globals.debug(TAG, "WISPWifiListActivity--mBtnSettingChecked");
		if (isShowedApConnectLayout) {
			 mMainUIHandler.sendEmptyMessage(MSG_GET_DHCP_SHOW);
		}
		// Goes through mHandler like a refresh tap, so the running-scan check also applies to the
		// first scan.
		mHandler.sendEmptyMessage(MSG_GET_WIFI_LIST);
	}

	private void refreshAnim(View view) {
		// Plays the loading animation with a linear interpolator. MSG_REFRESH_STOP ends it with
		// clearAnimation.
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.loading);
		LinearInterpolator interpolator = new LinearInterpolator();
		anim.setInterpolator(interpolator);
		view.startAnimation(anim);
	}
		
	/**
	 * Checks the chosen network and its credentials, then queues MSG__WIFISetting for the worker.
	 * Each branch sets routeStatus to routeWIFISetting only once a request is about to be sent. It
	 * runs on the main thread from the connect button, and on workerThread when onActivityResult
	 * retries it.
	 */
	private void routeWIFISettingClick() {
		Globals.debug(TAG, "WISPWIFIListActivity--routeWispOperateClick");
		int selected = mAdapterWifi.getSelected();
		Globals.debug(TAG, "WISPWIFIListActivity--routeWispOperateClick onGetWifiList" + selected);
		if (selected == -1) {
			remind.sendToastMsg("Please select", mMainUIHandler);
		} else {
			HashMap selectedItem = mAdapterWifi.getSelectedItem();
			Globals.debug(TAG, "WISPWIFIListActivity--routeWispOperateClick onGetWifiList" + selectedItem);
			if (selectedItem != null) {
				String security = (String) selectedItem.get("wifi_security");
				// Security "Open", in any case, sends an empty password with the security flag
				// off.
				if (security.equalsIgnoreCase("Open")) {
					routeStatus = routeWIFISetting;
					Message message = mHandler.obtainMessage(MSG__WIFISetting);
					Bundle bundle = new Bundle();
					bundle.putInt("selected", selected);
					bundle.putBoolean("security", false);
					bundle.putBoolean("containsWEP", false);
					bundle.putString("wifi_item_keyValues", null);
					bundle.putString("pwd", "");
					message.setData(bundle);
					mHandler.sendMessage(message);

				} else if (security.toUpperCase().contains("WEP")) {
					try {
						ArrayList<String> keys = new ArrayList<>();
						ArrayList<Integer> keyTypes = new ArrayList<>();
						String wifi_item_keyValues = mAdapterWifi.getWifi_item_keyValues();
						Globals.debug("RalinkClient", "onClick mBtnConnect wifi_item_keyValues received");
						// Bad JSON or a missing field throws here. The catch below only logs it,
						// so no request is sent and no toast appears.
						JSONObject json = new JSONObject(wifi_item_keyValues);
						int apcli_default_key = json.getInt("apcli_default_key");
						String apcli_key1 = json.getString("apcli_key1");
						int apcli_key1type = json.getInt("apcli_key1type");
						String apcli_key2 = json.getString("apcli_key2");
						int apcli_key2type = json.getInt("apcli_key2type");
						String apcli_key3 = json.getString("apcli_key3");
						int apcli_key3type = json.getInt("apcli_key3type");
						String apcli_key4 = json.getString("apcli_key4");
						int apcli_key4type = json.getInt("apcli_key4type");
						
						keys.add(apcli_key1);
						keyTypes.add(apcli_key1type);
						keys.add(apcli_key2);
						keyTypes.add(apcli_key2type);
						keys.add(apcli_key3);
						keyTypes.add(apcli_key3type);
						keys.add(apcli_key4);
						keyTypes.add(apcli_key4type);
						
						String key = null;
						// Each pass first requires the default key (a 0-based index) to be
						// non-empty, then validates key i. For example, with apcli_default_key 1
						// and an empty apcli_key2, the toast says "wep key2". An index outside 0
						// to 3 throws from keys.get and ends in the catch.
						for(int i=1; i<5; i++) {
							key = keys.get(apcli_default_key);
							if(key == null || key.length() == 0) {
								remind.sendToastMsg("Please input wep key"+(apcli_default_key+1)+"!", mMainUIHandler);
								return;
							}else if(!CheckWep(keys.get(i-1), keyTypes.get(i-1), i)) {
								return;
							}
						}
						// The adapter's password is sent along with the WEP key JSON.
						String strPwd = mAdapterWifi.getPassword();
						
						Log.d(TAG, "onClick mBtnConnect strPwd received");
						
						routeStatus = routeWIFISetting;
						Message message = mHandler.obtainMessage(MSG__WIFISetting);
						Bundle bundle = new Bundle();
						bundle.putInt("selected", selected);
						bundle.putBoolean("security", true);
						bundle.putBoolean("containsWEP", true);
						bundle.putString("wifi_item_keyValues", wifi_item_keyValues);
						bundle.putString("pwd", strPwd);
						message.setData(bundle);
						mHandler.sendMessage(message);
						
					} catch (Exception e) {
						Log.d(TAG, "onClick mBtnConnect wifi_item_keyValues=" + e.getMessage());
					}
						
				}else {
					
					// Any other security type is treated as a passphrase and must pass CheckWpa
					// before a request is sent.
					String pwd = mAdapterWifi.getPassword();
					Globals.debug(TAG, "routeWispOperateClick onClick mBtnConnect strPwd received");
					if (CheckWpa(pwd)) {
						routeStatus = routeWIFISetting;
						Message message = mHandler.obtainMessage(MSG__WIFISetting);
						Bundle bundle = new Bundle();
						bundle.putInt("selected", selected);
						bundle.putBoolean("security", true);
						bundle.putBoolean("containsWEP", false);
						bundle.putString("wifi_item_keyValues", null);
						bundle.putString("pwd", pwd);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
				}
			}
		}
	}
	
    /***
     * check if wpa input correctly.
     */
    public boolean CheckWpa(String paraWpa) {
    	// Returns false and shows a toast for null or empty input, for fewer than 8 characters, or
    	// for a forbidden character. For example, "abcdefg" (7) fails and "abcdefgh" (8) passes.
    	if(paraWpa == null || paraWpa.equals("")) {
    		remind.sendToastMsg("Please input password", mMainUIHandler);
    		return false;
    	}
        int len = paraWpa.length();
        if (len < 8) {
        	remind.sendToastMsg("Pass Phrase length should be larger than 8!", mMainUIHandler);
            return false;
        }

        if (!CheckInjection(paraWpa, len)) {
        	remind.sendToastMsg("Invalid characters in Pass Phrase.", mMainUIHandler);
            return false;
        }

        return true;
    }

    /***
     * check if wep key correctly.
     */
    public boolean CheckWep(String keyValue, int sp_wep_keyValue, int wep_key_index) {
    	// Returns false after a toast naming the key number. A null key always fails, but an empty
    	// key passes either type. ASCII keys must be 5 or 13 characters; hex keys must be 10 or 26
    	// hex digits. For example, "abcde" passes as ASCII, and "12345678zz" fails CheckHex.
    	Log.d(TAG, "CheckWep sp_wep_keyValue="+sp_wep_keyValue);
    	if (keyValue == null) {
            remind.sendToastMsg("Please input 5 or 13 characters of wep key"+wep_key_index, mMainUIHandler);
            return false;
        }
    	
        int len = keyValue.length();
        if(sp_wep_keyValue == ASCII) {
        	if (len != 0 && (len != 5) && (len != 13)) {
        		remind.sendToastMsg("Please input 5 or 13 characters of wep key"+wep_key_index, mMainUIHandler);
                return false;
            }
        	
            if (!CheckInjection(keyValue, len)) {
            	remind.sendToastMsg("Wep key" + wep_key_index + " contains invalid characters!", mMainUIHandler);
                return false;
            }
        }else {
        	if (len != 0 && (len != 10) && (len != 26)) {
        		remind.sendToastMsg("Please input 10 or 26 characters of wep key"+wep_key_index, mMainUIHandler);
        		return false;
        	}
        	
        	if (!CheckHex(keyValue, len)) {
        		remind.sendToastMsg("Invalid Wep key" + wep_key_index + "format!", mMainUIHandler);
        		return false;
        	}
        }
        return true;
    }

    /***
     * check that the string contains no ';', ',', CR or LF
     */
    public boolean CheckInjection(String str, int strLen) {
        int i;

        // Only the first strLen characters are scanned. strLen must not exceed str.length(), or
        // charAt throws. Both callers pass the full length.
        for (i = 0; i < strLen; i++) {
            if ((str.charAt(i) == 0x3B) || (str.charAt(i) == 0x2C) ||
                    (str.charAt(i) == 0x0D) || (str.charAt(i) == 0x0A)) {
                return false;
            }
        }

        return true;
    }
    
    /***
     * check if wep key is hex
     */
    public boolean CheckHex(String str, int strLen) {
        int i;

        // Accepts only 0-9, a-f and A-F. A zero strLen returns true.
        for (i = 0; i< strLen; i++) {
        	if( !((str.charAt(i) >= '0') && (str.charAt(i) <= '9')) && 
        			!((str.charAt(i) >= 'a') && (str.charAt(i) <= 'f')) &&
        			!((str.charAt(i) >= 'A') && (str.charAt(i) <= 'F'))) {
        		return false;
        	} 
        }

        return true;
    }

	public void startWIFISettingsMboxActivity(Activity activity, int requestCode) {
		// Opens the system Wi-Fi settings screen. The result comes back through onActivityResult
		// with the same request code.
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Runs on workerThread. Only RequestCodeConnectRouteExec is handled: with routeStatus
		// routeWIFISetting the saved selection is resubmitted, and with routeGetWifiList a new
		// scan is queued. The result code and intent are ignored.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Globals.debug(TAG, "HttpNetUtil--onKeyDown requestCode="+requestCode +"routeStatus=" + routeStatus);
				switch (requestCode) {
				case  RequestCodeConnectRouteExec:
					if (routeStatus == routeWIFISetting) {
						routeWIFISettingClick();
					} else if (routeStatus == routeGetWifiList) {
						mHandler.sendEmptyMessage(MSG_GET_WIFI_LIST);
					}
					break;
				}
			
			}
		});
	}

}
