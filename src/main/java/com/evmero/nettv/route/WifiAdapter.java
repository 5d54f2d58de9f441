/*
 * Adapts a list of scanned Wi-Fi network maps into rows that show the SSID, an open or secured
 * label, a lock icon and a five-step signal icon. The one row at the selected position expands: an
 * open network needs no input, a WEP network shows a key panel, and any other secured network
 * shows a password field whose length restyles the connect button. getView stores that password
 * field and that key panel in fields, so getPassword and getWifi_item_keyValues return values only
 * after the selected row has been drawn. setMConnectedButton must be called before a secured or
 * open row is drawn at the selected position, because getView styles that button directly.
 */
package com.evmero.nettv.route;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.evmero.util.Globals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiAdapter extends SimpleAdapter {

	private static final String TAG = "RalinkClient";
	private LayoutInflater mInflater;
	Context mContext;
	private int mResource;
	private List<? extends Map<String, ?>> mWIFIList;
	private String mFrom[];
	private int mTo[];

	/**
	 * Index of the expanded row, or -1 for none; getView compares it with each position, and
	 * getSelectedItem range-checks it.
	 */
	private int mSelected = -1;
	/**
	 * SSID of the current connection; a row whose wifi_ssid equals it also updates
	 * routeConnectWISPimageSignal.
	 */
	private String conssid = "";

	/**
	 * Signal image outside the list that mirrors the connected network's row.
	 */
	private ImageView routeConnectWISPimageSignal;

	/** 选中一项的输入框 */
	private EditText mEditText;
	/**
	 * Keys read from each row map; getView reads the SSID through the literal "wifi_ssid", which
	 * equals this value.
	 */
	public static final String ITEM_WIFI_SSID = "wifi_ssid";
	public static final String ITEM_WIFI_LOCK = "wifi_lock";
	public static final String ITEM_WIFI_SIGNAL = "wifi_signal";
	public static final String ITEM_WIFI_SECURITY = "wifi_security";
	private Button mConnectedButton;

	public void setMConnectedButton(Button mConnectedButton) {
		this.mConnectedButton = mConnectedButton;
	}

	/**
	 * Set by getView only when a selected row is a WEP network, and kept after that row scrolls
	 * away or loses selection.
	 */
	RelativeLayout mlayout_wifi_item_key;

	/**
	 * Reads the default-key spinner and four key text/type pairs from the last WEP panel and
	 * returns them as one JSON string, such as
	 * {"apcli_default_key":0,"apcli_key1":"abc","apcli_key1type":1,...}; returns null if no WEP
	 * panel was drawn or JSON building fails.
	 */
	public String getWifi_item_keyValues() {
		Log.d(TAG, "WifiAdapter getWifi_item_keyValues");
		if (mlayout_wifi_item_key == null)
			return null;
		Spinner spapcli_default_key = (Spinner) mlayout_wifi_item_key
				.findViewById(R.id.apcli_default_key);
		long selected = spapcli_default_key.getSelectedItemId();
		Log.d(TAG, "WifiAdapter getWifi_item_keyValues selected:" + selected);

		EditText et_wep_key1 = (EditText) mlayout_wifi_item_key
				.findViewById(R.id.et_wep_key1);
		Spinner sp_wep_key1 = (Spinner) mlayout_wifi_item_key
				.findViewById(R.id.sp_wep_key1);
		long sp_wep_key1Selected = sp_wep_key1.getSelectedItemId();

		EditText et_wep_key2 = (EditText) mlayout_wifi_item_key
				.findViewById(R.id.et_wep_key2);
		Spinner sp_wep_key2 = (Spinner) mlayout_wifi_item_key
				.findViewById(R.id.sp_wep_key2);
		long sp_wep_key2Selected = sp_wep_key2.getSelectedItemId();

		EditText et_wep_key3 = (EditText) mlayout_wifi_item_key
				.findViewById(R.id.et_wep_key3);
		Spinner sp_wep_key3 = (Spinner) mlayout_wifi_item_key
				.findViewById(R.id.sp_wep_key3);
		long sp_wep_key3Selected = sp_wep_key3.getSelectedItemId();

		EditText et_wep_key4 = (EditText) mlayout_wifi_item_key
				.findViewById(R.id.et_wep_key4);
		Spinner sp_wep_key4 = (Spinner) mlayout_wifi_item_key
				.findViewById(R.id.sp_wep_key4);
		long sp_wep_key4Selected = sp_wep_key4.getSelectedItemId();

		String key1String = et_wep_key1.getText().toString();
		String key2String = et_wep_key2.getText().toString();
		String key3String = et_wep_key3.getText().toString();
		String key4String = et_wep_key4.getText().toString();

		String jsonstring = null;
		try {
			JSONObject json = new JSONObject();
			// Spinner selections go in as long item ids, not labels.
			json.put("apcli_default_key", selected);

			json.put("apcli_key1", key1String);
			json.put("apcli_key1type", sp_wep_key1Selected);

			json.put("apcli_key2", key2String);
			json.put("apcli_key2type", sp_wep_key2Selected);

			json.put("apcli_key3", key3String);
			json.put("apcli_key3type", sp_wep_key3Selected);

			json.put("apcli_key4", key4String);
			json.put("apcli_key4type", sp_wep_key4Selected);

			jsonstring = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonstring;
	}

	/**
	 * Keeps its own references to the row data and mapping arrays, so getView can read each row's
	 * map by position.
	 */
	public WifiAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		mWIFIList = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns null until a secured non-WEP row has been selected and drawn; afterwards it returns
	 * the text of the last such field, which may be a recycled row view.
	 */
	public String getPassword() {
		String password = null;

		if (mEditText != null) {
			password = mEditText.getText().toString();
		}

		return password;
	}

	/**
	 * Returns the selected row's map, or null when mSelected is -1 or past the end of the list.
	 */
	public HashMap<String, String> getSelectedItem() {
		HashMap<String, String> item = null;

		if (mSelected > -1 && mSelected < mWIFIList.size()) {
			item = (HashMap<String, String>) mWIFIList.get(mSelected);
		}

		return item;
	}

	/**
	 * Clears the selection only; rows already drawn keep their expanded look until getView runs
	 * again.
	 */
	public void initSelected()

	{
		mSelected = -1;
	}

	public void setSelected(int position) {
		mSelected = position;
	}

	public int getSelected() {
		return mSelected;
	}

	public void setConnectedSsid(String ssid) {
		this.conssid = ssid;
	}

	public void setRouterConnectWISPSignalImageView(ImageView imageSignal) {
		this.routeConnectWISPimageSignal = imageSignal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// The holder's view fields are looked up again on every call below, so across recycles the
		// holder mainly carries pwdWatcher.
		if (convertView == null) { // if it's not recycled, initialize some
			// attributes
			holder = new ViewHolder();

			v = mInflater.inflate(R.layout.wifi_item, null);

			v.setTag(holder);// for the reuse of the holder after recycling
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textSSID = (TextView) v.findViewById(R.id.text_ssid);
		holder.textSecurity = (TextView) v.findViewById(R.id.text_security);
		holder.imageLock = (ImageView) v.findViewById(R.id.image_lock);
		holder.imageSignal = (ImageView) v.findViewById(R.id.image_signal);
		holder.mWifiLayoutBottom = (RelativeLayout) v
				.findViewById(R.id.layout_wifi_item_bottom);
		holder.mWifILayoutTop = (RelativeLayout) v
				.findViewById(R.id.layout_wifi_item_top);
		holder.imageDisplay = (ImageView) v.findViewById(R.id.image_display);
		holder.editPwd = (EditText) v.findViewById(R.id.edit_pwd);
		holder.layout_wifi_item_key = (RelativeLayout) v
				.findViewById(R.id.layout_wifi_item_key);
		boolean conThis = false;
		// Whether this row is the connected network, compared as strings.
		conThis = conssid.equals(mWIFIList.get(position).get("wifi_ssid")
				.toString());

		holder.mWifILayoutTop.setVisibility(View.VISIBLE);

		holder.textSSID.setText(mWIFIList.get(position).get("wifi_ssid")
				.toString());

		String security = mWIFIList.get(position).get(
				ITEM_WIFI_SECURITY).toString();
		// Matching "Open" in any letter case is the only check that marks a network as open.
		boolean isOpen = security.equalsIgnoreCase("Open");
		if (isOpen) {
			holder.textSecurity.setText(R.string.wifi_list_open);
			holder.imageLock.setVisibility(View.INVISIBLE);
		} else {
			holder.textSecurity.setText(R.string.wifi_list_security);
			holder.imageLock.setVisibility(View.VISIBLE);
		}

		// Hidden first on every call, so a recycled view that showed a WEP panel does not keep
		// showing it.
		holder.layout_wifi_item_key.setVisibility(View.GONE);
		if (position == mSelected)

		{

			// An open network needs no input, so the connect button is styled as ready at once.
			if (isOpen) {
				holder.mWifiLayoutBottom.setVisibility(View.GONE);
				mConnectedButton.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.btn_pg_focus));

			} else {
				mConnectedButton.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.btn_pg_default));

				String security2 = security.toUpperCase();
				// The choice rests on a substring test: "WPA2-PSK" gets the password field, while
				// "wep" or "WEP-64" gets the key panel.
				if (!security2.contains("WEP")) {
					holder.mWifiLayoutBottom.setVisibility(View.VISIBLE);
					holder.mWifiLayoutBottom
							.setBackgroundResource(R.drawable.wifi_pwd_item_selected);

					mEditText = holder.editPwd;
					holder.imageDisplay
							.setBackgroundResource(R.drawable.image_wifi_pwd_enable);
					// This exact flag set is compared in the click listener below to tell which of
					// the two states the field is in.
					mEditText
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_NUMBER_VARIATION_PASSWORD
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Removes the previous watcher from this possibly recycled field, so watchers
					// do not stack up across redraws.
					if (holder.pwdWatcher != null)
						mEditText.removeTextChangedListener(holder.pwdWatcher);
					holder.pwdWatcher = new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							int length = s.length();
							Globals.debug(TAG,
									"WifiAdapter-- getView onEditorAction length="
											+ length);

							// Eight or more characters style the button as ready: 7 characters
							// give btn_pg_default, and 8 give btn_pg_focus.
							if (length >= 8) {
								Globals.debug(TAG,
										"WifiAdapter-- getView onEditorAction length="
												+ length + "mConnectedButton");

								if (mConnectedButton != null)
									mConnectedButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pg_focus));
							} else {
								if (mConnectedButton != null)
									mConnectedButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pg_default));
							}
						}
					};
					mEditText.addTextChangedListener(holder.pwdWatcher);
					mEditText.invalidate();
				} else {
					holder.layout_wifi_item_key.setVisibility(View.VISIBLE);
					// Recorded so getWifi_item_keyValues can read the WEP keys later.
					mlayout_wifi_item_key = holder.layout_wifi_item_key;
					mConnectedButton.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.btn_pg_focus));
				}
			}

			holder.mWifILayoutTop
					.setBackgroundResource(R.drawable.epg_item_selected);
		} else

		{
			// Unselected rows collapse their input area and drop the highlight, so recycled views
			// lose both.
			holder.mWifiLayoutBottom.setVisibility(View.GONE);
			holder.mWifILayoutTop.setBackgroundResource(R.color.transparent
					);
		}

		// 信号强度

		Object signal = mWIFIList.get(position).get(ITEM_WIFI_SIGNAL);
		if (signal != null) {
			// The value's string form is parsed as a whole number before it is sorted into an icon
			// bucket.
			int recvSignal = Integer
					.valueOf(signal.toString());
			showRouterImageSignal(recvSignal, holder.imageSignal);
			// The connected network's strength is copied to the outside image each time its row is
			// drawn.
			if (conThis && routeConnectWISPimageSignal != null) {
				showRouterImageSignal(recvSignal, routeConnectWISPimageSignal);
			}
		} else {
			holder.imageSignal.setVisibility(View.INVISIBLE);
		}

		// The toggle acts on mEditText, the field recorded by the most recent selected secured
		// row, not on this row's own field.
		holder.imageDisplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示，不显示密码
				EditText editText = mEditText;
				Log.d(TAG, "editText length=" + editText.getText().length());
				// Switches between the two input-type flag sets and swaps the icon to match.
				if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {

					v.setBackgroundResource(R.drawable.image_wifi_pwd_disable);
					editText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editText.invalidate();
				} else {
					v.setBackgroundResource(R.drawable.image_wifi_pwd_enable);
					editText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_NUMBER_VARIATION_PASSWORD
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editText.invalidate();
				}
			}
		});

		return v;
	}

	/**
	 * Picks one of five icons in steps of 20: 85 gives wifi_signal_80, 59 gives wifi_signal_40,
	 * and 19 or any negative value gives wifi_signal_0.
	 */
	public void showRouterImageSignal(int recvSignal, ImageView imageSignal) {
		imageSignal.setVisibility(View.VISIBLE);
		if (recvSignal >= 80) {
			imageSignal.setBackgroundResource(R.drawable.wifi_signal_80);
		} else if (recvSignal >= 60) {
			imageSignal.setBackgroundResource(R.drawable.wifi_signal_60);
		} else if (recvSignal >= 40) {
			imageSignal.setBackgroundResource(R.drawable.wifi_signal_40);
		} else if (recvSignal >= 20) {
			imageSignal.setBackgroundResource(R.drawable.wifi_signal_20);
		} else {
			imageSignal.setBackgroundResource(R.drawable.wifi_signal_0);
		}
	}

	/**
	 * Kept in each row view's tag; pwdWatcher is its only field whose value must last across
	 * recycling.
	 */
	public class ViewHolder {
		public TextView textSecurity;
		public TextView textSSID;
		public RelativeLayout mWifiLayoutBottom;
		public ImageView imageLock;
		public ImageView imageSignal;
		public EditText editPwd;
		public RelativeLayout mWifILayoutTop;
		public ImageView imageDisplay;
		public RelativeLayout layout_wifi_item_key;
		public TextWatcher pwdWatcher;
	}

}
