/*
 * Stand-in for the SSDP search request (M-SEARCH) of an org.ray.upnp UPnP library that no package
 * registry serves (written from this app's calls).
 */
package org.ray.upnp.ssdp;

public class SSDPSearchMsg {
	protected static final int MX = 3;
	
	protected String mSearchTarget;
	
	/**
	 * @param searchTarget the ST header line, e.g. "ST:urn:ses-com:device:SatIPServer:1"
	 */
	public SSDPSearchMsg(String searchTarget) {
		mSearchTarget = searchTarget;
	}
	
	@Override
	public String toString() {
		return "M-SEARCH * HTTP/1.1" + SSDP.NEWLINE
			+ "HOST: " + SSDP.ADDRESS + ":" + SSDP.PORT + SSDP.NEWLINE
			+ "MAN: \"ssdp:discover\"" + SSDP.NEWLINE
			+ "MX: " + MX + SSDP.NEWLINE
			+ mSearchTarget + SSDP.NEWLINE
			+ SSDP.NEWLINE;
	}
}
