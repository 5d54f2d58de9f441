/*
 * Runs network device discovery in background threads. DiscoveryManager starts one
 * IPDiscoveryManagerThread when SSDP or Bonjour discovery is enabled and WiFi or Ethernet is up.
 * That thread picks a local address and starts a BonjourManager and a DiscoverySSDPThread. It then
 * polls every 200 ms, tearing both down and rebuilding them on a short or long interval depending
 * on whether a current device exists, and choosing the first discovered device after repeated
 * rounds without one. The SSDP thread sends search requests and turns responses and notify
 * messages into SAT>IP devices that are added to or removed from Globals.
 */
package com.britevan.eyetv.discovery;

import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.EyeTVDeviceTivizen;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.NetworkUtils;
import com.britevan.eyetv.utils.TextUtils;
import com.britevan.eyetv.utils.ThreadUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Vector;

import org.ray.upnp.Device;
import org.ray.upnp.ssdp.SSDP;
import org.ray.upnp.ssdp.SSDPNotifyMsg;
import org.ray.upnp.ssdp.SSDPRespMsg;
import org.ray.upnp.ssdp.SSDPSearchMsg;
import org.ray.upnp.ssdp.SSDPSocket;

public class DiscoveryManager {
	protected static final String TAG = "DiscoveryManager";
	
	/**
	 * Restart periods in milliseconds: 7 s while there is no current device or no discovered
	 * device, 30 s otherwise.
	 */
	protected final int DISCOVERY_RESTART_INTERVAL_SHORT = 7 * 1000;
	protected final int DISCOVERY_RESTART_INTERVAL_LONG = 30 * 1000;
	/**
	 * Number of restart rounds without a current device after which the saved last device is
	 * cleared and the first discovered device is chosen.
	 */
	protected final int RESET_CURRENT_DEVICE_AFTER_FAILURES = 2;
	
	/**
	 * The manager's only running state. stopIPDiscovery nulls it right after interrupting, without
	 * waiting for the thread to finish its own release.
	 */
	protected IPDiscoveryManagerThread mIPDiscoveryThread = null;
	
	public void startIPDiscovery() {
	    com.britevan.eyetv.Log.i(TAG, "----startIPDiscovery----");
		if (true == Feature.Device.needsSSDPDiscovery() || true == Feature.Device.needsBonjourDiscovery()) {
			// A second start while a thread exists is ignored, so each start/stop cycle creates at
			// most one manager thread.
			if (false != isIPDiscoveryRunning()) {
			    com.britevan.eyetv.Log.i(TAG, "----startIPDiscovery----2---return");
				return;
			}
			boolean wifiConnected = NetworkUtils.isWiFiConnected();
			boolean ethConnected = NetworkUtils.isEthernetConnected();
			// With neither link up no thread is created and isIPDiscoveryRunning stays false.
			if ((false != wifiConnected) || (false != ethConnected)) {
	            mIPDiscoveryThread = new IPDiscoveryManagerThread(wifiConnected, ethConnected);
	            mIPDiscoveryThread.start();
			} else {
	            com.britevan.eyetv.Log.i(TAG, "----startIPDiscovery----3---return");
			}
		} else {
	        com.britevan.eyetv.Log.i(TAG, "----startIPDiscovery----1---return");
		}
	}
	
	
	public void stopIPDiscovery() {
		if (null == mIPDiscoveryThread) {
			return;
		}
		// Not joined: the loop sees the internal flag within its 200 ms sleep and calls
		// releaseDiscovery itself before the thread ends.
		mIPDiscoveryThread.interrupt();
		mIPDiscoveryThread = null;
	}
	
	public boolean isIPDiscoveryRunning() {
		return (null != mIPDiscoveryThread);
	}
	
	public class IPDiscoveryManagerThread extends Thread {
		/**
		 * Exit flag for the run loop, set by the overridden interrupt; the loop tests this flag,
		 * not the thread's interrupt status.
		 */
		protected boolean mIsInterruptedInternal = false;
		protected WifiManager mWifiManager = null;
		protected BonjourManager mBonjourManager = null;
		private DiscoverySSDPThread mSSDPDiscovery = null;
		protected boolean mIsWifiConnected;
		protected boolean mIsEthernetConnected;
		
		public IPDiscoveryManagerThread(boolean isWifiConnected, boolean isEthConnected) {
			super();
	        com.britevan.eyetv.Log.i(TAG, "----IPDiscoveryManagerThread----");
			mIsWifiConnected = isWifiConnected;
			mIsEthernetConnected = isEthConnected; 
		}
		
		@Override
		public void interrupt() {
			// Set before the real interrupt, so the flag is already true when a sleep in the loop
			// is cut short.
			mIsInterruptedInternal = true;
			super.interrupt();
		}
		
