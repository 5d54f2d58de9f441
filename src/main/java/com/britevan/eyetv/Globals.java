package com.britevan.eyetv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.britevan.eyetv.devices.EyeTVDeviceFile;
import com.britevan.eyetv.devices.EyeTVDeviceMeron;
import com.britevan.eyetv.devices.EyeTVDeviceNetstream;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.EyeTVDeviceSianoSPI;
import com.britevan.eyetv.devices.EyeTVDeviceTivizen;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.devices.base.EyeTVDeviceNetwork;
import com.britevan.eyetv.devices.base.EyeTVDeviceUSB;
import com.britevan.eyetv.discovery.DiscoveryManager;
import com.britevan.eyetv.discovery.WifiAutoConnect;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.LongVector;
import com.britevan.eyetv.portablelib.swig.ParentalControl;
import com.britevan.eyetv.portablelib.swig.StoredChannelSWI;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.settings.SettingsProperties;
import com.britevan.eyetv.ui.EyeTVEventCallback;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.ApiLevel;
import com.britevan.eyetv.utils.ChannelUtils;
import com.britevan.eyetv.utils.NetworkUtils;
import com.britevan.eyetv.utils.ResourceUtils;
import com.britevan.eyetv.utils.ScreenUtils;
import com.britevan.eyetv.utils.ThreadUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is used for managing global data.
 */
public class Globals
{
    /**
     * All state is static and shared app-wide. The discovered-device list is guarded by
     * synchronizing on the list itself. The channel-list fields and most flags take no lock.
     * mCurrentDevice is volatile but is changed without a lock.
     */
    private static final String TAG = "Globals";

    // Contains the all discovered devices
    private static Vector<EyeTVDevice> mDiscoveredDevices = new Vector<EyeTVDevice>();
    // Contains the current device or null
    private static volatile EyeTVDevice mCurrentDevice = null;
    // flag set while changing current device
    private static volatile boolean mCurrentDeviceChangeInProgress = false;
    private static DiscoveryManager mDeviceDiscovery = new DiscoveryManager();
    /**
     * Starts false. Only startIPDeviceDiscovery and stopIPDeviceDiscovery change it.
     */
    private static boolean mAllowAddingNetworkDevices = false;
    private static WifiAutoConnect mWifiDiscovery = new WifiAutoConnect();
    private static EyeTVEventCallback mUICallback = new EyeTVEventCallback();

    // Flag if core has been initialized
    private static boolean mInitialized = false;

    // Contains the channel lists
    private static Vector<ChannelList> mChannelLists = new Vector<ChannelList>();

    // Contains the current selected channel or null
    private static Channel mCurrentChannel = null;

    // Contains the current played channel list
    private static ChannelList mChannelList = null;

    // Contains the current file channels
    private static FileChannels mCurrentFileChannels = null;

    // Indicate whether to check the firmware update
    public static boolean mIgnoreFirmwareUpdateForThisSession = false;

    private static EPGEntry mCurrentEpgEntry = null;
    private static Channel mCurrentEpgChannel = null;

    private static ParentalControl mParentalControl = null;

    // flag set if fragment must reloaded
    private static boolean mForceReloadFragment = false;

    // flag set to no animation for replace or pop fragment
    private static boolean mFragmentAnimationDisabled = false;

    // Flag whether SSDP discovery failed to start
    private static boolean mSSDPDiscoveryFailedToStart = false;

    // device is not supported flag
    private static boolean mUnsupportedDeviceFound = false;

    // broken USB driver flag
    private static boolean mBrokenUSBImplementation = false;

    // Allow device restart flag
    private static boolean mAllowDeviceDiscoveryRestart = false;

    private static SatelliteFrequencies mSatelliteFrequencies = null;

