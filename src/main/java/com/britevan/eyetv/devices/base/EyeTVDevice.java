/*
 * Wraps one portable-library generic device per tuner or player and forwards scan, tune, stream,
 * player, recording and drawing calls to it. While no generic device exists, each call either does
 * nothing or returns a fixed default such as 0, false, "", -1 or an empty list.
 * createGenericDevice builds the generic device and lets the subclass set it up.
 * destroyGenericDevice clears the field before releasing it, then resets the initialization state
 * and the property cache. The inner Callbacks object records the initialization state and the last
 * property values, then passes each event to whichever of the four listeners is set. Only
 * initialization events are re-posted to the main thread; all other events reach the listeners on
 * the thread that raised them.
 */
package com.britevan.eyetv.devices.base;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDeviceProperty;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDevicePropertyInUseInformation;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDevicePropertyScalar;
import com.britevan.eyetv.portablelib.swig.CEGenericDevice;
import com.britevan.eyetv.portablelib.swig.CTSPlayerInformation;
import com.britevan.eyetv.portablelib.swig.FirmwareUpdate;
import com.britevan.eyetv.portablelib.swig.IntVector;
import com.britevan.eyetv.portablelib.swig.PMTPIDInfoList;
import com.britevan.eyetv.portablelib.swig.ParentalControl;
import com.britevan.eyetv.portablelib.swig.PlayerMode;
import com.britevan.eyetv.portablelib.swig.RecordingSWI;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCESystemType;

import java.io.File;
import java.util.HashMap;

/**
 * A tuner device (or the recording player) as the app sees it: identity, initialization state,
 * the property cache, and scan, tune, stream, player, recording and OpenGL calls handed to the
 * generic device of the portable library. The generic device's callbacks arrive on its worker
 * thread and go out to the listeners set here.
 */
public class EyeTVDevice
{
	/**
	 * Connection kinds passed to the constructor and returned by getConnectionType; the recording
	 * player and the SPI tuner both pass CONNECTION_LOCAL.
	 */
	public static final int CONNECTION_NETWORK = 1;
	public static final int CONNECTION_USB = 2;
	public static final int CONNECTION_LOCAL = 3;

	/**
	 * Null until createGenericDevice and again after destroyGenericDevice. Every method that uses
	 * it tests for null first, and most copy it into a local so the test and the call use the same
	 * object even if the field is cleared between them.
	 */
	protected CEGenericDevice mGenericDevice = null;
	protected String mDeviceName;
	/**
	 * Raw number naming the kind of device: the Netstream, recording player and SPI subclasses
	 * pass 3, 8 and 9. The is... tests, equals, hashCode and getFirmwarePath all compare against
	 * it.
	 */
	protected final int mDeviceType;
	protected final int mConnectionType;

	/**
	 * Written by Callbacks on the generic device's thread and read from any other thread, hence
	 * volatile. destroyGenericDevice resets it to NONE together with the progress values.
	 */
	private volatile int mInitializationState = InitializationState.NONE;
	private volatile int mInitializationProgress = 0;
	private volatile int mInitializationProgressTotal = 0;
	/**
	 * Last property object seen per id by onPropertyChanged, kept only so listeners can be handed
	 * the previous value. It is guarded by its own monitor because the callback thread writes it
	 * and destroyGenericDevice clears it.
	 */
	private final HashMap<Integer, GenericDeviceProperty> mProperties = new HashMap<Integer, GenericDeviceProperty>();

	/**
	 * Volatile so a listener set on one thread is seen by the callback thread; a null listener
	 * means the matching events are dropped.
	 */
	private volatile GenericDeviceListener mGenericDeviceListener = null;
	private volatile PlayerControllerListener mPlayerControllerListener = null;
	private volatile AutoscanListener mAutoscanListener = null;
	private volatile EitListener mEitListener = null;

	/**
	 * Only the initialization callbacks are re-posted through this handler, and its posts run in
	 * the order they were made.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Filled in place by playerGetPlaybackTimes from the three values the player returns, taken in
	 * the order current, minimum, maximum.
	 */
	public static class PlaybackTimes
	{
		public long current90 = 0;
		public long minimum90 = 0;
		public long maximum90 = 0;
	}

