/*
 * Stand-in for the SSDP helper of an org.ray.upnp UPnP library that no package registry serves
 * (written from this app's calls). SSDP: the Simple Service Discovery Protocol (HTTP over UDP multicast).
 */
package org.ray.upnp.ssdp;

import java.net.DatagramPacket;

public class SSDP {
	static final String ADDRESS = "239.255.255.250";
	static final int PORT = 1900;
	static final String NEWLINE = "\r\n";
	
	/**
	 * @return the packet's text
	 */
	static String text(DatagramPacket packet) {
		return new String(packet.getData(), packet.getOffset(), packet.getLength(), java.nio.charset.StandardCharsets.UTF_8);
	}
	
	/**
	 * @return the first line of the packet (request or status line)
	 */
	static String startLine(DatagramPacket packet) {
		String text = text(packet);
		int end = text.indexOf('\n');
		return ((end < 0) ? text : text.substring(0, end)).trim();
	}
	
	/**
	 * @return the trimmed value of the header with that name (case ignored), null when the packet has none
	 */
	public static String parseHeaderValue(DatagramPacket packet, String name) {
		String[] lines = text(packet).split("\r?\n");
		// line 0 is the start line; the headers end at the first empty line
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i];
			if (line.length() <= 0) {
				break;
			}
			int colon = line.indexOf(':');
			if ((colon > 0) && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}
}
