/*
 * Finds a device on the local /24 network by sending the text command gettype over UDP port 6001,
 * first to the stored gateway and then to every other host address. The first datagram that comes
 * back is taken as the answer. Three threads share the volatile flags: the scan thread sends, the
 * receive thread polls the socket and calls onFindServer, and the time thread calls
 * onConnectionTimeOut after SCAN_TIMEOUT ms. startServerScan starts all three, and stopServerScan
 * clears the running flag so the receive thread closes the socket. An instance can be started only
 * once.
 */
package com.evmero.nettv.route.searchdevice;

import android.content.Context;
import android.util.Log;

import com.evmero.sharedprefrence.RouteSharedPrefrence;
import com.evmero.util.Globals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

public class ScanServer {
    private static final String TAG = "ScanServer";
    public static final int MAX_DATA_PACKET_LEN = 32;
    public static final int  UDP_SERVER_PORT=6001;
    public static final int  UDP_CONNECT_TIMEROUT=500;
    public static final int  SCAN_TIMEOUT=5000;
    public static final String UDP_CLIENT_SCAN =  "gettype";
    public static final String Get_SSID =  "getssid";
    private static final String UDP_SERVER_REQ =  "nettv-client-request-connect";
    private static final String UDP_USER_NAME = "nettv-client-login";
    private static final String UDP_USER_PWD = "nettv-client-password";
    private String mServerIP;
 
    private DatagramSocket mServerSocket;
    private ServerConnectListener mListener;
    private DatagramPacket mScanPacket = null;
    private DatagramPacket mScanRecvPacket = null;
    /**
     * Set by the receive thread when any reply arrives; this ends the send loop and the timeout
     * loop early.
     */
    private volatile boolean mIsAvaiableServer = false;
    private volatile boolean mScanServerIsAvaiable;
    /**
     * Start of the current timeout window in milliseconds; resetTimeout moves it forward to extend
     * a running scan.
     */
    private volatile long mTime = 0;
    private IP mIP;
    public final String splitKeySSId = " ssid:";
    public final String keyStartStr = "key:";
    RouteSharedPrefrence routeSharedPrefrence;
    
    private Thread mScanThread = new Thread(new Runnable() {
        @Override
       public void run() {
        	List<String> mList;
                    mList= mIP.getSegmentIps();
                    Globals.debug(Globals.TAG, "ScanDevice--mScanThread:ips="+mList);
                    if (mList == null) {
                            Globals.debug(Globals.TAG, "ScanDevice--mScanThread:the ip of same segment is not find!");
                    }
                    // The gateway copied into RouteSharedPrefrence.HOST by startServerScan is
                    // probed before the segment sweep.
                    UdpScansend(RouteSharedPrefrence.HOST, UDP_CLIENT_SCAN);
                    int current = 0;
                    int count = mList.size();
                    Globals.debug(Globals.TAG, "ScanDevice--mScanThread: current=" + current +"; count="+count);
                    String ip_addr;
                    // Stops as soon as a reply has been seen or the scan is stopped. This loop
                    // never reads replies itself; only the receive thread does.
                    while (current < count && mScanServerIsAvaiable&&!mIsAvaiableServer) {
                        ip_addr = mList.get(current);
                        Globals.debug(Globals.TAG, "ScanDevice--mScanThread ip_addr=" + ip_addr);
                        if(ip_addr!=null)
                            UdpScansend(ip_addr, UDP_CLIENT_SCAN);
                        current++;
                    }
           
            }
    });
    