	/**
	 * Mirrors the generic device's state constants so they can serve as case labels and be
	 * compared directly with getInitializationState.
	 */
	public static class InitializationState
	{
		public static final int NONE = CEGenericDevice.STATE_NONE;
		public static final int CONNECTING = CEGenericDevice.STATE_CONNECTING;
		public static final int CHECKING = CEGenericDevice.STATE_CHECKING;
		public static final int INITIALIZED = CEGenericDevice.STATE_INITIALIZED;

		/**
		 * Any value not listed, NONE included, falls to the "none" text; the lookup needs the app
		 * context.
		 */
		public static String getInitializationStateString(int state)
		{
			int res;
			switch (state)
			{
				case CONNECTING:
					res = R.string.device_state_connecting;
					break;
				case CHECKING:
					res = R.string.device_state_checking;
					break;
				case INITIALIZED:
					res = R.string.device_state_initialized;
					break;
				default:
					res = R.string.device_state_none;
					break;
			}
			return EyeTVApp.getAppContext().getString(res);
		}
	}

	/** Called on the device's worker thread. */
	public interface AutoscanListener
	{
		void OnAutoscanStarted();
		void OnAutoscanFinished(Channel[] channels);
		void OnAutoscanProgress(int index, int max);
		void OnAutoscanFoundChannels(String[] names);
		void OnAutoscanError(int error);
		/**
		 * Polled through Callbacks.shouldAbortAutoscan; when no listener is set, the scan is never
		 * aborted.
		 */
		boolean ShouldAbortAutoscan();
	}

	public interface EitListener
	{
		void OnEitNextTimeChanged();
	}

	/**
	 * Its events arrive directly on the generic device's thread, not on the main thread.
	 */
	public interface PlayerControllerListener
	{
		void OnPlayerControllerAbortedRecordingBecauseDiskSpaceIsLow();
		void OnPlayerControllerPlaybackPositionChanged();
		void OnPlayerControllerParentalControlChanged(ParentalControl status);
		void OnPlayerControllerEmergencyAlert(String alert);
	}

	/**
	 * Argument order, fixed here for every implementer:
	 * CEDeviceDidTune(device, command, channelUniqueId, locked);
	 * CEDeviceDidStartReceiving/CEDeviceDidInitialize(device, result, 0);
	 * CEDeviceInitializationStateUpdate(device, oldState, newState, progress, total);
	 * CEDeviceCommandFinished(device, command, propertyId, result);
	 * CEDevicePropertyChanged(device, propertyId, currentProperty, previousProperty);
	 * CEDeviceCommandProgress(device, command, propertyId, progress 0..1).
	 */
	public interface GenericDeviceListener
	{
		void CEDeviceDidTune(EyeTVDevice device, int command, long channelId, boolean locked);
		void CEDeviceDidStartReceiving(EyeTVDevice device, int result, long unused);
		void CEDeviceDidInitialize(EyeTVDevice device, int result, long unused);
		void CEDeviceInitializationStateUpdate(EyeTVDevice device, int oldState, int newState, int progress, int total);
		void CEDeviceCommandFinished(EyeTVDevice device, int command, long propertyId, int result);
		void CEDevicePropertyChanged(EyeTVDevice device, int propertyId, GenericDeviceProperty property, GenericDeviceProperty previousProperty);
		void CEDeviceJSONCommandExecuted(EyeTVDevice device, int command, long sequence, String json);
		void CEDeviceGotProperty(EyeTVDevice device, int ticket, long error, GenericDeviceProperty property);
		void CEDeviceDataArrived(EyeTVDevice device);
		void CEDeviceCommandProgress(EyeTVDevice device, int command, long propertyId, double progress);
	}

	/**
	 * A null name is stored as "" so equals, hashCode and toString never meet null. No generic
	 * device exists until createGenericDevice is called.
	 */
	public EyeTVDevice(int deviceType, int connectionType, String name)
	{
		mDeviceType = deviceType;
		mConnectionType = connectionType;
		mDeviceName = (name == null) ? "" : name;
	}

