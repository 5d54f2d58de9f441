/*
 * Describes one .rec file by the metadata JSON that CEGenericDevice.readRecording returns, read
 * once in fromFile and queried with defaults by the getters. The path and modification time are
 * captured at construction; the screenshot path, deletion state and stored-recording handle are
 * derived from the path on each call.
 */
package com.britevan.eyetv.recordings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.britevan.eyetv.portablelib.swig.CEGenericDevice;
import com.britevan.eyetv.portablelib.swig.RecordingSWI;

import org.json.JSONObject;

import java.io.File;

/**
 * One recording file of the recordings folder, as the device wrote it.
 */
public class Recording
{
	public static final String EXTENSION = ".rec";

	private final String mFilePath;
	private final long mLastModified;
	private final JSONObject mInfo;
	private volatile boolean mDeleted = false;

	private Recording(File file, JSONObject info)
	{
		mFilePath = file.getAbsolutePath();
		// Snapshot that Recordings.scan compares with the file's current time to decide whether to
		// read the file again.
		mLastModified = file.lastModified();
		mInfo = info;
	}

	/** null when the file is no (finished) recording. */
	static Recording fromFile(File file)
	{
		JSONObject info = CEGenericDevice.readRecording(file.getAbsolutePath());
		// A file whose JSON lacks "duration" counts as not finished and yields null.
		if (info == null || !info.has("duration"))
			return null;
		return new Recording(file, info);
	}

	long getLastModified()
	{
		return mLastModified;
	}

	public long getId()
	{
		// Masks the path hash to 31 bits so the id is never negative, e.g. a hash of -1 gives
		// 2147483647; different paths can share an id.
		return mFilePath.hashCode() & 0x7fffffffL;
	}

	public String getRecordingTitle()
	{
		return mInfo.optString("title", "");
	}

	public String getEpisodeTitle()
	{
		return mInfo.optString("episode", "");
	}

	public String getDescription()
	{
		return mInfo.optString("description", "");
	}

	public String getChannelName()
	{
		return mInfo.optString("channel", "");
	}

	public int getCategory()
	{
		return mInfo.optInt("category");
	}

	/** Start, UTC seconds. */
	public long getStart()
	{
		return mInfo.optLong("start");
	}

	/** Length in seconds. */
	public double getDuration()
	{
		return mInfo.optDouble("duration", 0);
	}

	public String getFilePath()
	{
		return mFilePath;
	}

	public String getImagePath()
	{
		// Drops the last four characters and appends .png, e.g. /r/a.rec gives /r/a.png.
		return mFilePath.substring(0, mFilePath.length() - EXTENSION.length()) + ".png";
	}

	public boolean hasScreenshot()
	{
		return new File(getImagePath()).isFile();
	}

	public Bitmap getThumbnailBitmap()
	{
		return hasScreenshot() ? BitmapFactory.decodeFile(getImagePath()) : null;
	}

	public boolean isDeleted()
	{
		return mDeleted || !new File(mFilePath).exists();
	}

	public void setDeleted(boolean deleted)
	{
		mDeleted = deleted;
	}

	public RecordingSWI getStoredRecording()
	{
		return new RecordingSWI(mFilePath);
	}
}
