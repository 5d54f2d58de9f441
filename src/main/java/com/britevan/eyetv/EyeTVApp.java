/*
 * Keeps process-wide context, resources, an optional DyleManager and a USB permission
 * PendingIntent in static fields filled in onCreate. Activity lifecycle callbacks drive a connect
 * and disconnect cycle. Each resume stops a five-second timer and calls applicationResume, which
 * registers the volume, network and, when needed, USB receivers and restarts device discovery.
 * Each pause starts the timer; if no activity resumes before it fires, OnTimer calls
 * applicationMinimize, which unregisters those receivers and tears discovery down. The
 * mUIIsDisconnected flag lets each transition run its body once per change, so moving between this
 * app's own activities within the delay leaves receivers and discovery untouched.
 */
package com.britevan.eyetv;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import android.widget.Toast;

import com.britevan.eyetv.devices.EyeTVDeviceMeron;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.devices.base.EyeTVDeviceUSB;
import com.britevan.eyetv.discovery.UsbDeviceManager;
import com.britevan.eyetv.recordings.Recordings;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.NetworkUtils;

import java.io.File;

/**
 * Implements Timer.TimerCallback so the disconnect timer's expiry arrives at OnTimer, and
 * ActivityLifecycleCallbacks so every activity's pause and resume reach this class.
 */
public class EyeTVApp extends Application implements Application.ActivityLifecycleCallbacks, Timer.TimerCallback
{
    private final static String TAG = "EyeTVApp";
    /**
     * Global recordings store
     */
    public static Recordings Recordings = new Recordings();
    
    /**
     * The static fields below stay null until onCreate runs, so their getters return null if
     * called earlier.
     */
    private static Context      mApplicationContext = null;
    private static Resources    mApplicationResources = null;
    /**
     * Stays null when Feature.Dyle.Drm is false, because onCreate only builds it under that flag.
     */
    private static DyleManager  mDyleManager = null;
    private static EyeTVApp     mApplication = null;
    private static PendingIntent mUsbPermissionIntent = null;
    
    /**
     * Grace period between the last activity pause and applicationMinimize: 5000 ms, that is 5
     * seconds.
     */
    private static final int DISCONNECT_DELAY_MSEC = 5000;
    
    private Timer   mDisconnectUITimer = new Timer( this, DISCONNECT_DELAY_MSEC );
    /**
     * Starts true so the first onActivityResumed runs the full setup in applicationResume.
     */
    private boolean mUIIsDisconnected = true;
    
    /**
     * One instance per receiver, so applicationMinimize unregisters the same objects that
     * applicationResume registered.
     */
    private VolumeBroadcastReceiver mVolumeReceiver   = new VolumeBroadcastReceiver();
    private WiFiBroadcastReceiver   mWiFiReceiver     = new WiFiBroadcastReceiver();
    private UsbBroadcastReceiver    mUsbReceiver      = new UsbBroadcastReceiver();

