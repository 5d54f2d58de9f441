/*
 * Drives a device over HTTP at RouteSharedPrefrence.HOST. Each operation builds a URL from the
 * host and one of the path constants, runs the request on a ThreadManager worker (upgradeData runs
 * on the caller's thread), and reports through the inherited mListener. Replies are sorted the
 * same way throughout: null means no connection, the exact text "authorizationFail" means rejected
 * credentials, an empty body means onModeExec in some calls, and anything else is parsed or passed
 * on. The Wi-Fi list lives in the inherited mWifiList. It is filled from the device's scan file or
 * by UDP, or extended by an Android scan, and wifiSetting later picks its entry by index.
 */
package com.evmero.nettv.route;

import android.content.Context;

import com.evmero.nettv.route.searchdevice.UdpUtil;
import com.evmero.sharedprefrence.RouteSharedPrefrence;
import com.evmero.util.FileUtil;
import com.evmero.util.Globals;
import com.evmero.util.HttpUtil;
import com.evmero.util.ThreadManager;
import com.evmero.util.WIFIManageUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NetStreamRalinkClient extends RalinkClient {

	/**
	 * Each value in a row of this HTML table sits between its field's opening tag and getEndTag.
	 */
	public static final String getEndTag="</td></tr>";
	public static final String getDeviceNameTag="<tr><td>Name</td><td>";
	public static final String getDeviceIPTag="<tr><td>IP</td><td>";
	public static final String getDeviceMACTag="<tr><td>MAC</td><td>";
	public static final String getDeviceTunersTag="<tr><td>Tuners</td><td>";
	
	/**
	 * Kept as a regex escape, since String.split takes a pattern: "\\t" matches a real tab, which
	 * parserSSIDList splits each line on.
	 */
	public static final String TAB="\\t";
	private static final String GET_WIFI_SSID = "/getfile/scanfile";
	private static final String CONNECT_SSID = "/putfile";
	public static final String erase="/erase";
	public static final String upgradeData="/putapp";
	public static final String upgradeFirmware="/fwupload";
	public static final String reboot="/reboot";
	public static final String getVersion="/getfile/version";
	public static final String getDeviceInfo="/version";
	public static final String getAirmode="/getAirmode";
	
	/**
	 * The current UDP scanner; the listener below stops it once an SSID list arrives.
	 */
	UdpUtil udpUtil;
	public NetStreamRalinkClient(Context context, RalinkClientListener listener) {
		super(context, listener);
	}

	@Override
	public void wifiSetting(final int index, final boolean isSecurity, final String pwd, final boolean containsWEP, final String wifi_item_keyValues) {
		ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
			public void run() {
				StringBuilder content = new StringBuilder();
				String url = "http://" + RouteSharedPrefrence.HOST + CONNECT_SSID;
				Globals.debug(TAG, "NetStreamRalinkClient--wifiSetting  connectSSID url=" + url + ",  isSecurity=" + isSecurity + ",containsWEP="+containsWEP);
				// With no list there is nothing for index to pick, so the call ends without any
				// callback.
				if (mWifiList == null || mWifiList.size() == 0) {
					return ;
				}
				// index points into mWifiList as it stands now, which a later getSsidList may have
				// replaced or extended.
				WiFi selectedWiFi = mWifiList.get(index);
				if(selectedWiFi == null) {
					Globals.debug(TAG, "connectSSID params error!");
					return ;
				}
				String ssid = selectedWiFi.getSsid();
				String signal = selectedWiFi.getSignal();
				String security = selectedWiFi.getSecurity();
				// The upload body is the security, then the SSID, then any key lines, each ended
				// by enterSplit; an open network (isSecurity false) sends only the first two.
				content.append(security + enterSplit);
				content.append(ssid + enterSplit);
					Globals.debug(TAG, "NetStreamRalinkClient--wifiSetting ssid=" + ssid);
				if (isSecurity) {
					if(!containsWEP) {
						// Non-WEP secured networks send the given password as the single key line.
						content.append(pwd + enterSplit);
					}else {
						if(wifi_item_keyValues != null) {
							try {
								// For WEP the key comes from the JSON: with apcli_default_key 0
								// the value of "apcli_key1" is written, then the number 1, so the
								// stored index is zero-based and the written key number one-based.
								JSONObject jsDataObject = new JSONObject(wifi_item_keyValues);
								int default_key = jsDataObject.getInt("apcli_default_key");
								String selectKeyValue = jsDataObject.getString("apcli_key"+(default_key+1));
								content.append(selectKeyValue + enterSplit);
								content.append((default_key+1) + enterSplit);
								Globals.debug(TAG, "NetStreamRalinkClient--wifiSetting--apcli_default_key=" + default_key);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				Globals.debug(TAG, "NetStreamRalinkClient--wifiSetting  content length=" + content.length());
				// The body travels as a file: written to Globals.opModeSaveFilePath, then uploaded
				// under wifiConfigFileName; if writing fails no request is made, httpResponse
				// stays null and onRouteConnectExec is reported.
				boolean createSuccess = FileUtil.writeStringToFile(Globals.opModeSaveFilePath, content.toString());
				String httpResponse = null;
				if(createSuccess) {
					httpResponse = HttpUtil.uploadFileToServer(url, wifiConfigFileName, Globals.opModeSaveFilePath, USER_NAME, USER_PWD);
				}
				Globals.debug(TAG, "NetStreamRalinkClient--wifiSetting  connectSSID httpResponse=" + httpResponse);
				if(httpResponse == null) {
					if (mListener != null) {
						mListener.onRouteConnectExec();
					}
				}else if(httpResponse != null && httpResponse.equals("")) {
					if (mListener != null) {
						mListener.onModeExec();
					}
				}else if(httpResponse != null && httpResponse.equals("authorizationFail")) {
					if (mListener != null) {
						mListener.onAuthFail();
					}
				}else {
					try {
						// Waits two seconds after the device answers before judging the reply; an
						// interrupt only cuts the wait short and the result is still reported.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean connectResult = parserRouteReturnResult(httpResponse);
					if (mListener != null) {
						mListener.onWIFISettingFinished(connectResult, ssid, pwd, security, signal, wifi_item_keyValues);
					}
				}
 			} 
		});
	}
	/**
	 * Case-sensitive substring test: "upload success" gives true, "Success" gives false. It also
	 * judges the upgradeData and upgradeFirmware replies.
	 */
	private boolean parserRouteReturnResult(String httpResponse) {
		if(httpResponse != null && httpResponse.contains("success")) {
			return true;
		}
		return false;
	}
	/**
	 * False until getSSidFromHttp starts; decides whether getSsidList asks the device or the
	 * Android scan.
	 */
	boolean isGetedSSid = false;
	@Override
	public void getSsidList() {
		
		ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
			public void run() {
				// the first time the list comes from the device, afterwards from the Android scan
				if(!isGetedSSid) {
					getSSidFromHttp();
				}else {
					getSSidFromAndroid();
				}
 			} 
		});
	}
	
	public void getSSidFromAndroid() {
		// Created on demand so an Android scan can run even before any device list exists.
		if (mWifiList == null) {
			mWifiList = new ArrayList<WiFi>();
		}
		Globals.debug(TAG, "NetStreamRalinkClient--getSSidFromAndroid");
		// SSIDs already in the list are skipped whatever their security, so earlier entries keep
		// their fields and only new networks are appended.
		ArrayList<WiFi> wifiListFromAndroid = WIFIManageUtil.getWIFIManageUtilInstance(mContext).getWifiListByAndroid();
		int size = wifiListFromAndroid.size();
		for (int i = 0; i < size; i++) {
			WiFi wiFi = wifiListFromAndroid.get(i);
			String ssid = wiFi.getSsid();
			// filter the repeat ssid in mWifiList
			if(!checkSSIdIsExisted(mWifiList, ssid)) {
				mWifiList.add(wiFi);
			}
		}
		Globals.debug(TAG, "NetStreamRalinkClient--getSsidList mWifiList=" + mWifiList);
		int mWifiListSize = mWifiList.size();
		Globals.debug(TAG, "NetStreamRalinkClient--getSsidList mWifiList size=" + mWifiListSize);
		try {
			// The callback comes one second after the merge; an interrupt only shortens the wait.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// mWifiList cannot be null here since it was created above, so the size alone decides: an
		// empty result reports onRouteConnectExec.
		if (mWifiList != null && mWifiListSize > 0) {
			if (mListener != null) {
				mListener.onGetWifiListFinish(mWifiList);
			}
		} else {
			if (mListener != null) {
				mListener.onRouteConnectExec();
			}
		}
	}
	
	/**
	 * Receives the outcome of a UDP scan started by getSSIdFromUdp; both the list and the timeout
	 * end in a listener callback.
	 */
	UdpUtil.UdpUtilServerConnectListener udpUtilServerConnectListener = new UdpUtil.UdpUtilServerConnectListener() {
		
		@Override
		public void onGetSSID(String ssidStringValue) {
			Globals.debug(TAG, "udpUtilServerConnectListener--getSsidList exit");
			// The scan is stopped first so no second list arrives while this one is handled.
			udpUtil.stopServerScan();
			if (mWifiList != null) {
				// The old list object is emptied before being replaced, so a reference handed out
				// by an earlier onGetWifiListFinish now shows no entries.
				mWifiList.clear();
			}
			mWifiList = parserSSIDList(ssidStringValue);
			Globals.debug(TAG, "NetStreamRalinkClient--getSsidList mWifiList=" + mWifiList);
			if (mListener != null) {
				mListener.onGetWifiListFinish(mWifiList);
			}
		}
		
		@Override
		public void onConnectionTimeOut() {
			// A timeout reports the same way as a failed HTTP request.
			Globals.debug(TAG, "udpUtilServerConnectListener--onConnectionTimeOut");
			if(mListener != null) {
				mListener.onRouteConnectExec();
			}
		}
	};
	
	/**
	 * A UdpUtil scans once, so a new one, with the same listener, is made when the last scan has
	 * ended; a call during a scan leaves that scan running.
	 */
	public void getSSIdFromUdp() {
		if(udpUtil == null || !udpUtil.isScaning()) {
			udpUtil= new UdpUtil(mContext, udpUtilServerConnectListener);
		}
		udpUtil.startServerScan();
	}
	
	public void getSSidFromHttp() {
		// Set before the request so later getSsidList calls use the Android scan. It is cleared
		// again only on a null reply or authorizationFail, and only while a listener is set, so
		// those cases ask the device again next time.
		isGetedSSid = true;
		String url = "http://" + RouteSharedPrefrence.HOST + GET_WIFI_SSID;
		Globals.debug(TAG, "NetStreamRalinkClient--getSsidList url=" + url);
		String httpResponse = null;
		try {
			httpResponse = HttpUtil.httpGet(url, null);
			Globals.debug(TAG, "NetStreamRalinkClient--getSsidList httpResponse=" + httpResponse);
		} catch (IOException e) {
			// Only IOException is caught; the finally block then sees a null reply and reports
			// onRouteConnectExec.
			Globals.LogExec(TAG, "NetStreamRalinkClient--NetStreamRalinClient--GetSSIdList", e);
		} finally {
			// parser wifi list
			Globals.debug(TAG, "NetStreamRalinkClient--getSsidList httpResponse=" + httpResponse);
			if (httpResponse == null) {
				if (mListener != null) {
					isGetedSSid = false;
					mListener.onRouteConnectExec();
				}
			} else {
				if (httpResponse != null && httpResponse.equals("authorizationFail")) {
					if (mListener != null) {
						isGetedSSid = false;
						mListener.onAuthFail();
					}
				} else {
					// Same emptying as in the UDP path: earlier references to the list see it
					// cleared.
					if (mWifiList != null) {
						mWifiList.clear();
					}
					mWifiList = parserSSIDList(httpResponse);
					Globals.debug(TAG, "NetStreamRalinkClient--getSsidList mWifiList=" + mWifiList);
					if (mListener != null) {
						mListener.onGetWifiListFinish(mWifiList);
					}
				}
			}
		}
		Globals.debug(TAG, "getSsidList exit");
	
	}
	// each line: <SSID> TAB <security>
	private ArrayList<WiFi> parserSSIDList(String source) {
		Globals.debug(TAG, "parserSSIDList response=" + source);
		ArrayList<WiFi> wifiList = new ArrayList<WiFi>();
		try {
			// Example: the line "Home<tab>WPA2PSK" gives SSID "Home" and security "WPA2PSK". A
			// line with no tab, or with nothing after it, gives one field and is skipped.
			String[] tempArray = source.split(enterSplit);
			for (String temp : tempArray) {
				temp = temp.trim();
				String[] splitArray = temp.split(TAB);
				if ((splitArray != null && splitArray.length > 1)) {
					String ssid = splitArray[0].trim();
					String security = splitArray[1].trim();
					// if the ssid and security are repeated, ignore it.
					if(checkSSIdIsAndSecurityExisted(wifiList, ssid, security)) {
						continue;
					}
					WiFi wiFi = new WiFi();
					wiFi.setSsid(ssid);
					wiFi.setSecurity(security);
					wifiList.add(wiFi);
				}
			}
		} catch (Exception e) {
			Globals.LogExec(TAG, "NetStreamRalinkClient--parserSSIDList", e);
		}
		return wifiList;
	}
	/**
	 * Linear scan with exact, case-sensitive matches on both fields, so one SSID seen with two
	 * security types yields two entries.
	 */
	public boolean checkSSIdIsAndSecurityExisted(ArrayList<WiFi>wifi_list,String ssid, String security) {
		boolean isExisted = false;
		int size = wifi_list.size();
		for(int i=0; i< size; i++) {
			WiFi wiFi = wifi_list.get(i);
			String tempSSID = wiFi.getSsid();
			String tempSecurity = wiFi.getSecurity();
			if(tempSSID.equals(ssid) && tempSecurity.equals(security)) {
				isExisted = true;
				break;
			}
		}
		
		return isExisted;
		
	}
	/**
	 * Matches on SSID alone, so the first entry with that name wins whatever its security.
	 */
	public boolean checkSSIdIsExisted(ArrayList<WiFi>wifi_list,String ssid) {
		boolean isExisted = false;
		int size = wifi_list.size();
		for(int i=0; i< size; i++) {
			WiFi wiFi = wifi_list.get(i);
			String tempSSID = wiFi.getSsid();
			if(tempSSID.equals(ssid)) {
				isExisted = true;
				break;
			}
		}
		
		return isExisted;
		
	}
	@Override
	public void erase() {
		ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
			public void run() {
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--erase ");
				String url = "http://" + RouteSharedPrefrence.HOST + erase;
				String httpResponse = null;
				try {
					httpResponse = HttpUtil.httpGet(url, null);
				} catch (IOException e) {
					Globals.LogExec(Globals.TAG, "NetStreamRalinkClient--erase", e);
				}
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--erase erase=" + httpResponse + ",mListener="+mListener);
				if(httpResponse == null) {
					if (mListener != null) {
						mListener.onRouteConnectExec();
					}
				}else if(httpResponse != null && httpResponse.equals("authorizationFail")) {
					if (mListener != null) {
						mListener.onAuthFail();
					}
				}else {
					if (mListener != null) {
						boolean result = parserEraseReturnResult(httpResponse);
						mListener.onEraseFinish(result);
					}
				}
		    } 
		});
	}
	/**
	 * Also judges reboot: "OK" anywhere in the reply means done, case-sensitive, so "ok" gives
	 * false.
	 */
	private boolean parserEraseReturnResult(String httpResponse) {
		if(httpResponse != null && httpResponse.contains("OK")) {
			return true;
		}else {
			return false;
		}
	}
	@Override
	public void getDeviceInfo() {
		ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
			public void run() {
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--getDeviceInfo ");
				String url = "http://" + RouteSharedPrefrence.HOST + getDeviceInfo;
				String httpResponse = null;
				try {
					httpResponse = HttpUtil.httpGet(url, null);
				} catch (IOException e) {
					Globals.LogExec(Globals.TAG, "NetStreamRalinkClient--getDeviceInfo", e);
				}
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--getDeviceInfo getDeviceInfoResult=" + httpResponse);
				if(httpResponse == null) {
					if (mListener != null) {
						mListener.onRouteConnectExec();
					}
				}else if(httpResponse != null && httpResponse.equals("")) {
					if (mListener != null) {
						mListener.onModeExec();
					}
				}else if(httpResponse != null && httpResponse.equals("authorizationFail")) {
					if (mListener != null) {
						mListener.onAuthFail();
					}
				}else {
					if (mListener != null) {
						mListener.onGetDeviceInfoFinish(httpResponse);
					}
				}
		    } 
		});
	}
	
	@Override
	public void getVersion() {
		ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
			public void run() {
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--getVersion ");
				String url = "http://" + RouteSharedPrefrence.HOST + getVersion;
				String httpResponse = null;
				try {
					httpResponse = HttpUtil.httpGet(url, null);
				} catch (IOException e) {
					Globals.LogExec(Globals.TAG, "NetStreamRalinkClient--getVersionResult", e);
				}
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--getVersion getVersionResult=" + httpResponse);
				if(httpResponse == null) {
					if (mListener != null) {
						mListener.onRouteConnectExec();
					}
				}else if(httpResponse != null && httpResponse.equals("")) {
					if (mListener != null) {
						mListener.onModeExec();
					}
				}else if(httpResponse != null && httpResponse.equals("authorizationFail")) {
					if (mListener != null) {
						mListener.onAuthFail();
					}
				}else {
					if (mListener != null) {
						mListener.onGetVersionFinish(httpResponse);
					}
				}
		    } 
		});
	}
	

	@Override
	public void upgradeData(String putAppFileName, Context context, String user, String pwd) {
		Globals.debug(Globals.TAG, "NetStreamRalinkClient--upgradeData putAppFileName=" + putAppFileName);
		String url = "http://" + RouteSharedPrefrence.HOST + NetStreamRalinkClient.upgradeData;
		String putAppResultStr = HttpUtil.sendFileToServier(context, url, putAppFileName, user, pwd);
		Globals.debug(Globals.TAG, "NetStreamRalinkClient--upgradeData putAppResultStr=" +putAppResultStr);
		if (putAppResultStr == null) {
			if (mListener != null) {
				mListener.onRouteConnectExec();
			}
		}else if(putAppResultStr != null && putAppResultStr.equals("authorizationFail")) {
			if (mListener != null) {
				mListener.onAuthFail();
			}
		}else {
			boolean putAppResult = parserRouteReturnResult(putAppResultStr);
			if (mListener != null) {
				mListener.onUpgradeDataFinish(putAppResult);
			}
		}
	}

	@Override
	public void upgradeFirmware(final Context context, final String user, final String pwd) {
		ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
			public void run() {
				// The file name comes from RalinkClient rather than from the arguments.
				String fwfilename = RalinkClient.getFirewareUpgradeFileName();
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--fwupload fwfilename=" + fwfilename);
				String url = "http://" + RouteSharedPrefrence.HOST + NetStreamRalinkClient.upgradeFirmware;
				String fwuploadResultStr = HttpUtil.sendFileToServier(context, url, fwfilename, user, pwd);
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--fwupload fwuploadResult=" +fwuploadResultStr);
				if (fwuploadResultStr == null) {
					if (mListener != null) {
						mListener.onRouteConnectExec();
					}
				}else if(fwuploadResultStr != null && fwuploadResultStr.equals("authorizationFail")) {
					if (mListener != null) {
						mListener.onAuthFail();
					}
				}else {
					if (mListener != null) {
						boolean fwuploadResult = parserRouteReturnResult(fwuploadResultStr);
						mListener.onUpgradeFirmwareFinish(fwuploadResult);
					}
				}
		    } 
		});
	}

	@Override
	public void reboot() {
		ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
			public void run() {
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--reboot ");
				String url = "http://" + RouteSharedPrefrence.HOST + reboot;
				String httpResponse = null;
				try {
					httpResponse = HttpUtil.httpGet(url, null);
				} catch (IOException e) {
					Globals.LogExec(Globals.TAG, "NetStreamRalinkClient--reboot", e);
				}
				Globals.debug(Globals.TAG, "NetStreamRalinkClient-- reboot=" + httpResponse);
				if(httpResponse == null) {
					if (mListener != null) {
						mListener.onRouteConnectExec();
					}
				}else if(httpResponse != null && httpResponse.equals("authorizationFail")) {
					if (mListener != null) {
						mListener.onAuthFail();
					}
				}else {
					if (mListener != null) {
						boolean result = parserEraseReturnResult(httpResponse);
						mListener.onRebootFinish(result);
					}
				}
		    } 
		});
	
		
	}
	@Override
	public void getAirMode() {
		ThreadManager.getThreadManagerInstance().threadManageExe(new Runnable() {
			public void run() {
				Globals.debug(Globals.TAG, "NetStreamRalinkClient--getAirMode ");
				String url = "http://" + RouteSharedPrefrence.HOST + getAirmode;
				String httpResponse = null;
				try {
					httpResponse = HttpUtil.httpGet(url, null);
				} catch (IOException e) {
					Globals.LogExec(Globals.TAG, "NetStreamRalinkClient--getAirMode", e);
				}
				Globals.debug(Globals.TAG, "NetStreamRalinkClient-- getAirMode=" + httpResponse);
				if(httpResponse == null) {
					if (mListener != null) {
						mListener.onRouteConnectExec();
					}
				}else if(httpResponse != null && httpResponse.equals("authorizationFail")) {
					if (mListener != null) {
						mListener.onAuthFail();
					}
				}else {
					if (mListener != null) {
						mListener.onGetAirModeFinish(httpResponse);
					}
				}
		    } 
		});
	
	}
}