    /**
     * Initialize function.
     * Used for preparing the environments configuration options and core objects.
     */
    public static void initialize()
    {
        // Check first time initialize
        if (true == mInitialized)
        {
            // mInitialized is set only after every step below has completed. If a step throws, a
            // later call runs the whole sequence again.
            return;
        }

        Config.initInternals();

        // check if app build has changed
        SettingsProperties.PropertiesCategory prop_app = 
            new SettingsProperties.PropertiesCategory("settings_app_start.json");
        // The default of -1 makes the first start, with no stored value, count as a changed build,
        // so all resources below are copied.
        SettingsProperties.PropertyInt prop_app_build32 = 
            new SettingsProperties.PropertyInt(prop_app, "last-app-build", -1);
        // Loaded after the property is declared so the stored value replaces the default.
        prop_app.load();

        boolean apk_build_changed = false;
        int iAppBuildNum = ActivityUtils.getAppBuildNumber();
        // apk_build_changed is passed to every resource copy below.
        if (prop_app_build32.getValue() != iAppBuildNum)
        {
            prop_app_build32.setValue(iAppBuildNum);
            apk_build_changed = true;
        }

        // Prepare channel sorting resources
        ResourceUtils.copyChannelSortingResources(apk_build_changed);

        // Settings.load runs after the portable library is initialized and after the channel
        // sorting resources are copied. Keep this order.
        Config.initPortableLib();
        ScreenUtils.printDisplaySize();

        Settings.load();
        // the stored channel lists are what Live TV and the guide show from the start
        loadChannelListFromSettings();

        // copy Siano USB firmware
        ResourceUtils.copySianoUsbFirmware(apk_build_changed);

        // copy Siano Meron firmware
        ResourceUtils.copySianoMeronFirmware(apk_build_changed);

        // copy Tombea firmware
        ResourceUtils.copyTombeaFirmware(apk_build_changed);

        // copy portable lib resources
        ResourceUtils.copyPortableLibResources(apk_build_changed);

        if (true == Feature.Recordings)
        {
            // Cleanup old leftover recording files.
            EyeTVApp.Recordings.deleteLeftoverRecordingFiles(Config.getRecordingPath());

            // Start initial recording updater thread
            EyeTVApp.Recordings.updateRecordings(false);
        }

        // Set flag to prevent another initialization
        mInitialized = true;
    }

    public static boolean isAppInitialized()
    {
        return mInitialized;
    }

    public static void addStaticDevices()
    {
	    EyeTVDevice file_device = EyeTVDeviceFile.getDevice();
        if (file_device != null)
        {
            Log.i(TAG, "addDiscoveredDevice ---------1");
            // Each static device is added with selectDevice true and so becomes current in turn.
            // When several are added, the last one added stays current, for example the SPI device
            // after the file device.
            addDiscoveredDevice(file_device, true, true, false);
        }

        if (Feature.Debug.AddFakeDevices)
        {
            if (Feature.Device.DetectNetstream)
            {
                // For debugging NetStream
                Log.i(TAG, "addDiscoveredDevice ---------2");
                // forced true lets these network devices in even while IP discovery is not
                // running.
                addDiscoveredDevice(new EyeTVDeviceNetstream("Fake 192.168.178.151", "192.168.178.151", 80), true, true, true);
                addDiscoveredDevice(new EyeTVDeviceNetstream("Fake 192.168.190.34" , "192.168.190.34" , 80), true, true, true);
                addDiscoveredDevice(new EyeTVDeviceNetstream("Fake 192.168.190.48" , "192.168.190.48" , 80), true, true, true);
            }
            else if (Feature.Device.DetectTivizen)
            {
                // For debugging Tivizen
	            Log.i(TAG, "addDiscoveredDevice ---------3");
                addDiscoveredDevice(new EyeTVDeviceTivizen("AP 192.168.16.30"      ,  "192.168.16.30", 80), true, true, true);
                addDiscoveredDevice(new EyeTVDeviceTivizen("Tivizen Zug 178.21" , "192.168.178.21", 9951), true, true, true);
            }
        }

        if (Feature.Device.DetectSPI)
        {
		    // add SPI as black box device
            Log.i(TAG, "addDiscoveredDevice ---------4");
	        addDiscoveredDevice(new EyeTVDeviceSianoSPI(), true, true, true);
	    }
    }

