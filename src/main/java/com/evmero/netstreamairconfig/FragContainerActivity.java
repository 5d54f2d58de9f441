package com.evmero.netstreamairconfig;

/**
 * Height of the bottom status area, which the wizard screens use (a third of it) as bottom margin.
 */
public class FragContainerActivity {
	public static int bottomStatusHeight;
}
