/*
 * Implements all twelve callbacks of RalinkClientListener with empty bodies. Being abstract
 * without abstract methods, it exists only to be subclassed, and any result whose method is not
 * overridden is dropped without notice.
 */
package com.evmero.route.future;

import com.evmero.nettv.route.RalinkClientListener;
import com.evmero.nettv.route.WiFi;

import java.util.ArrayList;

/**
 * Listener for the upgrade requests; a screen overrides the results it waits for, the others are ignored.
 */
public abstract class NetStreamAirUpgreadFuture implements RalinkClientListener {
	public void onRouteConnectExec() {
	}

	public void onModeExec() {
	}

	public void onAuthFail() {
	}

	/**
	 * A failed setting is dropped here too, so a screen waiting for it must override this to learn
	 * of the failure.
	 */
	public void onWIFISettingFinished(boolean isSuccess, String ssid, String pwd, String security, String signal, String keyValues) {
	}

	public void onGetWifiListFinish(ArrayList<WiFi> wifiList) {
	}

	public void onEraseFinish(boolean isSuccess) {
	}

	public void onGetDeviceInfoFinish(String result) {
	}

	public void onGetVersionFinish(String result) {
	}

	public void onGetAirModeFinish(String result) {
	}

	public void onUpgradeDataFinish(boolean isSuccess) {
	}

	public void onUpgradeFirmwareFinish(boolean isSuccess) {
	}

	public void onRebootFinish(boolean isSuccess) {
	}
}