	public static void checkForUsbDevices()
	{
	    if (!Feature.Device.DetectUsbSiano)
        {
	        return;
        }

	    // USB host support is only available on Android 3.1 or above
	    if (!ApiLevel.isEqualOrAbove(Build.VERSION_CODES.HONEYCOMB_MR1))
        {
	        Log.e(TAG, "USB is not available on this Android version");
	        return;
        }
    
	    // get USB manager main instance
	    UsbManager usbManager = (UsbManager) EyeTVApp.getAppContext().getSystemService(Context.USB_SERVICE);
	    if (usbManager == null)
        {
	        return;
        }

        // The attached device list is compared with the current device through
        // EyeTVDevice.equals(UsbDevice). A current USB device that is no longer attached is
        // removed with keepCurrent false, which also clears the channel lists.
        if (mCurrentDevice != null)
        {
            if (mCurrentDevice instanceof EyeTVDeviceUSB)
            {
                // remove the current USB device if it is no longer attached
                boolean deviceFound = false;
                Collection<UsbDevice> usb_devices = usbManager.getDeviceList().values();
                Iterator<UsbDevice> usb_iterator = usb_devices.iterator();
                while (usb_iterator.hasNext())
                {
                    UsbDevice device = usb_iterator.next();
                    if (true == mCurrentDevice.equals(device))
                    {
                        deviceFound = true;
                        break;
                    }
                }
                if (!deviceFound)
                {
                    removeDiscoveredDevice(mCurrentDevice, false);
                }
            }
        }

        // get iterator to go through all the USB devices
        Collection<UsbDevice> usb_devices = usbManager.getDeviceList().values();
        Iterator<UsbDevice> usb_iterator = usb_devices.iterator();
    
        // go through available USB devices
        while (usb_iterator.hasNext())
        {
            UsbDevice device = usb_iterator.next();
            // This only asks for permission on devices not yet known. Nothing is added to
            // mDiscoveredDevices here.
            addDiscoveredUsbDevice(device);
        }
    }

	public static void startIPDeviceDiscovery()
	{
        Log.i(TAG, "---startIPDeviceDiscovery----");
		if (true == mDeviceDiscovery.isIPDiscoveryRunning())
        {
            Log.i(TAG, "startIPDeviceDiscovery return");
			return;
        }
        
		// The flag is set before discovery starts, so devices reported right away are not rejected
		// by addDiscoveredDevice.
		mAllowAddingNetworkDevices = true;
		mDeviceDiscovery.startIPDiscovery();

        EyeTVDeviceMeron.CheckAndAddDevice();
	}

	public static void stopIPDeviceDiscovery()
	{
		// The flag is cleared before stopping, so results that arrive late are rejected unless
		// added with forced true.
		mAllowAddingNetworkDevices = false;
		mDeviceDiscovery.stopIPDiscovery();
	}

	public static void startWifiAutoConnectDiscovery()
	{
		EyeTVDevice devSave = Globals.getCurrentDevice();
	
		if (devSave != null)
        {
			devSave.isFileStream();
        }
	
		mWifiDiscovery.startDiscovery();
	}

	public static void stopWifiAutoConnectDiscovery(boolean bDisconnect, boolean bRemoveAndRestore, boolean bWait)
	{
	    mWifiDiscovery.stopDiscovery(bDisconnect, bRemoveAndRestore, bWait);
	}

    public static void removeAllWifiNetworksWithSSIDPrefix(String ssid)
    {
        WifiManager wifiManager = (WifiManager) EyeTVApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiAutoConnect.removeAllNetworksWithSSIDPrefix(wifiManager, ssid, "");
    }

    public static void checkWifiConnectionStatus(String ssid)
    {
        mWifiDiscovery.checkConnectionStatus(ssid);
    }

    public static void setUICallback(EyeTVEventCallback.CallbackInterface callback)
    {
        mUICallback.setUICallback(callback);
    }

