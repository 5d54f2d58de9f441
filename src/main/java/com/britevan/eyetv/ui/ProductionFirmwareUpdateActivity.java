/*
 * Drives a production screen that finds nearby WiFi devices whose SSID has a configured prefix,
 * joins each one, and checks its firmware, uploads new firmware or test-tunes it. The fragment
 * lists the matching scan results. A menu click or a device-button click starts a LooperThread.
 * That thread calls doConnectAndAction for each chosen device, which joins the network, waits for
 * a current device and branches into doFirmwareUpdate or a tune. Progress arrives through device
 * callbacks into the static mUpdateInfo. Static volatile flags stop the work loops and gate new
 * runs. The worker never touches views directly: updateItem and setConnectedDevice post to
 * mHandler, which redraws the list on the UI thread.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceMeron;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.discovery.WifiAutoConnect;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.swig.FirmwareUpdate;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCEGenericDeviceCommand;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.ProductionItemTiled;
import com.britevan.eyetv.utils.ListViewUtils;
import com.britevan.eyetv.utils.NetworkUtils;
import com.britevan.eyetv.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductionFirmwareUpdateActivity extends FragContainer {
    static final String TAG = "FW UPDATE";

    /**
     * Serialized channel description passed to Channel.deserializeFromJSON for the tune test; its
     * fields are read only by that parser.
     */
    static final String tuneChannel = "{\"broadcaster_id\":96,\"channel_index\":0," +
            "\"channel_number\":0,\"channel_number_minor\":0,\"name\":\"Das Erste\"," +
            "\"original_netw_id\":8468,\"pids\":\"100-4,101-0,4370-1-de ,4371-1-mis," +
            "4372-2-de \",\"provname\":\"ARD\",\"service_id\":256,\"service_type\":1," +
            "\"transponder_id\":6144,\"tune_params\":{\"BandwidthKhz\":8000," +
            "\"FrequencyKhz\":690000,\"Type\":1}}";

    /**
     * Hosts the nested Fragment inside the simple fragment container layout, under the fragment
     * view id.
     */
    public ProductionFirmwareUpdateActivity() {
        super(R.layout.act_simple_frag_container,
                R.id.fragment, ProductionFirmwareUpdateActivity.Fragment.class);
        mShowDialogs = false;
    }

    @Override
    public void onBackPressed() {
        // Back button does not leave the screen; it starts a WiFi scan instead.
        Toast.makeText(this, "start WiFi scan", Toast.LENGTH_SHORT).show();
        startWifiScan();
    }

    /**
     * Static so it can be called from both the activity and the fragment. It uses the application
     * context, so it does not depend on a live activity.
     */
    static void startWifiScan()
    {
        // Start WiFi scan
        WifiManager wifiManager = (WifiManager) EyeTVApp.getAppContext().getSystemService(WIFI_SERVICE);
        // getSystemService may return null, so the scan request is skipped rather than failing.
        if (null != wifiManager) {
            wifiManager.startScan();
        }
    }

    /**
     * Acts as listener for two lists: the menu list, whose item ids are the PA_ operation codes,
     * and the device buttons in its own list. It also receives device event callbacks that feed
     * progress into mUpdateInfo.
     */
    public static class Fragment extends BasicFragment implements StdList.OnClickListener, ListItem.OnButtonClickListener {
        protected StdList mList = null;
        protected List<ProductionItemTiled> mListItems = null;
        protected StdList mFolderList = null;
        /**
         * Created with no Looper argument, so posted runnables run on the thread that built the
         * fragment. All view changes from worker threads go through it.
         */
        Handler mHandler = new Handler();
        /**
         * Static and volatile because the worker thread, device callbacks and the UI thread all
         * read and write them. mUpdateInProgress blocks new runs, mAbortAll stops the per-device
         * loop, and mAbortSingle ends the wait loops for the current device.
         */
        static volatile boolean mUpdateInProgress;
        static volatile boolean mAbortAll;
        static volatile boolean mAbortSingle;

        protected Button mCancelUpdate = null;
        protected TextView mConnectedDevice = null;

        /**
         * Label used in the "... cancelled" message once an operation is aborted.
         */
        protected String mLastSelectedOperation = "";

        /**
         * Only ever true in this code, so list clicks always reach connectToSSID. A firmware check
         * that needs no update marks the item FactoryReset, not Updated.
         */
        protected boolean mAllowFactoryReset = true;

        public enum ProdState {
            Unknown,
            UpdateRequired,
            Updating,
            FactoryReset,
            Updated,
            TuneOk,
            TuneFailed,
    }

        /**
         * Status record for one list row. idx selects the row, state picks the row mode in
         * updateItem, and msg, when not null, replaces the row's right-hand text.
         */
        public static class UpdateInfo {
            public String fwOrg;
            public String fwNew;
            public String SSID;
            public String msg;
            public boolean isUpdating;
            public ProdState state;
            public int idx;
            public double progress;
            public UpdateInfo()
            {
                fwOrg = "";
                fwNew = "";
                SSID = "";
                msg = null;
                isUpdating = false;
                state = ProdState.Unknown;
                idx = 0;
                progress = 0;
            }
            /**
             * Copies every field except progress, so a copy starts with progress 0. That is
             * harmless for updateItem, which never reads progress.
             */
            public UpdateInfo(UpdateInfo st) {
                fwOrg = st.fwOrg;
                fwNew = st.fwNew;
                SSID = st.SSID;
                msg = st.msg;
                isUpdating = st.isUpdating;
                state = st.state;
                idx = st.idx;
            }
        }
        /**
         * Single shared record for the device being processed. The worker thread writes it and the
         * progress callbacks set progress on it, so only one device can be in work at a time.
         */
        static UpdateInfo mUpdateInfo = new UpdateInfo();


        public Fragment() {
            super(R.layout.frag_production_firmware_update);
        }

        @Override
        public void initializeUi() {
            super.initializeUi();
            setTopBarCaption(R.string.device_info_firmware_name);
            setTopBarBackButtonVisible(false);

            mConnectedDevice = (TextView)findViewById(R.id.production_caption);
            mConnectedDevice.setVisibility(View.GONE);
            mCancelUpdate = (Button)findViewById(R.id.button_update_cancel);
            // Cancel ends the worker: the abort flags stop its loops, and a queued quit ends its
            // Looper once it has gone idle.
            mCancelUpdate.setOnClickListener(
                    new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mLooperThread) {
                                // Note: Looper.loop must have been entered.
                                // Otherwise the quit()/quitSafely() methods don't do anything.
                                mLooperThread.quit();
                            }
                        }
                    }
            );

            // A tap on a device row only joins that row's network, on a new thread, because
            // connectToSSID blocks with one-second sleeps. It needs a ScanResult attached, which
            // only rows built by setupList have.
            mList = new StdList(getActivity(), new SubviewLookup(this), R.id.stdlist, new StdList.OnClickListener() {
                @Override
                public void onItemClicked(ListItem listItem, View clickedView) {
                    if(true == mAllowFactoryReset && null != listItem.getExtraObject()) {
                        ProductionItemTiled item = (ProductionItemTiled) listItem;
                        final UpdateInfo st = new UpdateInfo();
                        // Takes the row position from the item id minus one, unlike LooperThread,
                        // which uses the id itself.
                        st.idx = (int) (listItem.getId() - 1);
                        st.SSID = ((ScanResult) listItem.getExtraObject()).SSID;
                        st.state = item.getState();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connectToSSID(st);
                            }
                        }).start();
                    }
                }

                @Override
                public boolean onItemLongClick(ListItem listItem, View clickedView) {
                    return false;
                }
            });
            mListItems = new ArrayList<>();
        }

        public void setFolderList(StdList folderList) {
            mFolderList = folderList;
        }

        @Override
        public void updateUi() {
            super.updateUi();
            updateList();

            // Disable buttons while running production update
            updateButtons(mUpdateInProgress ? false : true);
            // Dereferences mFolderList without a null check, so setFolderList must run before the
            // first updateUi (onResume calls updateUi).
            mFolderList.setSelected(-1);
        }

        /**
         * Shows the placeholder row at once and rebuilds the real list two seconds later, so a
         * WiFi scan started just before has time to finish.
         */
        private void updateList() {
            Log.d(TAG, "\\ updateList");
            setupEmtpyList();
            // No rebuild while a run is active, because setupList clears and renumbers rows that
            // the worker's updateItem calls address by position.
            if (!mUpdateInProgress) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupList();
                    }
                }, 2000);
            }
            Log.d(TAG, "/ updateList");
        }

        /**
         * Cancel is enabled exactly when the menu items are disabled. For example,
         * updateButtons(false) during a run leaves only Cancel usable.
         */
        private void updateButtons(boolean enabled) {
            mCancelUpdate.setEnabled(enabled ? false : true);
            if (null != mFolderList) {
                for (int i = 0; i < mFolderList.size(); ++i) {
                    mFolderList.getAdapter().getItem(i).setEnabled(enabled);
                }
            }
        }

        private void updateButtonsFromThread() {
            // Synchronize buttons with the update state after the last device was processed (including failed)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateButtons(mUpdateInProgress ? false : true);
                }
            });
        }

        /**
         * Single "Initializing..." row with id 0 and no ScanResult, so clicks on it are ignored by
         * both click handlers.
         */
        private void setupEmtpyList() {
            mListItems.clear();
            ProductionItemTiled itemT;

            itemT = new ProductionItemTiled(0,"Initializing...", "");
            mListItems.add(itemT);
            itemT.setMode(ProductionItemTiled.Modes.Unknown);
            mList.setupStdList(mListItems, ListViewUtils.updateViewTypes(mListItems), 0);
        }

        /**
         * Rebuilds the device rows from the last WiFi scan results, keeping only SSIDs with the
         * feature prefix.
         */
        private void setupList() {
            Log.d(TAG, "\\ setupList");

            mListItems.clear();
            mList.cleanList();

            List<ScanResult> scanResults = NetworkUtils.getWifiList();
            if(null != scanResults) {
                for (ScanResult result : scanResults) {
                    if (NetworkUtils.checkSSIDStartsWith(Feature.Wifi.SSIDPrefix, result.SSID)) {
                        ProductionItemTiled itemT;
                        // The id is the row count before adding: 0, 1, 2 and so on. It equals the
                        // adapter position that updateItem later uses as idx.
                        itemT = new ProductionItemTiled(mListItems.size(), result.SSID, "");
                        itemT.setMode(ProductionItemTiled.Modes.Unknown);
                        // The ScanResult kept on the item is what the workers later read back to
                        // get the SSID.
                        itemT.setExtraObject(result);
                        itemT.setOnConfirmationClickListener(this);
                        mListItems.add(itemT);
                    }
                }
            }

            mConnectedDevice.setText("--");
            mList.setupStdList(mListItems, ListViewUtils.updateViewTypes(mListItems), 0);
            Log.d(TAG, "/ setupList");
        }

        /**
         * Ignored while a run is active. Otherwise it ends any previous worker and starts a new
         * one. item null means every listed device; a non-null item means only that one.
         */
        void startProductionThread(ProductionItemTiled item, int operation) {
            if(mUpdateInProgress) {
                return;
            }
            // A previous worker here has finished its work and is idling in Looper.loop; quit
            // posts QuitLooper, so the join returns once that loop ends.
            if(null != mLooperThread) {
                try {
                    mLooperThread.quit();
                }
                catch (Exception e) {

                }
                ThreadUtils.join(mLooperThread);
            }
            // Update in background
            mLooperThread = new LooperThread(item, operation);

            // The flags are set before start() so the new thread never sees stale abort values or
            // a free slot for a second run.
            mUpdateInProgress = true;
            updateButtons(false);

            mAbortAll = false;
            mAbortSingle = false;
            mLooperThread.start();
        }

        static void logHeader(String str)
        {
            Log.i(TAG, "----------------------------------------");
            Log.i(TAG, "| " + str);
            Log.i(TAG, "----------------------------------------");
        }

        /**
         * Per-device sequence, run only on the worker thread because it blocks. It resets the
         * shared record, joins the SSID, asks EyeTVDeviceMeron to create a device, and waits for
         * Globals to report one. It then runs the operation: check or update via doFirmwareUpdate,
         * or a tune that holds until a data callback or an abort.
         */
        void doConnectAndAction(String SSID, int idx, int operation)
        {
            Log.d(TAG, "\\ doConnectAndAction");
            boolean isConnected = false;
            logHeader("Connect to Wifi device");
            // Cleared per device, so an abort of the previous device does not skip this one; only
            // mAbortAll stops the whole list.
            mAbortSingle = false;
            mUpdateInfo.idx = idx;
            mUpdateInfo.progress = 0;
            mUpdateInfo.SSID = SSID;
            mUpdateInfo.msg = "Waiting for connection ...";
            mUpdateInfo.state = ProdState.Unknown;
            updateItem(mUpdateInfo);
            // Returns only when the SSID matches or mAbortSingle is set, so an abort here falls
            // through to the timeout loop, which then exits at once.
            connectToSSID(mUpdateInfo);
            Log.d(TAG, String.format("  %s: connected", SSID));
            logHeader("Create device");

            // Create device from SSID
            EyeTVDeviceMeron.CheckAndAddDevice();

            // Timeout after 10 seconds
            long start = System.currentTimeMillis();
            // Polls once a second for up to 10000 ms, so about ten checks before giving up. If no
            // device appears, the operation is skipped silently.
            while (!mAbortSingle && (System.currentTimeMillis() - start < 10000)) {
                ThreadUtils.sleep(1000);
                EyeTVDevice device = Globals.getCurrentDevice();
                isConnected = (null != device) ? true : false;
                Log.d(TAG, String.format("  %s: Has current device = %d", SSID, isConnected ? 1 : 0));
                if(isConnected) {
                    break;
                }
            }
            logHeader("Check firmware version");
            if (isConnected) {
                EyeTVDevice device = Globals.getCurrentDevice();
                if (null != device) {
                    mUpdateInfo.msg = "Connected";
                    mUpdateInfo.state = ProdState.Unknown;
                    updateItem(mUpdateInfo);

                    // Only the update, check and tune codes act here; any other code connects and
                    // then does nothing.
                    switch (operation) {
                        case PA_UPDATEFIRMWARE:
                            doFirmwareUpdate(device, false, false);
                            break;
                        case PA_CHECKFIRMWARE:
                            doFirmwareUpdate(device, true, false);
                            break;
                        case PA_TUNE: {
                            boolean tuneSuccessful;

                            // Tune and stop immediately after tuning was done
                            tuneSuccessful = device.selectChannelSync(Channel.deserializeFromJSON(tuneChannel), 5000);

                            // A failed tune sets the abort flag itself, so the hold loop below
                            // exits at once. On success, CEDeviceDataArrived sets the flag when
                            // data first arrives.
                            if(!tuneSuccessful) {
                                device.stopStreaming();
                                mUpdateInfo.msg = "Device didn't tune";
                                mUpdateInfo.state = ProdState.TuneFailed;
                                updateItem(mUpdateInfo);
                                mAbortSingle = true;
                            }
                            // Stay tuned until mAbortSingle is set.
                            while(!mAbortSingle) {
                                ThreadUtils.sleep(500);
                            }
                        }
                        break;
                    }
                }
            }
            Log.d(TAG, "/ doFirmwareUpdate");
        }

        /**
         * Reads the old and new versions and whether an update is required. It then reports it, or
         * uploads the firmware path (or triggers a factory reset) and polls the progress that the
         * device callbacks write into mUpdateInfo every 500 ms until it reaches 1.0 or an abort.
         */
        void doFirmwareUpdate(EyeTVDevice device, boolean checkFirmware, boolean factoryResetOnly)
        {
            Log.d(TAG, "\\ doFirmwareUpdate");
            // Get firmware update information
            FirmwareUpdate fwu = device.getFirmwareUpdate();
            mUpdateInfo.fwOrg = fwu.getOldVersion();
            mUpdateInfo.fwNew = fwu.getNewVersion();
            // Example: not required with mAllowFactoryReset true gives FactoryReset; if required,
            // the result is UpdateRequired whatever the flag is.
            mUpdateInfo.state = (fwu.getRequired()) ?
                    ProdState.UpdateRequired    : // Firmware update required
                        (mAllowFactoryReset  ?
                        ProdState.FactoryReset      : // Show button for factory reset
                        ProdState.Updated);         // Firmware update NOT required

            mUpdateInfo.isUpdating = false;
            // Later messages go through this copy so the state shown on the row can differ from
            // the decision stored in mUpdateInfo.state.
            UpdateInfo st = new UpdateInfo(mUpdateInfo);

            // The check operation ends in the first branch with only a message; only an update run
            // sends anything to the device.
            if((true == fwu.getRequired()) || (true == factoryResetOnly)){
                if(checkFirmware) {
                    st.msg = String.format("Update required: %s -> %s", fwu.getOldVersion(), fwu.getNewVersion());
                    updateItem(st);
                } else {
                    logHeader("Update firmware version");
                    if(true == factoryResetOnly) {
                        st.state = ProdState.Unknown;
                        st.msg = "Factory reset in progress...";
                        updateItem(st);
                    } else {
                        st.state = ProdState.Unknown;
                        st.msg = String.format("Updating: %s -> %s", fwu.getOldVersion(), fwu.getNewVersion());
                    }

                    updateItem(st);

                    ThreadUtils.sleep(1000);

                    mUpdateInfo.isUpdating = true;
                    // Both paths return at once; completion comes from CEDeviceCommandProgress
                    // (upload) or CEDeviceCommandFinished (factory reset) setting progress.
                    String firmwarePath = device.getFirmwarePath();
                    if(true == factoryResetOnly) {
                        device.setPropertyScalarValue(pglue.kCEGenericDevicePropertyFactoryReset, 0);
                        mUpdateInfo.progress = 1.0;
                    }
                    else {
                        device.setPropertyStringValue(pglue.kCEGenericDevicePropertyFirmwareFileUpload, firmwarePath);
                    }

                    // Progress is reset to 0 in doConnectAndAction, so a new upload starts polling
                    // from 0%.
                    while((!mAbortSingle) && (mUpdateInfo.progress < 1.0)) {
                        // Truncates to a whole percent: progress 0.437 becomes 43 and is shown as
                        // "43%".
                        int progress = (int)(mUpdateInfo.progress * 100.0);
                            ThreadUtils.sleep(500);
                            st.state = ProdState.Updating;
                            st.msg = String.format("%d%%", progress);
                            updateItem(st);
                            Log.d(TAG, String.format("doFirmwareUpdate, progress:  %d%%", progress));
                    }
                    mUpdateInfo.isUpdating = true;
                    // Ending with progress below 1.0 can only mean the loop was aborted, so that
                    // case is reported as failed.
                    if (mUpdateInfo.progress >= 1.0) {
                        st.msg = "Device updated and rebooting...";
                    } else {
                        st.msg = "Update FAILED";
                    }
                    updateItem(st);
                }
            }
            else
            {
                st.msg = "Up to date: " + fwu.getOldVersion();
                updateItem(st);
            }
            // After an abort the device's generic device is destroyed and created again before the
            // row is marked cancelled, e.g. "'Update firmware' cancelled".
            if (true == mAbortSingle) {
                device.destroyGenericDevice();
                device.createGenericDevice();

                // Mark device as cancelled
                st.state = ProdState.Unknown;
                st.msg = mLastSelectedOperation + " cancelled";
                updateItem(st);
            }
            Log.d(TAG, "/ doFirmwareUpdate");
        }

        /**
         * Asks WifiAutoConnect to join the SSID, then checks the connected SSID once a second
         * until it matches or mAbortSingle is set. The scan list is read once and reused for every
         * retry.
         */
        void connectToSSID(Fragment.UpdateInfo st)
        {
            String SSID = st.SSID;
            WifiManager wifiManager = (WifiManager) EyeTVApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = NetworkUtils.getWifiList();
            int connectStatus = WifiAutoConnect.connectToSsid(wifiManager, scanResults, SSID, true);
            Log.d(TAG, String.format("  %s: wait for connection", SSID));

            while(!mAbortSingle) {
                // A status of -1 is retried on every pass with the same scan list; other statuses
                // are left to complete on their own.
                if (-1 == connectStatus) {
                    connectStatus = WifiAutoConnect.connectToSsid(wifiManager, scanResults, SSID, true);
                }
                String connectedSSID = NetworkUtils.getSSID();
                Log.d(TAG, String.format("  %s: waiting ... ('%s' connected)", SSID, connectedSSID));
                // Exact string match; it relies on NetworkUtils.getSSID returning the name in the
                // same form as the scan result.
                if (SSID.equals(connectedSSID)) {
                    break;
                }
                ThreadUtils.sleep(1000);
            }
            // Runs even after an abort, so the caption can name a network that was never joined.
            setConnectedDevice(st);
        }

        void setConnectedDevice(final UpdateInfo st) {

            final UpdateInfo msgData = st;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectedDevice.setText("Connected device: " + msgData.SSID);
                }
            });
        }
        /**
         * The copy is taken on the calling thread, so later changes the worker makes to st or
         * mUpdateInfo cannot change what this post shows.
         */
        void updateItem(final UpdateInfo st) {
            // Update the list item on the UI thread
            final UpdateInfo msgData = new UpdateInfo(st);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Positions outside the current adapter are dropped, which covers a list
                    // rebuilt or shrunk since the post was queued.
                    if((mList.getAdapter().getCount() <= msgData.idx) || (msgData.idx < 0)) {
                        return;
                    }
                    ProductionItemTiled itemT = (ProductionItemTiled)mList.getAdapter().getItem(msgData.idx);
                    if(null != itemT) {
                        // Maps each ProdState one-to-one onto the tile mode of the same meaning;
                        // Updating, for example, selects Modes.Updating.
                        switch(msgData.state) {
                            case Unknown:
                                itemT.setMode(ProductionItemTiled.Modes.Unknown);
                                break;
                            case UpdateRequired:
                                itemT.setMode(ProductionItemTiled.Modes.Update);
                                break;
                            case FactoryReset:
                                itemT.setMode(ProductionItemTiled.Modes.FactoryReset);
                                break;
                            case Updated:
                                itemT.setMode(ProductionItemTiled.Modes.Updated);
                                break;
                            case Updating:
                                itemT.setMode(ProductionItemTiled.Modes.Updating);
                                break;
                            case TuneOk:
                                itemT.setMode(ProductionItemTiled.Modes.TuneOk);
                                break;
                            case TuneFailed:
                                itemT.setMode(ProductionItemTiled.Modes.TuneFailed);
                                break;
                            default:
                                break;
                        }

                        // A null msg keeps the row's previous text and only changes its mode.
                        if (null != msgData.msg) {
                            itemT.setRightText(msgData.msg);
                        }
                        mList.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onPause() {
            // Leaving the screen aborts the current device and the whole list. The worker's Looper
            // ends only if it had already reached Looper.loop.
            if (null != mLooperThread) {
                // Note: Looper.loop must have been entered.
                // Otherwise the quit()/quitSafely() methods don't do anything.
                mLooperThread.quit();
            }
            super.onPause();
        }

        @Override
        public void onResume()
        {
            // Auto-connect is disabled and its discovery stopped so it cannot switch networks
            // while connectToSSID is joining a device.
            super.onResume();
            // Set auto discovery boolean to false
            Settings.Global.WifiAutoConnectEnabled.setValue(false);
            // Stop WiFi auto-connect discovery
            Globals.stopWifiAutoConnectDiscovery(false, true, false);

            // A fresh scan starts before updateUi, and the list is read two seconds later in
            // setupList.
            startWifiScan();
            updateUi();
        }

        /**
         * Operation codes, matched against the menu item ids in onItemClicked and passed through
         * the worker to doConnectAndAction.
         */
        public static final int PA_SCANDEVICES = 1;
        public static final int PA_CHECKFIRMWARE = 2;
        public static final int PA_UPDATEFIRMWARE = 3;
        public static final int PA_FACTORYRESET = 4;
        public static final int PA_TUNE = 5;

        //
        // Device event callbacks
        //

        @Override
        public void CEDeviceDataArrived(EyeTVDevice device) {
            // First stream data proves the tune worked: streaming stops, the row shows TuneOk, and
            // the abort flag ends the hold loop in doConnectAndAction.
            device.stopStreaming();
            mUpdateInfo.msg = "Device successfully tuned";
            mUpdateInfo.state = ProdState.TuneOk;
            updateItem(mUpdateInfo);
            mAbortSingle = true;
        }

        @Override
        public void CEDeviceCommandFinished(EyeTVDevice device, int genericDeviceCommand, long property, int status) {
            // A finished factory-reset property set counts as complete progress, which ends the
            // wait loop in doFirmwareUpdate.
            if (tCEGenericDeviceCommand.kCEGenericDeviceCommandSetProperty.swigValue() == genericDeviceCommand) {
                if (property == pglue.kCEGenericDevicePropertyFactoryReset) {
                    mUpdateInfo.progress = 1.0;
                }
            }
        }

        @Override // CEDeviceCommand 'Progress' event
        public void CEDeviceCommandProgress(EyeTVDevice device, int genericDeviceCommand, long property, double progress) {
            // Only firmware-upload progress is copied, as a fraction where 1.0 means done; other
            // commands' progress is ignored.
            if (tCEGenericDeviceCommand.kCEGenericDeviceCommandSetProperty.swigValue() == genericDeviceCommand) {
                if (property == pglue.kCEGenericDevicePropertyFirmwareFileUpload) {
                    mUpdateInfo.progress = progress;
                }
            }
        }

        // Implements the 'StdList::OnClickListener::onItemClicked' method.
        // Main menu is clicked
        @Override
        public void onItemClicked(ListItem listItem, View clickedView) {

            // The menu item id is the operation code. Scan refreshes the list in place, while
            // check, update and tune run over every listed device on a worker.
            int operation = (int)listItem.getId();
            switch (operation) {
                case PA_SCANDEVICES: {
                    startWifiScan();
                    updateList();
                    mLastSelectedOperation = "'Scan new devices'";
                    break;
                }
                case PA_CHECKFIRMWARE:
                    mLastSelectedOperation = "'Check firmware'";
                    startProductionThread(null, operation);
                    break;
                case PA_UPDATEFIRMWARE:
                    mLastSelectedOperation = "'Update firmware'";
                    startProductionThread(null, operation);
                    break;
                case PA_TUNE:
                    mLastSelectedOperation = "'Tuning'";
                    startProductionThread(null, operation);
                    break;
            }
        }

        // Called when the button of a device item is clicked
        @Override
        public void OnButtonClick(ListItem listItem, View view) {
            // Acts on the row's current mode: only UpdateRequired starts work (that single
            // device), and Updating aborts the current device.
            ProductionItemTiled item = (ProductionItemTiled)listItem;
            ProductionFirmwareUpdateActivity.Fragment.ProdState itemState = item.getState();
            switch (itemState) {
                case UpdateRequired:
                    mLastSelectedOperation = "Update device";
                    Log.i(TAG, "ProdState = Update");
                    startProductionThread(item, PA_UPDATEFIRMWARE);
                    break;
                case FactoryReset:
                    mLastSelectedOperation = "Factory reset";
                    Log.i(TAG, "ProdState = FactoryReset");
                    break;
                case Updated:
                    Log.i(TAG, "ProdState = Updated");
                    break;
                case Updating:
                    // Abort rebooting
                    Log.i(TAG, "ProdState = Updating");
                    // Stops only the device in progress; the worker's own loop moves on to the
                    // next device.
                    mAbortSingle = true;
                    break;
                case Unknown:
                    Log.i(TAG, "ProdState = New");
                    break;
            }
        }

        @Override
        public boolean onItemLongClick(ListItem listItem, View view) {
            return false;
        }

        /**
         * Worker that runs one operation over a snapshot of the device rows. It then clears
         * mUpdateInProgress and idles in its own Looper so quit can end it through its handler.
         */
        class LooperThread extends Thread {
            private Handler mLooperHandler;
            final int mProdAction;
            final ProductionItemTiled mItemToUpdate;
            final List<ProductionItemTiled> mItems;
            LooperThread(ProductionItemTiled item, int operation) {
                mProdAction = operation;
                mItemToUpdate = item;
                // Copies the list so that setupList clearing mListItems on the UI thread does not
                // disturb this iteration.
                mItems = new ArrayList<>(mListItems);
            }

            public void run() {
                // The Looper must be prepared before the Handler is built, since the handler binds
                // to this thread's Looper.
                Looper.prepare();
                mLooperHandler = new Handler();

                // With no single item, every row with a ScanResult is processed in order until
                // mAbortAll is set.
                if(null == mItemToUpdate) {
                    for (ProductionItemTiled item : mItems) {
                        if(mAbortAll) {
                            break;
                        }
                        ScanResult selScanResult = (ScanResult) item.getExtraObject();
                        if (null != selScanResult) {
                            // A bulk update skips rows not in UpdateRequired, so a check run has
                            // to mark rows first; check and tune visit every device.
                            if ((PA_UPDATEFIRMWARE == mProdAction)&&
                                    (item.getState() != ProdState.UpdateRequired)) {
                                continue;
                                }
                            final String SSID = selScanResult.SSID;
                            final int idx = (int) item.getId();
                            doConnectAndAction(SSID, idx, mProdAction);
                        }
                    }
                }
                else {
                    ScanResult selScanResult = (ScanResult) mItemToUpdate.getExtraObject();
                    if (null != selScanResult) {
                        final String SSID = selScanResult.SSID;
                        final int idx = (int) mItemToUpdate.getId();
                        doConnectAndAction(SSID, idx, mProdAction);
                    }
                }

                // Cleared before the post so the UI-thread handler sees the run as done and
                // re-enables the menu.
                mUpdateInProgress = false;
                updateButtonsFromThread();

                // Blocks until QuitLooper runs; that idle state is what lets startProductionThread
                // join this thread.
                Looper.loop();
            }

            class QuitLooper implements Runnable {
                @Override
                public void run() {
                    Looper.myLooper().quit();
                }
            }

            /**
             * The flags take effect at once; the queued QuitLooper runs only after run reaches
             * Looper.loop, and nothing is queued if the handler does not exist yet.
             */
            public void quit() {
                mAbortAll = true;
                mAbortSingle = true;
                if(null != mLooperHandler) {
                    mLooperHandler.post(new QuitLooper());
                }
            }
        }
        /**
         * Current worker, replaced on each run and used by Cancel and onPause to stop it.
         */
        LooperThread mLooperThread = null;
        Thread mWifiListThread = null;
    }
}
