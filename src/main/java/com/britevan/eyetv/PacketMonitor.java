/*
 * Watches a global broken-packet counter from the portable library and raises an alert when bursts
 * of broken packets recur at a near-regular interval. start launches a worker thread that polls
 * the counter every 100 ms, records bursts in a ring buffer and periodically analyzes the gaps
 * between them. When enough gaps agree, the count is posted through a Handler to the listener on
 * the thread that built the monitor. createPacketMonitorAlert supplies a listener that shows a
 * Wi-Fi location-service warning popup. stop and start coordinate through a volatile abort flag
 * and a generation number.
 */
package com.britevan.eyetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.popups.MessagePopup;
import com.britevan.eyetv.utils.CollectionUtils;
import com.britevan.eyetv.utils.LocationUtils;
import com.britevan.eyetv.utils.PlayerUtils;
import com.britevan.eyetv.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacketMonitor {
	final static String TAG = "PacketMonitor";
	/**
	 * mBrokenCounter holds the latest cumulative total read from the library and
	 * mLastBrokenPacketCount the total from the previous poll; their difference is the number of
	 * new broken packets in one 100 ms step.
	 */
	private int mBrokenCounter = 0;
	private int mLastBrokenPacketCount = 0;
	/**
	 * Volatile because start and stop write them while the worker thread reads them on every poll.
	 */
	private volatile boolean mAbortThread = false;
	private volatile int mGeneration = 0;

	private int mAlertThreshold = 3;
	/**
	 * These defaults are replaced in the constructor, which calls setTimeIntervalMSec(60000).
	 */
	private int mMaxTimeIntervalMSec = 70000; 	// msec, upper bound
	private int mMinTimeIntervalMSec = 50000; // msec, lower bound

	/**
	 * Created in the constructor, so it posts to the looper of the constructing thread; that
	 * thread must have a looper.
	 */
	private Handler mHandler = null;

	public interface PacketMonitorListener {
		void OnBrokenPacketsAlert(final int countBroken);
	}

	private PacketMonitorListener mListener;

	/**
	 * Holds at most MAX_RINGBUF_SIZE recorded bursts, and only the worker thread fills, reads and
	 * clears it.
	 */
	CollectionUtils.CircularArrayList<PacketCounter> mPacketCounterList = new CollectionUtils.CircularArrayList<PacketCounter>(PacketMonitor.MAX_RINGBUF_SIZE);

	/**
	 * alertThreashold is the lowest match count, from analyzeBrokenPacketInterval, that triggers
	 * the listener.
	 */
	public PacketMonitor (PacketMonitorListener listener, int alertThreashold) {
		mHandler = new Handler();
		mListener = listener;
		mAlertThreshold = alertThreashold;
		setTimeIntervalMSec(60 * 1000);
	}

	public static PacketMonitor createPacketMonitorAlert(final Activity activity, int alertThreshold) {
		return new PacketMonitor(new PacketMonitorListener() {
			@Override
			public void OnBrokenPacketsAlert(int countBroken) {
				// Show the warning only once until it is dismissed
				if (!isAlertVisible) {
					showLocationServiceWarning(activity);
				}
			}
		}, alertThreshold);
	}

	public void start () {
		mAbortThread = false;
		// Bumping the generation makes an earlier worker exit on its next poll, even if start
		// reset the abort flag before that worker saw it.
		mGeneration++;
		monitorPacketsThread();
	}

	public void stop () {
		mAbortThread = true;
	}

	public void setTimeIntervalMSec(int msec) {
		// Integer arithmetic gives a window of plus or minus 10%: 60000 ms yields tolerance 6000,
		// so bursts count when they are 54000 to 66000 ms apart.
		int tolerance = (msec * 10) / 100;

		mMaxTimeIntervalMSec = msec + tolerance;
		mMinTimeIntervalMSec = msec - tolerance;
	}

	static final int MAX_BROKEN_PACKETS = 5;
	static final int MAX_RINGBUF_SIZE = 100;

	class PacketCounter {
		public int mCount;
		/**
		 * Recorded entries put 0 in mCount; only mCountBroken and mTimeStamp are read back.
		 */
		public int mCountBroken;
		public long mTimeStamp;

		public PacketCounter(int count, int countBroken, long timeStamp) {
			mCount = count;
			mCountBroken = countBroken;
			mTimeStamp = timeStamp;
		}
	}

	private void monitorPacketsThread() {
		// Captured so this worker can tell when a newer start has replaced it.
		final int generation = mGeneration;
		new Thread( new Runnable() {
			@Override
			public void run() {
				// previousTimeMs starts at 0, so the first burst always passes the
				// minimum-interval check.
				long previousTimeMs = 0;
				int brokenPacketsCount = 0;
				int i = 0;

				while ( !mAbortThread ) {
					ThreadUtils.sleep(100);
					if (mAbortThread || generation != mGeneration) break;

					mBrokenCounter = Config.getPortableLib().getGlobalBrokenPacketCount();
					brokenPacketsCount = mBrokenCounter - mLastBrokenPacketCount;
					long currentTimeMs = System.currentTimeMillis();

					// A step is a burst only when more than MAX_BROKEN_PACKETS (5) new broken
					// packets appeared; e.g. totals 100 then 108 give 8, a burst.
					if ( brokenPacketsCount > MAX_BROKEN_PACKETS ) {
						long timeSinceLastBroken = currentTimeMs - previousTimeMs;
						// Bursts closer than the minimum interval to the last recorded one are
						// dropped, so a dropout spanning several polls is recorded once.
						if (timeSinceLastBroken >= mMinTimeIntervalMSec) {
							// Add info to the list
							PacketCounter obj = new PacketCounter(0, brokenPacketsCount, currentTimeMs);
							try {
								mPacketCounterList.add(obj);
							} catch (Exception e) {
								
							}
							previousTimeMs = currentTimeMs;
						}
					}

					// Updated on every poll, burst or not, so the next difference covers only the
					// latest step.
					mLastBrokenPacketCount = mBrokenCounter;

					// i is tested before it is incremented, so analysis runs on the first poll and
					// then once every 100 polls.
					if (0 == i++ % MAX_RINGBUF_SIZE) {
						// Every 10 sec check what we put in the list
						analyzeBrokenPacketInterval();
					}
				}
			}
		} ).start();
	}

	@SuppressLint("UseSparseArrays")
	private void analyzeBrokenPacketInterval() {
		long timeDiff = 0;
		long previousTimeMs = 0;
		int i = 0;
		List<Long> intervalList = new ArrayList<Long>(mPacketCounterList.size());

		// Turns consecutive qualifying entries into gaps: timestamps 0, 60000 and 120500 give gaps
		// 60000 and 60500.
		for (i = 0; i < mPacketCounterList.size(); i++ ) {
			long currentTimeMs = 0;
			PacketCounter counter = null;
			try {
				counter = mPacketCounterList.get(i);
			} catch (Exception e) {
				
			}

			if (null != counter && counter.mCountBroken > MAX_BROKEN_PACKETS) {
				currentTimeMs = counter.mTimeStamp;

				if (0 == previousTimeMs) {
					// First time
					
				} else {
					timeDiff = currentTimeMs - previousTimeMs;
					Log.d(TAG, String.format("TimeDiff: %d, %d", timeDiff, currentTimeMs));
					intervalList.add(timeDiff);
				}

				previousTimeMs = counter.mTimeStamp;
			}

		}

		// We have a list of the diffs between the current broken and the last
		Map<Long, Integer> timeDiffMap = new HashMap<Long, Integer>();
		for ( Long interval : intervalList ) {
			long timeInterval = interval;
			// Each in-range gap counts every gap within 10% of itself, itself included, so its
			// count is at least 1; equal gaps share one map key.
			int tolerance = (int) ((interval * 10) / 100); // 10% tolerance
			if (timeInterval >=  mMinTimeIntervalMSec && timeInterval <= mMaxTimeIntervalMSec) {
				int focMatches = 0;
				for (Long foc : intervalList){
					if (foc <= timeInterval + tolerance && foc >= timeInterval - tolerance) {
						// got match
						focMatches++;
					}
				}
				// set it to FOC
				if (focMatches > 0) timeDiffMap.put( timeInterval, focMatches );

			}
		}

		// Go through all timeIntervals and take the highest match count
		int val = 0;
		for ( Long key : timeDiffMap.keySet() ) {
			Log.d(TAG, String.format("FOC: %d, TimeDiff: %d", timeDiffMap.get(key), key));
			if ( val < timeDiffMap.get(key) ) {
				val = timeDiffMap.get(key);
			}
		}

		// E.g. gaps 60000, 60500 and 60500 all match each other, giving 3, so threshold 3 fires.
		// Clearing the buffer afterwards means a later alert needs a fresh run of bursts.
		if (val >= mAlertThreshold ) {
			final int maxFoc = val;
			// Posted so the listener runs on the Handler's thread, not on the worker.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					alertFOCListener(maxFoc);
				}
			});
			mPacketCounterList.clear();
		}
	}

	private void alertFOCListener (int countFOC) {
		if (null != mListener) {
			mListener.OnBrokenPacketsAlert(countFOC);
		}
	}

	/**
	 * Static, so it is shared by every monitor; the private overload sets it when a popup is shown
	 * and the click handler resets it.
	 */
	static boolean isAlertVisible = false;
	public static void showLocationServiceWarning(final Activity activity) {
		showLocationServiceWarning(activity, new MessagePopup.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean dontAskMeAgain) {
				// Reset before the switch, so any button, including one the switch does not name,
				// lets the warning show again.
				isAlertVisible = false;

				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// Open Location Settings
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							activity.startActivity(intent);
						}
					});
					break;
				
				case DialogInterface.BUTTON_NEUTRAL:
					// More Details
					String url = PlayerUtils.getPlayerStatusUrl(PlayerUtils.E4PGenericPlayerViewControllerPlayerStatus.AndroidWifiLocationServiceDropouts);
					Globals.openBrowserWithInternet(activity, url);
					dialog.dismiss();
					break;
					
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;

				default:
					break;
				}
				// Index 0 of ShowAlert stores the inverse of the don't-ask-again box, so ticking
				// it blocks later popups through the check in the private overload.
				Settings.Global.ShowAlert.setValue(0, !dontAskMeAgain);
			}
		});
	}

	private static void showLocationServiceWarning(Activity activity, MessagePopup.OnClickListener listener) {
		// The popup appears only when the alert setting is on and the Wi-Fi location service is
		// enabled; otherwise nothing shows and isAlertVisible stays unchanged.
		if (true == Settings.Global.ShowAlert.getValue(0) && LocationUtils.isWifiLocationServiceEnabled(activity)) {
			String title = activity.getString(android.R.string.dialog_alert_title);
			
			String deviceName = Feature.Wifi.DeviceName;
			String appName = activity.getString(R.string.app_name);
			String message = String.format(activity.getString(R.string.msg_wifi_location_services_enabled), appName, deviceName);
			MessagePopup popup = new MessagePopup(activity, title, message, true, true, true);
			popup.setIcon(android.R.drawable.ic_dialog_info);
			
			popup.showOkButton(R.string.button_open_settings);
			popup.showNeutralButton(R.string.more_info_label);
			popup.showCancelButton(android.R.string.ok);
					
			popup.setOnClickListener(listener);
			isAlertVisible = true;
			popup.show();
		}
	}

	/**
	 * Each second it raises mBrokenCounter by 11 when i is a multiple of 60, and otherwise by 10
	 * when i is a multiple of a random step of 100 to 500.
	 */
	private void testThread() { 	// Simulates broken packets for testing
		new Thread( new Runnable() {
			@Override
			public void run() {

				int i = 0;

				while ( !mAbortThread ) {
					int mod  = myRandom(1,6) * 100;

					if (  (i % 60) == 0) {
						mBrokenCounter += 11;
					} else if ( (i % mod) == 0 ) {
						mBrokenCounter += 10;
					}

					ThreadUtils.sleep(1000);
					i++;
				}
			}
		} ).start();
	}


	// Returns a random value from 'low' up to 'high', truncated to an int.
	public static int myRandom(double fLow, double fHigh) {

		// Math.random returns a value in [0,1), so myRandom(1,6) truncates to 1 through 5, and
		// times 100 gives the 100 to 500 step used above.
		double fRandNum = Math.random();
		fRandNum = fLow + (fRandNum * (fHigh-fLow) );
		return (int)fRandNum;
	}

}