    /**
     * Every new device becomes the current one, because setCurrentDevice is always called for it.
     * selectDevice is passed on as the clean flag, so it only decides whether the previous
     * device's channel lists are dropped. Returns false for null, for a duplicate found by equals,
     * and for a network device while adding is not allowed and forced is false.
     */
    public static boolean addDiscoveredDevice(EyeTVDevice device, boolean selectDevice, boolean notifyUI, boolean forced)
    {
        boolean isNewDevice = true;

        if (null == device)
            return false;

        // filter network devices
        if ((device instanceof EyeTVDeviceNetwork) && (!mAllowAddingNetworkDevices) && (!forced))
        {
            return false;
        }

        Log.d(TAG, "\\ addDiscoveredDevice");

	    synchronized (mDiscoveredDevices)
	    {
            for (EyeTVDevice dev : mDiscoveredDevices)
            {
                if (dev.equals(device))
                {
                    isNewDevice = false;
                    break;
                }
            }

            if (true == isNewDevice)
            {
                // add to list for discovered devices
			    mDiscoveredDevices.add(device);

                // connect ping thread to device
                EyeTVDeviceNetwork.startPingThread(device);

	            // select new device as current
                setCurrentDevice(device, selectDevice);

                if (true == notifyUI)
                {
                    // inform UI
                    mUICallback.onEyeTVDeviceFound(true);
                }
    	   }
        }

        Log.d(TAG, "/ addDiscoveredDevice");
        return isNewDevice;
    }

    /**
     * Always returns true for a non-null device, even if it was not in the list. Only the list
     * removal is locked. Teardown, stopping the ping thread and the UI callback run outside the
     * lock. With keepCurrent true, mCurrentDevice keeps referring to the removed device.
     */
    public static boolean removeDiscoveredDevice(EyeTVDevice device, boolean keepCurrent)
    {
        boolean isCurrentDevice = false;

        if (null == device)
        {
            return false;
        }

        Log.d(TAG, "\\ removeDiscoveredDevice");

	    synchronized (mDiscoveredDevices)
	    {
		    mDiscoveredDevices.remove(device);
        }

        device.destroyGenericDevice();

        // disconnect ping thread from device
		EyeTVDeviceNetwork.stopPingThread(device);

        if (null != mCurrentDevice)
        {
            if (true == mCurrentDevice.isNetstream())
            {
            }
        }

        // check whether the removed device is the current one
        if ((null != mCurrentDevice) && (mCurrentDevice == device))
        {
            isCurrentDevice = true;
        }

        if ((true == isCurrentDevice) && (!keepCurrent))
        {
            // clean channel list and content (also will clean channel list UI),
            // will call UI device changed callback
	        cleanCurrentDevice(true);
        }

        // inform UI
        mUICallback.onEyeTVDeviceRemoved(isCurrentDevice);

        return true;
    }

    /**
     * Returns true when no known device matches, even when the USB manager is missing and no
     * permission request is sent.
     */
    public static boolean addDiscoveredUsbDevice(UsbDevice usbDevice)
    {
        boolean isNewDevice = true;

        if (null == usbDevice)
        {
            return false;
        }

	    synchronized (mDiscoveredDevices)
	    {
            // find the supported USB device
            for (EyeTVDevice dev : mDiscoveredDevices)
            {
                if (dev.equals(usbDevice))
                {
                    isNewDevice = false;
                    break;
                }
            }

            if (true == isNewDevice)
            {
                UsbManager usbManager = (UsbManager) EyeTVApp.getAppContext().getSystemService(Context.USB_SERVICE);
                if (usbManager != null)
                {
                    // request permission to access USB device
                    usbManager.requestPermission(usbDevice, EyeTVApp.getUsbPermissionIntent());
                }
            }
        }

        return isNewDevice;
    }

    public static boolean removeDiscoveredUsbDevice(UsbDevice usbDevice)
    {
        int index = 0;
        EyeTVDevice device = null;

        if (null == usbDevice)
        {
            return false;
        }

	    synchronized (mDiscoveredDevices)
	    {
            // find the supported USB device
            for (index=0; index<mDiscoveredDevices.size(); index++)
            {
                device = mDiscoveredDevices.get(index);
                if (true == device.equals(usbDevice))
                {
                    break;
                }
            }

            // remove found device
            if (index < mDiscoveredDevices.size())
            {
                removeDiscoveredDevice(device, false);
            }
        }

        // Returns true whether or not a matching device was found.
        return true;
    }