		protected void initializeDiscovery() {
			// Releasing first means repeated calls replace the Bonjour and SSDP instances rather
			// than adding more. WiFi wins over Ethernet when both are up, and only the WiFi path
			// creates a WifiManager, so the Tivizen subnet check and the static Tivizen device
			// depend on WiFi.
			releaseDiscovery();
			Globals.setAllowDeviceDiscoveryRestart(false);
			InetAddress ipAddress = null;
			
			if (true == mIsWifiConnected) {
				mWifiManager = new WifiManager();
				ipAddress = mWifiManager.getIPAddress();
			} else if (true == mIsEthernetConnected) {
				ipAddress = NetworkUtils.getEthernetIp4Address();
			}
			
			// A set discovery address (setting) takes the place of the interface's address
			String discoveryAddress = Settings.Device.DiscoveryAddress.getValue();
			// A setting that cannot be resolved is logged and the interface address, possibly
			// null, is kept.
			if (discoveryAddress.length() > 0) {
				try {
					ipAddress = InetAddress.getByName(discoveryAddress);
				} catch (Exception e) {
					com.britevan.eyetv.Log.exception(TAG, e);
				}
			}
			
			// Fall back to localhost when no interface address is available
			if (null == ipAddress) {
				com.britevan.eyetv.Log.w(TAG, "IP address not available. Use localhost");
				try {
					ipAddress = InetAddress.getLocalHost();
				} catch (Exception e) {
					com.britevan.eyetv.Log.e(TAG, "IP address of localhost not available");
					com.britevan.eyetv.Log.exception(TAG, e);
					// With no address at all nothing is started this round; the run loop tries
					// again at its next restart.
					return;
				}
			}
			if (null != ipAddress) {
				if (true == Feature.Device.needsBonjourDiscovery()) {
					mBonjourManager = new BonjourManager(mWifiManager, ipAddress);
					if (true == mBonjourManager.startDiscovery()) {
					    // Static mode adds a fixed Tivizen device at the default address and port
					    // 9951, but only when that port is open; an empty SSID is replaced by a
					    // name built from the default address.
					    if ((true == mBonjourManager.isStaticTivizenDevice()) && (true == EyeTVDeviceTivizen.isBritevanPortOpen()) && (null != mWifiManager)) {
				            String ssid = mWifiManager.getSSID();
				            if (ssid.length() <= 0) {
				                ssid = String.format("Tivizen %s", EyeTVDeviceTivizen.getDefaultAddress()); 
				            }
					        EyeTVDeviceTivizen device = new EyeTVDeviceTivizen(ssid, EyeTVDeviceTivizen.getDefaultAddress(), 9951);
					        Globals.addDiscoveredDevice(device, true, true, false);
					    }
				    }
				}
				if (true == Feature.Device.needsSSDPDiscovery()) {
					mSSDPDiscovery = new DiscoverySSDPThread(ipAddress);
					mSSDPDiscovery.start();
				}
			}
		}
		
		/**
		 * Stops Bonjour, interrupts the SSDP thread and waits up to 2000 ms for it, then releases
		 * the WiFi manager. Each step is skipped when its field is already null, so calling this
		 * twice does nothing extra.
		 */
		protected void releaseDiscovery() {
			if (null != mBonjourManager) {
				mBonjourManager.stopDiscovery();
				mBonjourManager = null;
			}
			if (null != mSSDPDiscovery) {
				mSSDPDiscovery.interrupt();
				ThreadUtils.join(mSSDPDiscovery, 2000);
				mSSDPDiscovery = null;
			}
			if (null != mWifiManager) {
			    mWifiManager.release();
			    mWifiManager = null;
			}
		}
		
