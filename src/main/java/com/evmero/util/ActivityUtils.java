/*
 * Static helpers that start other activities from a given Activity: an explicit-class launch with
 * optional extras and flags, a launch that also finishes the caller, the system Wi-Fi settings
 * screen for a result, and a launch of another installed package by its package name. When that
 * package has no launch intent, a hint dialog is requested through the passed RemindUtil and
 * Handler instead, and the caller finishes only if the user presses OK.
 */
package com.evmero.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.britevan.eyetv.R;
import com.evmero.nettv.route.RalinkClient;

public class ActivityUtils
{
	private static final String TAG = "ActivityUtils";

	public static final int MODE_ADD = 0;
	public static final int MODE_REPLACE_CURRENT = 1;
	public static final int MODE_REPLACE_CURRENT_FRAGMENT_ONLY = 2;

	/**
	 * Start Activity
	 * 
	 * @param act
	 *            activity to start from
	 * @param cls
	 *            start Activity class
	 * @param bundle
	 *            save data to be transfered, optional
	 * @param flag
	 *            can be 0, Intent.FLAG_ACTIVITY_NEW_TASK,
	 *            Intent.FLAG_ACTIVITY_CLEAR_TOP, or all above sum
	 */
	public static void startActivity(Activity act,
			Class<? extends Activity> cls, Bundle bundle, int flag)
	{
		// A null source activity makes the call a no-op rather than failing when the Intent is
		// built.
		if (act == null)
		{
			return;
		}

		Intent intent = new Intent(act, cls);
		// setFlags overwrites any flags on the Intent rather than adding to them, so 0 launches
		// with no flags.
		intent.setFlags(flag);
		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	/**
	 * Start Activity without bundle
	 */
	public static void startActivity(Activity act, Class<? extends Activity> cls)
	{ 
		startActivity(act, cls, null, 0);
	}
	
	public static void startActivityAndClearBackstack(Activity act, Class<? extends Activity> cls){
		// Checked here as well because act.finish() runs after the inner call, and that call only
		// guards its own use of act.
		if (act == null)
		{
			return;
		}
		startActivity(act, cls, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 // The caller finishes right after the launch is requested, so it is not left below the
		 // new activity.
		 act.finish();
	}
	
	/**
	 * to open the menus of wireless .
	 * 
	 * @param act
	 * @param requestCode
	 */
	public static void startWIFISettingsMboxActivity(Activity act, int requestCode) {
		Globals.debug(RalinkClient.TAG, "startWIFISettingsMboxActivity  requestCode="+requestCode);
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// The result comes back to the caller's onActivityResult tagged with requestCode.
		act.startActivityForResult(intent, requestCode);
	}
	
	public static void startNetStreamApp(final Activity mActivity,RemindUtil mRemindUtil ,Handler mHandler ,String appPkgName ) {
		Globals.debug(RalinkClient.TAG, "ActivityUtils--startNetStreamApp appPkgName="+appPkgName);
		// getLaunchIntentForPackage yields null when the package is not installed or has no
		// launcher entry, which selects the dialog branch below.
		Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(appPkgName);
		
		if (intent != null  ) {
				mActivity.startActivity(intent);
				mActivity.finish();
			} else {
								
				RemindUtil.ClickDialogButton  mOnClickDialogButton = new RemindUtil.ClickDialogButton() {
					

					@Override
					public void clickOkButton(AlertDialog mAlertDialog) {
						// Both buttons reset the static isShowHintDialog flag before dismissing;
						// only this OK path also finishes the calling activity.
						RemindUtil.isShowHintDialog = false;
						mAlertDialog.cancel();
						mActivity.finish();

					}

					@Override
					public void clickNoButton(AlertDialog mAlertDialog) {
						RemindUtil.isShowHintDialog = false;
						mAlertDialog.cancel();
					}

				};
				// The second button label is empty, and the dialog is handed to RemindUtil
				// together with the Handler instead of being shown here.
				mRemindUtil.sendShowHintDialog(RemindUtil.RequestCode_NOUSE, mActivity.getString(R.string.Alert_Box), mActivity.getString(R.string.please_install_netstream_app), mActivity.getString(R.string.yes), "", mOnClickDialogButton, mHandler);
			}
	}
	
	
	public static void getScreenData(Activity act){
	}
}
