/*
 * Runs ScanServer behind a process-wide singleton so an activity can look for the router on the
 * local network and learn the result through ScanResult. Discovery events arrive on ScanServer's
 * own threads and go to the inner listener. On a find, the listener saves the gateway address and
 * the current Wi-Fi SSID into RouteSharedPrefrence, stops the scan and reports success. On a
 * timeout, it stops the scan and reports scanFail. The ScanResult callbacks therefore run off the
 * activity's UI thread.
 */
package com.evmero.nettv.route.searchdevice;

import android.app.Activity;

import com.evmero.nettv.route.WifiAutoConnectManager;
import com.evmero.sharedprefrence.RouteSharedPrefrence;
import com.evmero.util.Globals;

/**
 * 设备扫描类
 */
public class ScanDevice {
	public static final int wifiNoOpen=1;
	public static final int scanFail=2;
	private static ScanDevice scanDevice;
	private Activity scanDeviceActivity;
	RouteSharedPrefrence routeSharedPrefrence;
	private ScanResult scanResult;
	
	public void setScanResult(ScanResult scanResult){
		this.scanResult=scanResult;
	}
	
	public interface ScanResult{
		public void onConnSuccess(); //连接成功
		public void onConnFail(int failType);//连接不成功
	};
	
	private ScanDevice(Activity activity){
		this.scanDeviceActivity=activity;
		routeSharedPrefrence=RouteSharedPrefrence.getRouteSharedPrefrence(activity);
	}
	
	public static ScanDevice getScanDeviceInstance(Activity activity){
		if (scanDevice==null) {
			synchronized (ScanDevice.class) {
				if (scanDevice==null) {
					scanDevice=new ScanDevice(activity);
				}
			}
		}
		// The activity is replaced on every call, so SSID lookups and new ScanServer instances use
		// the most recent caller's context.
		scanDevice.scanDeviceActivity=activity;
		return scanDevice;
	}
	
	
	
	//scanServer
	private ScanServer mScanServer;
	private ScanServer.ServerConnectListener mServerListener = new ScanServer.ServerConnectListener() {
        
		// Called from ScanServer's receive thread when a datagram arrives. The sender's address is
		// what gets saved as the gateway.
		@Override
        public void onFindServer(String ipa) {
			Globals.debug(Globals.TAG, "ScanDevice:onFindServer ipAddr="+ipa);
        	routeSharedPrefrence.setGateWate(ipa);
        	
        	//wifi设备名称
        	String wifiSsid=WifiAutoConnectManager.getConnectWifiSsid(scanDeviceActivity);
        	Globals.debug(Globals.TAG, "ScanDevice:onFindServer connectWifiSsid="+wifiSsid);
        	routeSharedPrefrence.setRalinkSSID(wifiSsid);
        	
        	mScanServer.stopServerScan();
        	if (scanResult!=null) {
				scanResult.onConnSuccess();
			}
        }

		@Override
		public void onConnectionTimeOut() {
			Globals.debug(Globals.TAG, "ScanDevice--ServerConnectListener onConnectionTimeOut");
			mScanServer.stopServerScan();
			if (scanResult!=null) {
				scanResult.onConnFail(scanFail);
			}
		}

		@Override
		public void onReplyName(String userName) {
			routeSharedPrefrence.setUserName(userName);
			// Chains the credential exchange: once a user name is stored, the password is
			// requested from the same server address.
			mScanServer.sendGetUserPwd();
		}

		@Override
		public void onReplyPwd(String pwd) {
			Globals.debug(Globals.TAG, "ScanDeviceActivity:onReplyPwd="+pwd);
			routeSharedPrefrence.setUserPwd(pwd);
		}
    };
	
	//开始扫描设备
	public void startScanDevice(){
		Globals.debug(Globals.TAG,"ScanDevice ServerConnectListener:startScanDevice");
			
        Globals.debug(Globals.TAG,"MoniRouterGetWIFISsidStatus--isConnRoute isNetworkAvailable="+true);
        // A running scan only has its 5000 ms window restarted. A stopped ScanServer is replaced
        // because its Thread fields were already started once, and a Java Thread cannot be started
        // again.
        if (mScanServer!=null) {
			if (mScanServer.isScaning()) {
				mScanServer.resetTimeout();
			}else {
				mScanServer = new ScanServer(scanDeviceActivity, mServerListener);
			}
		}else {
			mScanServer = new ScanServer(scanDeviceActivity, mServerListener);
		}
        mScanServer.startServerScan();
	}
	
	//停止搜索设备
	public void stopServerScan(){
		if (mScanServer!=null) {
        	mScanServer.stopServerScan();
		}
	}
	
	
}
