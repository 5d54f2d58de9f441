/*
 * Bridges UI screens to a RalinkClient: each action records a numeric code in the static
 * routeStatus, optionally posts a progress hint to the caller's Handler through RemindUtil, then
 * starts the matching client request. Results arrive later through the RalinkClientListener
 * installed with setRalinkClientListener. Because routeStatus is static, it holds the code of the
 * last action started by any instance. getDeviceInfoFinish turns a device info HTML page into a
 * RalinkDeviceInfo via parseSpecialValue and hands it back to the Handler as message 9.
 */
package com.evmero.nettv.route;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.britevan.eyetv.R;
import com.evmero.bean.RalinkDeviceInfo;
import com.evmero.netstreamair.fragment.NetSteamAirBaseFragment;
import com.evmero.util.FileUtil;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;

import java.io.IOException;
import java.io.InputStream;

public class RalinkClientWrap {
	Activity mActivity;
	RalinkClient mRalinkClient;
	RemindUtil remind;
	public RalinkClientWrap(RalinkClient mRalinkClient2, RemindUtil remind, Activity mActivity) {
		this.mRalinkClient=mRalinkClient2;
		this.remind=remind;
		this.mActivity=mActivity;
	}
	/**
	 * -1 until the first action; then 0 version or mode, 13 device info, 10 reboot, 2 data
	 * upgrade, 3 firmware, 4 data and firmware, 6 separate data, 8 separate data and firmware.
	 */
	public static int routeStatus=-1;
	public void getRalinkVersion(Handler handler) {
		Globals.debug(Globals.TAG, "NetStreamVersionFragment-getRalinkVersion");
		routeStatus=0;
		remind.sendShowProgressHintDialog(handler,
				mActivity.getString(R.string.route_getVersion), false);
		mRalinkClient.getVersion();
	}
	public void getDeviceInfo(Handler handler) {
		Globals.debug(Globals.TAG, "NetStreamVersionFragment-getDeviceInfo");
		routeStatus=13;
		remind.sendShowProgressHintDialog(handler,
				mActivity.getString(R.string.route_DeviceInfo), false);
		mRalinkClient.getDeviceInfo();
		
	}
	/**
	 * A field whose row label or row end is missing from result is left empty. systemVer is
	 * always left empty.
	 */
	public void getDeviceInfoFinish(RalinkDeviceInfo ralinkDeviceInfo, String result, Handler handler) {
		String deviceName = parseSpecialValue(result, "<tr><td>Name</td><td>");
		ralinkDeviceInfo.name=deviceName;
		Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetDeviceInfoFinish name=" + ralinkDeviceInfo.name);
		
		String deviceIP = parseSpecialValue(result, "<tr><td>IP</td><td>");
		ralinkDeviceInfo.ip=deviceIP;
		Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetDeviceInfoFinish IP=" + ralinkDeviceInfo.ip);
		
		String deviceMac = parseSpecialValue(result, "<tr><td>MAC</td><td>");
		ralinkDeviceInfo.mac=deviceMac;
		Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetDeviceInfoFinish MAC=" + ralinkDeviceInfo.mac);
		
		String tuners = parseSpecialValue(result, "<tr><td>Tuners</td><td>");
		ralinkDeviceInfo.tuners=tuners;
		Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetDeviceInfoFinish Tuners=" + ralinkDeviceInfo.tuners);
		
		ralinkDeviceInfo.systemVer="";
		Globals.debug(Globals.TAG, "NetStreamVersionFragment--onGetDeviceInfoFinish ralinkDeviceInfo"
				+  ralinkDeviceInfo);
		sendShowDeviceInfo(handler,ralinkDeviceInfo);
	}
	