	    /**
	     * Every 200 ms the loop checks whether the current interval has passed since the last
	     * restart. Example: with no current device the interval is 7 s, and each round without a
	     * current device and without a device change in progress adds one to the counter. So at
	     * the second round, about 14 s in, the last-device setting is cleared and the first
	     * discovered device becomes current.
	     */
	    public void run() {
			com.britevan.eyetv.Log.i(TAG, "----IPDiscoveryManagerThread run()----");
			initializeDiscovery();
			int returnsWithoutCurrentDevice = 0;
			long lastInterationTimeMS = System.currentTimeMillis();
			long intervalToSleepMS = 0;
			do {
				intervalToSleepMS = DISCOVERY_RESTART_INTERVAL_LONG;
				
				if (null == Globals.getCurrentDevice() || Globals.getDiscoveredDevicesCount() <= 0) {
					intervalToSleepMS = DISCOVERY_RESTART_INTERVAL_SHORT;
				}
				
				// With a current device and at least one discovered device, the 30 s restart
				// happens only when SSDP discovery is needed; Bonjour-only discovery then keeps
				// running without restarts.
				if ((DISCOVERY_RESTART_INTERVAL_SHORT == intervalToSleepMS) || (true == Feature.Device.needsSSDPDiscovery())) {
					if ((lastInterationTimeMS + intervalToSleepMS) < System.currentTimeMillis()) {
                        // In controlled-restart debug mode both the teardown and the rebuild below
                        // wait for the global permission flag, which initializeDiscovery clears
                        // again.
                        if ((false == Feature.Debug.ControlledDeviceDiscoveryRestart) || (true == Globals.isDeviceDiscoveryRestartAllowed())) {
                            releaseDiscovery();
                        }
						if ((null == Globals.getCurrentDevice()) && (false == Globals.isCurrentDeviceChangeInProgress())) {
							returnsWithoutCurrentDevice++;
						}
						// The counter is reset right after this test, so the fallback fires on
						// every second qualifying round.
						if (RESET_CURRENT_DEVICE_AFTER_FAILURES == returnsWithoutCurrentDevice) {
							Settings.Device.LastDevice.setValue(0, "");
							Vector<EyeTVDevice> devices = Globals.getDiscoveredDevices(); 
							if ((null != devices) && (devices.size() > 0)) {
								Globals.setCurrentDevice(devices.get(0), true);
							} else {
							    // When nothing was found in controlled mode, discovery is torn
							    // down and restart is allowed, so the rebuild below runs in this
							    // same round.
							    if (true == Feature.Debug.ControlledDeviceDiscoveryRestart) {
							        releaseDiscovery();
							        Globals.setAllowDeviceDiscoveryRestart(true);
							    }
							}
							returnsWithoutCurrentDevice = 0;
						}
                        if ((false == Feature.Debug.ControlledDeviceDiscoveryRestart) || (true == Globals.isDeviceDiscoveryRestartAllowed())) {
                            initializeDiscovery();
                        }
						// The timer restarts after each round, whether or not rebuilding was
						// allowed.
						lastInterationTimeMS = System.currentTimeMillis();
					}
				}
				if (!mIsInterruptedInternal) {
					ThreadUtils.sleep(200);
				}
			} while (false == mIsInterruptedInternal);
			releaseDiscovery();
	    }
	}
	
	public class DiscoverySSDPThread extends Thread {
		/**
		 * Each search message is sent this many times per opened socket.
		 */
		protected final int SSDP_MSEARCH_REPEATS = 3;
		
		public DiscoverySSDPThread(InetAddress ipAddress) {
			super();
			mIpAddress = ipAddress;
		}
        protected InetAddress mIpAddress = null;
        private SSDPSocket mSSDPSocket = null;
    
        /**
         * Synchronized because interrupt() runs on the caller's thread while run() works with the
         * same socket field.
         */
        synchronized protected void closeSocket() {
        	if (null != mSSDPSocket) {
        		mSSDPSocket.close();
        		mSSDPSocket = null;
        	}
        }
        
        @Override
        public void interrupt() {
        	// Closing the socket first makes a blocked receive fail, which ends the receive loop.
        	closeSocket();
            super.interrupt();
        }
    
        /**
         * Adds the SAT>IP device announced by the message
         *
         * @param msg the SSDPRespMsg or SSDPNotifyMsg message
         */
        protected void addSatipDevice(DatagramPacket msg) {
            EyeTVDeviceSATIP device = null;
            String location = SSDP.parseHeaderValue(msg, "LOCATION");
            if ((null != location) && (location.length() > 0)) {
                Device satIPDevice = Device.createInstanceFromXML(location);
                boolean isDeviceTypeAllowed = (("urn:ses-com:device:SatIPServer:1".equalsIgnoreCase(satIPDevice.deviceType)) ||
                		("urn:britevan-com:device:NetstreamCableServer:1".equalsIgnoreCase(satIPDevice.deviceType)));
                // check if device is not on blacklist
                if (true == isDeviceTypeAllowed) {
                	isDeviceTypeAllowed = !Feature.isBlacklistedDevice(satIPDevice.friendlyName);
                }
                // check if known device is allowed to use
                if (true == isDeviceTypeAllowed) {
                	isDeviceTypeAllowed = Feature.isAllowedDevice(satIPDevice.manufacturer, satIPDevice.modelName);
                }
                if (true == isDeviceTypeAllowed) {
                	String deviceName = satIPDevice.friendlyName;
                	if (TextUtils.isEmptyString(deviceName)) {
                		deviceName = "SAT>IP server";
                	}
                    device = new EyeTVDeviceSATIP(deviceName,
                    							  msg.getAddress().getHostAddress(),
                                                  554,
                                                  satIPDevice.manufacturer,
                                                  satIPDevice.modelName,
                                                  satIPDevice.UDN,
                                                  satIPDevice.serialNumber,
                                                  satIPDevice.CAPS);
                    Globals.addDiscoveredDevice(device, true, true, false);
                }
            }
        }
    
