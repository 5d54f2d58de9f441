package com.evmero.route.future;

/**
 * Listener for the Wi-Fi list and setting requests; a screen overrides the results it waits for, the others are ignored.
 */
public abstract class NetStreamAirWifiSettingFuture extends NetStreamAirUpgreadFuture {
}
