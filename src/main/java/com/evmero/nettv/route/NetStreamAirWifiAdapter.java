package com.evmero.nettv.route;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.britevan.eyetv.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The WifiAdapter rows for the set-up wizard's network list; the row selection highlights the
 * screen's connect button.
 */
public class NetStreamAirWifiAdapter extends WifiAdapter {
	public NetStreamAirWifiAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		super(context, data, R.layout.wifi_item,
				new String[] { ITEM_WIFI_SSID, ITEM_WIFI_SECURITY, ITEM_WIFI_SIGNAL },
				new int[] { R.id.text_ssid, R.id.text_security, R.id.image_signal });
		setMConnectedButton((Button) ((Activity) context).findViewById(R.id.bt_conn_network));
	}
}
