/*
 * Stand-in for the generic device of the native portable library (not available): the driver of
 * one tuner (file, Meron, Tivizen, SAT>IP, Netstream, USB, SPI) or of recording playback. Its
 * tuner receives "the air" (see Air): scan, tune, EPG, player counters, timeshift window and
 * recordings are computed from the transponder files and from elapsed time. No demultiplexing,
 * decoding or rendering. Callbacks arrive on the device's worker thread, as native ones do.
 * Network boxes share one tuner among their clients (one generic device per client and box):
 * a client tunes only while no other holds the tuner, or after taking it over (steal).
 */
package com.britevan.eyetv.portablelib.swig;

import android.graphics.SurfaceTexture;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.settings.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CEGenericDevice
{
	/** The native callbacks (a SWIG director in the original). Called on the worker thread. */
	public interface Listener
	{
		void onInitializationStateChanged(int oldState, int newState, int progress, int total);
		void onDidInitialize(int result);
		void onDidTune(int command, long channelUniqueId, boolean locked);
		void onDidStartReceiving(int result);
		void onDataArrived();
		void onPropertyChanged(int propertyId);
		void onCommandProgress(int command, long propertyId, double progress);
		void onCommandFinished(int command, long propertyId, int result);
		void onGotProperty(int ticket, long error, int propertyId);
		void onJSONCommandExecuted(int ticket, long status, String json);
		void onAutoscanStarted();
		void onAutoscanProgress(int index, int max);
		void onAutoscanFoundChannels(String[] names);
		void onAutoscanFinished(long[] channels);
		void onAutoscanError(int error);
		boolean shouldAbortAutoscan();
		void onPlaybackPositionChanged();
		void onRecordingAbortedBecauseDiskSpaceIsLow();
		void onEitNextTimeChanged();
		void onParentalControlChanged(ParentalControl status);
	}

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CHECKING = 2;
	public static final int STATE_INITIALIZED = 3;

	private static final long TIMESHIFT_WINDOW_MS = 30 * 60 * 1000;
	private static final int TV_BYTES_PER_MS = 500; // 4 Mbit/s
	private static final int RADIO_BYTES_PER_MS = 24; // 192 kbit/s
	private static final long MIN_FREE_RECORDING_SPACE = 20L * 1024 * 1024;
	private static final long LIVE_DELAY_MS = 1000; // a live player shows the stream this far behind what it received
	private static final String SHIPPED_FIRMWARE = "0.9"; // a box's firmware until an upload replaces it

	private final Listener mListener;
	private final ScheduledExecutorService mWorker;

	// device
	private final List<String> mFolders = new ArrayList<String>();
	private final List<Integer> mTunerTypes = new ArrayList<Integer>();
	private long mPullInHz = 1000000;
	private String mFileFolder = null;
	private int mState = STATE_NONE;
	private final HashMap<Integer, Object> mProperties = new HashMap<Integer, Object>();
	private final HashMap<Integer, Integer> mPropertyFlags = new HashMap<Integer, Integer>();
	private final long mCreatedMs = System.currentTimeMillis();
	private boolean mBattery = false;
	private String mFirmwareKey = null; // identifies the hardware whose firmware an upload replaces
	private static final HashMap<String, String> sFlashedFirmware = new HashMap<String, String>();
	private JSONObject mBoxSettings = null; // a box that takes JSON commands: its settings
	private String mBox = null; // a box whose tuner its clients share: its address
	private static final HashMap<String, List<CEGenericDevice>> sBoxClients = new HashMap<String, List<CEGenericDevice>>();
	private static final HashMap<String, CEGenericDevice> sTunerHolders = new HashMap<String, CEGenericDevice>();
	private int mTicket = 0;

	// tuner and stream
	private Air.Service mService = null;
	private StoredChannelSWI mChannel = null;
	private boolean mStreaming = false;
	private long mStreamStartMs = 0;
	private Air.Event mLastEvent = null;
	private Boolean mRestricted = null; // last parental control state reported for the stream

	// player
	private PlayerMode mPlayerMode = null;
	private boolean mRadio = false;
	private String[] mAudio = new String[0];
	private String[] mSubtitles = new String[0];
	private int mAudioIndex = 0;
	private int mSubtitleIndex = -1;
	private boolean mPaused = false;
	private double mRate = 1;
	private long mAnchorPosMs = 0;
	private long mAnchorTimeMs = 0;
	private long mDecodedMs = 0;
	private long mDecodedSinceMs = 0;
	private long mRecordingLengthMs = 0;
	private long mRecordingStartSec = 0;
	private boolean mCoverZoomAllowed = false;
	private int mZoomType = CTSPlayerZoomType.kZoomTypeBlackBars.swigValue();
	private int mSubtitlesDrawn = 0;

	// recording
	private File mRecordingFile = null;
	private JSONObject mRecordingInfo = null;
	private long mRecordingSinceMs = 0;

	// OpenGL
	private Object mSurface = null;
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	private Thread mDrawingThread = null;
	private volatile boolean mDrawing = false;
	private volatile int mFrameId = 0;

	public CEGenericDevice(Listener listener)
	{
		mListener = listener;
		mWorker = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "CEGenericDevice");
			t.setDaemon(true);
			return t;
		});
		mWorker.scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	/** Runs the job on the worker thread; dropped once the device is released. */
	private void post(Runnable job)
	{
		try
		{
			mWorker.execute(job);
		}
		catch (RejectedExecutionException e)
		{
			// released
		}
	}

	// ------------------------------------------------------------------------------------------
	// creation per kind
	// ------------------------------------------------------------------------------------------

	public void createFileDevice(String path, String fileTemplate, int pullInRangeKHz, int tunerType)
	{
		synchronized (this)
		{
			mFolders.add(path);
			mTunerTypes.add(tunerType);
			mPullInHz = pullInRangeKHz * 1000L;
			mFileFolder = path;
			Air.addFolder(path);
			mProperties.put(pglue.kCEGenericDevicePropertyDeviceName, new File(path).getName() + " " + fileTemplate);
		}
		initialize();
	}

	public void createMeronDevice(String address, String name, int ipAddress, int port, long macAddress, boolean reset)
	{
		synchronized (this)
		{
			airDevice(name, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeISDBT);
			mProperties.put(pglue.kCEGenericDevicePropertyMacAddress, String.format("%012X", macAddress));
			mProperties.put(pglue.kCEGenericDevicePropertyNeedsRestart, 0L);
			mFirmwareKey = "meron " + macAddress;
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareName, flashedFirmware(SHIPPED_FIRMWARE)); // older than the app's firmware file
			mProperties.put(pglue.kCEGenericDevicePropertyAutoShutdownTimeout, 0L);
			mProperties.put(pglue.kCEGenericDevicePropertySavePersistentProperties, 0L);
			mProperties.put(pglue.kCEGenericDevicePropertyFactoryReset, 0L);
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareFileUpload, "");
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareFileUploadEstimatedDuration, 30L);
			mProperties.put(pglue.kCEGenericDevicePropertyActivateCountryCode, "");
			mProperties.put(pglue.kCEGenericDevicePropertyCountryChangeWaitTime, 10L);
			battery(100);
		}
		initialize();
	}

	public void createTivizenDevice(String address, String name, int ipAddress, int port)
	{
		synchronized (this)
		{
			airDevice(name, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeISDBT);
			mProperties.put(pglue.kCEGenericDevicePropertyDeviceID, address + ":" + port);
			mProperties.put(pglue.kCEGenericDevicePropertySerial, String.format("%08X", ipAddress));
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareName, SHIPPED_FIRMWARE);
			mProperties.put(pglue.kCEGenericDevicePropertyAutoShutdownTimeout, 0L);
			mProperties.put(pglue.kCEGenericDevicePropertySavePersistentProperties, 0L);
			mProperties.put(pglue.kCEGenericDevicePropertyFactoryReset, 0L);
			battery(1000);
		}
		initialize();
	}

	public void createSATIPDevice(String address, String name, int port, String manufacturer, String model, String udn, String serial, String caps)
	{
		synchronized (this)
		{
			airDevice(name, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBS);
			mPropertyFlags.put(pglue.kCEGenericDevicePropertyDeviceName, pglue.kCEGenericDevicePropertyFlags_Writable);
			mProperties.put(pglue.kCEGenericDevicePropertySerial, serial);
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareName, SHIPPED_FIRMWARE);
			mProperties.put(pglue.kCEGenericDevicePropertyDiseqC, "");
			mProperties.put(pglue.kCEGenericDevicePropertyLNBConfiguration, "{\"system\":" + pglue.kCEGenericDeviceEquipmentControlTypeDiSEqC + ",\"diseqcInputs\":1}");
			mProperties.put(pglue.kCEGenericDevicePropertyTranscodingParams, "{\"profiles\":[\"Original\",\"High\",\"Medium\",\"Low\"]}");
			// a UDN that ends in 12 hex digits carries the box's MAC address
			if (udn != null && udn.matches(".*[0-9a-fA-F]{12}"))
				mProperties.put(pglue.kCEGenericDevicePropertyMacAddress, udn.substring(udn.length() - 12).toUpperCase().replaceAll("(..)(?!$)", "$1:"));
			try
			{
				mBoxSettings = new JSONObject().put("pin", "0000").put("network", new JSONObject().put("dhcp", true).put("ip", address));
			}
			catch (Exception e)
			{
				mBoxSettings = null;
			}
			sharedTuner("satip " + address + ":" + port);
		}
		initialize();
	}

	public void createNetstreamDevice(String address, String name, int port)
	{
		synchronized (this)
		{
			airDevice(name, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBC);
			mProperties.put(pglue.kCEGenericDevicePropertyDeviceID, address + ":" + port);
			mProperties.put(pglue.kCEGenericDevicePropertySerial, serialOf(address));
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareName, SHIPPED_FIRMWARE);
			sharedTuner("netstream " + address + ":" + port);
		}
		initialize();
	}

	public void createUSBDevice(String usbPath, String name, int vendorId, int productId)
	{
		synchronized (this)
		{
			airDevice(name, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeISDBT);
			mProperties.put(pglue.kCEGenericDevicePropertySerial, String.format("%04X:%04X %s", vendorId, productId, usbPath));
			mFirmwareKey = "usb " + usbPath;
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareName, flashedFirmware(SHIPPED_FIRMWARE));
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareFileUpload, "");
		}
		initialize();
	}

	public void createSPIDevice(String name)
	{
		synchronized (this)
		{
			airDevice(name, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT, tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeISDBT);
			mProperties.put(pglue.kCEGenericDevicePropertyFirmwareName, "spi");
		}
		initialize();
	}

	/** A device without a tuner: it plays back recordings. */
	public void createPlaybackDevice()
	{
		initialize();
	}

	private void airDevice(String name, tCEGEnericDeviceTunerType... types)
	{
		mFolders.addAll(Air.defaultFolders());
		for (tCEGEnericDeviceTunerType type : types)
			mTunerTypes.add(type.swigValue());
		mProperties.put(pglue.kCEGenericDevicePropertyDeviceName, name);
	}

	/** The serial of a box that reports its IPv4 address as one, as Tivizen boxes do. */
	private static String serialOf(String address)
	{
		try
		{
			return String.format("%08X", java.nio.ByteBuffer.wrap(java.net.InetAddress.getByName(address).getAddress()).getInt());
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** The firmware an earlier upload left in this hardware, else the shipped one. */
	private String flashedFirmware(String shipped)
	{
		synchronized (sFlashedFirmware)
		{
			String flashed = sFlashedFirmware.get(mFirmwareKey);
			return flashed != null ? flashed : shipped;
		}
	}

	private void battery(int resolution)
	{
		mBattery = true;
		mProperties.put(pglue.kCEGenericDevicePropertyBatteryLevelResolution, (long) resolution);
		mProperties.put(pglue.kCEGenericDevicePropertyBatteryLevel, (long) resolution);
		mProperties.put(pglue.kCEGenericDevicePropertyChargingState, 0L);
	}

	/** This device is a client of the box, whose tuner its clients share. */
	private void sharedTuner(String box)
	{
		mBox = box;
		synchronized (sBoxClients)
		{
			if (!sBoxClients.containsKey(box))
				sBoxClients.put(box, new ArrayList<CEGenericDevice>());
			sBoxClients.get(box).add(this);
		}
		mProperties.put(pglue.kCEGenericDevicePropertyInUseInformation, inUseJson());
		mProperties.put(pglue.kCEGenericDevicePropertySteal, "");
	}

	/** Who uses the box's tuner, as this client sees it. */
	private String inUseJson()
	{
		CEGenericDevice holder;
		synchronized (sBoxClients)
		{
			holder = sTunerHolders.get(mBox);
		}
		try
		{
			JSONArray clients = new JSONArray();
			if (holder != null)
				clients.put(new JSONObject().put("inUse", true).put("inUseByUs", holder == this));
			return new JSONObject().put("inUseByUs", holder == this).put("clients", clients).toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Takes the box's tuner when it is free or ours, or from another client when stealing (worker
	 * thread). The former holder loses its stream; every client hears who uses the tuner now.
	 */
	private boolean takeTuner(boolean steal)
	{
		CEGenericDevice holder;
		List<CEGenericDevice> clients;
		synchronized (sBoxClients)
		{
			holder = sTunerHolders.get(mBox);
			if (holder == this || (holder != null && !steal))
				return holder == this;
			sTunerHolders.put(mBox, this);
			clients = new ArrayList<CEGenericDevice>(sBoxClients.get(mBox));
		}
		if (holder != null)
			holder.post(holder::lostTuner);
		tunerUsersChanged(clients);
		return true;
	}

	/** Tells each client (on its worker) who uses the tuner now. */
	private void tunerUsersChanged(List<CEGenericDevice> clients)
	{
		for (final CEGenericDevice client : clients)
		{
			if (client == this)
				changeProperty(pglue.kCEGenericDevicePropertyInUseInformation, inUseJson());
			else
				client.post(() -> client.changeProperty(pglue.kCEGenericDevicePropertyInUseInformation, client.inUseJson()));
		}
	}

	/** Another client took the tuner: the stream ends. */
	private void lostTuner()
	{
		resetStream();
		synchronized (this)
		{
			mService = null;
			mChannel = null;
		}
		changeProperty(pglue.kCEGenericDevicePropertySignalLocked, 0L);
	}

	private void initialize()
	{
		synchronized (this)
		{
			mProperties.put(pglue.kCEGenericDevicePropertySignalLocked, 0L);
			mProperties.put(pglue.kCEGenericDevicePropertySignalQuality, 0L);
			mProperties.put(pglue.kCEGenericDevicePropertyContentProtection, (long) pglue.kCEGEnericDeviceContentProtectionNone);
		}
		post(() -> {
			List<String> folders;
			List<Integer> types;
			synchronized (this)
			{
				folders = new ArrayList<String>(mFolders);
				types = new ArrayList<Integer>(mTunerTypes);
			}
			// connecting: the tuner looks at each transponder of the air it can receive
			List<Air.Transponder> air = types.isEmpty() ? new ArrayList<Air.Transponder>() : Air.read(folders, types);
			int total = Math.max(1, air.size());
			setState(STATE_CONNECTING, 0, total);
			for (int i = 0; i < air.size(); i++)
				setState(STATE_CONNECTING, i + 1, total);
			setState(STATE_CHECKING, total, total);
			setState(STATE_INITIALIZED, total, total);
			mListener.onDidInitialize(eCEGenericDeviceResult.kCEGenericDeviceResultOK.swigValue());
		});
	}

	private void setState(int state, int progress, int total)
	{
		int old;
		synchronized (this)
		{
			old = mState;
			mState = state;
		}
		mListener.onInitializationStateChanged(old, state, progress, total);
	}

	public synchronized int getInitializationState()
	{
		return mState;
	}

	public synchronized boolean hasTunerType(int tunerType)
	{
		return mTunerTypes.contains(tunerType);
	}

	/** Stops the worker and the drawing thread; the device is gone after this. */
	public void release()
	{
		stopDrawingThread();
		synchronized (this)
		{
			if (mRecordingFile != null)
				finishRecording();
			mStreaming = false;
			mPlayerMode = null;
			if (mFileFolder != null)
				Air.removeFolder(mFileFolder);
			mFileFolder = null;
		}
		if (mBox != null)
		{
			// the client leaves the box and frees its tuner
			List<CEGenericDevice> clients = null;
			synchronized (sBoxClients)
			{
				sBoxClients.get(mBox).remove(this);
				if (sTunerHolders.get(mBox) == this)
				{
					sTunerHolders.remove(mBox);
					clients = new ArrayList<CEGenericDevice>(sBoxClients.get(mBox));
				}
			}
			if (clients != null)
				tunerUsersChanged(clients);
		}
		mWorker.shutdownNow();
	}

	// ------------------------------------------------------------------------------------------
	// properties and commands
	// ------------------------------------------------------------------------------------------

	public synchronized boolean hasProperty(int propertyId)
	{
		return mProperties.containsKey(propertyId);
	}

	public synchronized int getPropertyFlags(int propertyId)
	{
		Integer flags = mPropertyFlags.get(propertyId);
		return flags == null ? 0 : flags;
	}

	public synchronized long getPropertyScalar(int propertyId)
	{
		Object value = mProperties.get(propertyId);
		return (value instanceof Long) ? (Long) value : 0;
	}

	public synchronized String getPropertyString(int propertyId)
	{
		Object value = mProperties.get(propertyId);
		return (value instanceof String) ? (String) value : "";
	}

	public void setPropertyScalarValue(int propertyId, long value)
	{
		setProperty(propertyId, value);
	}

	public void setPropertyStringValue(int propertyId, String value)
	{
		setProperty(propertyId, value == null ? "" : value);
	}

	public void setPropertyJsonStringValue(int propertyId, String json)
	{
		setProperty(propertyId, json == null ? "" : json);
	}

	private void setProperty(final int propertyId, final Object value)
	{
		post(() -> {
			int command = tCEGenericDeviceCommand.kCEGenericDeviceCommandSetProperty.swigValue();
			if (!hasProperty(propertyId))
			{
				mListener.onCommandFinished(command, propertyId, eCEGenericDeviceResult.kCEGenericDeviceResultError.swigValue());
				return;
			}
			int result = eCEGenericDeviceResult.kCEGenericDeviceResultOK.swigValue();
			if (propertyId == pglue.kCEGenericDevicePropertyFirmwareFileUpload)
			{
				result = uploadFirmware(String.valueOf(value));
			}
			else if (propertyId == pglue.kCEGenericDevicePropertyFactoryReset)
			{
				synchronized (this)
				{
					mProperties.put(pglue.kCEGenericDevicePropertyAutoShutdownTimeout, 0L);
					mProperties.put(pglue.kCEGenericDevicePropertyActivateCountryCode, "");
				}
			}
			else if (propertyId == pglue.kCEGenericDevicePropertySteal)
			{
				takeTuner(true);
			}
			else if (propertyId == pglue.kCEGenericDevicePropertyActivateCountryCode)
			{
				changeProperty(propertyId, value);
				mListener.onCommandFinished(command, propertyId, result);
				initialize(); // the device reboots into the new country's standard
				return;
			}
			else if (propertyId != pglue.kCEGenericDevicePropertySavePersistentProperties)
			{
				changeProperty(propertyId, value);
			}
			mListener.onCommandFinished(command, propertyId, result);
		});
	}

	/** Reads a property; the value comes back through onGotProperty with the returned ticket. */
	public int getPropertyAsync(final int propertyId)
	{
		final int ticket;
		synchronized (this)
		{
			ticket = ++mTicket;
		}
		post(() -> mListener.onGotProperty(ticket, hasProperty(propertyId) ? 0 : eCEGenericDeviceResult.kCEGenericDeviceResultError.swigValue(), propertyId));
		return ticket;
	}

	/**
	 * A JSON command to a box that takes them: {"command":"get"} or {"command":"set","settings":{...}}
	 * (the given keys replace the box's). The answer, through onJSONCommandExecuted, is the box's
	 * settings after the command.
	 */
	public int executeJSONCommand(final String json)
	{
		final int ticket;
		synchronized (this)
		{
			ticket = ++mTicket;
		}
		post(() -> {
			long status = eCEGenericDeviceResult.kCEGenericDeviceResultOK.swigValue();
			String answer = "";
			synchronized (this)
			{
				try
				{
					JSONObject command = new JSONObject(json);
					if (mBoxSettings == null)
						throw new Exception("no JSON commands");
					if ("set".equals(command.getString("command")))
					{
						JSONObject settings = command.getJSONObject("settings");
						for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); )
						{
							String key = keys.next();
							mBoxSettings.put(key, settings.get(key));
						}
					}
					else if (!"get".equals(command.getString("command")))
						throw new Exception("unknown command");
					answer = mBoxSettings.toString();
				}
				catch (Exception e)
				{
					status = eCEGenericDeviceResult.kCEGenericDeviceResultError.swigValue();
				}
			}
			mListener.onJSONCommandExecuted(ticket, status, answer);
		});
		return ticket;
	}

	/** Sets a property and reports the change if the value differs (worker thread). */
	private void changeProperty(int propertyId, Object value)
	{
		synchronized (this)
		{
			Object old = mProperties.get(propertyId);
			if (value.equals(old))
				return;
			mProperties.put(propertyId, value);
		}
		mListener.onPropertyChanged(propertyId);
	}

	private int uploadFirmware(String path)
	{
		int command = tCEGenericDeviceCommand.kCEGenericDeviceCommandSetProperty.swigValue();
		File file = new File(path);
		if (!file.isFile())
			return eCEGenericDeviceResult.kCEGenericDeviceResultError.swigValue();
		for (int i = 0; i <= 10; i++)
		{
			mListener.onCommandProgress(command, pglue.kCEGenericDevicePropertyFirmwareFileUpload, i / 10.0);
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				return eCEGenericDeviceResult.kCEGenericDeviceResultError.swigValue();
			}
		}
		String version = firmwareVersion(file);
		synchronized (sFlashedFirmware)
		{
			sFlashedFirmware.put(mFirmwareKey, version);
		}
		changeProperty(pglue.kCEGenericDevicePropertyFirmwareName, version);
		return eCEGenericDeviceResult.kCEGenericDeviceResultOK.swigValue();
	}

	/** The "version X" the firmware file carries, else its name without extension. */
	private static String firmwareVersion(File file)
	{
		try
		{
			byte[] bytes = new byte[(int) Math.min(file.length(), 4096)];
			FileInputStream in = new FileInputStream(file);
			int n = in.read(bytes);
			in.close();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("version ([0-9][0-9.]*[0-9])").matcher(new String(bytes, 0, Math.max(0, n), "ISO-8859-1"));
			if (m.find())
				return m.group(1);
		}
		catch (Exception e)
		{
			// no readable version in the file
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The update the firmware file at the given path offers, or null if there is none. */
	public synchronized FirmwareUpdate getFirmwareUpdate(String firmwarePath)
	{
		if (!mProperties.containsKey(pglue.kCEGenericDevicePropertyFirmwareFileUpload) || firmwarePath == null)
			return null;
		File file = new File(firmwarePath);
		if (!file.isFile())
			return null;
		String current = getPropertyString(pglue.kCEGenericDevicePropertyFirmwareName);
		String available = firmwareVersion(file);
		return new FirmwareUpdate(!available.equals(current), current, available);
	}

	/** 1 when activating the country switches the device between ISDB-T and DVB-T, which reboots it. */
	public synchronized int willRebootForCountryCode(String countryCode)
	{
		if (!mProperties.containsKey(pglue.kCEGenericDevicePropertyActivateCountryCode))
			return 0;
		String active = getPropertyString(pglue.kCEGenericDevicePropertyActivateCountryCode);
		return CEplStreamScannerUtils.CountryHasIsdbt(active) != CEplStreamScannerUtils.CountryHasIsdbt(countryCode) ? 1 : 0;
	}

	// ------------------------------------------------------------------------------------------
	// scan
	// ------------------------------------------------------------------------------------------

	public void startAutoscanAsync(final String countryCode, final tCESystemType systemType, final IntVector frequencies, final IntVector channelFilter)
	{
		post(() -> scan(countryCode, systemType, frequencies, channelFilter, 0));
	}

	/** Satellite channel list download: a scan of the satellite air at the position, on the caller's thread. */
	public void downloadChannelList(int orbitalPosition, String countryCode, IntVector channelFilter)
	{
		scan(countryCode, tCESystemType.kCESystemType_DVBS, null, channelFilter, orbitalPosition);
	}

	/** orbitalPosition 0: the transponders at any position. */
	private void scan(String countryCode, tCESystemType systemType, IntVector frequencies, IntVector channelFilter, int orbitalPosition)
	{
		List<Integer> types = new ArrayList<Integer>();
		List<String> folders;
		long pullIn;
		synchronized (this)
		{
			if (systemType == tCESystemType.kCESystemType_DVBS)
			{
				types.add(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBS.swigValue());
			}
			else
			{
				types.add(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBT.swigValue());
				types.add(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeDVBC.swigValue());
				types.add(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeATSC.swigValue());
				types.add(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeCMMB.swigValue());
				if (CEplStreamScannerUtils.CountryHasIsdbt(countryCode))
					types.add(tCEGEnericDeviceTunerType.kCEGEnericDeviceTunerTypeISDBT.swigValue());
			}
			types.retainAll(mTunerTypes);
			folders = new ArrayList<String>(mFolders);
			pullIn = mPullInHz;
		}
		mListener.onAutoscanStarted();
		if (types.isEmpty())
		{
			mListener.onAutoscanError(eCEGenericDeviceResult.kCEGenericDeviceResultError.swigValue());
			mListener.onAutoscanFinished(new long[0]);
			return;
		}
		boolean noHdH264 = false;
		for (int i = 0; channelFilter != null && i + 1 < channelFilter.size(); i += 2)
		{
			if (channelFilter.get(i) == eChannel_filter_id.kChannel_filter_hd_h264.swigValue() && channelFilter.get(i + 1) != 0)
				noHdH264 = true;
		}
		List<Air.Transponder> air = new ArrayList<Air.Transponder>();
		for (Air.Transponder tp : Air.read(folders, types))
		{
			if ((frequencies == null || frequencies.size() == 0 || isListed(tp.frequency, frequencies, pullIn))
					&& (orbitalPosition == 0 || tp.orbitalPosition == orbitalPosition))
				air.add(tp);
		}
		List<Long> channels = new ArrayList<Long>();
		for (int i = 0; i < air.size(); i++)
		{
			if (mListener.shouldAbortAutoscan())
				break;
			mListener.onAutoscanProgress(i, air.size());
			Air.Transponder tp = air.get(i);
			List<String> names = new ArrayList<String>();
			for (Air.Service service : tp.services)
			{
				if (noHdH264 && service.hd)
					continue;
				StoredChannelSWI.Data d = new StoredChannelSWI.Data();
				d.name = service.name;
				d.provider = service.provider;
				d.numberMajor = service.number;
				d.index = channels.size();
				d.sid = service.sid;
				d.tsid = tp.tsid;
				d.onid = tp.onid;
				d.frequency = tp.frequency;
				d.tunerType = tp.tunerType;
				d.radio = service.radio;
				d.audio = service.audio;
				d.subtitles = service.subtitles;
				channels.add(Handles.put(d));
				names.add(service.name);
			}
			mListener.onAutoscanFoundChannels(names.toArray(new String[0]));
		}
		// like a tuner, the scan reports at least one step, even when nothing was found
		mListener.onAutoscanProgress(Math.max(1, air.size()), Math.max(1, air.size()));
		long[] result = new long[channels.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = channels.get(i);
		mListener.onAutoscanFinished(result);
	}

	/** Frequencies may be given in Hz, kHz or MHz. */
	private static boolean isListed(long frequencyHz, IntVector frequencies, long pullInHz)
	{
		for (int i = 0; i < frequencies.size(); i++)
		{
			long f = frequencies.get(i);
			long hz = f < 100000 ? f * 1000000 : (f < 100000000 ? f * 1000 : f);
			if (Math.abs(hz - frequencyHz) <= Math.max(pullInHz, 1000000))
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// tune and stream
	// ------------------------------------------------------------------------------------------

	/** With tune false only the stream is reset; otherwise the channel is tuned. */
	public void tuneChannel(final StoredChannelSWI channel, boolean forced, final boolean tune)
	{
		post(() -> {
			if (tune)
				tune(channel);
			else
				resetStream();
		});
	}

	/** Tunes and waits for the lock; false when no lock within the timeout. */
	public boolean selectChannelSync(final StoredChannelSWI channel, int timeoutMs)
	{
		Future<Boolean> result = mWorker.submit(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return tune(channel);
			}
		});
		try
		{
			return result.get(timeoutMs, TimeUnit.MILLISECONDS);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private boolean tune(StoredChannelSWI channel)
	{
		resetStream();
		int command = tCEGenericDeviceCommand.kCEGenericDeviceCommandTuneToChannel.swigValue();
		if (mBox != null && !takeTuner(false))
		{
			// another client holds the box's tuner
			synchronized (this)
			{
				mService = null;
				mChannel = null;
			}
			mListener.onCommandFinished(command, 0, eCEGenericDeviceResult.kCEGenericDeviceResultNotOwning.swigValue());
			return false;
		}
		Air.Service service = null;
		List<String> folders;
		List<Integer> types;
		long pullIn;
		synchronized (this)
		{
			folders = new ArrayList<String>(mFolders);
			types = new ArrayList<Integer>(mTunerTypes);
			pullIn = mPullInHz;
		}
		if (channel != null && types.contains(channel.mData.tunerType))
			service = Air.find(folders, types, channel.mData, pullIn);
		boolean locked = service != null;
		synchronized (this)
		{
			mService = service;
			mChannel = locked ? channel : null;
			mLastEvent = locked ? Air.eventAt(service, System.currentTimeMillis() / 1000) : null;
			mRestricted = null;
			if (locked && mPlayerMode == PlayerMode.PLAYERMODE_WATCH)
				loadTracks(service.radio, service.audio, service.subtitles);
		}
		changeProperty(pglue.kCEGenericDevicePropertySignalLocked, locked ? 1L : 0L);
		// the quality follows from where the transponder sits in the band
		changeProperty(pglue.kCEGenericDevicePropertySignalQuality, locked ? 60L + (service.transponder.frequency / 1000000) % 40 : 0L);
		int result = (locked ? eCEGenericDeviceResult.kCEGenericDeviceResultOK : eCEGenericDeviceResult.kCEGenericDeviceResultError).swigValue();
		mListener.onCommandFinished(command, 0, result);
		mListener.onDidTune(command, channel == null ? 0 : channel.GetChannelUniqueID().longValue(), locked);
		// a locked tuner delivers the transponder's data
		if (locked)
			mListener.onDataArrived();
		return locked;
	}

	private void resetStream()
	{
		synchronized (this)
		{
			if (mRecordingFile != null)
				finishRecording();
			mStreaming = false;
			mStreamStartMs = 0;
			resetPosition(0);
		}
	}

	public void startStreaming()
	{
		post(() -> {
			boolean locked;
			synchronized (this)
			{
				locked = mService != null;
				mStreaming = true;
				mStreamStartMs = System.currentTimeMillis();
				resetPosition(0);
			}
			mListener.onDidStartReceiving((locked ? eCEGenericDeviceResult.kCEGenericDeviceResultOK : eCEGenericDeviceResult.kCEGenericDeviceResultError).swigValue());
		});
	}

	public void stopStreaming()
	{
		post(this::resetStream);
	}

	// ------------------------------------------------------------------------------------------
	// player
	// ------------------------------------------------------------------------------------------

	public void playerInit(PlayerMode mode, boolean coverZoomAllowed, RecordingSWI recording)
	{
		synchronized (this)
		{
			mPlayerMode = mode;
			mCoverZoomAllowed = coverZoomAllowed;
			mRecordingLengthMs = 0;
			if (mode == PlayerMode.PLAYERMODE_PLAYBACK && recording != null)
			{
				JSONObject info = readRecording(recording.getFilePath());
				if (info != null)
				{
					mRecordingLengthMs = info.optLong("duration") * 1000;
					mRecordingStartSec = info.optLong("start");
					loadTracks(info.optBoolean("radio"), Air.strings(info.optJSONArray("audio")), Air.strings(info.optJSONArray("subtitles")));
				}
			}
			else if (mService != null)
			{
				loadTracks(mService.radio, mService.audio, mService.subtitles);
			}
			resetPosition(0);
		}
	}

	public synchronized void playerRelease()
	{
		mPlayerMode = null;
		mPaused = false;
	}

	private void loadTracks(boolean radio, String[] audio, String[] subtitles)
	{
		mRadio = radio;
		mAudio = audio;
		mSubtitles = subtitles;
		mAudioIndex = 0;
		mSubtitleIndex = -1;
	}

	/** Live edge (live: length of the stream received so far; playback: the recording's length). */
	private long liveMs(long now)
	{
		if (mPlayerMode == PlayerMode.PLAYERMODE_PLAYBACK)
			return mRecordingLengthMs;
		if (!mStreaming || mService == null)
			return 0;
		return now - mStreamStartMs;
	}

	private long minimumMs(long now)
	{
		if (mPlayerMode == PlayerMode.PLAYERMODE_PLAYBACK)
			return 0;
		return Math.max(0, liveMs(now) - TIMESHIFT_WINDOW_MS);
	}

	/** The latest position that plays: the recording's end, or live a little behind the live edge. */
	private long latestMs(long now)
	{
		if (mPlayerMode == PlayerMode.PLAYERMODE_PLAYBACK)
			return mRecordingLengthMs;
		return Math.max(minimumMs(now), liveMs(now) - LIVE_DELAY_MS);
	}

	private long positionMs(long now)
	{
		long pos = mAnchorPosMs + (long) ((now - mAnchorTimeMs) * (mPaused ? 0 : mRate));
		return Math.max(minimumMs(now), Math.min(latestMs(now), pos));
	}

	private void resetPosition(long positionMs)
	{
		long now = System.currentTimeMillis();
		mDecodedMs = 0;
		mDecodedSinceMs = now;
		mAnchorPosMs = positionMs;
		mAnchorTimeMs = now;
		mRate = 1;
		mPaused = false;
	}

	private void reanchor(long now)
	{
		if (!mPaused)
			mDecodedMs += now - mDecodedSinceMs;
		mDecodedSinceMs = now;
		mAnchorPosMs = positionMs(now);
		mAnchorTimeMs = now;
	}

	public void playerSetPaused(boolean paused)
	{
		synchronized (this)
		{
			reanchor(System.currentTimeMillis());
			mPaused = paused;
		}
		post(mListener::onPlaybackPositionChanged);
	}

	public synchronized boolean playerIsPaused()
	{
		return mPaused;
	}

	public void playerJumpToLive()
	{
		synchronized (this)
		{
			long now = System.currentTimeMillis();
			reanchor(now);
			mAnchorPosMs = latestMs(now);
			mRate = 1;
			mPaused = false;
		}
		post(mListener::onPlaybackPositionChanged);
	}

	/** Scrub: position in 90 kHz ticks; skip: seconds; scan: speed factor; none: normal speed. */
	public void playerSetTrickPlayMode(int mode, long position)
	{
		synchronized (this)
		{
			long now = System.currentTimeMillis();
			reanchor(now);
			if (mode == CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scrub.swigValue())
				mAnchorPosMs = position / 90;
			else if (mode == CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Skip.swigValue())
				mAnchorPosMs += position * 1000;
			else if (mode == CTSPlayerTrickPlayMode.kCTSPlayerTrickPlayMode_Scan.swigValue())
				mRate = position;
			else
				mRate = 1;
			mAnchorPosMs = Math.max(minimumMs(now), Math.min(latestMs(now), mAnchorPosMs));
		}
		post(mListener::onPlaybackPositionChanged);
	}

	/** {current, minimum, maximum} in 90 kHz ticks. */
	public synchronized long[] playerGetPlaybackTimes()
	{
		long now = System.currentTimeMillis();
		return new long[] { positionMs(now) * 90, minimumMs(now) * 90, liveMs(now) * 90 };
	}

	/** UTC seconds of what is shown now. */
	public synchronized long playerGetStreamCurrentTime()
	{
		long now = System.currentTimeMillis();
		if (mPlayerMode == PlayerMode.PLAYERMODE_PLAYBACK)
			return mRecordingStartSec + positionMs(now) / 1000;
		if (mStreamStartMs == 0)
			return now / 1000;
		return (mStreamStartMs + positionMs(now)) / 1000;
	}

	public synchronized void playerGetInformation(CTSPlayerInformation info)
	{
		long now = System.currentTimeMillis();
		boolean playback = mPlayerMode == PlayerMode.PLAYERMODE_PLAYBACK;
		boolean receiving = playback ? mRecordingLengthMs > 0 : (mStreaming && mService != null);
		long receivedMs = playback ? positionMs(now) : liveMs(now);
		long decodedMs = mDecodedMs + (mPaused ? 0 : now - mDecodedSinceMs);
		if (playback)
			decodedMs = Math.min(decodedMs, mRecordingLengthMs);
		int rate = mRadio ? RADIO_BYTES_PER_MS : TV_BYTES_PER_MS;
		info.mReceivedBytes = receiving ? receivedMs * rate : 0;
		info.mReceivedVideoBytes = (receiving && !mRadio) ? receivedMs * rate * 8 / 10 : 0;
		info.mReceivedAudioBytes = receiving ? receivedMs * rate / (mRadio ? 1 : 10) : 0;
		info.mReceivedEncryptedBytes = 0;
		info.mDecodedVideoFrames = (receiving && !mRadio && mPlayerMode != null) ? decodedMs * 25 / 1000 : 0;
		info.mPacketsToSend = info.mReceivedBytes / 188;
		info.mPacketsSent = info.mPacketsToSend;
		info.mBlocksRetryCount = 0;
		info.mTunerLocked = (playback || mService != null) ? 1 : 0;
		info.mTunerAntennaError = 0;
		info.mIsRecording = playback;
		info.mErtSeen = receiving;
		info.mCannotPlayOnThisDevice = false;
		info.mCannotDecrypt = false;
		info.mIsEncrypted = false;
		info.mAudioStreamType = mAudio.length > 0 ? TSPESType.tsPESType_AAC : TSPESType.tsPESType_Unknown;
		info.mVideoStreamType = mRadio ? TSPESType.tsPESType_Unknown : TSPESType.tsPESType_H264;
	}

	public synchronized int playerGetAudioIndex()
	{
		return mAudioIndex;
	}

	public synchronized void playerSetAudioIndex(int index)
	{
		if (index >= 0 && index < mAudio.length)
			mAudioIndex = index;
	}

	public synchronized PMTPIDInfoList playerGetAudioPIDInfoList()
	{
		PMTPIDInfoList list = new PMTPIDInfoList();
		for (int i = 0; i < mAudio.length; i++)
			list.add(new PMTPIDInfo(0x101 + i, TSPESType.tsPESType_AAC, mAudio[i]));
		return list;
	}

	public synchronized int playerGetSubtitleIndex()
	{
		return mSubtitleIndex;
	}

	public synchronized void playerSetSubtitleIndex(int index)
	{
		if (index >= -1 && index < mSubtitles.length)
			mSubtitleIndex = index;
	}

	public synchronized PMTPIDInfoList playerGetSubtitlePIDInfoList()
	{
		PMTPIDInfoList list = new PMTPIDInfoList();
		for (int i = 0; i < mSubtitles.length; i++)
			list.add(new PMTPIDInfo(0x201 + i, TSPESType.tsPESType_Subtitles, mSubtitles[i]));
		return list;
	}

	public synchronized void playerDisableSubtitle()
	{
		mSubtitleIndex = -1;
	}

	/** Counts the subtitle pages that would be drawn (nothing is rendered). */
	public synchronized int playerDrawSubtitle()
	{
		if (mSubtitleIndex >= 0)
			mSubtitlesDrawn++;
		return mSubtitlesDrawn;
	}

	public synchronized int playerGetZoomType()
	{
		return mZoomType;
	}

	public synchronized void playerSetZoomType(int zoomType, boolean animated)
	{
		for (int type : playerGetAvailableZoomTypes())
		{
			if (type == zoomType)
				mZoomType = zoomType;
		}
	}

	public synchronized int[] playerGetAvailableZoomTypes()
	{
		List<Integer> types = new ArrayList<Integer>();
		types.add(CTSPlayerZoomType.kZoomTypeBlackBars.swigValue());
		if (mCoverZoomAllowed)
			types.add(CTSPlayerZoomType.kZoomTypeNoBlackBars.swigValue());
		types.add(CTSPlayerZoomType.kZoomType1x.swigValue());
		types.add(CTSPlayerZoomType.kZoomType15x.swigValue());
		types.add(CTSPlayerZoomType.kZoomType2x.swigValue());
		int[] result = new int[types.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = types.get(i);
		return result;
	}

	public synchronized void playerAdvanceToNextZoomAnimated(boolean animated)
	{
		int[] types = playerGetAvailableZoomTypes();
		for (int i = 0; i < types.length; i++)
		{
			if (types[i] == mZoomType)
			{
				mZoomType = types[(i + 1) % types.length];
				return;
			}
		}
		mZoomType = types[0];
	}

	public synchronized void playerSetCoverZoomAllowed(boolean allowed)
	{
		mCoverZoomAllowed = allowed;
		if (!allowed && mZoomType == CTSPlayerZoomType.kZoomTypeNoBlackBars.swigValue())
			mZoomType = CTSPlayerZoomType.kZoomTypeBlackBars.swigValue();
	}

	// ------------------------------------------------------------------------------------------
	// recording
	// ------------------------------------------------------------------------------------------

	public synchronized boolean playerIsRecordingInProgress()
	{
		return mRecordingFile != null;
	}

	/** Records the tuned service into a file named after the current event. */
	public synchronized boolean startRecording()
	{
		if (mRecordingFile != null || !mStreaming || mService == null)
			return false;
		long nowSec = System.currentTimeMillis() / 1000;
		Air.Event event = Air.eventAt(mService, nowSec);
		String title = event != null ? event.title : mService.name;
		File dir = new File(Config.getRecordingPath());
		dir.mkdirs();
		String base = title.replaceAll("[\\\\/:*?\"<>|]", "_");
		File file = new File(dir, base + ".rec");
		for (int i = 2; file.exists(); i++)
			file = new File(dir, base + " (" + i + ").rec");
		try
		{
			JSONObject info = new JSONObject();
			info.put("title", title);
			info.put("episode", event != null ? event.shortText : "");
			info.put("description", event != null ? event.longText : "");
			info.put("category", event != null ? event.category : pglue.kEpgStoreEntryColor_Default);
			info.put("channel", mService.name);
			info.put("start", nowSec);
			info.put("radio", mService.radio);
			info.put("audio", new JSONArray(java.util.Arrays.asList(mService.audio)));
			info.put("subtitles", new JSONArray(java.util.Arrays.asList(mService.subtitles)));
			writeRecording(file, info);
			mRecordingFile = file;
			mRecordingInfo = info;
			mRecordingSinceMs = System.currentTimeMillis();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public synchronized void stopRecording()
	{
		if (mRecordingFile != null)
			finishRecording();
	}

	/** Writes the length and size into the file; a file without them is an unfinished recording. */
	private void finishRecording()
	{
		try
		{
			long ms = System.currentTimeMillis() - mRecordingSinceMs;
			mRecordingInfo.put("duration", ms / 1000);
			mRecordingInfo.put("bytes", ms * (mRadio ? RADIO_BYTES_PER_MS : TV_BYTES_PER_MS));
			writeRecording(mRecordingFile, mRecordingInfo);
		}
		catch (Exception e)
		{
			// the file stays unfinished
		}
		mRecordingFile = null;
		mRecordingInfo = null;
	}

	private static void writeRecording(File file, JSONObject info) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			out.write(info.toString().getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}

	/** The information of a recording file, or null if it is none. */
	public static JSONObject readRecording(String path)
	{
		try
		{
			return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// worker tick: disk space, broken packets, EIT, parental control, battery
	// ------------------------------------------------------------------------------------------

	private void tick()
	{
		boolean aborted = false;
		boolean eitChanged = false;
		Long battery = null;
		ParentalControl parental = null;
		synchronized (this)
		{
			if (mRecordingFile != null)
			{
				if (mRecordingFile.getParentFile().getUsableSpace() < MIN_FREE_RECORDING_SPACE)
				{
					finishRecording();
					aborted = true;
				}
			}
			if (mService != null && mStreaming)
			{
				CEPortableLib.addBrokenPackets(mService.transponder.brokenPackets);
				Air.Event event = Air.eventAt(mService, System.currentTimeMillis() / 1000);
				eitChanged = event != mLastEvent;
				mLastEvent = event;
				// the player restricts an event rated above the age the settings allow
				Boolean restricted = event != null && event.rating > Settings.Global.ParentalControlRatingAge.getValue();
				if (mPlayerMode == PlayerMode.PLAYERMODE_WATCH && !restricted.equals(mRestricted))
				{
					mRestricted = restricted;
					parental = new ParentalControl(restricted);
				}
			}
			if (mBattery)
			{
				// drains one percent every three minutes, down to 5 %
				long resolution = getPropertyScalar(pglue.kCEGenericDevicePropertyBatteryLevelResolution);
				long percent = Math.max(5, 100 - (System.currentTimeMillis() - mCreatedMs) / 180000);
				battery = percent * resolution / 100;
			}
		}
		if (aborted)
			mListener.onRecordingAbortedBecauseDiskSpaceIsLow();
		if (eitChanged)
			mListener.onEitNextTimeChanged();
		if (parental != null)
			mListener.onParentalControlChanged(parental);
		if (battery != null)
			changeProperty(pglue.kCEGenericDevicePropertyBatteryLevel, battery);
	}

	// ------------------------------------------------------------------------------------------
	// OpenGL
	// ------------------------------------------------------------------------------------------

	/** Links the output surface (null: only the size changes, which needs a linked surface). */
	public synchronized boolean linkSurface(int format, boolean isSurfaceTexture, Object surface, boolean unused, int width, int height)
	{
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		if (surface == null)
			return mSurface != null;
		if (isSurfaceTexture && !(surface instanceof SurfaceTexture))
			return false;
		mSurface = surface;
		return true;
	}

	/** Counts the frames that have a picture (video playing, app in front); nothing is drawn. */
	public synchronized void startDrawingThread(final double fps)
	{
		if (mDrawingThread != null)
			return;
		mDrawing = true;
		mDrawingThread = new Thread(() -> {
			long interval = (long) (1000 / Math.max(1, fps));
			while (mDrawing)
			{
				synchronized (CEGenericDevice.this)
				{
					boolean picture = mPlayerMode != null && !mRadio && !mPaused
							&& (mPlayerMode == PlayerMode.PLAYERMODE_PLAYBACK || (mStreaming && mService != null));
					if (picture && mSurface != null && !CEPortableLib.isMinimized())
						mFrameId++;
				}
				try
				{
					Thread.sleep(interval);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}, "CEGenericDevice drawing");
		mDrawingThread.setDaemon(true);
		mDrawingThread.start();
	}

	public void stopDrawingThread()
	{
		Thread thread;
		synchronized (this)
		{
			thread = mDrawingThread;
			mDrawingThread = null;
			mDrawing = false;
		}
		if (thread != null)
		{
			thread.interrupt();
			try
			{
				thread.join(1000);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public int getDrawingThreadsLastValidFrameID()
	{
		return mFrameId;
	}

	/** Caches a screenshot (a quarter of the surface, one colour per service) in the channel. */
	public synchronized void makeScreenshot(StoredChannelSWI channel)
	{
		if (channel == null || mSurface == null || mFrameId == 0)
			return;
		int w = Math.max(1, mSurfaceWidth / 4);
		int h = Math.max(1, mSurfaceHeight / 4);
		int[] pixels = new int[w * h];
		java.util.Arrays.fill(pixels, 0xff000000 | (channel.GetChannelName().hashCode() & 0x7f7f7f));
		channel.storeScreenshot(w, h, pixels);
	}
}
