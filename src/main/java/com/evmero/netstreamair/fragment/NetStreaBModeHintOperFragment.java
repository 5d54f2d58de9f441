/*
 * A page shown when a device search finds nothing, with two hint areas and a next button that
 * opens the device start-up page. initView wires the button, sets the flat-UI action bar with the
 * WiFi-version title, and sizes the views. initData registers the fragment as the activity's
 * current fragment.
 */
package com.evmero.netstreamair.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.util.Globals;
import com.evmero.util.ViewUtil;

import java.util.EnumSet;

/**
 * b模式下，Wifi版本未找到设备page
 * B version no found device
 */
public class NetStreaBModeHintOperFragment extends NetSteamAirBaseFragment {

	public static final int WifiVersionNoFoundDevice_BModeHintOperFragment=1;
	public static final int ethVersionNoFoundDevice_BModeHintOperFragment=2;
	/**
	 * Defaults to type 1. Type 2 is the other value a caller can assign.
	 */
	public int bModeHintOperFragmentType=WifiVersionNoFoundDevice_BModeHintOperFragment;
	Button bt_next;
	TextView hint_head;
	
	public static final String bModeHintOperFragmentTypeString = "BModeHintOperFragmentType";
	
	public NetStreaBModeHintOperFragment() {
		super(R.layout.at_netstream_nodevice_bmodehint_frag);
	}

	@Override
	public View initView() {
		View rootView = getView();
		bt_next= (Button) rootView.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the start-up fragment in its WiFi no-search-device mode, with an empty
				// string as the second argument.
				replaceNetStreamDeviceStartupFrag(NetStreamDeviceStartUpFragment.WIFIVerisonNoSearchDevice_DeviceStartUpType,"");
			}
		});
		View intobmodehintone = rootView.findViewById(R.id.intobmodehintone);
		View intobmodehinttwo = rootView.findViewById(R.id.intobmodehinttwo);
		EnumSet<FlatUiUtils.ActionButton> actionbuttons = null;
		if (Feature.FlatUi)
        {
            // The menu action button is added only when flat UI is on, the iOS-style UI setting is
            // off, and advanced settings are available. In every other case null is passed, so no
            // extra action buttons are shown.
            if(!Settings.Advanced.Ui_UseIOSUI.getValue() && Config.advancedSettingsAvailable()){
            	actionbuttons = EnumSet.of(FlatUiUtils.ActionButton.MENU);
            }
        }
		
		FlatUiUtils.updateEvmeroFlatUiActionBar(this,   true, false, getFragmentContainer().getString(R.string.wifi_version),5,actionbuttons);
		// Each of the three views gets a third of bottomStatusHeight, using integer division: 300
		// gives 100, and 301 also gives 100.
		ViewUtil.resetLayoutParamas(intobmodehintone,(FragContainerActivity.bottomStatusHeight / 3));
		ViewUtil.resetLayoutParamas(intobmodehinttwo,(FragContainerActivity.bottomStatusHeight / 3));
		ViewUtil.resetLayoutParamas(bt_next,(FragContainerActivity.bottomStatusHeight / 3));
		return rootView;
	}
	@Override
	public void initData() {
		super.initData();
		Globals.debug(Globals.TAG, "NetStreaBModeHintOperFragment--initData");
		// Registers this page as the activity's current fragment once base initialisation has run.
		mActivity.setCurFrag(this);
	}
}
