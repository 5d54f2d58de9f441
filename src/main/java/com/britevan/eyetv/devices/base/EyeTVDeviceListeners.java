package com.britevan.eyetv.devices.base;

import com.britevan.eyetv.portablelib.Channel;

/**
 * Holds AutoscanListener so that it is a member of EyeTVDevice and of every
 * EyeTVDevice.GenericDeviceListener: scan screens that implement GenericDeviceListener (through
 * BasicFragment) name it without qualification.
 */
public interface EyeTVDeviceListeners
{
	/** Called on the device's worker thread. */
	interface AutoscanListener
	{
		void OnAutoscanStarted();
		void OnAutoscanFinished(Channel[] channels);
		void OnAutoscanProgress(int index, int max);
		void OnAutoscanFoundChannels(String[] names);
		void OnAutoscanError(int error);
		boolean ShouldAbortAutoscan();
	}
}
