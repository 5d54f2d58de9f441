/*
 * A fixed-capacity ring buffer. Items fill the backing list until capacity; after that, each add
 * overwrites the slot at mStart and advances it. mStart therefore marks the oldest entry, and get
 * maps a logical index onto the list modulo its size. All public methods synchronize on the
 * instance.
 */
package com.britevan.eyetv.utils;

import java.util.ArrayList;

public class CollectionUtils
{
	/**
	 * A list of fixed capacity: when it is full, adding drops the oldest entry. get(0) is the
	 * oldest entry.
	 */
	public static class CircularArrayList<T>
	{
		private final ArrayList<T> mItems;
		private final int mCapacity;
		/**
		 * Physical slot of the oldest entry; it stays 0 until the list is full.
		 */
		private int mStart = 0;

		public CircularArrayList(int capacity)
		{
			if (capacity <= 0)
			{
				throw new IllegalArgumentException("capacity must be positive");
			}
			mCapacity = capacity;
			mItems = new ArrayList<T>(capacity);
		}

		public synchronized void add(T item)
		{
			if (mItems.size() < mCapacity)
			{
				mItems.add(item);
			}
			else
			{
				mItems.set(mStart, item);
				// Example with capacity 3 holding a,b,c: adding d sets slot 0 to d and mStart to
				// 1, so get(0) reads slot 1, which is b.
				mStart = (mStart + 1) % mCapacity;
			}
		}

		public synchronized T get(int index)
		{
			if (index < 0 || index >= mItems.size())
			{
				throw new IndexOutOfBoundsException("index " + index + ", size " + mItems.size());
			}
			return mItems.get((mStart + index) % mItems.size());
		}

		public synchronized int size()
		{
			return mItems.size();
		}

		public synchronized void clear()
		{
			mItems.clear();
			mStart = 0;
		}
	}
}
