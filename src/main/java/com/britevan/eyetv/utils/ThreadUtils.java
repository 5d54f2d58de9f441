package com.britevan.eyetv.utils;

public class ThreadUtils
{
	/**
	 * @return true when the sleep was interrupted (the thread's interrupt flag is set again).
	 */
	public static boolean sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
			return false;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return true;
		}
	}

	/**
	 * Waits at most timeoutMs for the thread to end; a null thread is ignored.
	 */
	public static void join(Thread thread, int timeoutMs)
	{
		if (null == thread)
		{
			return;
		}
		try
		{
			thread.join(timeoutMs);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public static void join(Thread thread)
	{
		join(thread, 0);
	}
}
