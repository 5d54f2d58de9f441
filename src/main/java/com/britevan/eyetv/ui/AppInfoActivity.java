package com.britevan.eyetv.ui;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.SystemUtils;
import com.britevan.eyetv.utils.UIUtils;

/**
 * Shows app version, device information and logo; hosts a hidden tap sequence that toggles
 * advanced settings.
 */
public class AppInfoActivity extends FragContainer {

	/**
	 * Construct the activity and specify the fragment class to load
	 */
	public AppInfoActivity() {
		super(R.layout.act_simple_frag_container, 
			  R.id.fragment, 
			  Fragment.class);
		mShowDialogs= false;
	}

	/**
	 * The fragment containing the activity UI
	 */
	public static class Fragment extends BasicFragment {
		
		protected int mAppLogoClickCount= 0;
		protected int mAppBuildClickCount= 0;

		/**
		 * Construct the fragment and the layout defining its UI
		 */
		public Fragment() {
            super(Config.isFlatUiEnabled() ? R.layout.frag_appinfo_flat
                    : R.layout.frag_appinfo);
		}

		/**
		 * Update a given string control with a new string.
		 * @param id the identifier of the string control
		 * @param str the identifier of the string
		 * @param launcherMode if true, strip newline characters.
		 */
		void updateString(int id, int str, Boolean launcherMode) {		
			try {
				TextView strCtrl= (TextView)findViewById(id); 
				String text= getString(str); 
				// "\n " is replaced first, so "A\n B" becomes "A B" rather than "A  B".
				strCtrl.setText((launcherMode)
						? text.replaceAll("\n ", " ").replaceAll("\n", " ") 
						: text);				
			}
			catch (Exception e) {
			}			
		}
		
		/**
		 * Strip newlines from strings for better layout for launcher text labels
		 */
		void updateStrings(Boolean launcherMode) {
			// Only the flat UI phone layout rewrites these strings.
			boolean applyStrip = Config.isFlatUiEnabled() && !Config.isTabletMode();
			if (applyStrip) {
				updateString(R.id.text_slogan, R.string.appinfo_slogan,
						launcherMode);
				updateString(R.id.text_copyright, R.string.appinfo_copyright,
						launcherMode);
			}
		}

		/**
		 * Callback for configuration change - called after a new orientation is set
		 * @param newConfig The global configuration features
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		
			super.onConfigurationChanged(newConfig);
			// Portrait strips newlines; any other orientation restores the original text.
			updateStrings(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		}

		/**
		 * Initialize support for flatUi elements.
		 */
		@Override
		public void initializeUi() {
			
			super.initializeUi();
	
			setTopBarCaption(R.string.app_name);
			setTopBarBackButtonVisible(true);
			FlatUiUtils.updateFlatUiActionBar(this, true, false, getString(R.string.app_name), 5, null);
			
			// strip newlines from strings on launcher layouts
			if ( getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) {
				updateStrings(true);
			}

			TextView textBuildNumber = (TextView) findViewById(R.id.text_build_number);
			
			// build app info string
			String text= ActivityUtils.getAppVersion();
			if (Feature.TimeLimit.Enabled) {
				// Underscores in the expiration resource are shown as slashes.
				text+= String.format(" - Expires %s", getString(R.string.time_limit_expiration_date).replaceAll("_", "/"));
			}
			text+=String.format("\n%s", SystemUtils.getDeviceString(true));

			// print device information to log
			SystemUtils.printSystemInfo();

			textBuildNumber.setText(text);
			
			// hidden easter egg: taps on the app info and the logo are counted
			textBuildNumber.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (Feature.FlatUi) {
						mAppBuildClickCount++;
					}
				}
			});
			
			ImageView deviceLogo= (ImageView)findViewById(R.id.device_logo);
			if (null != deviceLogo) {
				
				// retrieve logo image from theme
				int resId= R.drawable.device_logo_nl;
				if (Config.isFlatUiEnabled()) {
					TypedArray styleAttributes = getActivity().getTheme().obtainStyledAttributes(new int[] {R.attr.uiDeviceLogo});
					// Falls back to 0 when the theme does not define the attribute.
					resId = styleAttributes.getResourceId(0, 0);
					styleAttributes.recycle();
				}					
				deviceLogo.setImageResource(resId);
				
				deviceLogo.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Feature.FlatUi) {
							mAppLogoClickCount++;
						}
					}
				});
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			
			// enable / disable hidden advanced user settings if both, logo and app version tapped enough
			if (true == Feature.FlatUi) {
				// Counts must match exactly: 7 taps on the build text and 13 on the logo. Extra
				// taps break the match until the fragment is recreated.
				if (mAppBuildClickCount == 7 && mAppLogoClickCount == 13) {
					// Toggles the setting: 0 turns it on, and any other value turns it off.
					if (Settings.Advanced.Enabled.getValue() == 0) {
						Settings.Advanced.Enabled.setValue(2342);
					}
					else {
						Settings.Advanced.Enabled.setValue(0);
					}
					// The new setting takes effect through an app restart.
					ActivityUtils.restartApp(getActivity());				
				}
			}
		}		

		@Override protected void overrideOpenAnimation() {
            if (Config.isFlatUiEnabled()) {
                return;
            }
            final int res[]= Config.isTabletMode() 
					? new int[] { R.anim.grow_from_middle, R.anim.shrink_to_middle }
					: new int[] { R.anim.grow_from_middle_horizontal, R.anim.shrink_to_middle_horizontal };
			// Index 0 is the enter animation, index 1 the exit animation.
			getActivity().overridePendingTransition(res[0], res[1]);
		}

		@Override protected void overrideCloseAnimation() {
            if (Config.isFlatUiEnabled()) {
                return;
            }
			// Closing reuses the open animation pair.
			overrideOpenAnimation();
		}
		
		/**
		 * Handle an action button click.
		 * 
		 * @param actionButton the button pressed
		 * @param v the soft button used
		 */
		@Override
		public void onActionButtonClicked(FlatUiUtils.ActionButton actionButton, View v) {

			if (FlatUiUtils.ActionButton.MENU == actionButton) {
				
				// display menu in flatUi mode
				PopupMenu menu= UIUtils.getPopupMenu(getActivity(), v, Gravity.BOTTOM);
				
				int nextFreeId= 0;
				// Ids count up from 0, so the "Licenses" item matches case 0 below.
				menu.getMenu().add(0, nextFreeId++, 0, "Licenses");
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (null == item) return(false);
						
						switch(item.getItemId()) {
						case 0:
							Toast.makeText(getActivity(), "not yet implemented", Toast.LENGTH_SHORT).show();
							return(true);
						}
						return(false);
					}
				});
				menu.show();
			}
		}
	}
}