    /**
     * Action carried by the permission PendingIntent; UsbBroadcastReceiver matches it to recognise
     * a permission result.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    
    /**
     * Runs when the class is first loaded, before onCreate; if any library cannot be loaded,
     * System.loadLibrary throws UnsatisfiedLinkError and class initialisation fails.
     */
    static
    {
        System.loadLibrary("crypto_britevan");
        System.loadLibrary("ssl_britevan");
        System.loadLibrary("decryptor_britevan");
        System.loadLibrary("iconv_britevan");
        System.loadLibrary("aacarm_britevan");
        System.loadLibrary("portable_britevan");
    }
    
    
    public void onCreate()
    {
        super.onCreate();
        mApplication = this;
        mApplicationContext = getApplicationContext();
        mApplicationResources = getResources();
        // Request code 0 and flags 0; the broadcast it sends reaches mUsbReceiver only while
        // applicationResume has it registered for ACTION_USB_PERMISSION.
        mUsbPermissionIntent = PendingIntent.getBroadcast(getAppContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
        
        Globals.initialize();
        // Connects activity lifecycle events to this class; without it the timer and the
        // resume/minimize cycle never run.
        registerActivityLifecycleCallbacks(this);
        
        if ( true == Feature.Dyle.Drm )
        {
            mDyleManager = new DyleManager();
        }

        
        /*   ------ Below is for debugging purpose only, used to replace console window by writing to a file ----- */
        
        /****** meron logger ******/ 
        Log.sendMeronLogs();

        /****** spi logger ******/  
        Log.sendSpiLogs();

    /* ===========================DEBUG Logging to file ======================================================================================
     * to stop logging:        adb shell "ps | grep eyetv | busybox awk '{print"kill -SIGINT", $1;}' | sh"
     * to get logfile now:  adb exec-out run-as <package> cat files/logcat.txt > c:/temp/logcat.txt  
       =========================================================================================================================================*/     
        String logpath=getFilesDir() + "/logcat.txt";
        // Deletes any earlier log file, clears the logcat buffer, then starts a logcat process
        // that writes time-stamped entries to files/logcat.txt; exec returns without waiting for
        // either process.
        try {
            File file=new File(logpath);
            if (file.exists()) file.delete(); 
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
            Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", logpath});			
        } catch(Exception e){
            // Any failure only shows a short toast; startup carries on without the log file.
            Toast.makeText(this,"!!Cannot write log",Toast.LENGTH_SHORT).show();
        }
    }
    
    public static EyeTVApp getApp()
    {
        return mApplication;
    }
    
    public static Context getAppContext()
    {
        return mApplicationContext;
    }
    
    public static Resources getAppResources() 
    {
        return mApplicationResources;
    }
    
    public static DyleManager getDyleManager()
    {
        return mDyleManager;
    }
    
    public static PendingIntent getUsbPermissionIntent()
    {
        return mUsbPermissionIntent;
    }

    /**
     * Handle the WiFi / connectivity broadcast events
     */
    protected class WiFiBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * Both actions are registered on the same receiver instance in applicationResume.
         */
        public static final String STATE_CHANGE = "android.net.wifi.STATE_CHANGE";
        public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
        
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Both states are queried fresh on every event, whichever of the two actions arrived.
            boolean bWiFiConnected = NetworkUtils.isWiFiConnected();
            boolean bEthernetConnected = NetworkUtils.isEthernetConnected();
            
            /**
             * Dispatch event with the new network state information
             */
            Globals.distributeNetworkChanged( bWiFiConnected, bEthernetConnected );   
            
            /**
             * Stop IPDeviceDiscovery without a network, otherwise start it
             */
            if ( !bWiFiConnected && !bEthernetConnected )
            {
                // With neither WiFi nor Ethernet, discovery stops and network devices are dropped;
                // any connection calls startIPDeviceDiscovery again, even when it is already
                // running.
                Globals.stopIPDeviceDiscovery();
                Globals.removeNetworkDevices();
            }
            else
            {
                Globals.startIPDeviceDiscovery();
            }   
        }
    }
    
    /**
     * Handle the volume change broadcast events
     */
    public static class VolumeBroadcastReceiver extends BroadcastReceiver
    {
        public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
        
        @Override
        public void onReceive( Context context, Intent intent ) 
        {
            // The intent's contents are not read; listeners are simply told the volume changed.
            Globals.distributeVolumeChanged();
        }
    }
    
    /**
     * Receiver to plugin/unplug (USB)Ports
     */
    protected class UsbBroadcastReceiver extends BroadcastReceiver
    {
        private static final String TAG = "UsbBroadcastReceiver";
        public static final String DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
        public static final String DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
        
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            
            Log.i( TAG, "broadcastReceiver action:" + action.toString() + " this=" + this );
            
            if ( DEVICE_ATTACHED.equals( action ) )
            {
                // "device" is the key Android's UsbManager uses for the attached or detached
                // UsbDevice.
                UsbDevice device = intent.getParcelableExtra( "device" );
                
                if ( null != device )
                {
                    Log.i( TAG, "onReceive() ACTION_USB_DEVICE_ATTACHED device found " );
                    
                    Globals.addDiscoveredUsbDevice( device );
                }
                else
                {
                    Log.i( TAG, "onReceive() ACTION_USB_DEVICE_ATTACHED device NOT found " );
                }
            }
            else if ( DEVICE_DETACHED.equals( action ) )
            {
                UsbDevice device = intent.getParcelableExtra( "device" );
                
                if ( null != device )
                {
                    Log.i( TAG, "onReceive() ACTION_USB_DEVICE_DETACHED device found " );
                    
                    Globals.removeDiscoveredUsbDevice( device );
                }
                else
                {
                    Log.i( TAG, "onReceive() ACTION_USB_DEVICE_DETACHED device NOT found " );
                }
            }
            else if ( ACTION_USB_PERMISSION.equals( action ) )
            {
                // Locks on this receiver instance, so permission results handled by it do not
                // interleave.
                synchronized ( this )
                {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra( "device" );
                    
                    if ( null != device )
                    {
                        // "permission" is UsbManager's granted flag; the default false treats a
                        // missing extra as a denial.
                        if ( intent.getBooleanExtra( "permission", false ) )
                        {
                            // call method to set up device communication
                            Log.i( "usb", "permission granted for device " + device );
                            
                            // Converts the granted UsbDevice into an EyeTVDevice before it is
                            // added to the discovered devices.
                            Globals.addDiscoveredDevice( UsbDeviceManager.getEyeTVDeviceFromUsbDevice( device ), true, true, false );
                        }
                        else
                        {
                            Log.i( "usb", "permission denied for device " + device );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Runs from OnTimer once the disconnect delay passes with no activity resumed.
     */
    protected void applicationMinimize()
    {
        // Skipped when already disconnected, which also avoids unregistering receivers that are
        // not registered, as unregisterReceiver then throws IllegalArgumentException.
        if ( false == mUIIsDisconnected )
        {
            Log.d( TAG, "\\ applicationMinimize" );
            
            // Unregister all broadcast receivers
            Context context = getApplicationContext();
            context.unregisterReceiver( mWiFiReceiver );
            context.unregisterReceiver( mVolumeReceiver );
            
            // Must use the same condition as the USB registration in applicationResume, so the USB
            // receiver is unregistered exactly when it was registered.
            if ( Feature.Device.needsUsb() )
            {
                context.unregisterReceiver( mUsbReceiver );
            }
                        
            if ( Feature.Dyle.Drm )
            {
                // Under the Dyle DRM feature only the manager is stopped; otherwise WiFi
                // auto-connect discovery is stopped instead.
                mDyleManager.stop();
            }
            else
            {
                Globals.stopWifiAutoConnectDiscovery( true, false, true );
                NetworkUtils.getSSID();
            }
    
            Globals.stopIPDeviceDiscovery();
            Globals.cleanChannelListsScreenShots();
            
            // The flag depends on whether the current device is a USB or Meron device
            EyeTVDevice device = Globals.getCurrentDevice();
            // Passes false when the current device is USB or Meron and true otherwise; for example
            // a null current device gives true.
            Globals.removeAllDevices( ( null != device ) && ( ( device instanceof EyeTVDeviceUSB ) || ( device instanceof EyeTVDeviceMeron ) ) ? false : true );
            
            if ( true == Feature.Dyle.ExpwayAudienceMeasurement )
            {
                // Resets the last selected category to 1 and forces the fragment to reload on
                // return.
                Settings.Global.LastSelectedCategory.setValue( 1 );
                Globals.setForceReloadFragment( true );
            }
                
            Config.getPortableLib().onApplicationMinimized();
            
            Log.d( TAG, "/ applicationMinimize" );
        }
        
        // Set even when the body was skipped, so repeated timer expiries change nothing.
        mUIIsDisconnected = true;
    }
    
    /**
     * Called on every activity resume; the guard keeps it to one setup per disconnect.
     */
    protected void applicationResume()
    {
        if ( true == mUIIsDisconnected )
        {
            Log.d( TAG, "\\ applicationResume" );
            
            Context context = getApplicationContext();
            // mWiFiReceiver is registered twice with separate filters; the single
            // unregisterReceiver call in applicationMinimize removes both registrations.
            context.registerReceiver( mVolumeReceiver, new IntentFilter( VolumeBroadcastReceiver.VOLUME_CHANGED_ACTION ) );
            context.registerReceiver( mWiFiReceiver, new IntentFilter( WiFiBroadcastReceiver.STATE_CHANGE ) );
            context.registerReceiver( mWiFiReceiver, new IntentFilter( WiFiBroadcastReceiver.CONNECTIVITY_CHANGE ) );
            
            // The three USB registrations happen only under the same condition applicationMinimize
            // checks before unregistering.
            if ( Feature.Device.needsUsb() )
            {
                context.registerReceiver( mUsbReceiver, new IntentFilter( UsbBroadcastReceiver.DEVICE_ATTACHED ) );
                context.registerReceiver( mUsbReceiver, new IntentFilter( UsbBroadcastReceiver.DEVICE_DETACHED ) );
                context.registerReceiver( mUsbReceiver, new IntentFilter( ACTION_USB_PERMISSION ) );
            }        
            
            // Restore static devices
            Globals.addDiscoveredDevice( Globals.getCurrentDevice(), false, false, true );
            // Static devices and already-attached USB devices are restored before IP discovery
            // starts.
            Globals.addStaticDevices();
            Globals.checkForUsbDevices();
    
            Globals.startIPDeviceDiscovery();

            // DYLE SDK
            if ( Feature.Dyle.Drm  )
            {
                // Clears networks with the feature's SSID prefix and resets the panel-shown flag
                // before restarting the manager; mDyleManager is built in onCreate only under this
                // same flag.
                Globals.removeAllWifiNetworksWithSSIDPrefix( Feature.Wifi.SSIDPrefix );
                mDyleManager.mAmRegistration.registrationPanelWasShown = false;
                mDyleManager.restart();
            }
            else
            {
                 Globals.startWifiAutoConnectDiscovery();
               
            }
            
            /** Notify library that the application was restored */
            Config.getPortableLib().onApplicationRestored();

            Log.d( TAG, "/ applicationResume" );
        }
        
        // Set on every resume, so a later minimize knows the receivers are registered.
        mUIIsDisconnected = false;
    }

    @Override
    public void onActivityCreated( Activity activity, Bundle bundle )
    {   
    }
    
    @Override
    public void onActivityDestroyed( Activity activity )
    {
    }
    
    @Override
    public void onActivityPaused( Activity activity )
    {
        /**
         * This method is also called 
         * 
         * When switching through Android's recent applications.
         * Before another activity becomes focused
         * Before your Android activity is shutting down
         */
        Log.d( TAG, "\\ onActivityPaused" );
        /**
         * Restart Timer, when the next activity becomes visible onActivityResumed() is called and the timer is stopped
         */
        mDisconnectUITimer.startTimer();
        
        Log.d( TAG, "/ onActivityPaused" );
    }
    
    @Override
    public void onActivityResumed( Activity activity )
    {   
        /**
         * This method is also called
         * 
         * When switching back to this application from Android's recent applications
         * After another activity in your Android application gains focus
         * 
         */
        Log.d( TAG, "\\ onActivityResumed" );
        
        // Stopping the timer first cancels a pending minimize, so switching between activities
        // inside five seconds causes no disconnect.
        mDisconnectUITimer.stopTimer();
        applicationResume();
        
        Log.d( TAG, "/ onActivityResumed" );
    }
    
    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle bundle )
    {   
    }
    
    @Override
    public void onActivityStarted( Activity activity )
    {   
        Log.d( TAG, "\\ onActivityStarted" );
        
        Log.d( TAG, "/ onActivityStarted" );
    }
    
    @Override
    public void onActivityStopped( Activity activity )
    {   
        Log.d( TAG, "\\ onActivityStopped" );
        
        Log.d( TAG, "/ onActivityStopped" );
    }    
    
    /**
     * Returns false after handling the disconnect timer and true for any other timer; what the
     * value means is decided by Timer.
     */
    @Override
    public boolean OnTimer( Timer timer )
    {
        if ( mDisconnectUITimer == timer )
        {            
            applicationMinimize();
        }
        else
        {
            return true;
        }
        return false;
    }
}
