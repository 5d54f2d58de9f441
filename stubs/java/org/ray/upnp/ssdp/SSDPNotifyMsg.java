/*
 * Stand-in for the SSDP announcement (NOTIFY) of an org.ray.upnp UPnP library that no package registry
 * serves (written from this app's calls).
 */
package org.ray.upnp.ssdp;

import java.net.DatagramPacket;

public class SSDPNotifyMsg {
	protected static final String SATIP_SERVER = "urn:ses-com:device:SatIPServer:1";
	protected static final String NETSTREAM_CABLE_SERVER = "urn:britevan-com:device:NetstreamCableServer:1";
	
	public static boolean isSSDPNotifyMsg(DatagramPacket packet) {
		return SSDP.startLine(packet).toUpperCase().startsWith("NOTIFY * HTTP/1.");
	}
	
	/**
	 * @return true when the notification type (NT) is a SAT>IP server
	 */
	public static boolean isSatipServer(DatagramPacket packet) {
		return SATIP_SERVER.equalsIgnoreCase(SSDP.parseHeaderValue(packet, "NT"));
	}
	
	/**
	 * @return true when the notification type (NT) is a Netstream cable server
	 */
	public static boolean isNetstream4CServer(DatagramPacket packet) {
		return NETSTREAM_CABLE_SERVER.equalsIgnoreCase(SSDP.parseHeaderValue(packet, "NT"));
	}
	
	public static boolean isAlive(DatagramPacket packet) {
		return "ssdp:alive".equalsIgnoreCase(SSDP.parseHeaderValue(packet, "NTS"));
	}
	
	public static boolean isByeBye(DatagramPacket packet) {
		return "ssdp:byebye".equalsIgnoreCase(SSDP.parseHeaderValue(packet, "NTS"));
	}
	
	public static boolean isUpdate(DatagramPacket packet) {
		return "ssdp:update".equalsIgnoreCase(SSDP.parseHeaderValue(packet, "NTS"));
	}
}
