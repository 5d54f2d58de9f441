/*
 * Plain holder whose public fields are filled by its user; toString lists all five for logging.
 */
package com.evmero.bean;

/**
 * What the box reports about itself.
 */
public class RalinkDeviceInfo {
	public String name;
	public String ip;
	public String mac;
	public String tuners;
	public String systemVer;

	@Override
	public String toString() {
		return "RalinkDeviceInfo [name=" + name + ", ip=" + ip + ", mac=" + mac + ", tuners=" + tuners + ", systemVer=" + systemVer + "]";
	}
}
