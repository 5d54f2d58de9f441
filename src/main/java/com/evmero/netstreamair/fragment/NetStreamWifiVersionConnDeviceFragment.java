package com.evmero.netstreamair.fragment;

/**
 * "Connect your phone to the box" for the Wi-Fi version: the same screen as the Ethernet version's.
 */
public class NetStreamWifiVersionConnDeviceFragment extends NetSteramEthVersionConnActivity.Fragment {
}