	// ------------------------------------------------------------------------------------------
	// identity
	// ------------------------------------------------------------------------------------------

	public String getDeviceName()
	{
		return mDeviceName;
	}

	/**
	 * Null becomes "". Renaming changes equals and hashCode, so a device already used as a key in
	 * a hash map or set is no longer found under it.
	 */
	public void setDeviceName(String name)
	{
		mDeviceName = (name == null) ? "" : name;
	}

	public int getDeviceType()
	{
		return mDeviceType;
	}

	public int getConnectionType()
	{
		return mConnectionType;
	}

	/**
	 * These kind tests compare the raw type number against 6, 3 and 4 respectively; the Netstream
	 * subclass passes 3.
	 */
	public boolean isMeron()
	{
		return mDeviceType == 6;
	}

	public boolean isNetstream()
	{
		return mDeviceType == 3;
	}

	public boolean isFileStream()
	{
		return mDeviceType == 4;
	}

	/**
	 * True if the device offers an auto-shutdown timeout or a factory reset, or lets its name be
	 * written; all three checks read false without a generic device.
	 */
	public boolean hasExtendedSettings()
	{
		return hasProperty(pglue.kCEGenericDevicePropertyAutoShutdownTimeout) || hasProperty(pglue.kCEGenericDevicePropertyFactoryReset)
				|| isPropertyFlagSet(pglue.kCEGenericDevicePropertyDeviceName, pglue.kCEGenericDevicePropertyFlags_Writable);
	}

	/** Same kind and name; subclasses add their address. */
	public boolean equals(EyeTVDevice device)
	{
		// Requires the exact same runtime class, so a subclass instance never equals a base-class
		// one and the test stays symmetric. Type and name are also the inputs of hashCode.
		return device != null && device.getClass() == getClass() && device.mDeviceType == mDeviceType && device.mDeviceName.equals(mDeviceName);
	}

	public boolean equals(UsbDevice usbDevice)
	{
		// The base class never matches a USB device; equals(Object) routes UsbDevice arguments
		// here so subclasses can override this.
		return false;
	}

	/** Same kind and name; ignoreCase compares the names without case. */
	public boolean equals(int deviceType, String name, boolean ignoreCase)
	{
		// A null name never matches. Example: (3, "net", true) matches a type-3 device named
		// "NET", but with ignoreCase false it does not.
		if (deviceType != mDeviceType || name == null)
			return false;
		return ignoreCase ? name.equalsIgnoreCase(mDeviceName) : name.equals(mDeviceName);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Dispatches by argument type to the two overloads; anything else, null included, is
		// unequal.
		if (obj instanceof EyeTVDevice)
			return equals((EyeTVDevice) obj);
		if (obj instanceof UsbDevice)
			return equals((UsbDevice) obj);
		return false;
	}

	@Override
	public int hashCode()
	{
		// Uses the same type and name that equals compares, so equal devices hash alike; for
		// example, type 3 adds 93 to the name's hash.
		return mDeviceType * 31 + mDeviceName.hashCode();
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "(" + mDeviceType + ", " + getDeviceName() + ", state " + mInitializationState + ")";
	}

	// ------------------------------------------------------------------------------------------
	// generic device
	// ------------------------------------------------------------------------------------------

	public void createGenericDevice()
	{
		// A second call keeps the existing device and skips the subclass setup.
		if (null != mGenericDevice)
			return;
		// Assigned before initializeGenericDevice runs, so subclass overrides, which test
		// mGenericDevice for null, find it set.
		mGenericDevice = new CEGenericDevice(new Callbacks());
		initializeGenericDevice();
	}

	/** Subclasses call super first and then create their kind of device on mGenericDevice. */
	protected void initializeGenericDevice()
	{
	}

