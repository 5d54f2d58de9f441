/*
 * Part of the stand-in for the native portable library (not available): the table that plays the
 * part of native memory, so SWIG pointers (cPtr) can be passed around as longs.
 */
package com.britevan.eyetv.portablelib.swig;

import java.util.HashMap;

final class Handles
{
	private static final HashMap<Long, Object> sObjects = new HashMap<Long, Object>();
	private static long sNext = 0x1000;

	static synchronized long put(Object obj)
	{
		sNext += 8;
		sObjects.put(sNext, obj);
		return sNext;
	}

	static synchronized Object get(long cPtr)
	{
		return sObjects.get(cPtr);
	}

	static synchronized Object take(long cPtr)
	{
		return sObjects.remove(cPtr);
	}
}
