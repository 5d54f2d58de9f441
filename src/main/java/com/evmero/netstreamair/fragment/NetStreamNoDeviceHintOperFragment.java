/*
 * Shows the version selection screen, with a Wi-Fi button, an Ethernet button and a donut progress
 * view. initView binds the views and sizes the picture and the donut to a third of the bottom
 * status height. It also gives the donut the root's measured size before each draw. A click on the
 * Wi-Fi button replaces this screen with the B-mode hint fragment, passing 1. initData only makes
 * this fragment the current one.
 */
package com.evmero.netstreamair.fragment;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.util.Globals;
import com.evmero.util.ViewUtil;
import com.evmero.view.DonutProgress;

import java.util.EnumSet;
import java.util.Timer;

public class NetStreamNoDeviceHintOperFragment extends NetSteamAirBaseFragment {

	Button wifi_version, eth_version;
	private DonutProgress donut_progress;
	private Timer timer;
	private DonutProgress donut_progress2;

	public NetStreamNoDeviceHintOperFragment() {
		super(R.layout.at_netstream_nodevicehintoper_frag);
	}

	@Override
	public View initView() {
		final View root = getView();

		donut_progress = (DonutProgress) root
				.findViewById(R.id.donut_progress);

		// onPreDraw runs before every draw and passes the root's current measured width and height
		// to the donut. It returns true so the draw goes ahead.
		ViewUtil.getViewWidth_Height(root,new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int hight = root.getMeasuredHeight();
				int mWidth = root.getMeasuredWidth();
				donut_progress.setWidth_heightHint(mWidth, hight);
				return true;}
		});

		wifi_version = (Button) root.findViewById(R.id.wifi_version);
		eth_version = (Button) root.findViewById(R.id.eth_version);
		wifi_version.setOnClickListener(onClickListener);
		eth_version.setOnClickListener(onClickListener);

		ImageView iszoom = (ImageView) root
				.findViewById(R.id.detechdevice_tv_hint);

		EnumSet<FlatUiUtils.ActionButton> actionButtons = null;
		if (Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue() && Config.advancedSettingsAvailable()) {
			actionButtons = EnumSet.of(FlatUiUtils.ActionButton.MENU);
		}

		FlatUiUtils.updateEvmeroFlatUiActionBar(this, true, false, getFragmentContainer().getString(R.string.version_selection), 5, actionButtons);
		// Same integer third as on the other screens, for example 300 gives 100.
		int mBottomHeight = FragContainerActivity.bottomStatusHeight / 3;
		ViewUtil.resetLayoutParamas(iszoom,mBottomHeight);
		ViewUtil.resetLayoutParamas(donut_progress,mBottomHeight);
		return root;
	}


	@Override
	public void initData() {
		super.initData();
		Globals.debug(Globals.TAG,"at_netstream_nodevicehintoper_frag--initData");
        // Registers this fragment as the current one in the container activity.
        mActivity.setCurFrag(this);
	}


	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view id tells the two version buttons apart.
			int i = v.getId();
			if (i == R.id.wifi_version) {
				replaceNetStreamBmodeHintFrag(1);
			} else if (i == R.id.eth_version) {
			}
		}
	};
}
