/*
 * Stand-in host for a SAT>IP server on the network (a satellite tuner box; no registry or device
 * here). It answers SSDP searches (M-SEARCH) for its device type, announces itself with NOTIFY
 * ssdp:alive and ssdp:byebye, and serves its UPnP device description (manufacturer, model, UDN,
 * serial number, SAT>IP capabilities) over HTTP. It runs on 127.0.0.1 only: SSDP on the loopback
 * interface, answers only to loopback senders. It streams nothing.
 */
package com.britevan.eyetv.hosts;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SatIpServer {
	public static final String DEVICE_TYPE = "urn:ses-com:device:SatIPServer:1";
	protected static final String HOST = "127.0.0.1";
	protected static final String GROUP = "239.255.255.250";
	protected static final int SSDP_PORT = 1900;

	protected final String mFriendlyName;
	protected final String mManufacturer;
	protected final String mModel;
	protected final String mSerialNumber;
	protected final String mCaps;
	protected final String mUDN;
	protected HttpServer mHttp = null;
	protected MulticastSocket mSocket = null;
	protected Thread mThread = null;

	public SatIpServer(String friendlyName, String manufacturer, String model, String serialNumber, String caps) {
		mFriendlyName = friendlyName;
		mManufacturer = manufacturer;
		mModel = model;
		mSerialNumber = serialNumber;
		mCaps = caps;
		mUDN = "uuid:" + UUID.nameUUIDFromBytes((manufacturer + "/" + model + "/" + serialNumber).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Serves the description, listens for searches and announces the server (ssdp:alive).
	 */
	public synchronized void start() throws IOException {
		InetAddress host = InetAddress.getByName(HOST);
		mHttp = HttpServer.create(new InetSocketAddress(host, 0), 0);
		mHttp.createContext("/description.xml", exchange -> {
			byte[] body = description().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mHttp.start();

		NetworkInterface loopback = NetworkInterface.getByInetAddress(host);
		mSocket = new MulticastSocket(null);
		mSocket.setReuseAddress(true);
		mSocket.bind(new InetSocketAddress(SSDP_PORT));
		mSocket.setNetworkInterface(loopback);
		mSocket.joinGroup(new InetSocketAddress(InetAddress.getByName(GROUP), SSDP_PORT), loopback);
		final MulticastSocket socket = mSocket;
		mThread = new Thread(() -> listen(socket), "SAT>IP stand-in " + mFriendlyName);
		mThread.setDaemon(true);
		mThread.start();
		// Announces ssdp:alive only once. A UPnP device repeats the announcement before its 1800 s
		// max-age runs out, which this server never does, so a listener that caches it drops it
		// after that.
		notify("ssdp:alive");
	}

	/**
	 * Says goodbye (ssdp:byebye) and stops serving.
	 */
	public synchronized void stop() {
		if (null == mSocket) {
			return;
		}
		try {
			notify("ssdp:byebye");
		} catch (IOException e) {
			// closing anyway
		}
		mSocket.close();
		mSocket = null;
		mHttp.stop(0);
		mHttp = null;
	}

	protected String location() {
		return "http://" + HOST + ":" + mHttp.getAddress().getPort() + "/description.xml";
	}

	protected String description() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:satip=\"urn:ses-com:satip\">\r\n"
			+ "<specVersion><major>1</major><minor>1</minor></specVersion>\r\n"
			+ "<device>\r\n"
			+ "<deviceType>" + DEVICE_TYPE + "</deviceType>\r\n"
			+ "<friendlyName>" + xml(mFriendlyName) + "</friendlyName>\r\n"
			+ "<manufacturer>" + xml(mManufacturer) + "</manufacturer>\r\n"
			+ "<modelName>" + xml(mModel) + "</modelName>\r\n"
			+ "<serialNumber>" + xml(mSerialNumber) + "</serialNumber>\r\n"
			+ "<UDN>" + mUDN + "</UDN>\r\n"
			+ "<satip:X_SATIPCAP>" + xml(mCaps) + "</satip:X_SATIPCAP>\r\n"
			+ "</device>\r\n"
			+ "</root>\r\n";
	}

	protected static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	protected void listen(MulticastSocket socket) {
		byte[] buffer = new byte[8192];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
			if (!packet.getAddress().isLoopbackAddress() || !text.startsWith("M-SEARCH * HTTP/1.1")) {
				continue;
			}
			String st = header(text, "ST");
			// Answers only its own device type and ssdp:all, not upnp:rootdevice or its uuid. It
			// also replies at once, ignoring the MX delay a UPnP device spreads its replies over.
			// For ssdp:all it sends the single device-type reply instead of one per target.
			if (DEVICE_TYPE.equalsIgnoreCase(st) || "ssdp:all".equalsIgnoreCase(st)) {
				answer(socket, packet);
			}
		}
	}

	protected synchronized void answer(MulticastSocket socket, DatagramPacket search) {
		if (null == mHttp) {
			return;
		}
		String message = "HTTP/1.1 200 OK\r\n"
			+ "CACHE-CONTROL: max-age=1800\r\n"
			+ "EXT:\r\n"
			+ "LOCATION: " + location() + "\r\n"
			+ "SERVER: Linux/1.0 UPnP/1.1 SAT>IP-stand-in/1.0\r\n"
			+ "ST: " + DEVICE_TYPE + "\r\n"
			+ "USN: " + mUDN + "::" + DEVICE_TYPE + "\r\n"
			+ "\r\n";
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, search.getSocketAddress()));
		} catch (IOException e) {
			// the searcher is gone
		}
	}

	protected void notify(String nts) throws IOException {
		String message = "NOTIFY * HTTP/1.1\r\n"
			+ "HOST: " + GROUP + ":" + SSDP_PORT + "\r\n"
			+ "CACHE-CONTROL: max-age=1800\r\n"
			+ "LOCATION: " + location() + "\r\n"
			+ "NT: " + DEVICE_TYPE + "\r\n"
			+ "NTS: " + nts + "\r\n"
			+ "SERVER: Linux/1.0 UPnP/1.1 SAT>IP-stand-in/1.0\r\n"
			+ "USN: " + mUDN + "::" + DEVICE_TYPE + "\r\n"
			+ "\r\n";
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		mSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(GROUP), SSDP_PORT));
	}

	protected static String header(String text, String name) {
		String[] lines = text.split("\r?\n");
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if ((colon > 0) && lines[i].substring(0, colon).trim().equalsIgnoreCase(name)) {
				return lines[i].substring(colon + 1).trim();
			}
		}
		return null;
	}
}
