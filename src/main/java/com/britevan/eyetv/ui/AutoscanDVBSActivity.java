/*
 * Runs a DVB-S autoscan or a channel-list download for each configured satellite DiSEqC position,
 * one position at a time, and stores the resulting channel lists in settings. scanStart builds a
 * queue of CommandScan objects and executes the first one. Each OnAutoscanFinished callback then
 * polls and executes the next, until the queue is empty. Device callbacks reach the fragment
 * through ScanCallbackHandler, which reposts them as messages to the thread that created it in
 * setupUI. mScanStatus decides what the single button does, and mCancelled both aborts the device
 * scan through ShouldAbortAutoscan and stops results from being saved.
 */
package com.britevan.eyetv.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.SatelliteFrequencies;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.devices.base.EyeTVDevice.AutoscanListener;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.IntVector;
import com.britevan.eyetv.portablelib.swig.eChannel_filter_id;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCESystemType;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.FadingTextView;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.BundleUtils;
import com.britevan.eyetv.utils.CommandUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.UIUtils;

import java.util.LinkedList;
import java.util.Queue;

public class AutoscanDVBSActivity extends FragContainer
{

    /**
     * Gives FragContainer the container layout, the fragment slot id and the Fragment class to
     * show in it.
     */
    public AutoscanDVBSActivity() {
        super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
    }

