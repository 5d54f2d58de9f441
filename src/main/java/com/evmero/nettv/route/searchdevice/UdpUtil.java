/*
 * Asks the device at the stored gateway address for its Wi-Fi SSID by sending one getssid datagram
 * to port 6001. The reply text is returned through onGetSSID, or onConnectionTimeOut is called if
 * nothing arrives within ScanServer.SCAN_TIMEOUT. A receive thread polls the socket and a time
 * thread watches the deadline. Both loop on the shared running flag, which stopServerScan or the
 * timeout clears. The receive thread closes the socket when it exits, and each instance can be
 * started only once.
 */
package com.evmero.nettv.route.searchdevice;

import android.content.Context;

import com.evmero.sharedprefrence.RouteSharedPrefrence;
import com.evmero.util.Globals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpUtil {
   /**
    * Receive buffer size of 3 MiB (3 × 1024 × 1024 = 3,145,728 bytes), allocated anew on every
    * receive call.
    */
   public static  int MAX_DATA_PACKET_LEN = 1024*1024*3;

    String mServerIP;
    private DatagramSocket mServerSocket;
    private UdpUtilServerConnectListener mListener;
    private DatagramPacket mScanPacket = null;
    private DatagramPacket mScanRecvPacket = null;
    /**
     * Set on the first reply. It stops the timeout loop but not the receive loop, which keeps
     * delivering later replies until the scan is stopped.
     */
    private boolean mIsAvaiableResult = false;
    private boolean mScanServerIsAvaiable;
    private long mTime = 0;
    RouteSharedPrefrence routeSharedPrefrence;

    private Thread mReceiveThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (mScanServerIsAvaiable) {
                try {
                    UdpScanRecv();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            UdpScanClose();
        }
    });

    private Thread mTimeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (mScanServerIsAvaiable) {
                Globals.debug(Globals.TAG,
                        "ScanDevice--mTimeThread time=" + (System.currentTimeMillis() - mTime)
                                + " Avaiable:" + mIsAvaiableResult);
                if (mIsAvaiableResult) {
                    break;
                }
                // Uses the same 5000 ms window as ScanServer. There is no resetTimeout here, so
                // the window runs from startServerScan.
                if (System.currentTimeMillis() - mTime > ScanServer.SCAN_TIMEOUT) {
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

    public interface UdpUtilServerConnectListener {
        public void onGetSSID(String ssID);

        public void onConnectionTimeOut();

    }

    public UdpUtil(Context context, UdpUtilServerConnectListener serverListener) {
        mListener = serverListener;
        routeSharedPrefrence = RouteSharedPrefrence.getRouteSharedPrefrence(context);
        UdpScanInit();
    }

    public void startServerScan() {
        if (mScanServerIsAvaiable) {
			return ;
		}
        Globals.debug(Globals.TAG, "ScanServer--startServerScan");
        // The request goes only to the stored gateway address; the segment is not swept for the
        // SSID.
        mServerIP = routeSharedPrefrence.getGateWapIp();
        // mTime is set before the request is sent, so the time spent sending counts toward the
        // 5000 ms window.
        mTime = System.currentTimeMillis();
        mScanServerIsAvaiable = true;
        mIsAvaiableResult = false;
        mReceiveThread.start();
        sendGetWIFISSID();
        mTimeThread.start();
    }

    public boolean isScaning() {
        return mScanServerIsAvaiable;
    }

    public void UdpScanInit() {
        Globals.debug(Globals.TAG, "ScanDevice--UdpUtil--UdpScanInit");
        try {
            // Binds directly to port 6001, the same local port ScanServer uses. If this
            // constructor fails, mServerSocket stays null. Sends then return false, the receive
            // loop does nothing, and the timeout fires after 5000 ms.
            mServerSocket = new DatagramSocket(ScanServer.UDP_SERVER_PORT);
            mServerSocket.setSoTimeout(ScanServer.UDP_CONNECT_TIMEROUT);
            mServerSocket.setReuseAddress(true);
        } catch (SocketException e) {
            Globals.debug(Globals.TAG, e.getMessage());
        }
        mScanPacket = new DatagramPacket(ScanServer.Get_SSID.getBytes(),
                ScanServer.Get_SSID.length());
        mScanPacket.setPort(ScanServer.UDP_SERVER_PORT);
    }

    public boolean UdpScansend(String destAddr, String msg) {
        Globals.debug(Globals.TAG, "ScanDevice:UdpScansend" + mServerSocket);
        if (mServerSocket != null) {
            try {
                mScanPacket.setData(msg.getBytes());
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

    public void UdpScanClose() {
        Globals.debug(Globals.TAG, "ScanDevice--ScanServer--UdpScanClose");
        if (mServerSocket != null) {
            mServerSocket.close();
            mServerSocket = null;
        }
    }

    public void sendGetWIFISSID() {
        Globals.debug(Globals.TAG, "ScanDevice:getUserName");
        UdpScansend(mServerIP, ScanServer.Get_SSID);
    }

    public void stopServerScan() {
        Globals.debug(Globals.TAG, "stopScan");
        if (!mScanServerIsAvaiable) {
			return ;
		}
        mTime = 0;
        mScanServerIsAvaiable = false;

        try {
            // Waits one socket timeout so a receive already in progress can return, then
            // interrupts the sleeps so both loops see the cleared flag.
            Thread.sleep(ScanServer.UDP_CONNECT_TIMEROUT);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mReceiveThread.interrupt();
        mTimeThread.interrupt();
    }

    public void UdpScanRecv() {
        if (mServerSocket != null) {
            try {
                byte[] buf = new byte[MAX_DATA_PACKET_LEN];
                mScanRecvPacket = new DatagramPacket(buf, MAX_DATA_PACKET_LEN);
                mServerSocket.receive(mScanRecvPacket);

                buf = mScanRecvPacket.getData();
                int offset = mScanRecvPacket.getOffset();
                int len = mScanRecvPacket.getLength();

                if (buf != null) {
                    Globals.debug(Globals.TAG, "buf size=" + buf.length);
                    // The whole payload is decoded as UTF-8, without trimming, and reported as the
                    // SSID. onGetSSID runs on the receive thread.
                    String StrBuf = new String(buf, offset, len, "UTF-8");
                    Globals.debug(Globals.TAG, "getSSid=" + StrBuf);
                    mIsAvaiableResult = true;
                    Globals.debug(Globals.TAG, "right server:" + mIsAvaiableResult);
                    mListener.onGetSSID(StrBuf);
                }
            } catch (IOException e) {
                // While no reply arrives, timeouts land here about every 600 ms and are only
                // logged.
                Globals.LogExec(Globals.TAG, "ScanServer--UdpScanRecv", e);
            }

        }
        Globals.debug(Globals.TAG, "UdpIpRecv exit mScanServerIsAvaiable=" + mScanServerIsAvaiable);
    }

}
