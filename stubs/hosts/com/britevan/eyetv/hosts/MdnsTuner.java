/*
 * Stand-in host for a network tuner box that announces itself over mDNS / DNS-SD (a Netstream or
 * Tivizen box; no such device here). It registers its service with the real jmdns library on
 * 127.0.0.1 only: service type, name, port and the TXT key by which the app tells the kinds apart.
 * Nothing is served on the announced port.
 */
package com.britevan.eyetv.hosts;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class MdnsTuner {
	protected final String mType;
	protected final String mName;
	protected final int mPort;
	protected final String mTxtKey;
	protected final String mTxtValue;
	protected JmDNS mJmDNS = null;

	/**
	 * @param type the service type, e.g. "_http._tcp.local."
	 * @param txtKey the single TXT key, e.g. "netstreamversion", or null for no TXT keys
	 */
	public MdnsTuner(String type, String name, int port, String txtKey, String txtValue) {
		mType = type;
		mName = name;
		mPort = port;
		mTxtKey = txtKey;
		mTxtValue = txtValue;
	}

	public synchronized void start() throws IOException {
		mJmDNS = JmDNS.create(InetAddress.getByName("127.0.0.1"), mName.replace(' ', '-'));
		mJmDNS.registerService(ServiceInfo.create(mType, mName, mPort, 0, 0,
				null == mTxtKey ? Collections.<String, String>emptyMap() : Collections.singletonMap(mTxtKey, mTxtValue)));
	}

	/**
	 * Withdraws the service (goodbye) and leaves the network.
	 */
	public synchronized void stop() throws IOException {
		if (null != mJmDNS) {
			mJmDNS.unregisterAllServices();
			mJmDNS.close();
			mJmDNS = null;
		}
	}
}