	public void destroyGenericDevice()
	{
		if (null == mGenericDevice)
			return;
		// The subclass hook runs while the field still points at the device.
		releaseGenericDeviceBefore();
		CEGenericDevice device = mGenericDevice;
		// Cleared before release so the forwarding methods see null instead of a released object.
		mGenericDevice = null;
		device.release();
		// Back to the uncreated state. Clearing the cache below means the first property change
		// after a new createGenericDevice reports no previous value.
		mInitializationState = InitializationState.NONE;
		mInitializationProgress = 0;
		mInitializationProgressTotal = 0;
		synchronized (mProperties)
		{
			mProperties.clear();
		}
	}

	/** Called before the generic device is released. */
	protected void releaseGenericDeviceBefore()
	{
	}

	public int getInitializationState()
	{
		return mInitializationState;
	}

	public int getInitializationProgress()
	{
		return mInitializationProgress;
	}

	public int getInitializationProgressTotal()
	{
		return mInitializationProgressTotal;
	}

	// ------------------------------------------------------------------------------------------
	// properties
	// ------------------------------------------------------------------------------------------

	public boolean hasProperty(int propertyId)
	{
		CEGenericDevice device = mGenericDevice;
		return device != null && device.hasProperty(propertyId);
	}

	/**
	 * Narrows the device's long value to int; returns 0 without a device.
	 */
	public int getCachedPropertyScalar(int propertyId)
	{
		CEGenericDevice device = mGenericDevice;
		return device == null ? 0 : (int) device.getPropertyScalar(propertyId);
	}

	public String getCachedPropertyString(int propertyId)
	{
		CEGenericDevice device = mGenericDevice;
		return device == null ? "" : device.getPropertyString(propertyId);
	}

	/**
	 * True when any bit of flag is set in the property's flags.
	 */
	public boolean isPropertyFlagSet(int propertyId, int flag)
	{
		CEGenericDevice device = mGenericDevice;
		return device != null && (device.getPropertyFlags(propertyId) & flag) != 0;
	}

	/**
	 * Like the other setters here, this is dropped silently when no generic device exists.
	 */
	public void setPropertyScalarValue(int propertyId, long value)
	{
		if (null != mGenericDevice)
			mGenericDevice.setPropertyScalarValue(propertyId, value);
	}

	public void setPropertyStringValue(int propertyId, String value)
	{
		if (null != mGenericDevice)
			mGenericDevice.setPropertyStringValue(propertyId, value);
	}

	public void setPropertyJsonStringValue(int propertyId, String json)
	{
		if (null != mGenericDevice)
			mGenericDevice.setPropertyJsonStringValue(propertyId, json);
	}

	/** Reads a property from the device; the value arrives through CEDeviceGotProperty. */
	public void getPropertyAsync(int propertyId)
	{
		// Without a generic device no request is made, so no CEDeviceGotProperty callback follows.
		if (null != mGenericDevice)
			mGenericDevice.getPropertyAsync(propertyId);
	}

	/** Sends a JSON command; the answer arrives through CEDeviceJSONCommandExecuted. */
	public void executeJSONCommand(String json)
	{
		if (null != mGenericDevice)
			mGenericDevice.executeJSONCommand(json);
	}

	public boolean hasTunerType(int tunerType)
	{
		CEGenericDevice device = mGenericDevice;
		return device != null && device.hasTunerType(tunerType);
	}

	public GenericDevicePropertyInUseInformation.InUseInformation getInUseInformations()
	{
		// Null when the property is absent; otherwise parses the cached string into a fresh object
		// on each call.
		if (!hasProperty(pglue.kCEGenericDevicePropertyInUseInformation))
			return null;
		return new GenericDevicePropertyInUseInformation(pglue.kCEGenericDevicePropertyInUseInformation,
				getCachedPropertyString(pglue.kCEGenericDevicePropertyInUseInformation)).getInUseInformation();
	}

	public FirmwareUpdate getFirmwareUpdate()
	{
		CEGenericDevice device = mGenericDevice;
		// Null without a device; otherwise passes the path from getFirmwarePath, which is "" for
		// kinds without a firmware file.
		return device == null ? null : device.getFirmwareUpdate(getFirmwarePath());
	}