        /**
         * Removes the SAT>IP device that sent the message
         *
         * @param msg the SSDPNotifyMsg message
         */
        protected void removeSatipDevice(DatagramPacket msg) {
            // look up the device by the sender's IP address
            EyeTVDevice device = Globals.getSatipDeviceWithIp(msg.getAddress().getHostAddress());
        	// Removal is keyed only on the sender's address, so a byebye from an address that
        	// hosts a known SAT>IP device removes that device.
        	if (null != device) {
                Globals.removeDiscoveredDevice(device, false);
        	}
        }
    
        /**
         * Initiates an MSEARCH request and listen to incoming replies
         */
        @Override
        public void run() {
            SSDPSearchMsg m = new SSDPSearchMsg("ST:urn:ses-com:device:SatIPServer:1");
    
            // Waits 1 s before anything else; an interrupt during this wait skips the socket and
            // search entirely.
            boolean threadIsInterrupted = ThreadUtils.sleep(1000);
            SSDPSearchMsg mNetstream = null;
            // Only for this package name is the Netstream cable search sent and Netstream cable
            // notify messages accepted.
            boolean isNetstreamCables = ActivityUtils.getAppPackageName().equals("com.britevan.eyetv.netstream");
            if (isNetstreamCables) {
                mNetstream = new SSDPSearchMsg("ST:urn:britevan-com:device:NetstreamCableServer:1");
            }
            
            // Open multicast socket for listening for announcements
            if (false == threadIsInterrupted) {
            	try {
            		mSSDPSocket = new SSDPSocket(mIpAddress, false);
        	        // Send MSEARCH several times to make sure that we don't miss someone who did not hear it
        	        for (int i = 0; i < SSDP_MSEARCH_REPEATS; i++) {
        	        	mSSDPSocket.send(m.toString());
        	        	if (true == isNetstreamCables) {
        	        		mSSDPSocket.send(mNetstream.toString());
        	        	}
        	        }
        	        // The failure flag reflects only socket creation and sending, and is set again
        	        // on every run.
        	        Globals.setSSDPDiscoveryFailedToStart(false);
            	} catch (Exception e) {
                	com.britevan.eyetv.Log.exception(TAG, e);
                	Globals.setSSDPDiscoveryFailedToStart(true);
                	// In controlled-restart mode a failed start allows restarting, so the manager
                	// thread rebuilds discovery in its next round.
                	if (true == Feature.Debug.ControlledDeviceDiscoveryRestart) {
                		Globals.setAllowDeviceDiscoveryRestart(true);
                	}
            		closeSocket();
            	}
            	// keep a local reference, interrupt() clears the field
            	SSDPSocket socket = mSSDPSocket;
               	if (null != socket) {
                	// wait for the responses
    	    		do {
    	    			if (false == threadIsInterrupted) {
    	    				threadIsInterrupted = isInterrupted();
    	    			}
    	    			if (false == threadIsInterrupted) {
        	                try {
            	                // read the socket
            	                DatagramPacket msg = socket.receive();
        	    		    	// A packet that arrives after an interrupt is dropped.
        	    		    	if (false == threadIsInterrupted) {
        	    		    		if (SSDPRespMsg.isSSDPRespMsg(msg)) {
                	                    // add the device
            	                        addSatipDevice(msg);
            	                    } else if (SSDPNotifyMsg.isSSDPNotifyMsg(msg)) {
            	                    	if ((true == SSDPNotifyMsg.isSatipServer(msg)) || ((true == SSDPNotifyMsg.isNetstream4CServer(msg)) && isNetstreamCables)) {
                	                        if (SSDPNotifyMsg.isAlive(msg)) {
                	                            // add the device
                	                            addSatipDevice(msg);
                	                        } else if (SSDPNotifyMsg.isByeBye(msg)) {
                	                            // remove the device
                	                            removeSatipDevice(msg);
                	                        } else {
                	                            // Update notifications are checked but change
                	                            // nothing.
                	                            SSDPNotifyMsg.isUpdate(msg);
                	                        }
            	                    	}
                	                } 
        	    				}
            	            } catch (Exception excp) {
                            	// Any receive or handling error closes the socket and ends this
                            	// thread; searching resumes only when the manager thread rebuilds
                            	// discovery.
                            	socket.close();
                            	break;
            	            }
    	    			}
		                if (false == threadIsInterrupted) {
	    	            	// The short sleep's result ends the loop when the thread is
	    	            	// interrupted.
	    	            	threadIsInterrupted = ThreadUtils.sleep(10);
		                }
	    	    	} while (false == threadIsInterrupted);
                   	// Closes on a normal exit; the socket may already have been closed through
                   	// interrupt.
                   	socket.close();
                }
            }
        }
    }

	
}
