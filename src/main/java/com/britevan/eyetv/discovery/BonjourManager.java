/*
 * Finds EyeTV-related network devices over multicast DNS through JmDNS, or skips browsing and
 * switches to a static Tivizen mode when the WiFi address matches a direct-connection subnet.
 * startDiscovery either sets that static flag or creates a browser bound to the given address and
 * registers this object for three service types; stopDiscovery undoes both. JmDNS calls
 * serviceResolved, which sorts the resolved service info into a numeric type and builds a Tivizen
 * or Netstream device from it for the global device list. Callers read isStaticTivizenDevice after
 * startDiscovery to decide whether to add a fixed Tivizen device themselves.
 */
package com.britevan.eyetv.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.devices.EyeTVDeviceNetstream;
import com.britevan.eyetv.devices.EyeTVDeviceTivizen;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.utils.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class BonjourManager implements ServiceListener {
	private static final String TAG = "BonjourManager";
	
	private JmDNS mBrowser;
	/**
	 * True only between a startDiscovery that took the direct Tivizen branch and the next
	 * stopDiscovery; while it is true no JmDNS browser exists.
	 */
	private boolean mStaticTivizenDiscovery = false;
	private InetAddress mIpAddress;
	private WifiManager mWifiManager;
	
	public BonjourManager(WifiManager wifiManager, InetAddress ipAddress) {
        mWifiManager = wifiManager;
        mIpAddress = ipAddress;
	}
	
	//
	// Checks whether the WiFi address lies in the 192.168.16.x subnet of a directly connected Tivizen
	//
	private boolean isDirectTivizenConnection() {
		boolean res = false;
		// Always false when Tivizen detection is off or no WifiManager was supplied.
		if ((true == Feature.Device.DetectTivizen) && (null != mWifiManager)) {
			long ipAddr = 0;
			long mask = 0;
			DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
			// DHCP data is used only when it has both a nonzero client address and a nonzero
			// server address; otherwise the address comes from the platform WifiInfo and is paired
			// with a fixed mask.
			if ((null != dhcpInfo) && (0 != dhcpInfo.ipAddress) && (0 != dhcpInfo.serverAddress)) {
				ipAddr = dhcpInfo.ipAddress;
				mask = dhcpInfo.netmask;
			} else {
				android.net.wifi.WifiManager wManager = (android.net.wifi.WifiManager)EyeTVApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
				if (null != wManager) {
	            	WifiInfo info = wManager.getConnectionInfo();
		    		if (null != info) {
		    	        ipAddr = info.getIpAddress();
		    	        mask = 0x00FFFFFF;
		    		}
				}
			}
			long direct = 0x0010a8c0;
			// A zero address or zero mask gives false, so an unknown address never matches;
			// otherwise only the bits kept by the mask must agree with the constant.
			if ((ipAddr != 0) && (mask != 0)) {
				if ((direct & mask) == (ipAddr & mask)) { 
					res = true;
				}
			}

		}
		return res;
	}
	
	/**
	 * Returns true when static Tivizen mode was chosen or a new browser was created. Returns false
	 * when the address is null, JmDNS creation throws, or a browser already exists; in that last
	 * case nothing changes.
	 */
	public boolean startDiscovery() {
		boolean res = false;
		if (true == isDirectTivizenConnection()) {
			mStaticTivizenDiscovery = true;
			res = true;
		} else {
			if (null == mBrowser) {
		        if (null != mIpAddress) {
			        try {
			        	mBrowser = JmDNS.create(mIpAddress);
			        	// A resolved service of any of the three types reaches serviceResolved.
			        	mBrowser.addServiceListener("_tcp.local.", this);
			        	mBrowser.addServiceListener("_tivizen._tcp.local.", this);
			        	mBrowser.addServiceListener("_http._tcp.local.", this);
			        	res = true;
			        } catch (IOException e) {
			            com.britevan.eyetv.Log.exception(TAG, e);
			        }
		        }
			}
		}
		return res;
	}
	
	public void stopDiscovery() {
		if (null != mBrowser) {
			mBrowser.removeServiceListener("_tcp.local.", this);
			mBrowser.removeServiceListener("_tivizen._tcp.local.", this);
			mBrowser.removeServiceListener("_http._tcp.local.", this);
            try {
            	mBrowser.close();
            } catch (Exception e) {
            	com.britevan.eyetv.Log.exception(TAG, e);
            }
			mBrowser = null;
		}
		// Cleared on every stop, so the next startDiscovery checks the direct connection again.
		mStaticTivizenDiscovery = false;
	}
	
	public boolean isStaticTivizenDevice() {
		return mStaticTivizenDiscovery;
	}

	public void serviceAdded(ServiceEvent event) {
    }

    public void serviceRemoved(ServiceEvent event) {
    }

    public void serviceResolved(ServiceEvent event) {
        // The device is null when the service is not recognized or its feature is off; that null
        // is passed on unchanged.
        Globals.addDiscoveredDevice(getDeviceFromServiceInfo(event.getInfo()), true, true, false);
    }

	/**
	 * Returns 2 when the application is "tivizen", otherwise 3 when the first property name is
	 * tomaversion or netstreamversion, otherwise 1 for a name starting with EyeTV and first
	 * property "path", and 0 for anything else, including null or data-less info. Only the first
	 * enumerated property name is compared.
	 */
	protected int getDeviceTypeFromServiceInfo(ServiceInfo info) {
		int typeFound = 0;
		if ((null != info) && (true == info.hasData())) { 
			String propName = "";
			String name = info.getName();
			Enumeration<?> pNames = info.getPropertyNames();
			if ((null != pNames) && (true == pNames.hasMoreElements())) {
				propName = (String)pNames.nextElement();
			}
			if (null == propName) {
				propName = "";
			}
			if (null == name) {
				name = "";
			}
			if (info.getApplication().equals("tivizen")) {
				typeFound = 2;
			} else if ((true == propName.equals("tomaversion")) || (true == propName.equals("netstreamversion"))) {
				typeFound = 3;
			} else if ((true == name.startsWith("EyeTV")) && (true == propName.equals("path"))) {
				typeFound = 1;
			}
		}
		return typeFound;
	}
	
	/**
	 * Types 1 and 0 yield null. A Tivizen on a port that isBritevanPort rejects is only logged.
	 * The address is the first IPv4 address of the service.
	 */
	EyeTVDevice getDeviceFromServiceInfo(ServiceInfo info) {
		EyeTVDevice device = null;
		switch (getDeviceTypeFromServiceInfo(info)) {
		  case 2:
			if (true == Feature.Device.DetectTivizen) {
				int port = info.getPort();
				if (true == EyeTVDeviceTivizen.isBritevanPort(port)) {
					device = new EyeTVDeviceTivizen(info.getName(), NetworkUtils.getFirstIp4Address(info.getInetAddresses()), info.getPort());
				} else {
					Log.e(TAG, String.format("Found Tivizen on wrong port %d", port));
				}
			}
			break;
		  case 3:
			if (true == Feature.Device.DetectNetstream) {
				device = new EyeTVDeviceNetstream(info.getName(), NetworkUtils.getFirstIp4Address(info.getInetAddresses()), info.getPort());
			}
			break;
		  case 1:
			break;
		  default:
			  break;
		}
		return device;
	}
}