	/** The firmware file for this kind of device in the app's "firmware" folder ("" if the kind has none). */
	public String getFirmwarePath()
	{
		String name;
		// Example: type 7 or 9 gives <files dir>/firmware/siano_usb.bin, while type 3 returns ""
		// at once.
		switch (mDeviceType)
		{
			case 5:
				name = "tombea.bin";
				break;
			case 6:
				name = "siano_meron.bin";
				break;
			case 7:
			case 9:
				name = "siano_usb.bin";
				break;
			default:
				return "";
		}
		return EyeTVApp.getAppContext().getFilesDir() + File.separator + "firmware" + File.separator + name;
	}

	public int willRebootForCountryCode(String countryCode)
	{
		CEGenericDevice device = mGenericDevice;
		return device == null ? 0 : device.willRebootForCountryCode(countryCode);
	}

	// ------------------------------------------------------------------------------------------
	// scan, tune, stream
	// ------------------------------------------------------------------------------------------

	public void startAutoscanAsync(String countryCode, tCESystemType systemType, IntVector frequencies, IntVector channelFilter)
	{
		// Without a generic device nothing starts, and no autoscan callbacks follow.
		if (null != mGenericDevice)
			mGenericDevice.startAutoscanAsync(countryCode, systemType, frequencies, channelFilter);
	}

	public void downloadChannelList(int orbitalPosition, String countryCode, IntVector channelFilter)
	{
		CEGenericDevice device = mGenericDevice;
		if (null != device)
			device.downloadChannelList(orbitalPosition, countryCode, channelFilter);
	}

	public void tuneChannel(Channel channel, boolean forced, boolean tune)
	{
		// The device receives the channel's stored form, or null when channel is null.
		if (null != mGenericDevice)
			mGenericDevice.tuneChannel(channel == null ? null : channel.getStoredChannel(), forced, tune);
	}

	public boolean selectChannelSync(Channel channel, int timeoutMs)
	{
		CEGenericDevice device = mGenericDevice;
		// False without a device or a channel; otherwise returns the generic device's result for
		// the stored channel and timeoutMs.
		return device != null && channel != null && device.selectChannelSync(channel.getStoredChannel(), timeoutMs);
	}

	public void startStreaming()
	{
		if (null != mGenericDevice)
			mGenericDevice.startStreaming();
	}

	public void stopStreaming()
	{
		if (null != mGenericDevice)
			mGenericDevice.stopStreaming();
	}

	// ------------------------------------------------------------------------------------------
	// player
	// ------------------------------------------------------------------------------------------

