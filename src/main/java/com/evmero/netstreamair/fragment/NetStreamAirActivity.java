/*
 * A container activity that hosts its nested Fragment in R.id.fragment. That nested page shows the
 * setup screen, and its next button moves to the factory device-detection fragment. Two static
 * helpers build a yes/no MessagePopup with centred text, show it, and route button clicks to the
 * caller's listener. The helpers need only an Activity, so other screens can call them without
 * this activity being shown.
 */
package com.evmero.netstreamair.fragment;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.FragContainer;
import com.britevan.eyetv.ui.popups.MessagePopup;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.util.ViewUtil;
import com.evmero.view.DonutProgress;

import java.util.EnumSet;

public class NetStreamAirActivity  extends FragContainer {

	public NetStreamAirActivity() {
        // Hands the base container its layout, the id of the view that holds the fragment, and the
        // class to instantiate there.
        super(R.layout.at_netstreamair_frag_container, R.id.fragment, Fragment.class);
    }
	public static class Fragment extends NetSteamAirBaseFragment{
		private Button bt_next;
		DonutProgress donut_progress;
		public Fragment() {
			super(R.layout.at_netstream);
			Config.isFlatUiEnabled();
		}
		@Override
		public View initView() {
			View rootView = getView();
			bt_next= (Button) rootView.findViewById(R.id.next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The next button leads straight to device detection, with no argument.
					replaceFactoryDetechDeviceFrag();
				}
			});
			EnumSet<FlatUiUtils.ActionButton> actionbuttons = null;
			// The same rule as the other pages: the menu button appears only with flat UI on, the
			// iOS-style UI off, and advanced settings available. Otherwise null is passed.
			if (Feature.FlatUi) {
				if (!Settings.Advanced.Ui_UseIOSUI.getValue()
						&& Config.advancedSettingsAvailable()) {
					actionbuttons = EnumSet.of(FlatUiUtils.ActionButton.MENU);
				}
			}
			FlatUiUtils.updateFlatUiActionBar(this, true, false, getFragmentContainer() .getString(R.string.netstream_air_wifi_setup),5,
					actionbuttons);
			View ethanddeviceconnhint = rootView.findViewById(R.id.ethanddeviceconnhint);
			View ethVersionConnSteptwo = rootView.findViewById(R.id.ethVersionConnSteptwo);
			// Both hint views are given a third of bottomStatusHeight, with integer division, so
			// they scale to the status area.
			ViewUtil.resetLayoutParamas(ethanddeviceconnhint, (FragContainerActivity.bottomStatusHeight / 3));
			ViewUtil.resetLayoutParamas(ethVersionConnSteptwo, (FragContainerActivity.bottomStatusHeight / 3));
			return rootView;
		}
	}
	
	/**
	 * Shows an untitled yes/no popup whose message is the choose-version string. Both buttons
	 * report to okListener, which must tell them apart itself.
	 */
	public static void showEvmeroLocationServiceWarning(final Activity activity,MessagePopup.OnClickListener okListener) {
		String is_wifi_version = activity.getString(R.string.choose_version);
		MessagePopup popup = new MessagePopup( activity,
				null,
				is_wifi_version , true,
				true, false);
		// Centres the message text, which otherwise uses the popup's default alignment.
		popup.mMessage
				.setGravity(Gravity.CENTER);
		popup.showOkButton(R.string.yes);
		popup.showCancelButton(R.string.No);
		popup.setOnClickListener(okListener);
		popup.show();
	}
	/**
	 * Same popup as above, but the caller supplies both the title and the message.
	 */
	public static void showHint(Activity activity,String titleString,String errString,MessagePopup.OnClickListener okListener){
		MessagePopup popup = new MessagePopup( activity,
				titleString,
				errString, true,
				true, false);
		popup.mMessage
				.setGravity(Gravity.CENTER);
		popup.showOkButton(R.string.yes);
		popup.showCancelButton(R.string.No);
		popup.setOnClickListener(okListener);
		popup.show();
	}
}