	private static boolean checkIsOurDevice(EyeTVDevice device)
	{
        boolean isOurDevice = false;

		if (null == device)
        {
			return false;
        }

		if (true == Feature.Device.DetectMeron)
		{
			// With Meron detection on, a Meron device is always accepted, regardless of the stored
			// last device.
			if (device.isMeron())
			{
				return true;
			}
		}

		// no last device stored yet: remember this one
		if (Settings.Device.LastDevice.getDeviceType() == 0)
		{
		    // Side effect: when no last device is stored yet (type 0), the first device checked is
		    // saved as the last device and accepted.
		    Settings.Device.LastDevice.setValue(device.getDeviceType(), device.getDeviceName());
			return true;
		}
    
		if (true == device.equals(Settings.Device.LastDevice.getDeviceType(),
                                  Settings.Device.LastDevice.getDeviceName(), false))
		{
			return true;
       }

       // Reaching here means no rule matched, and isOurDevice is still false.
       return isOurDevice;
	}

    public static Vector<EyeTVDevice> getDiscoveredDevices()
    {
        // Returns a copy, so callers can iterate without holding the lock and later list changes
        // do not affect it.
        Vector<EyeTVDevice> devices = new Vector<EyeTVDevice>();

	    synchronized (mDiscoveredDevices)
	    {
            for (EyeTVDevice device : mDiscoveredDevices)
            {
                devices.add(device);
            }
        }

        return devices;
    }

    public static int getDiscoveredDevicesCount()
    {
	    synchronized (mDiscoveredDevices)
        {
            return mDiscoveredDevices.size();
        }
    }

    /**
     * Function used for removing all devices or devices with certain connection type
     * @param removeType 0 = remove all devices, otherwise remove only devices with this connection type
     * @param keepCurrent true = current device is not cleaned
     */
    public static void removeDevices(int removeType, boolean keepCurrent)
    {
        // The list is copied first because removeDiscoveredDevice removes from mDiscoveredDevices,
        // and removing from the list being iterated would break the loop. The nested synchronized
        // in removeDiscoveredDevice is on the same object and Java locks are reentrant, so it does
        // not block here.
        Vector<EyeTVDevice> removeDevices = new Vector<EyeTVDevice>();

	    synchronized (mDiscoveredDevices)
	    {
            for (int i = 0; i < mDiscoveredDevices.size(); i++)
            {
                removeDevices.add(mDiscoveredDevices.get(i));
            }

            for (EyeTVDevice dev : removeDevices)
            {
                if ((0 == removeType) || (removeType == dev.getConnectionType()))
                {
                    removeDiscoveredDevice(dev, keepCurrent);
                }
            }
        }
    }

    public static void removeNetworkDevices()
    {
        // Removes devices whose getConnectionType() is 1 and always cleans the current device if
        // it is among them.
        removeDevices(EyeTVDevice.CONNECTION_NETWORK, false);
    }

    public static void removeAllDevices(boolean keepCurrent)
    {
        removeDevices(0, keepCurrent);
    }

    public static EyeTVDevice getSatipDeviceWithIp(String address)
    {
	    synchronized (mDiscoveredDevices)
        {
            for (int i = 0; i < mDiscoveredDevices.size(); i++)
            {
                EyeTVDevice dev = mDiscoveredDevices.get(i);
                if ((null != dev) && (dev instanceof EyeTVDeviceSATIP))
                {
                    // The address must be non-null. The first SATIP device whose address matches
                    // ignoring case is returned.
                    if (true == address.equalsIgnoreCase(((EyeTVDeviceSATIP) dev).getAddress()))
                    {
                        return dev;
                    }
                }
            }
        }

        return null;
    }
    
    /**
     * Get the current connected device.
     * @return the current connected device.
     */
    public static EyeTVDevice getCurrentDevice()
    {
        return mCurrentDevice;
    }

    public static boolean cleanCurrentDevice(boolean cleanChannelList)
    {
        // With no current device, no event fires and the channel lists are left alone, even if
        // cleanChannelList is true.
        if (null == mCurrentDevice)
	    {
            return false;
        }

        mCurrentDevice.destroyGenericDevice();
        mCurrentDevice = null;

        // device changed event
        mUICallback.onEyeTVEvent(268435460);

        // The device-changed event fires before the lists are cleared.
        if (true == cleanChannelList)
        {
            cleanChannelList();
            cleanChannelLists();
        }

        return true;
    }

