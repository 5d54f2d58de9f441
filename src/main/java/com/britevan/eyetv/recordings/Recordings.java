package com.britevan.eyetv.recordings;

import android.util.Log;

import com.britevan.eyetv.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The recordings found in the recordings folder. The updater thread reads the folder again on
 * every updateRecordings call; recordings whose file is deleted drop out of the list.
 */
public class Recordings
{
	private static final String TAG = "Recordings";

	public enum RecordingState
	{
		RecordingNone,
		RecordingPlay,
		RecordingRecord
	}

	private final ArrayList<Recording> mRecordings = new ArrayList<Recording>();
	private volatile RecordingState mRecordingState = RecordingState.RecordingNone;
	private volatile Recording mRecordingToShow = null;

	/** Deletes the files of recordings that were never finished (the app ended while recording). */
	public void deleteLeftoverRecordingFiles(String path)
	{
		File[] files = (path == null) ? null : new File(path).listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.getName().endsWith(Recording.EXTENSION) && Recording.fromFile(file) == null)
			{
				Log.i(TAG, "deleting unfinished recording " + file);
				file.delete();
			}
		}
	}

	/** Starts the recording updater thread; with force every file is read again, otherwise only changed ones. */
	public void updateRecordings(final boolean force)
	{
		Thread updater = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				scan(force);
			}
		}, "recording updater thread");
		updater.start();
	}

	private void scan(boolean force)
	{
		HashMap<String, Recording> known = new HashMap<String, Recording>();
		synchronized (mRecordings)
		{
			for (Recording recording : mRecordings)
				known.put(recording.getFilePath(), recording);
		}
		ArrayList<Recording> found = new ArrayList<Recording>();
		File[] files = new File(Config.getRecordingPath()).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			File file = files[i];
			if (!file.getName().endsWith(Recording.EXTENSION))
				continue;
			Recording recording = known.get(file.getAbsolutePath());
			if (force || recording == null || recording.getLastModified() != file.lastModified())
				recording = Recording.fromFile(file);
			if (recording != null)
				found.add(recording);
		}
		synchronized (mRecordings)
		{
			mRecordings.clear();
			mRecordings.addAll(found);
		}
	}

	/** The recordings whose files still exist. */
	public List<Recording> getRecordings()
	{
		ArrayList<Recording> result = new ArrayList<Recording>();
		synchronized (mRecordings)
		{
			for (int i = mRecordings.size() - 1; i >= 0; i--)
			{
				if (!new File(mRecordings.get(i).getFilePath()).exists())
					mRecordings.remove(i);
			}
			result.addAll(mRecordings);
		}
		return result;
	}

	public RecordingState getRecordingState()
	{
		return mRecordingState;
	}

	public void setRecordState(RecordingState state)
	{
		mRecordingState = state;
	}

	public Recording getRecordingToShow()
	{
		return mRecordingToShow;
	}

	public void setRecordingToShow(Recording recording)
	{
		mRecordingToShow = recording;
	}
}