	/**
	 * Returns the text between the first occurrence of startSymbol and the next "</td></tr>" after
	 * it. For "<tr><td>Tuners</td><td>2</td></tr>" the prefix is 23 characters long and the end
	 * marker sits at index 24, so the result is "2". Either marker missing gives ""; a null
	 * argRequestResult throws NullPointerException.
	 */
	public String parseSpecialValue(String argRequestResult, String startSymbol) {
		int start = argRequestResult.indexOf(startSymbol);
		if (start < 0) {
			return "";
		}
		String startString = argRequestResult.substring(start);
		int endStart = startString.indexOf("</td></tr>");
		// Catches a missing end marker (-1) and keeps substring from being given an end index
		// before its start.
		if (endStart < startSymbol.length()) {
			return "";
		}
		return startString.substring(startSymbol.length(), endStart);
	}
	public void sendShowDeviceInfo(Handler handler, RalinkDeviceInfo ralinkDeviceInfo) {
		Globals.debug(Globals.TAG, "NetStreamVersionFragment--sendShowDeviceInfo ralinkDeviceInfo"
				+ ralinkDeviceInfo);
		// Code 9 marks the device info result for the receiving Handler; obj carries the filled
		// RalinkDeviceInfo.
		Message message= handler.obtainMessage(9);
		message.obj=ralinkDeviceInfo;
		handler.sendMessage(message);
	}
	/**
	 * Uses getVersion with status 0, just like getRalinkVersion; only the hint text differs.
	 */
	public void getRalinkMode(Handler handler) {
		Globals.debug(Globals.TAG, "RalinkClientWrap-getRalinkVersion");
		routeStatus=0;
		remind.sendShowProgressHintDialog(handler,
				mActivity.getString(R.string.route_getAirMode), false);
		mRalinkClient.getVersion();
	}
	public void routeReboot(Handler handler) {
		Globals.debug(Globals.TAG, "RalinkClientWrap--routeReboot");
		routeStatus=10;
		remind.sendShowProgressHintDialog(handler,
				mActivity.getString(R.string.route_reboot), false);
		mRalinkClient.reboot();
	}
	
	public void setRalinkClientListener(RalinkClientListener hanlderListener) {
		mRalinkClient.setRalinkClientListener(hanlderListener);
	}
	/**
	 * Loads the bundled asset routeRestore as text and passes it to the fragment; if opening or
	 * reading fails, the fragment receives null. The finally block closes the stream whether or
	 * not reading succeeded.
	 */
	public void restoreDevice(NetSteamAirBaseFragment fragBase) {
		String configFileName = RalinkClient.getRouteRestoreConfigFileName();
		String string = null;
		InputStream stringFromInputStream = null;
		try {
			stringFromInputStream = mActivity
					.getAssets().open(configFileName);
			string = FileUtil
					.getStringFromInputStream(stringFromInputStream);
			Globals.debug(Globals.TAG,
					"NetStreamFoundDeviceFragment--restore_Device stringFromInputStream="
							+ string);
			
		} catch (IOException e) {
			Globals.LogExec(Globals.TAG, "NetStreamFoundDeviceFragment--isRouteUpdate", e);
			
		}finally {
			if(stringFromInputStream!=null){
				try {
					stringFromInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		fragBase.replaceNetStreamUpgradeFrag(string);
	}
	/**
	 * Every data-upgrade flow begins with erase(); only the routeStatus code set beforehand tells
	 * them apart.
	 */
	public void upgradeRouteData() {
		Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-upgradeRouteData");
		routeStatus=2;
		mRalinkClient.erase();
	}
	
	public void upgradeRouteFirmWare() {
		Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-upgradeRouteFirmWare ");
		routeStatus=3;
		// No data or file name is passed; the client receives only the Activity as its context.
		mRalinkClient.upgradeFirmware(mActivity, null,null);
	}
	public void routeUpgradeDataAndFirmWare() {
		Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-routeUpgradeDataAndFirmWare");
		routeStatus=4;
		mRalinkClient.erase();
	}
	
	public void routeSepaUpgradeDataAndFirmWare() {
		Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-routeSepaUpgradeDataAndFirmWare");
		routeStatus=8;
		mRalinkClient.erase();
	}
	public void routeSeparateUpgradeData() {
		Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-separateUpgradeData");
		routeStatus=6;
		mRalinkClient.erase();
	}
	/**
	 * Sets the same status as routeReboot(Handler) but posts no progress hint.
	 */
	public void routeReboot() {
		Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-routeReboot 升级数据成功后重启");
		routeStatus=10;
		mRalinkClient.reboot();
	}

}
