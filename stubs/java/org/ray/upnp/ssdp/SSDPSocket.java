/*
 * Stand-in for the SSDP socket of an org.ray.upnp UPnP library that no package registry serves
 * (written from this app's calls). It really sends and receives datagrams: searches go to the SSDP
 * multicast group 239.255.255.250:1900 from their own port (where the answers come back), and
 * announcements are heard on port 1900 in that group.
 */
package org.ray.upnp.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class SSDPSocket {
	protected static final int POLL_MS = 100;
	protected static final int BUFFER_SIZE = 8192;
	
	protected final InetSocketAddress mGroup;
	/** searches are sent from here; answers to them arrive here */
	protected MulticastSocket mSearchSocket = null;
	/** announcements (NOTIFY) of the group arrive here */
	protected MulticastSocket mNotifySocket = null;
	protected volatile boolean mClosed = false;
	
	/**
	 * @param localAddress the address of the interface to use
	 * @param disableLoopback false: own multicasts are also delivered on this machine (MulticastSocket's loopback mode)
	 */
	public SSDPSocket(InetAddress localAddress, boolean disableLoopback) throws IOException {
		mGroup = new InetSocketAddress(InetAddress.getByName(SSDP.ADDRESS), SSDP.PORT);
		NetworkInterface netIf = NetworkInterface.getByInetAddress(localAddress);
		
		try {
			mSearchSocket = new MulticastSocket(0);
			mNotifySocket = new MulticastSocket(null);
			mSearchSocket.setLoopbackMode(disableLoopback);
			mNotifySocket.setReuseAddress(true);
			mNotifySocket.bind(new InetSocketAddress(SSDP.PORT));
			if (null != netIf) {
				mSearchSocket.setNetworkInterface(netIf);
				mNotifySocket.joinGroup(mGroup, netIf);
			} else {
				mNotifySocket.joinGroup(mGroup.getAddress());
			}
			mSearchSocket.setSoTimeout(POLL_MS);
			mNotifySocket.setSoTimeout(POLL_MS);
		} catch (IOException e) {
			close();
			throw e;
		}
	}
	
	/**
	 * Sends the message to the SSDP multicast group.
	 */
	public void send(String message) throws IOException {
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		mSearchSocket.send(new DatagramPacket(data, data.length, mGroup));
	}
	
	/**
	 * Waits for the next datagram, an answer to a search or an announcement.
	 *
	 * @return the datagram with its sender's address
	 * @throws IOException when the socket is or gets closed
	 */
	public DatagramPacket receive() throws IOException {
		DatagramSocket[] sockets = { mSearchSocket, mNotifySocket };
		while (true) {
			for (DatagramSocket socket : sockets) {
				if (mClosed) {
					throw new SocketException("SSDP socket closed");
				}
				DatagramPacket packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
				try {
					socket.receive(packet);
					return packet;
				} catch (SocketTimeoutException e) {
					// nothing on this one, try the other
				}
			}
		}
	}
	
	public void close() {
		mClosed = true;
		if (null != mSearchSocket) {
			mSearchSocket.close();
		}
		if (null != mNotifySocket) {
			mNotifySocket.close();
		}
	}
}