    /**
     * @param device Current connected device.
     */
 	public static void setCurrentDevice(EyeTVDevice device, boolean clean)
 	{
        // The flag stays true for the whole switch so that isCurrentDeviceChangeInProgress can
        // report a change underway. Callers can pass null to only clear the current device. When a
        // previous device existed, the device-changed event fires twice: once from
        // cleanCurrentDevice and again for the new device. The second event fires before
        // createGenericDevice runs.
        mCurrentDeviceChangeInProgress = true;

        cleanCurrentDevice(clean);

 		mCurrentDevice = device;
        if (null != mCurrentDevice)
        {
            // inform UI (device changed event)
            mUICallback.onEyeTVEvent(268435460);

            // initialize device
            mCurrentDevice.createGenericDevice();

	        Log.i(TAG, "setCurrentDevice() " + mCurrentDevice.toString());
        }

        mCurrentDeviceChangeInProgress = false;
	}

    public static boolean isCurrentDeviceChangeInProgress()
    {
        return mCurrentDeviceChangeInProgress;
    }

    public static void cleanChannelListsScreenShots()
    {
	    for (int i=0; i<mChannelLists.size(); i++)
        {
	        ChannelList channelList = mChannelLists.get(i);
            channelList.cleanScreenShots();
        }
    }

    /**
     * Clean all channel lists.
     */
    public static void cleanChannelLists()
    {
	    // Screenshots are released while the lists are still reachable, because after clear() they
	    // can no longer be iterated.
	    cleanChannelListsScreenShots();
        mChannelLists.clear();
    }

	public static void loadChannelListFromSettings()
	{
		// forget all channel lists and content
	    cleanChannelList();

        // clean list of all lists
    	cleanChannelLists();

		// set all scanned channel lists to globals
	    for (int i=0; i<Settings.Channels.ChannelList.length; i++)
	    {
            ChannelList channelList = Settings.Channels.ChannelList[i].getChannelList();
			// Missing or empty lists from settings are skipped.
			if ((null != channelList) && (channelList.getCount() > 0))
			{
				ChannelUtils.updateDisplayChannelNumbers(channelList);

				//add to global channel lists
				addChannelList(channelList);
            }
	    }
	}

	/**
     * Get the number of channel lists.
     * @return the number of channel lists.
     */
	public static int getChannelListsCount()
    {
        return mChannelLists.size();
    }

	/**
	 * Function returns true if any channel list contains channels
	 */
	public static boolean hasChannels()
    {
		boolean bRet = false;
	    for (ChannelList channelList : mChannelLists)
        {
	        if (channelList.getCount() > 0)
	        {
		        bRet = true;
		        break;
	        }
	    }

	    return bRet;
    }

	/**
     * Add a channel list.
     * @param channelList Channel list to add
     */
    public static void addChannelList(ChannelList channelList) 
    {
        // A null list is ignored. The same list is not checked for duplicates. The first list
        // added becomes current only while no current list is set.
        if (null == channelList)
            return;
		
        // add broadcaster icon to channels
		channelList.updateBroadcasterIcon(Settings.Global.LastSelectedCountry.getValue());

        channelList.updateUiListItems(false);

        mChannelLists.add(channelList);

        if (null == mChannelList)
        {
            mChannelList = channelList;
        }
    }

    /**
     * Get the discovered channel list.
     * @param position Position in the channel list.
     * @return the discovered channel list.
     */
    public static ChannelList getChannelList(int position)
    {
        ChannelList result = null;
        // Out-of-range positions return null. For example, with 2 lists, position 2 or -1 gives
        // null.
        if ((position >= 0) && (position < mChannelLists.size()))
        {
            result = mChannelLists.get(position);
        }
        return result;
    }

    public static void setCurrentChannel(Channel channel)
    {
        mCurrentChannel = channel;
    }

    public static Channel getCurrentChannel()
    {
        return mCurrentChannel;
    }

    public static void cleanChannelList()
    {
        if (null != mChannelList)
        {
            mChannelList.cleanScreenShots();
        }

        mChannelList = null;
    }