	public void playerInit(PlayerMode mode, boolean coverZoomAllowed, RecordingSWI recording)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerInit(mode, coverZoomAllowed, recording);
	}

	public void playerRelease()
	{
		if (null != mGenericDevice)
			mGenericDevice.playerRelease();
	}

	public void playerJumpToLive()
	{
		if (null != mGenericDevice)
			mGenericDevice.playerJumpToLive();
	}

	public void playerSetPaused(boolean paused)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerSetPaused(paused);
	}

	public boolean playerIsPaused()
	{
		CEGenericDevice device = mGenericDevice;
		return device != null && device.playerIsPaused();
	}

	public void playerSetTrickPlayMode(int mode, long position)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerSetTrickPlayMode(mode, position);
	}

	public void playerGetPlaybackTimes(PlaybackTimes times)
	{
		CEGenericDevice device = mGenericDevice;
		// Leaves times untouched when there is no device or no holder.
		if (device == null || times == null)
			return;
		// Reads indices 0 to 2, so the returned array must hold at least three values.
		long[] t = device.playerGetPlaybackTimes();
		times.current90 = t[0];
		times.minimum90 = t[1];
		times.maximum90 = t[2];
	}

	public long playerGetStreamCurrentTime()
	{
		CEGenericDevice device = mGenericDevice;
		// Without a device, falls back to the wall clock in whole seconds; for example, 1234567 ms
		// gives 1234.
		return device == null ? System.currentTimeMillis() / 1000 : device.playerGetStreamCurrentTime();
	}

	public void playerGetInformation(CTSPlayerInformation information)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerGetInformation(information);
	}

	public boolean playerIsRecordingInProgress()
	{
		CEGenericDevice device = mGenericDevice;
		return device != null && device.playerIsRecordingInProgress();
	}

	public void startRecording()
	{
		if (null != mGenericDevice)
			mGenericDevice.startRecording();
	}

	public void stopRecording()
	{
		if (null != mGenericDevice)
			mGenericDevice.stopRecording();
	}

	public int playerGetAudioIndex()
	{
		CEGenericDevice device = mGenericDevice;
		return device == null ? 0 : device.playerGetAudioIndex();
	}

	public void playerSetAudioIndex(int index)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerSetAudioIndex(index);
	}

	public PMTPIDInfoList playerGetAudioPIDInfoList()
	{
		CEGenericDevice device = mGenericDevice;
		// Returns a new empty list rather than null without a device, so callers can iterate over
		// the result.
		return device == null ? new PMTPIDInfoList() : device.playerGetAudioPIDInfoList();
	}

	public int playerGetSubtitleIndex()
	{
		CEGenericDevice device = mGenericDevice;
		// Returns -1 without a device, unlike the audio index, which defaults to 0.
		return device == null ? -1 : device.playerGetSubtitleIndex();
	}

	public void playerSetSubtitleIndex(int index)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerSetSubtitleIndex(index);
	}

	public PMTPIDInfoList playerGetSubtitlePIDInfoList()
	{
		CEGenericDevice device = mGenericDevice;
		return device == null ? new PMTPIDInfoList() : device.playerGetSubtitlePIDInfoList();
	}

	public void playerDisableSubtitle()
	{
		if (null != mGenericDevice)
			mGenericDevice.playerDisableSubtitle();
	}

	public void playerDrawSubtitle()
	{
		if (null != mGenericDevice)
			mGenericDevice.playerDrawSubtitle();
	}

	public int playerGetZoomType()
	{
		CEGenericDevice device = mGenericDevice;
		return device == null ? 0 : device.playerGetZoomType();
	}

	public void playerSetZoomType(int zoomType, boolean animated)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerSetZoomType(zoomType, animated);
	}

	/** The zoom types the player offers (despite the name, a list). */
	public int[] playerGetCountOfAvailableZoomTypes()
	{
		CEGenericDevice device = mGenericDevice;
		// Returns an empty array without a device.
		return device == null ? new int[0] : device.playerGetAvailableZoomTypes();
	}

	public void playerAdvanceToNextZoomAnimated(boolean animated)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerAdvanceToNextZoomAnimated(animated);
	}

	public void playerSetCoverZoomAllowed(boolean allowed)
	{
		if (null != mGenericDevice)
			mGenericDevice.playerSetCoverZoomAllowed(allowed);
	}

	// ------------------------------------------------------------------------------------------
	// OpenGL
	// ------------------------------------------------------------------------------------------

	public boolean linkSurface(int format, boolean isSurfaceTexture, Object surface, boolean flag, int width, int height)
	{
		CEGenericDevice device = mGenericDevice;
		// False without a device; otherwise returns the generic device's result of linking the
		// surface at the given format and size.
		return device != null && device.linkSurface(format, isSurfaceTexture, surface, flag, width, height);
	}

	public void startDrawingThread(double fps)
	{
		if (null != mGenericDevice)
			mGenericDevice.startDrawingThread(fps);
	}

	public void stopDrawingThread()
	{
		if (null != mGenericDevice)
			mGenericDevice.stopDrawingThread();
	}

	public int getDrawingThreadsLastValidFrameID()
	{
		CEGenericDevice device = mGenericDevice;
		return device == null ? 0 : device.getDrawingThreadsLastValidFrameID();
	}

	public void makeScreenshot(Channel channel)
	{
		// A null channel is ignored.
		if (null != mGenericDevice && null != channel)
			mGenericDevice.makeScreenshot(channel.getStoredChannel());
	}

	// ------------------------------------------------------------------------------------------
	// listeners (null clears)
	// ------------------------------------------------------------------------------------------

	public void setGenericDeviceListener(GenericDeviceListener listener)
	{
		// May be set from any thread. Each callback reads the field once, so a listener cleared
		// mid-event gets either that whole event or none of it.
		mGenericDeviceListener = listener;
	}

	public void setPlayerControllerListener(PlayerControllerListener listener)
	{
		mPlayerControllerListener = listener;
	}

	public void setAutoscanListener(AutoscanListener listener)
	{
		mAutoscanListener = listener;
	}

	public void setEitListener(EitListener listener)
	{
		mEitListener = listener;
	}

	/** The property as the device holds it now, as a property object. */
	private GenericDeviceProperty currentProperty(int propertyId)
	{
		// Builds a fresh object from the device's present values; returns null without a device.
		CEGenericDevice device = mGenericDevice;
		if (device == null)
			return null;
		if (propertyId == pglue.kCEGenericDevicePropertyInUseInformation)
			return new GenericDevicePropertyInUseInformation(propertyId, device.getPropertyString(propertyId));
		String value = device.getPropertyString(propertyId);
		// An empty string value selects a scalar property. For example, string "" with scalar 5
		// gives a scalar property of 5, while "abc" gives a plain string property.
		if (value.isEmpty())
			return new GenericDevicePropertyScalar(propertyId, (int) device.getPropertyScalar(propertyId));
		return new GenericDeviceProperty(propertyId, value);
	}

	/** The generic device's callbacks (worker thread) passed on to the listeners. */
	private class Callbacks implements CEGenericDevice.Listener
	{
		@Override
		public void onInitializationStateChanged(final int oldState, final int newState, final int progress, final int total)
		{
			// Stored at once on the callback thread, so the getters show the new state before
			// listeners hear of it.
			mInitializationState = newState;
			mInitializationProgress = progress;
			mInitializationProgressTotal = total;
			if (newState == InitializationState.INITIALIZED)
			{
				// The stored channel lists belong to the device that becomes current; load them
				// (on the main thread) before the listeners hear of the initialized state.
				mMainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Only the current device loads the stored lists; any other device that
						// initializes just reports its state.
						if (Globals.getCurrentDevice() == EyeTVDevice.this)
							Globals.loadChannelListFromSettings();
						GenericDeviceListener listener = mGenericDeviceListener;
						if (listener != null)
							listener.CEDeviceInitializationStateUpdate(EyeTVDevice.this, oldState, newState, progress, total);
					}
				});
				// Returns so the state update is posted only once, from the branch above.
				return;
			}
			mMainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					GenericDeviceListener listener = mGenericDeviceListener;
					if (listener != null)
						listener.CEDeviceInitializationStateUpdate(EyeTVDevice.this, oldState, newState, progress, total);
				}
			});
		}

		@Override
		public void onDidInitialize(final int result)
		{
			// after the posted initialized state update
			mMainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					GenericDeviceListener listener = mGenericDeviceListener;
					if (listener != null)
						listener.CEDeviceDidInitialize(EyeTVDevice.this, result, 0);
				}
			});
		}

		@Override
		public void onDidTune(int command, long channelUniqueId, boolean locked)
		{
			// From here on, listeners are called directly on the generic device's thread;
			// implementations that touch views must move the work to the main thread themselves.
			GenericDeviceListener listener = mGenericDeviceListener;
			if (listener != null)
				listener.CEDeviceDidTune(EyeTVDevice.this, command, channelUniqueId, locked);
		}

		@Override
		public void onDidStartReceiving(int result)
		{
			GenericDeviceListener listener = mGenericDeviceListener;
			if (listener != null)
				listener.CEDeviceDidStartReceiving(EyeTVDevice.this, result, 0);
		}

		@Override
		public void onDataArrived()
		{
			GenericDeviceListener listener = mGenericDeviceListener;
			if (listener != null)
				listener.CEDeviceDataArrived(EyeTVDevice.this);
		}

		@Override
		public void onPropertyChanged(int propertyId)
		{
			// Built before taking the lock, so the device is read outside the lock.
			GenericDeviceProperty current = currentProperty(propertyId);
			GenericDeviceProperty previous;
			synchronized (mProperties)
			{
				// put returns the value stored before, which is null the first time an id changes
				// after creation.
				previous = mProperties.put(propertyId, current);
			}
			GenericDeviceListener listener = mGenericDeviceListener;
			if (listener != null)
				listener.CEDevicePropertyChanged(EyeTVDevice.this, propertyId, current, previous);
		}

		@Override
		public void onCommandProgress(int command, long propertyId, double progress)
		{
			GenericDeviceListener listener = mGenericDeviceListener;
			if (listener != null)
				listener.CEDeviceCommandProgress(EyeTVDevice.this, command, propertyId, progress);
		}

		@Override
		public void onCommandFinished(int command, long propertyId, int result)
		{
			GenericDeviceListener listener = mGenericDeviceListener;
			if (listener != null)
				listener.CEDeviceCommandFinished(EyeTVDevice.this, command, propertyId, result);
		}

		@Override
		public void onGotProperty(int ticket, long error, int propertyId)
		{
			GenericDeviceListener listener = mGenericDeviceListener;
			if (listener != null)
				listener.CEDeviceGotProperty(EyeTVDevice.this, ticket, error, currentProperty(propertyId));
		}

		@Override
		public void onJSONCommandExecuted(int ticket, long status, String json)
		{
			GenericDeviceListener listener = mGenericDeviceListener;
			if (listener != null)
				listener.CEDeviceJSONCommandExecuted(EyeTVDevice.this, ticket, status, json);
		}

		@Override
		public void onAutoscanStarted()
		{
			AutoscanListener listener = mAutoscanListener;
			if (listener != null)
				listener.OnAutoscanStarted();
		}

		@Override
		public void onAutoscanProgress(int index, int max)
		{
			AutoscanListener listener = mAutoscanListener;
			if (listener != null)
				listener.OnAutoscanProgress(index, max);
		}

		@Override
		public void onAutoscanFoundChannels(String[] names)
		{
			AutoscanListener listener = mAutoscanListener;
			if (listener != null)
				listener.OnAutoscanFoundChannels(names);
		}

		@Override
		public void onAutoscanFinished(long[] channels)
		{
			// Each id is wrapped in a Channel even when no listener is set.
			Channel[] result = new Channel[channels.length];
			for (int i = 0; i < channels.length; i++)
				result[i] = new Channel(channels[i]);
			AutoscanListener listener = mAutoscanListener;
			if (listener != null)
				listener.OnAutoscanFinished(result);
		}

		@Override
		public void onAutoscanError(int error)
		{
			AutoscanListener listener = mAutoscanListener;
			if (listener != null)
				listener.OnAutoscanError(error);
		}

		@Override
		public boolean shouldAbortAutoscan()
		{
			AutoscanListener listener = mAutoscanListener;
			// Without a listener the scan continues.
			return listener != null && listener.ShouldAbortAutoscan();
		}

		@Override
		public void onPlaybackPositionChanged()
		{
			PlayerControllerListener listener = mPlayerControllerListener;
			if (listener != null)
				listener.OnPlayerControllerPlaybackPositionChanged();
		}

		@Override
		public void onRecordingAbortedBecauseDiskSpaceIsLow()
		{
			PlayerControllerListener listener = mPlayerControllerListener;
			if (listener != null)
				listener.OnPlayerControllerAbortedRecordingBecauseDiskSpaceIsLow();
		}

		@Override
		public void onEitNextTimeChanged()
		{
			EitListener listener = mEitListener;
			if (listener != null)
				listener.OnEitNextTimeChanged();
		}

		@Override
		public void onParentalControlChanged(ParentalControl status)
		{
			// Delivered on the generic device's thread, like the other player events.
			PlayerControllerListener listener = mPlayerControllerListener;
			if (listener != null)
				listener.OnPlayerControllerParentalControlChanged(status);
		}
	}
}
