/*
 * Stand-in for the SSDP search response of an org.ray.upnp UPnP library that no package registry serves
 * (written from this app's calls).
 */
package org.ray.upnp.ssdp;

import java.net.DatagramPacket;

public class SSDPRespMsg {
	/**
	 * @return true for a successful answer to an M-SEARCH ("HTTP/1.1 200 OK")
	 */
	public static boolean isSSDPRespMsg(DatagramPacket packet) {
		String[] parts = SSDP.startLine(packet).split("\\s+");
		return (parts.length >= 2) && parts[0].toUpperCase().startsWith("HTTP/") && "200".equals(parts[1]);
	}
}
