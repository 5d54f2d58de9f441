package com.britevan.eyetv.service;

import com.britevan.eyetv.Globals;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.EPGEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Collects EPG data on its own thread: the current and next event of each channel of a list, or
 * all events of one channel (watched for new events until stopped). Results are reported on the
 * collector thread; pausing holds the thread between channels.
 */
public class EpgCollector
{
	private static final int CHANNEL_POLL_MS = 10000;

	public interface EpgCollectorEventHandler
	{
		void onEpgCurrentNextComplete(Channel channel);
		void onNewEvents(int eventCount, int newEventCount, Channel channel);
	}

	private Thread mThread = null;
	private volatile boolean mStopped = false;
	private volatile boolean mPaused = false;
	private final Object mPauseLock = new Object();

	/** allEvents false: current and next event of every listed channel, once. */
	public void startEpgCollection(ChannelList channelList, final EpgCollectorEventHandler handler, final boolean allEvents)
	{
		final List<Channel> channels = new ArrayList<Channel>();
		if (channelList != null)
			channels.addAll(channelList.getChannels());
		start(new Runnable()
		{
			@Override
			public void run()
			{
				for (Channel channel : channels)
				{
					if (!waitWhilePaused())
						return;
					if (allEvents)
						handler.onNewEvents(Globals.getEpgForChannel(channel, true, 0, -1).size(), 0, channel);
					else
						collectCurrentNext(channel, handler);
				}
			}
		});
	}

	/** allEvents true: all events of the channel, reported again whenever new ones appear. */
	public void startEpgCollection(final Channel channel, final EpgCollectorEventHandler handler, final boolean allEvents)
	{
		start(new Runnable()
		{
			@Override
			public void run()
			{
				int known = 0;
				while (waitWhilePaused())
				{
					if (!allEvents)
					{
						collectCurrentNext(channel, handler);
						return;
					}
					int count = Globals.getEpgForChannel(channel, true, 0, -1).size();
					if (count != known)
					{
						handler.onNewEvents(count, Math.max(0, count - known), channel);
						known = count;
					}
					try
					{
						Thread.sleep(CHANNEL_POLL_MS);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
		});
	}

	public synchronized void stopEpgCollection()
	{
		mStopped = true;
		pauseEpgCollection(false);
		if (mThread != null)
		{
			mThread.interrupt();
			mThread = null;
		}
	}

	public void pauseEpgCollection(boolean pause)
	{
		synchronized (mPauseLock)
		{
			mPaused = pause;
			mPauseLock.notifyAll();
		}
	}

	private synchronized void start(Runnable job)
	{
		stopEpgCollection();
		mStopped = false;
		mThread = new Thread(job, "EpgCollector");
		mThread.setDaemon(true);
		mThread.start();
	}

	/** false when the collection was stopped. */
	private boolean waitWhilePaused()
	{
		synchronized (mPauseLock)
		{
			while (mPaused && !mStopped)
			{
				try
				{
					mPauseLock.wait();
				}
				catch (InterruptedException e)
				{
					return false;
				}
			}
		}
		return !mStopped && !Thread.currentThread().isInterrupted();
	}

	private static void collectCurrentNext(Channel channel, EpgCollectorEventHandler handler)
	{
		long now = System.currentTimeMillis() / 1000;
		Vector<EPGEntry> events = Globals.getEpgForChannel(channel, false, now, -1);
		EPGEntry current = null;
		EPGEntry next = null;
		for (EPGEntry event : events)
		{
			if (current == null && event.getStartTimeUTC() <= now && now < event.getEndTimeUTC())
				current = event;
			else if (next == null && event.getStartTimeUTC() > now)
				next = event;
		}
		channel.setEpgCurrent(current);
		channel.setEpgNext(next);
		handler.onEpgCurrentNextComplete(channel);
	}
}
