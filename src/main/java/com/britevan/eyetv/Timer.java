package com.britevan.eyetv;

import android.os.Handler;
import android.os.Looper;

/**
 * Interval timer whose callback runs on the thread that created it (its Looper), or on the main
 * thread when that thread has none. OnTimer returning true runs the timer again; false ends it.
 * A startTimer() or stopTimer() made inside OnTimer wins over the returned value.
 */
public class Timer
{
	public interface TimerCallback
	{
		boolean OnTimer(Timer timer);
	}

	private final TimerCallback mCallback;
	private final int mIntervalMs;
	private final Handler mHandler;
	// Changed by every start and stop; a tick that sees another value was overtaken by them.
	private volatile int mGeneration = 0;

	private final Runnable mTick = new Runnable()
	{
		@Override
		public void run()
		{
			int generation = mGeneration;
			boolean again = mCallback.OnTimer(Timer.this);
			synchronized (Timer.this)
			{
				if (generation == mGeneration && again)
				{
					mHandler.postDelayed(mTick, mIntervalMs);
				}
			}
		}
	};

	public Timer(TimerCallback callback, int intervalMs)
	{
		mCallback = callback;
		mIntervalMs = intervalMs;
		Looper looper = Looper.myLooper();
		mHandler = new Handler(null != looper ? looper : Looper.getMainLooper());
	}

	/**
	 * (Re)starts the timer: the callback runs one interval from now.
	 */
	public synchronized void startTimer()
	{
		mGeneration++;
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, mIntervalMs);
	}

	public synchronized void stopTimer()
	{
		mGeneration++;
		mHandler.removeCallbacks(mTick);
	}
}