    public static class Fragment extends BasicFragment implements
		EyeTVDevice.AutoscanListener,
		GrabTunerDialog.PinDialogListener
{
	/**
	 * Init leaves the button inert, Started makes it cancel, ChannelFound makes it open live TV,
	 * and NoChannels makes it rescan.
	 */
	private enum ScanStatus {scanStatusInit, scanStatusStarted, scanStatusChannelFound, scanStatusNoChannels};
	private ScanStatus mScanStatus = ScanStatus.scanStatusInit;
	/**
	 * The progress bar range is split evenly across the queued positions; with 3 positions each
	 * gets 10000 / 3 = 3333.
	 */
	private final static int CHANNEL_PROGRESS_MAX = 10000;
	/**
	 * Holds pending per-position commands; the head is polled whenever the previous position
	 * finishes.
	 */
	private Queue<CommandScan> mQueueScan = new LinkedList<CommandScan>();
	/**
	 * Is -1 while no position is being scanned; OnAutoscanFinished uses it to pick the target list
	 * in mChannels.
	 */
	private int mCurrentDiseqcPos = -1;
	/**
	 * Counts the positions queued by the latest scanStart and is the divisor for the progress
	 * share in OnAutoscanProgress.
	 */
	private int mNumDiseqcPos = 0;
	/**
	 * Has one result list per DiSEqC position, 0 to 3; each finished position appends its channels
	 * to its own slot.
	 */
	ChannelList[] mChannels = new ChannelList[4];
	private SatelliteFrequencies mSatFrequencies;
	protected ImageView mScanLogo = null;
	private Button mScanBtn;
	private FadingTextView mScanFoundChannel;
	private TextView mScanResults;
	private ProgressBar mProgress;
	/**
	 * Set by scanStop or by an out-of-range position; it answers ShouldAbortAutoscan and
	 * suppresses saving and error toasts.
	 */
	private boolean mCancelled = false;
	private boolean mScannedOnce = false;
	private boolean mDownload = false;
	/**
	 * Read from saved state in onCreate; when a scan completes, slots flagged false get their
	 * stored channel list cleared.
	 */
	private boolean[] mUseDiseqPos = new boolean[4];
	private ScanCallbackHandler mHandler;
    protected GrabTunerDialog mGrabTuner = null;
	private EyeTVDevice mDevice = Globals.getCurrentDevice();


	/**
	 * One unit of work for a single position; the orbital position is looked up from settings
	 * once, when the command is built.
	 */
	public static class CommandScan implements CommandUtils.Command {
		private EyeTVDevice mDevice;
		private int mDiseqcPos;
		private int mOrbitalPosition;
		private SatelliteFrequencies mSatFrequencies;
		private boolean mDownload;

		public CommandScan(final EyeTVDevice dev, SatelliteFrequencies satFreq, int diseqcpos, boolean download) {
			mDevice = dev;
			mDiseqcPos = diseqcpos;
			mSatFrequencies = satFreq;
			mDownload = download;
			mOrbitalPosition = Settings.Global.SatellitePositions.getValue(mDiseqcPos);
		}

		public int diseqcPosNr() {
			return mDiseqcPos;
		}

		public boolean isDownload() {
			return mDownload;
		}


		@Override
		public void execute() {

			// For a Netstream 4Sat device the filter gets the HD H.264 filter id, then 0 if
			// transcoding is enabled and 1 otherwise; for other devices it stays empty.
			final IntVector channelFilter = new IntVector();
			if (true == EyeTVDeviceSATIP.isBritevanNetstream4Sat(mDevice))
			{
				channelFilter.add(eChannel_filter_id.kChannel_filter_hd_h264.swigValue());
				channelFilter.add(Feature.Tombea.EnableTranscoding ? 0 : 1);
			}

			// Download mode calls downloadChannelList on a new thread, while scan mode uses the
			// device's async start with this position's frequency list.
			if (true == mDownload) {
				new Thread() {
					@Override
					public void run() {
						mDevice.downloadChannelList(mOrbitalPosition, Settings.Global.LastSelectedCountry.getValue(), channelFilter);
					}
				}.start();
			}
			else {
				IntVector vec1 = mSatFrequencies.getScanList(mDiseqcPos);
				mDevice.startAutoscanAsync(Settings.Global.LastSelectedCountry.getValue(), tCESystemType.kCESystemType_DVBS, vec1, channelFilter);
			}
		}
	}

	public Fragment() {
		super(Config.isFlatUiEnabled() ? R.layout.frag_autoscan_dvbs_flat: R.layout.frag_autoscan_dvbs);

		// Pre-creates all four lists so OnAutoscanFinished can append without null checks.
		for (int ii = 0; ii < 4; ii++) {
			mChannels[ii] = new ChannelList();
		}
		mSatFrequencies = new SatelliteFrequencies();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both values are read before super.onCreate, under the keys "isDownload" and
		// "useDiseqPos".
		mDownload = BundleUtils.getBoolean(savedInstanceState, this, "isDownload", false);
		mUseDiseqPos = BundleUtils.getBooleanArray(savedInstanceState, this, "useDiseqPos");
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Makes the scan start only on the first resume; resuming after a pause does not rerun it.
		if (false == mScannedOnce) {
			mScannedOnce = true;
			resetUI();
			scanStart();
		}

	}

	@Override
	public void onPause() {
		// Cancels a running scan and closes any open PIN dialog before the fragment leaves the
		// screen.
		scanStop();

        if (mGrabTuner != null) mGrabTuner.hidePinDialog();

		super.onPause();
	}


	@Override
	protected void onTopBarBackButtonClicked(View sender) {
		scanStop();
		super.onTopBarBackButtonClicked(sender);
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		FlatUiUtils.updateScanLogo(orientation, mScanLogo);
	}


	private void resetUI() {

		// After a cancel, hides the progress bar and clears the flag, so a new scan does not start
		// out aborted.
		if (true == mCancelled)
		{
			mCancelled = false;
			mProgress.setVisibility(View.INVISIBLE);
		}

		((BasicActivity)getActivity()).keepScreenOn(false, true);

	}




	@Override
	public void setupUI() {
		setTopBarCaption(R.string.caption_autoscan);
		setTopBarBackButtonVisible(true);
		FlatUiUtils.updateFlatUiActionBar(this, true, false, getString(R.string.caption_autoscan), 5, null);

		mProgress = (ProgressBar)findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);
		mProgress.setMax(CHANNEL_PROGRESS_MAX);
		mProgress.setProgress(0);

		mScanLogo = (ImageView)findViewById(R.id.scanlogo);
		FlatUiUtils.updateScanLogo(getResources().getConfiguration().orientation, mScanLogo);


		mScanResults = (TextView)findViewById(R.id.scan_results);
		mScanResults.setText(String.format(getString(R.string.autotune_explanation_before), getString(R.string.app_name)));

		mScanFoundChannel = (FadingTextView)findViewById(R.id.scan_found_channel);
		mScanFoundChannel.setText("");

		mScanBtn = (Button)findViewById(R.id.button_done);

		// Resets the status each time views are bound, so the button is inert until a scan
		// actually starts.
		mScanStatus = ScanStatus.scanStatusInit;
		if(mScanBtn != null)
		{
			mScanBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) {
					// A click cancels while scanning, opens live TV once channels were found and
					// starts a new scan when none were found. In the other states it does nothing.
					switch(mScanStatus)
					{
						case scanStatusStarted:
							onTopBarBackButtonClicked(arg0);
						break;

						case scanStatusChannelFound:
							showPageLiveTV();
							break;

						case scanStatusNoChannels:
							scanStart();
							break;

						default:
							break;
					}

				}

			});
		}
		// Created after the views exist; it forwards device callbacks to this fragment as
		// messages.
		mHandler = new ScanCallbackHandler(this);

	}



	protected void scanStart() {


        if (mDevice != null)
        {
            if (false == mDownload)
            {
                // Scan mode must first claim the tuner; if requestDevice returns false, the method
                // returns, and OnPinDialog_DeviceStolen calls scanStart again later. Download mode
                // skips this step.
                if (null == mGrabTuner) mGrabTuner = new GrabTunerDialog(getActivity(), this, mDevice);
                final boolean waiting = mGrabTuner.requestDevice(mDevice);
                if (false == waiting)
                {
                    return;
                }
            }
            
            ((BasicActivity)getActivity()).keepScreenOn(true, true);
            mScanStatus = ScanStatus.scanStatusStarted;
            mScanBtn.setText(getString(android.R.string.cancel));

            // The listener is registered before any command runs, so no early callback is lost.
            mDevice.setAutoscanListener(mHandler);

            String diseqcSettings = SatelliteFrequencies.getDiseqcSettings();
            // The DiSEqC configuration is pushed to the device before the first position is tuned.
            mDevice.setPropertyJsonStringValue(pglue.kCEGenericDevicePropertyDiseqC, diseqcSettings);


            mScanFoundChannel.startAnimation();

            mProgress.setProgress(0);
            mProgress.setVisibility(View.VISIBLE);

            mNumDiseqcPos = 0;
            // A position is queued only if its orbital position is positive and it is marked for
            // scanning. With 4 positions and 2 of them marked, mNumDiseqcPos becomes 2.
            for (int ii = 0; ii < Settings.Global.DiseqcPositions.getValue(); ++ii)
            {
                final int orbitalPos = Settings.Global.SatellitePositions.getValue(ii);
                if (orbitalPos > 0 && true == Settings.Global.ScanSatellites.getValue(ii))
                {
                    CommandScan scanCmd = new CommandScan(mDevice, mSatFrequencies, ii, mDownload);
                    mQueueScan.add(scanCmd);
                    mNumDiseqcPos++;
                }
            }
            // Only the first command runs here; the later ones are chained by OnAutoscanFinished.
            CommandScan scanCmd = mQueueScan.poll();
            if (scanCmd != null)
            {
                mCurrentDiseqcPos = scanCmd.diseqcPosNr();
                SatelliteFrequencies.Satellite sat = getSatelliteForDiseqcPos(mCurrentDiseqcPos);
                String txt = String.format(getString(R.string.autotune_progress_satellite),sat.getFullName());

                if (mDownload)
                {
                    txt = String.format(getString(R.string.sat_autoscan_progress_download),sat.getFullName());
                }
                mScanResults.setText(txt);

                scanCmd.execute();
            }

        }

	}


	public void scanStop() {
        // Acts only while a scan is running, so calling it again, or from onPause after
        // completion, changes nothing.
        if (ScanStatus.scanStatusStarted != mScanStatus) return;

		if (mDevice != null) {
			mDevice.setAutoscanListener(null);
		}
		mScanStatus = ScanStatus.scanStatusInit;
		// Setting this makes ShouldAbortAutoscan return true, and OnAutoscanFinished then discards
		// results and clears the queue.
		mCancelled = true;
	}

	/**
	 * Stops the scan, then opens the main activity with a cleared back stack.
	 */
	private void showPageLiveTV() {
		Settings.Global.LastSelectedCategory.setValue(1);

		scanStop();

		ActivityUtils.startActivityAndClearBackstack(getActivity(), EyeTVMain.class);
	}

    private SatelliteFrequencies.Satellite getSatelliteForDiseqcPos(int diseqcPos)
    {
        final int orbitalPos = Settings.Global.SatellitePositions.getValue(diseqcPos);
        return mSatFrequencies.getSatelliteForOrbitalPos(orbitalPos);
    }

	@Override
	public void OnAutoscanFinished(Channel[] chanList) {
		// stop means this callback ends the whole scan, whether because the queue is empty, the
		// position is out of range or the scan was cancelled.
		boolean stop = false;
        
        if (mQueueScan.size() == 0) stop = true;
        
		// Only positions 0 to 3 index mChannels; any other value is treated as a cancel.
		if (mCurrentDiseqcPos < 0  || mCurrentDiseqcPos + 1 > 4) {
            mCancelled = true;
            stop = true;
		}

        if (stop) {
			mDevice.setAutoscanListener(null);
			mScanFoundChannel.stopAnimation();
			mProgress.setProgress(mProgress.getMax());
		}

        if (!mCancelled)
        {
            for (int ii = 0; ii < chanList.length; ++ii)
            {
                mChannels[mCurrentDiseqcPos].addChannel(chanList[ii]);
            }
        }
        else
        {
            // We are cancelled, show NO message here
            mScanResults.setText("");
            mQueueScan.clear();
            stop = true;
        }
        if (!stop)
        {
            // in download mode the progress is  not automatically send to 100% :(
            if (mDownload)
            {
                // Forces the current position's share to full. With 2 positions and 1 still
                // queued, count = 2 - (1 + 1) = 0, so progress = 100 * 5000 / 100 = 5000.
                OnAutoscanProgress(100, 100);
            }
            // Chains the next position with the same caption logic as scanStart.
            CommandScan scanCmd = mQueueScan.poll();
            if (scanCmd != null)
            {
                mCurrentDiseqcPos = scanCmd.diseqcPosNr();

                SatelliteFrequencies.Satellite sat = getSatelliteForDiseqcPos(mCurrentDiseqcPos);
                String txt = String.format(getString(R.string.autotune_progress_satellite),sat.getFullName());

                if (mDownload)
                {
                    txt = String.format(getString(R.string.sat_autoscan_progress_download),sat.getFullName());
                }
                mScanResults.setText(txt);

                scanCmd.execute();
            }
            else
            {
                stop = true;
            }
        }
		if(true == stop)
		{
            // Results are saved only for a scan that finished without cancellation.
            if (!mCancelled)
            {
                // Find satellite(s) for the station(s) and update caption and hide that are not used

                int cntChannels = 0;
                // Visits all four slots, including unscanned ones, so that stale lists get
                // cleared.
                for (int ii = 0; ii < 4; ++ii)
                {
                    // The list should have been saved reset it if satellite was not selected to be scanned in advanced settings
                    if (!mUseDiseqPos[ii])
                    {
                        Settings.Channels.ChannelList[ii].setValue(null);
                    }

                    if (true == Settings.Global.ScanSatellites.getValue(ii))
                    {
                        mChannels[ii].updateBroadcasterIcon(Settings.Global.LastSelectedCountry.getValue());


                        SatelliteFrequencies.Satellite sat = getSatelliteForDiseqcPos(ii);
                        if (sat != null)
                        {
                            mChannels[ii].setCaption(sat.getFullName());
                            mChannels[ii].setOrbitalPosition(sat.getOrbitalPosition());

                            mChannels[ii].setScanIndex(ii);
                        }
                        // Each marked slot is stored even when it is empty, and its count is added
                        // to the total that picks the button state.
                        Settings.Channels.ChannelList[ii].setValue(mChannels[ii]);
                        cntChannels += mChannels[ii].getCount();
                    }
                }

                mScanResults.setText(UIUtils.getAutoscanResultForChannelsCount(getActivity(), cntChannels));

                // Persists the lists, then reloads the global channel list from the saved
                // settings.
                Settings.Channels.save();
                Globals.loadChannelListFromSettings();


                // The button action follows mScanStatus. With no channels the button shows rescan,
                // and the click handler starts a new scan for that status.
                if (cntChannels > 0)
                {
                    mScanBtn.setText(getString(R.string.autoscan_done_button));
                    mScanStatus = ScanStatus.scanStatusChannelFound;
                }
                else
                {
                    mScanBtn.setText(getString(R.string.autotune_rescan));
                    mScanStatus = ScanStatus.scanStatusNoChannels;
                }
            }

            // Runs on both the cancelled and the completed paths, returning the fragment to its
            // idle values.
            mProgress.setVisibility(View.INVISIBLE);
            mCancelled = false;
            mCurrentDiseqcPos = -1;
            
	        ((BasicActivity)getActivity()).keepScreenOn(false, true);
		}
	}

	@Override
	public void OnAutoscanProgress(int index, int max) {

		// Progress is the finished positions' shares plus the running position's fraction. With 2
		// positions, the second running (queue empty) and index 50 of max 200: per = 5000, count =
		// 1, progress = 1250 + 5000 = 6250.
		int channelProgressPerDiseqcPos = CHANNEL_PROGRESS_MAX / mNumDiseqcPos;
		int count = mNumDiseqcPos - (mQueueScan.size() + 1);

		int progress = (index * channelProgressPerDiseqcPos) / max + count * channelProgressPerDiseqcPos;

		mProgress.setProgress(progress);

	}

	@Override
	public void OnAutoscanStarted() {
	}

	@Override
	public void OnAutoscanFoundChannels(String[] channelNames) {
		mScanFoundChannel.setTextItems(channelNames);
	}

	@Override
	public void OnAutoscanError(int errCode) {
		// Errors that arrive after a cancel are not shown.
		if (mCancelled) return;
		Toast.makeText(getActivity(), String.format("Autoscan Error: %d", errCode), Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean ShouldAbortAutoscan() {
		return mCancelled;
	}



    /**
     * Called once the PIN dialog hands over the tuner; the scan is then started again from the
     * beginning.
     */
    @Override
    public void OnPinDialog_DeviceStolen() {
        scanStart();
    }

    @Override
	public void OnPinDialog_BeforeShow() {

	}

	@Override
	protected void overrideOpenAnimation() {
		// Flat UI keeps the default transition; otherwise tablets use the middle-grow animation
		// and phones use the horizontal one.
		if (Config.isFlatUiEnabled()) {
			return;
		}
		if(Config.isTabletMode()) {
			getActivity().overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
		} else {
			getActivity().overridePendingTransition(R.anim.grow_from_middle_horizontal,
					R.anim.shrink_to_middle_horizontal);
		}
	}

	@Override
	protected void overrideCloseAnimation() {
		// Closing uses the same transition as opening.
		overrideOpenAnimation();
	}

	@Override
	public void onEyeTVDeviceRemoved(boolean removed) {
		// When the device goes away, any running scan is cancelled and the screen is closed.
		if (removed) {
			scanStop();
			popPreviousOrCloseActivity();
		}
	}

	/**
	 * Turns listener calls from the device into messages so that the fragment's callbacks run on
	 * the handler's thread.
	 */
	public static class ScanCallbackHandler extends Handler implements AutoscanListener {

		private static final int MSG_AUTOSCAN_STARTED = 259;
		private static final int MSG_AUTOSCAN_FINISHED = 260;
		private static final int MSG_AUTOSCAN_PROGRESS = 261;
		private static final int MSG_AUTOSCAN_FOUND_CHANNELS = 262;
		private static final int MSG_AUTOSCAN_ERROR = 263;


		protected AutoscanListener mParent;

		public ScanCallbackHandler(AutoscanListener parent) {
			mParent = parent;
		}

		@Override
		public void handleMessage(Message msg) {
			// A handler without a parent drops every message.
			if (mParent == null) return;

			switch (msg.what) {
			case MSG_AUTOSCAN_STARTED:
				mParent.OnAutoscanStarted();
				return;
			case MSG_AUTOSCAN_FINISHED:
				mParent.OnAutoscanFinished((Channel[])msg.obj);
				return;
			case MSG_AUTOSCAN_PROGRESS:
				mParent.OnAutoscanProgress(msg.arg1, msg.arg2);
				return;
			case MSG_AUTOSCAN_FOUND_CHANNELS:
				mParent.OnAutoscanFoundChannels((String[])msg.obj);
				return;
			case MSG_AUTOSCAN_ERROR:
				mParent.OnAutoscanError(msg.arg1);
				return;
			}
		}

		@Override
		public void OnAutoscanStarted() {
			sendMessage(obtainMessage(MSG_AUTOSCAN_STARTED));
		}

		@Override
		public void OnAutoscanFinished(Channel[] chanList) {
			sendMessage(obtainMessage(MSG_AUTOSCAN_FINISHED, chanList));
		}

		@Override
		public void OnAutoscanProgress(int index, int max) {
			sendMessage(obtainMessage(MSG_AUTOSCAN_PROGRESS, index, max));
		}

		@Override
		public void OnAutoscanFoundChannels(String[] channelNames) {
			sendMessage(obtainMessage(MSG_AUTOSCAN_FOUND_CHANNELS, channelNames));
		}

		@Override
		public void OnAutoscanError(int errCode) {
			sendMessage(obtainMessage(MSG_AUTOSCAN_ERROR, errCode, 0));
		}

		/**
		 * Unlike the other callbacks, this one is answered at once on the calling thread instead
		 * of being posted, and it aborts when there is no parent.
		 */
		@Override
		public boolean ShouldAbortAutoscan() {
			if (mParent == null) return true;
			return mParent.ShouldAbortAutoscan();
		}


	}
}

}
