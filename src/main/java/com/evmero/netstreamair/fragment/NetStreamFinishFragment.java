/*
 * Ends the setup with two choices: a finish button that opens the settings screen and a reset
 * button that goes back to device detection. initView sizes the layout and binds both buttons to
 * one shared click listener; initData only registers the fragment as current with the activity.
 */
package com.evmero.netstreamair.fragment;

import android.view.View;
import android.widget.Button;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.SettingsActivity;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.util.Globals;
import com.evmero.util.ViewUtil;

import java.util.EnumSet;

public class NetStreamFinishFragment extends NetSteamAirBaseFragment{
	private Button resetup_Network;
	private Button finish;
	public NetStreamFinishFragment() {
		super(R.layout.at_netstream_finish_frag);
	}
	@Override
	public View initView() {
		View rootView = getView();
		resetup_Network = (Button) rootView.findViewById(R.id.resetup_Network);
		resetup_Network.setOnClickListener(onClickListener);
		finish = (Button) rootView.findViewById(R.id.finish);
		finish.setOnClickListener(onClickListener);
		EnumSet<FlatUiUtils.ActionButton> flatUiHomeActionBarActionButtons = null;
		// The action bar gets a menu button only with flat UI on, the iOS-style UI off and
		// advanced settings available; the title is a fixed string.
		if (Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue()
				&& Config.advancedSettingsAvailable()) {
			flatUiHomeActionBarActionButtons = EnumSet
					.of(FlatUiUtils.ActionButton.MENU);
		}
		FlatUiUtils.updateEvmeroFlatUiActionBar(
				NetStreamFinishFragment.this, true, false,
						"Netstream Air WiFi Setup", 5,
				flatUiHomeActionBarActionButtons);
		// The warning text and both buttons each get a third of the container's bottom status
		// height.
		ViewUtil.resetLayoutParamas(rootView
				.findViewById(R.id.warnnig), FragContainerActivity.bottomStatusHeight/3);
		ViewUtil.resetLayoutParamas(resetup_Network , FragContainerActivity.bottomStatusHeight/3);
		ViewUtil.resetLayoutParamas(finish , FragContainerActivity.bottomStatusHeight/3);
		return rootView;
	}

	@Override
	public void initData() {
		super.initData();
		Globals.debug(Globals.TAG,
				"NetStreamFinishFragment--initData");
		mActivity.setCurFrag(this);
	}
	
	/**
	 * Dispatches by view id, so it relies on initView having looked up both buttons; any other id
	 * does nothing.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == finish.getId()){
				ActivityUtils.startEvmeroFragment(getFragmentContainer(),
						SettingsActivity.class, null,
						0, 2);
			} else if(id == resetup_Network.getId()){
				replaceFactoryDetechDeviceFrag();
			}
		}
	};
}
