package com.evmero.nettv.route;

/**
 * One Wi-Fi network: its name, security and (from the phone's own scan) signal in percent.
 */
public class WiFi {
	private String ssid;
	private String security;
	private String signal;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	@Override
	public String toString() {
		return "WiFi [ssid=" + ssid + ", security=" + security + ", signal=" + signal + "]";
	}
}
