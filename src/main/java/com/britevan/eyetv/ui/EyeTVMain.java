/*
 * Main launcher screen that builds the root category list and, in tablet mode, shows the chosen
 * category in a side fragment panel. onCreate may hand off to the splash screen; otherwise it
 * fills the list with either production firmware-tool entries or the normal categories, depending
 * on feature flags. onResume either installs a firmware update fragment and routes list clicks to
 * it, or restores the last saved category on tablets. selectFragment maps a category id to a
 * screen based on device state and channel list count. setCategoryChecked keeps the checked row
 * and the saved last category in step.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.discovery.UsbDeviceManager;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.settings.SettingsHelper;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.RootCategory;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;

public class EyeTVMain extends FragContainer implements StdList.OnClickListener {

	/**
	 * Folder ids serve as list item ids and as the value stored in LastSelectedCategory;
	 * selectFragment treats 0 or any negative id as FOLDER_LIVETV.
	 */
	public final static int FOLDER_NONE = 0;
	public final static int FOLDER_LIVETV = 1;
	public final static int FOLDER_RECORDINGS = 2;
	public final static int FOLDER_GUIDE = 3;
	public final static int FOLDER_PLUS = 4;
	public final static int FOLDER_SETTINGS = 5;

	private static final String TAG = "MAIN";

	private StdList mFolderList;

	private static final int FRAGMENT_ID = R.id.fragment_panel;

	public EyeTVMain() {
		// The layout is chosen once, at construction, from the flat UI flag; FRAGMENT_ID names the
		// panel that receives category fragments.
		super(Config.isFlatUiEnabled() ? R.layout.main_flat : R.layout.main, FRAGMENT_ID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "Settings directory: " + SettingsHelper.getSettingsPath());

		// Returns before the list is built, so mFolderList stays unset on this path.
		if (true == Config.needsSplashScreen()) // we need to show the splash screen first
		{
			ActivityUtils.startActivityAndClearBackstack(this, SplashScreen.class);
			return;
		}

		FrameLayout fragmentPanel = (FrameLayout) findViewById(FRAGMENT_ID);
		// The panel shows only in tablet mode, but the production branch below makes it visible
		// regardless.
		fragmentPanel.setVisibility(Config.isTabletMode() ? View.VISIBLE : View.GONE);

		ArrayList<ListItem> list = new ArrayList<ListItem>();

		// Phones append the build type string to the live TV label; tablets append an empty
		// string.
		String buildType = Config.isTabletMode() ? "" : ActivityUtils.getBuildTypeString();
		// With both flags set, the folder ids are reused for production tool entries with literal
		// labels; onItemClicked ignores clicks in this mode, so the firmware fragment set in
		// onResume handles them.
		if (Feature.Device.DetectMeron && Feature.Debug.AppIsForProduction) {
			list.add(new RootCategory(this, FOLDER_LIVETV, "Search new devices", R.drawable.listicon_eyetv, Config.isTabletMode()));
			list.add(new RootCategory(this, FOLDER_RECORDINGS, "Check firmware", R.drawable.listicon_eyetv, Config.isTabletMode()));
			list.add(new RootCategory(this, FOLDER_GUIDE, "Start update (all devices)", R.drawable.listicon_eyetv, Config.isTabletMode()));
			list.add(new RootCategory(this, FOLDER_SETTINGS, "Tune", R.drawable.listicon_eyetv, Config.isTabletMode()));

			fragmentPanel.setVisibility(View.VISIBLE);
		} else {
			list.add(new RootCategory(this, FOLDER_LIVETV, getString(R.string.live_section_name) + buildType, R.drawable.listicon_eyetv, Config.isTabletMode()));

			if (Feature.Recordings) {
				list.add(new RootCategory(this, FOLDER_RECORDINGS, getString(R.string.recordings_section_name), R.drawable.listicon_recordings, Config.isTabletMode()));
			}
			if (Feature.Epg) {
				list.add(new RootCategory(this, FOLDER_GUIDE, getString(R.string.guide_section_name), R.drawable.listicon_guide, Config.isTabletMode()));
			}
			if (Feature.Plus) {
				list.add(new RootCategory(this, FOLDER_PLUS, getString(R.string.eyetv_plus_section_name), R.drawable.listicon_settings, Config.isTabletMode()));
			}

			list.add(new RootCategory(this, FOLDER_SETTINGS, getString(R.string.settings_section_name), R.drawable.listicon_settings, Config.isTabletMode()));
		}

		mFolderList = new StdList(this, new SubviewLookup(this), R.id.stdlist, this);
		mFolderList.setupStdList(list, ListViewUtils.updateViewTypes(list), 1);

		// Dyle logo
		ImageView dyleLogo = (ImageView) findViewById(R.id.logo_dyle);
		// The logo view may be missing from the layout in use, hence the null check.
		if (null != dyleLogo) {
			if (Feature.Dyle.ExpwayAudienceMeasurement) {
				dyleLogo.setImageResource(Config.isTabletMode() ? R.drawable.logo_dyle : R.drawable.logo_dyle_small);
			} else {
				dyleLogo.setVisibility(View.GONE);
			}
		}

		// The menu size follows orientation here and again in onConfigurationChanged.
		FlatUiUtils.updateCategoryMenuSize(this, getResources().getConfiguration().orientation);
		FlatUiUtils.updateFlatUiActionBarMainMenu(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In production mode, each resume creates a new firmware update fragment, replaces the
		// panel contents and hands list clicks to it.
		if (Feature.Device.DetectMeron && Feature.Debug.AppIsForProduction) {
			ProductionFirmwareUpdateActivity firmwareUpdateActivity = (ProductionFirmwareUpdateActivity) ActivityUtils.createFragmentContainerInstance(ProductionFirmwareUpdateActivity.class);
			ProductionFirmwareUpdateActivity.Fragment firmwareUpdateFragment = (ProductionFirmwareUpdateActivity.Fragment) ActivityUtils.createFragInstance(firmwareUpdateActivity.getFragmentClass());
			replaceFragment(firmwareUpdateFragment);

			if (null != firmwareUpdateFragment) {
				mFolderList.setClickListener(firmwareUpdateFragment);
				firmwareUpdateFragment.setFolderList(mFolderList);
			}
		} else {
			// Check for new intents
			UsbDeviceManager.checkIntent(getIntent());

			// Dyle handling comes before any fragment transactions
			if (Feature.Dyle.Drm && EyeTVApp.getDyleManager().onUiResumed(this)) {
				// Stops here when the Dyle manager reports that it handled the resume, so no
				// category is restored.
				return;
			}

			// Only tablets keep a category fragment on screen; a saved id of none, or the
			// fullscreen guide (an activity), is reset to live TV.
			if (Config.isTabletMode()) {
				// we might need to fix a few invalid states first...
				if (!categoryIsFragment(Settings.Global.LastSelectedCategory.getValue()))
					Settings.Global.LastSelectedCategory.setValue(FOLDER_LIVETV);

				// If there is no fragment or a reload is forced
				if ((null == getEyeTVFragmentManager().findFragmentById(FRAGMENT_ID)) || Globals.getForceReloadFragment()) {
					// A category is reselected only when the panel is empty or a global forced
					// reload is pending.
					selectFragment(Settings.Global.LastSelectedCategory.getValue());
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		FlatUiUtils.updateCategoryMenuSize(this, newConfig.orientation);
	}

	public void onItemClicked(ListItem item, View v) {
		// The item id is the folder constant given to RootCategory in onCreate.
		if ((Feature.Device.DetectMeron == false || Feature.Debug.AppIsForProduction == false)) {
			selectFragment((int) item.getId());
		}
	}

	public boolean onItemLongClick(ListItem item, View v) {
		// Long clicks are not consumed.
		return false;
	}

	boolean categoryIsFragment(int id) {
		// FOLDER_NONE is never a fragment, and the guide counts as an activity only when
		// fullscreen EPG is on, a device is past CHECKING and there is exactly one channel list.
		if (FOLDER_NONE == id)
			return false;

		// The fullscreen guide is an activity, not a fragment
		if ((FOLDER_GUIDE == id) && (true == Feature.EpgFullscreen) && (null != mEyeTVDevice) && (mEyeTVDevice.getInitializationState() > EyeTVDevice.InitializationState.CHECKING) && (Globals
				.getChannelListsCount() == 1))
			return false;

		return true;
	}

	/**
	 * On tablets, this checks the row and saves the id; for a non-fragment category it re-checks
	 * the saved category instead. For example, if fullscreen guide is chosen with 1 saved, it
	 * calls setCategoryChecked(1, true) and the live TV row stays checked. On phones it clears
	 * selection.
	 */
	void setCategoryChecked(int id, boolean force) {
		if (Config.isTabletMode()) {
			int index = mFolderList.getItemIndexForItemId(id);

			// Ids absent from the list, such as FOLDER_PLUS when Feature.Plus is off, fall outside
			// this range and change nothing.
			if ((index >= 0) && (index < mFolderList.size())) {
				if (categoryIsFragment(id)) {
					mFolderList.setChecked(index);
					Settings.Global.LastSelectedCategory.setValue(id);
				} else {
					// force stops the recursion when the saved category is itself not a fragment.
					if (force == false)
						setCategoryChecked(Settings.Global.LastSelectedCategory.getValue(), true);
				}
			}
		} else {
			mFolderList.setSelected(-1);
		}
	}

	void selectFragment(int folder) {
		Globals.setFragmentAnimationDisabled(true);

		if (folder <= 0)
			folder = EyeTVMain.FOLDER_LIVETV;

		// No device means none is attached, or one is fully initialized with no channels; a device
		// still initializing counts as present.
		boolean noDevice = (null == mEyeTVDevice) || ((mEyeTVDevice.getInitializationState() == EyeTVDevice.InitializationState.INITIALIZED) && (Globals.hasChannels() == false));

		// The check happens before dispatch, so when the guide opens as an activity the previous
		// category row stays checked.
		setCategoryChecked(folder, false);

		Bundle args;

		switch (folder) {
		case EyeTVMain.FOLDER_LIVETV:
			args = FavoritesChannelsActivity.getBundle(0, 0);
			// Live TV and guide open the same screens and differ only in the first bundle
			// argument. With no device, a no-history screen opens. While still checking, or with a
			// channel list count other than one, the favorites lists open; with exactly one list,
			// its channels open.
			if (noDevice)
				ActivityUtils.startFragment(this, NoDeviceActivity.class, args, Intent.FLAG_ACTIVITY_NO_HISTORY, 2);
			else if ((mEyeTVDevice.getInitializationState() <= EyeTVDevice.InitializationState.CHECKING) || (Globals.getChannelListsCount() != 1))
				ActivityUtils.startFragment(this, FavoritesListActivity.class, args, 0, 2);
			else
				ActivityUtils.startFragment(this, FavoritesChannelsActivity.class, args, 0, 2);
			break;
		case EyeTVMain.FOLDER_GUIDE:
			args = FavoritesChannelsActivity.getBundle(1, 0);
			// Unlike live TV, the guide opens GuideActivity as a separate activity on tablets with
			// fullscreen EPG enabled.
			if (noDevice)
				ActivityUtils.startFragment(this, NoDeviceActivity.class, args, Intent.FLAG_ACTIVITY_NO_HISTORY, 2);
			else if ((mEyeTVDevice.getInitializationState() <= EyeTVDevice.InitializationState.CHECKING) || (Globals.getChannelListsCount() != 1))
				ActivityUtils.startFragment(this, FavoritesListActivity.class, args, 0, 2);
			else if ((Config.isTabletMode() == true) && (Feature.EpgFullscreen == true))
				ActivityUtils.startActivity(this, GuideActivity.class, args, 0);
			else
				ActivityUtils.startFragment(this, FavoritesChannelsActivity.class, args, 0, 2);
			break;
		case EyeTVMain.FOLDER_RECORDINGS:
			ActivityUtils.startFragment(this, RecordingsListActivity.class, null, 0, 2);
			break;
		case EyeTVMain.FOLDER_PLUS:
			// Signed-in state is read from the "config" preferences key "set" and defaults to
			// false, so the license screen shows until the flag is stored.
			boolean signedIn = getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("set", false);
			if (signedIn)
				ActivityUtils.startFragment(this, PlusActivity.class, null, 0, 2);
			else
				ActivityUtils.startFragment(this, PlusLicenseActivity.class, null, 0, 2);
			break;
		case EyeTVMain.FOLDER_SETTINGS:
			ActivityUtils.startFragment(this, SettingsActivity.class, null, 0, 2);
			break;
		}
	}

	@Override
	public void replaceFragment(BasicFragment fragment) {
		// The back stack is cleared so that switching categories does not pile up history; the
		// fragment then replaces the panel without a transition.
		getEyeTVFragmentManager().clearBackStack();
		getEyeTVFragmentManager().replaceFragmentWithoutTransition(R.id.fragment_panel, fragment);
	}

}