    public static void setChannelList(ChannelList channels)
    {
        // The same instance returns early, so the screenshots of the list being kept are not
        // cleaned.
        if (mChannelList == channels)
        {
            return;
        }

        cleanChannelList();

        mChannelList = channels;
    }

    public static ChannelList getChannelList()
    {
        return mChannelList;
    }

    public static void distributeNetworkChanged(boolean isNetworkAvailable, boolean isInternetAvailable)
    {
        mUICallback.onNetworkChanged(isNetworkAvailable, isInternetAvailable);
    }

    public static void distributeVolumeChanged()
    {
        // volume changed event
        mUICallback.onEyeTVEvent(268435459);
    }

    public static void setCurrentFileChannels(FileChannels files)
    {
        mCurrentFileChannels = files;
    }

    public static FileChannels getCurrentFileChannels()
    {
        return mCurrentFileChannels;
    }

    public static boolean ignoreFirmwareUpdateForThisSession()
    {
        return mIgnoreFirmwareUpdateForThisSession;
    }

    public static void setIgnoreFirmwareUpdateForThisSession(
                                    boolean ignoreFirmwareUpdateForThisSession)
    {
        mIgnoreFirmwareUpdateForThisSession = ignoreFirmwareUpdateForThisSession;
    }

    public static void setCurrentEpgChannel(Channel channel)
    {
        mCurrentEpgChannel = channel;
    }

    public static Channel getCurrentEpgChannel()
    {
        return mCurrentEpgChannel;
    }

    public static void setCurrentEpgEntry(EPGEntry epgEntry)
    {
        mCurrentEpgEntry = epgEntry;
    }

    public static EPGEntry getCurrentEpgEntry()
    {
        return mCurrentEpgEntry;
    }

    /**
     * Synchronized on the class, so both EPG queries into the portable library run one at a time.
     * Returns an empty vector when the channel, its stored channel, or the library result is null.
     */
    public static synchronized Vector<EPGEntry> getEpgForChannel(Channel channel,
                                                boolean showAll, long start_time, long end_time)
    {
        Vector<EPGEntry> eventList = new Vector<EPGEntry>();

        if ((null != channel) && (channel.getStoredChannel() != null))
        {
            LongVector epg_list = Config.getPortableLib().getEPGForChannel(channel.getStoredChannel(), showAll, start_time, end_time);
            if (epg_list != null)
            {
                for (int i = 0; i < epg_list.size(); i++)
                {
                    eventList.add(new EPGEntry(epg_list.get(i), true));
                }
            }
        }

        return eventList;
    }

    public static synchronized int getEpgNumEntriesForChannel(Channel channel,
                                                    boolean showAll, long start_time, long end_time)
    {
        if (channel != null)
        {
            StoredChannelSWI storedChannel = channel.getStoredChannel();
            if (storedChannel != null)
            {
                return Config.getPortableLib().getEpgNumEntriesForChannel(
                                        storedChannel, showAll, start_time, end_time);
            }
        }
        // Returns 0 for a null channel or one without a stored channel.
        return 0;
    }

    public static void setParentalControl(ParentalControl pc)
    {
        mParentalControl = pc;
    }

    public static ParentalControl getParentalControl()
    {
        return mParentalControl;
    }

    public static void setForceReloadFragment(boolean reload)
    {
        mForceReloadFragment = reload;
    }

    public static boolean getForceReloadFragment()
    {
        return mForceReloadFragment;
    }

    public static void setFragmentAnimationDisabled(boolean disable)
    {
        mFragmentAnimationDisabled = disable;
    }

    public static boolean isFragmentAnimationDisabled()
    {
        return mFragmentAnimationDisabled;
    }

    /**
     * Sets the discovery failed to start flag.
     */
    public static void setSSDPDiscoveryFailedToStart(boolean failed)
    {
        // The event fires on every call, including when failed is false.
        mSSDPDiscoveryFailedToStart = failed;
        // SSDP failed event
        mUICallback.onEyeTVEvent(268435458);
    }

    /**
     * Get the discovery failed to start flag.
     * @return <tt>true</tt> if failed, <tt>false</tt> otherwise.
     */
    public static boolean getSSDPDiscoveryFailedToStart()
    {
        return mSSDPDiscoveryFailedToStart;
    }

