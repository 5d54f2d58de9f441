package com.evmero.route.future;

/**
 * Listener for the mode (version) request; a screen overrides the results it waits for, the others are ignored.
 */
public abstract class NetstreamAirModeFuture extends NetStreamAirUpgreadFuture {
}
