/*
 * Each method reports the outcome of one request. Pass or fail results arrive as a boolean; device
 * info, version and mode arrive as the box's reply string.
 */
package com.evmero.nettv.route;

import java.util.ArrayList;

/**
 * Results of the requests a RalinkClient makes to the box.
 */
public interface RalinkClientListener {
	void onRouteConnectExec();

	void onModeExec();

	void onAuthFail();

	void onWIFISettingFinished(boolean isSuccess, String ssid, String pwd, String security, String signal, String keyValues);

	void onGetWifiListFinish(ArrayList<WiFi> wifiList);

	void onEraseFinish(boolean isSuccess);

	void onGetDeviceInfoFinish(String result);

	void onGetVersionFinish(String result);

	void onGetAirModeFinish(String result);

	void onUpgradeDataFinish(boolean isSuccess);

	void onUpgradeFirmwareFinish(boolean isSuccess);

	void onRebootFinish(boolean isSuccess);
}