    /**
     * Sets the unsupported USB device flag and informs the UI.
     * @param unsupported
     */
    public static void setUnsupportedUsbDevice(boolean unsupported)
    {
        // The event fires on every call, including when unsupported is false.
        mUnsupportedDeviceFound = unsupported;

        // unsupported TV stick event
        mUICallback.onEyeTVEvent(268435457);
    }

    /**
     * Sets the broken USB implementation flag and informs the UI.
     * @param broken
     */
    public static void setBrokenUSBImplementation(boolean broken)
    {
        // The event fires on every call, including when broken is false.
        mBrokenUSBImplementation = broken;

        // broken USB driver event
        mUICallback.onEyeTVEvent(268435461);
    }

    /**
     * Passes a device error message to the UI.
     * @param message
     */
    public static void setDeviceErrorMessage(String message)
    {
        mUICallback.onEyeTVDeviceErrorMessage(message);
    }

    /**
     * returns true if an unsupported device was found
     */
    public static boolean isUnsupportedDevice()
    {
        return mUnsupportedDeviceFound;
    }

    /**
     * returns true if the USB implementation is broken
     */
    public static boolean isBrokenUSBImplementation()
    {
        return mBrokenUSBImplementation;
    }

    /**
     * Sets the internal allow device restart flag to value.
     * @param allow
     */
    public static void setAllowDeviceDiscoveryRestart(boolean allow)
    {
        mAllowDeviceDiscoveryRestart = allow;
    }

    /**
     * Gets the flag for allow device restart.
     */
    public static boolean isDeviceDiscoveryRestartAllowed()
    {
        return mAllowDeviceDiscoveryRestart;
    }

    public static void setSatelliteFrequencies(SatelliteFrequencies frequencies)
    {
        mSatelliteFrequencies = frequencies;
    }

    public static SatelliteFrequencies getSatelliteFrequencies()
    {
        return mSatelliteFrequencies;
    }

    public static void openBrowserWithInternet(final Activity activity, final String url)
    {
        boolean startWifi = (Feature.Device.DetectMeron && Feature.Wifi.AutoConnect && 
                             Settings.Global.WifiAutoConnectEnabled.getValue());
        
		// On the auto-connect path this method returns at once and the browser opens later from a
		// background thread. Otherwise the browser opens synchronously.
		if (startWifi)
		{
	        // disconnect from device WiFi to restore last Internet connection
	        Log.w(TAG, "showMessageDialog -> NO INTERNET -> DISCONNECT FROM DEVICE");
	        // Called with bDisconnect true, bRemoveAndRestore false and bWait true.
	        stopWifiAutoConnectDiscovery(true, false, true);

	        new Thread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                final int TIMEOUT       = 5000;
	                final int STEP_DURATION = 500;

	                // Polls every 500 ms while i runs 0, 500, ... 4500, so there are at most 10
	                // checks and about 5 seconds of sleep. The browser is opened on this
	                // background thread whether or not Internet came back.
	                for (int i=0; i<TIMEOUT; i+=STEP_DURATION)
	                {
	                    Log.v(TAG, String.format("showMessageDialog -> wait for Internet (SSID=%s)", 
	                                             NetworkUtils.getSSID()));
	                    if (NetworkUtils.hasInternet())
	                    {
	                        Log.i(TAG, "showMessageDialog -> has Internet");
	                        openBrowser(activity, url);
	                        return;
	                    }

	                    ThreadUtils.sleep(STEP_DURATION);
	                }

	                Log.w(TAG, String.format("showMessageDialog -> TIMEOUT after %d msec", TIMEOUT)); 
                    openBrowser(activity, url);
	            }
        
	        }).start();
		}
		else
        {
			openBrowser(activity, url);
		}
    }

    public static void openBrowser(final Activity activity, final String url)
    {
        Log.i(TAG, "openHelpInBrowser() URL: " + url);
        // Any exception from starting the activity, such as no app handling the URL, is ignored
        // and the call returns normally.
        try
	    {
	        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    }
        catch (Exception e)
        {
        }
	}
}