    private Thread mReceiveThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			// Each pass blocks in receive for up to UDP_CONNECT_TIMEROUT (500 ms) and then sleeps
			// 100 ms, so the flag is rechecked about every 600 ms while nothing arrives.
			while (mScanServerIsAvaiable) {
			    try {
			        UdpScanRecv();
			        Thread.sleep(100);
			    } catch (InterruptedException e) {
			           e.printStackTrace();
			    }
			}
			// The socket is closed after the loop, by the same thread that reads from it.
			UdpScanClose();
		}
	});
    
    private Thread mTimeThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (mScanServerIsAvaiable) {
				Globals.debug(Globals.TAG, "ScanDevice--mTimeThread time=" + (System.currentTimeMillis()-mTime) + " Avaiable:" + mIsAvaiableServer);
				if (mIsAvaiableServer) {
					break;
				}
				// Example: with mTime at 0, the check first passes at the 100 ms poll after 5000
				// ms, at about 5100 ms. The listener is told before the running flag is cleared.
				if (System.currentTimeMillis()-mTime > SCAN_TIMEOUT) {
					mListener.onConnectionTimeOut();
					mScanServerIsAvaiable = false;
					break;
				}
				try {
			        Thread.sleep(100);
			    } catch (InterruptedException e) {
			           e.printStackTrace();
			    }
			}
			
		}
	});
    
    public interface ServerConnectListener {
        public void onFindServer(String ipa);
        public void onReplyName(String name);//返回接收到的用户姓名
        public void onReplyPwd(String pwd);//返回接收到的用户密码
        public void onConnectionTimeOut();//超时
       
    }

    public ScanServer(Context context, ServerConnectListener serverListener) {
    		mListener = serverListener;
    		routeSharedPrefrence=RouteSharedPrefrence.getRouteSharedPrefrence(context);
            String str = NetworkConnManager.getLocalIpAddress();
                    Log.d(TAG, "local ip:" + str);
                    mIP = new IP(str);   
                    UdpScanInit();
    }
    
    public void sendGetUserName(){
    	Globals.debug(Globals.TAG, "ScanDevice:getUserName");
    	UdpScansend(mServerIP, UDP_USER_NAME);
    }
    
    public void sendGetUserPwd(){
    	Globals.debug(Globals.TAG, "ScanDevice:getUserPwd");
    	UdpScansend(mServerIP, UDP_USER_PWD);
    }
    
    public void startServerScan() {
        Globals.debug(Globals.TAG, "ScanServer--startServerScan");
        // A second call while running is ignored. A call after a stop throws
        // IllegalThreadStateException, because each Thread field can be started only once.
        if (mScanServerIsAvaiable) {
			return;
		}
        // Copies the saved gateway into the static HOST that the scan thread reads; this must
        // happen before mScanThread starts.
        RouteSharedPrefrence.HOST=routeSharedPrefrence.getGateWapIp();
        mTime = System.currentTimeMillis();
        mScanServerIsAvaiable = true;
        mIsAvaiableServer = false;
        // The flags and the start time are set before the threads start, because every loop exits
        // at once if the running flag is false.
        mReceiveThread.start();
        mScanThread.start();
        mTimeThread.start(); 
    }
    
    public boolean isScaning(){
    	return mScanServerIsAvaiable;
    }
    
    public void resetTimeout(){
    	mTime = System.currentTimeMillis();
	}
    
    public void stopServerScan() {
        Globals.debug(Globals.TAG, "ScanServer--stopServerScan");
        if (!mScanServerIsAvaiable) {
			return;
		}
        mTime = 0;
        mScanServerIsAvaiable = false;
        
        try {
            // Waiting one socket timeout lets a receive call already in progress return. The
            // interrupts then wake the threads from their 100 ms sleeps so they recheck the
            // cleared flag.
            Thread.sleep(UDP_CONNECT_TIMEROUT);
        } catch (InterruptedException e) {
               e.printStackTrace();
        }
        
        mReceiveThread.interrupt();    
        mScanThread.interrupt();
        mTimeThread.interrupt();
    }
    
    public void UdpScanInit() {
        Globals.debug(Globals.TAG, "ScanDevice--ScanServer--UdpScanInit");
        try {
        	// The socket is created unbound so SO_REUSEADDR can be set before binding to local
        	// port 6001, the same port the probes are sent to. A SocketException is only logged,
        	// which can leave mServerSocket null or unbound.
        	mServerSocket=new DatagramSocket(null);
            mServerSocket.setSoTimeout(UDP_CONNECT_TIMEROUT);
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new java.net.InetSocketAddress(UDP_SERVER_PORT));
        } catch (SocketException e) {
            Globals.debug(Globals.TAG, e.getMessage());
        }
        // One packet object is reused for every send; only its data, length and address change.
        mScanPacket = new DatagramPacket(UDP_CLIENT_SCAN.getBytes(), UDP_CLIENT_SCAN.length());
        mScanPacket.setPort(UDP_SERVER_PORT);
    }

    public void UdpScanClose() {
    	Globals.debug(Globals.TAG, "ScanDevice--ScanServer--UdpScanClose");
        if (mServerSocket != null) {
            mServerSocket.close();
            mServerSocket = null;
        }
    }

    public boolean UdpScansend(String destAddr, String msg) {
    	Globals.debug(Globals.TAG,"ScanDevice:UdpScansend"+mServerSocket);
        if (mServerSocket != null) {
            try {
                mScanPacket.setData(msg.getBytes());
                // The character count is used as the length; it equals the byte count for these
                // ASCII command strings.
                mScanPacket.setLength(msg.length());
                mScanPacket.setAddress(InetAddress.getByName(destAddr));
                mServerSocket.send(mScanPacket);
            } catch (UnknownHostException e) {
            	Globals.debug(Globals.TAG, e.getMessage());
                return false;
            } catch (IOException e) {
            	Globals.debug(Globals.TAG, e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }
    
    public void UdpScanRecv() {
        if (mServerSocket != null) {
            try {
            	// The datagram socket truncates any reply longer than 32 bytes to its first 32
            	// bytes.
            	byte[] buf=new byte[MAX_DATA_PACKET_LEN];
                mScanRecvPacket = new DatagramPacket(buf, MAX_DATA_PACKET_LEN);
                mServerSocket.receive(mScanRecvPacket);

                buf = mScanRecvPacket.getData();
                int offset = mScanRecvPacket.getOffset();
                int len = mScanRecvPacket.getLength();
                // Any datagram is accepted, whoever sent it. Its sender becomes mServerIP, and its
                // trimmed text is stored as the route mode.
                String ipAddress = mScanRecvPacket.getAddress().getHostAddress();
                Globals.debug(Globals.TAG, "receive ip:" + ipAddress);
                if (buf != null) {
                	Globals.debug(Globals.TAG, "buf size=" + buf.length);
                    String StrBuf = new String(buf, offset, len, "UTF-8");
                    Globals.debug(Globals.TAG, "StrBuf=" + StrBuf);
                    routeSharedPrefrence.setRouteMode(StrBuf.trim());
                    mServerIP = ipAddress;
                    mIsAvaiableServer = true;
                    Globals.debug(Globals.TAG, "right server:" + mIsAvaiableServer);
                    mListener.onFindServer(mServerIP);
                }
            } catch (IOException e) {
            	// A receive timeout arrives here as SocketTimeoutException and is logged like any
            	// other I/O error; the loop then tries again.
            	Globals.LogExec(Globals.TAG, "ScanServer--UdpScanRecv", e);  
            }

        }
        Globals.debug(Globals.TAG, "ScanServer--UdpScanRecv mIsAvaiableServer="+mIsAvaiableServer);
    }
    
}
