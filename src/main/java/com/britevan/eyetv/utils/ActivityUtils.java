package com.britevan.eyetv.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.ui.AppInfoActivity;
import com.britevan.eyetv.ui.BasicFragment;
import com.britevan.eyetv.ui.EyeTVFragmentManager;
import com.britevan.eyetv.ui.EyeTVMain;
import com.britevan.eyetv.ui.FavoritesChannelsActivity;
import com.britevan.eyetv.ui.FragContainer;
import com.britevan.eyetv.ui.NoDeviceActivity;

import java.util.Locale;

/**
 * Helpers for starting activities, or fragments in tablet mode, and for reading app package
 * details.
 */
public class ActivityUtils {
    private final static String TAG = "ActivityUtils";
	
	/**
	 * Modes for startFragment. On phones only MODE_REPLACE_CURRENT finishes the caller. In tablet
	 * mode both replace modes swap the current fragment.
	 */
	public final static int MODE_ADD = 0;
	public final static int MODE_REPLACE_CURRENT = 1;
	public static final int MODE_REPLACE_CURRENT_FRAGMENT_ONLY = 2;

    
    /**
     * Starts the specified intent class
     * 
     * @param context The context to start the activity from
     * @param className The class name to start
     * @param extras Any extras needed for the activity
     * @param flags Any flags for the intent
     */
    public static void startActivity(Activity context, Class<? extends Activity> className, Bundle extras, int flags) {
        // setFlags replaces all intent flags with the given value, so 0 starts with none.
        if (context == null) return;

        Intent intent = new Intent(context, className);
        intent.setFlags(flags);
        
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }
    
    
    /**
     * Starts a new activity on top of the backstack
     * 
     * Something like: 1,2,3,4 and call this function to get 1,2,3,4,5
     */
    public static void startActivity(Activity context, Class<? extends Activity> className) {
        startActivity(context, className, null, 0);
    }
    
    /**
     * Starts the class as a new task with a cleared top and finishes the calling activity
     */
    public static void startActivityAndClearBackstack(Activity context, Class<? extends Activity> className) {
        if (context == null) return;

        // The caller is finished after the new task is started, so it does not stay behind the new
        // root.
        startActivity(context, className, null, Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.finish();
    }
    
    
    /**
     * Create an instance of an fragment
     */
    public static BasicFragment createFragInstance(Class<? extends BasicFragment> fragment) {
        // newInstance needs a public no-argument constructor. Any failure is logged and gives
        // null.
        try {
             return fragment.newInstance();
        } catch(Exception e) {
            Log.exception(TAG, e);
        }
        return null;   
    }
    
    /**
     * Create an instance of an activity
     */
    public static FragContainer createFragmentContainerInstance(Class<? extends FragContainer> fragment) {
        try {
             return fragment.newInstance();
        } catch(Exception e) {
            Log.exception(TAG, e);
        }
        return null;   
    }
    
    /**
     * Handles starting of activities and will instead start a fragment and if a fragment is passed in handles
     * the starting of that fragment
     */
    public static void startFragment(FragContainer context, Class<? extends FragContainer> container, Bundle extras, int flags, int mode) {
        // In tablet mode the container is only instantiated to ask for its fragment class. No
        // activity is started, and flags are not used. An unknown mode does nothing.
        if (Config.isTabletMode()) {
            if(container != null) {
                FragContainer c = createFragmentContainerInstance(container);
                if (c != null) {
                    BasicFragment f = createFragInstance(c.getFragmentClass());
                    if (f != null) {
                        f.setArguments(extras);
                        
                        switch (mode) {
                        case ActivityUtils.MODE_ADD:
                            context.addFragmentToStack(f);
                            break;
                        case ActivityUtils.MODE_REPLACE_CURRENT:        
                        case ActivityUtils.MODE_REPLACE_CURRENT_FRAGMENT_ONLY:
                            context.replaceFragment(f);
                            break;
                        }
                    }
                }
            }
        } else {
            // MODE_REPLACE_CURRENT_FRAGMENT_ONLY keeps the calling activity open on phones.
            if(MODE_REPLACE_CURRENT == mode) context.finish();
            startActivity(context, container, extras, flags);
        }
    }

    
    /**
     * Same as startFragment in tablet mode. On phones it starts nothing and only finishes the
     * caller for MODE_REPLACE_CURRENT_FRAGMENT_ONLY.
     */
    public static void startEvmeroFragment(FragContainer context, Class<? extends FragContainer> container, Bundle extras, int flags, int mode) {
        if (Config.isTabletMode()) {
            if(container != null) {
                FragContainer c = createFragmentContainerInstance(container);
                if (c != null) {
                    BasicFragment f = createFragInstance(c.getFragmentClass());
                    if (f != null) {
                        f.setArguments(extras);

                        switch (mode) {
                            case ActivityUtils.MODE_ADD:
                                context.addFragmentToStack(f);
                                break;
                            case ActivityUtils.MODE_REPLACE_CURRENT:
                            case ActivityUtils.MODE_REPLACE_CURRENT_FRAGMENT_ONLY:
                                context.replaceFragment(f);
                                break;
                        }
                    }
                }
            }
        } else {
            if(MODE_REPLACE_CURRENT_FRAGMENT_ONLY == mode) context.finish();
        }
    }
    
    
    
    /**
     * Ensures that if the user is in tablet mode their expereince will be preserved by sending
     * them back to the favorite channel activity
     */
    public static void handleDeviceGone(final FragContainer activity, final int uiMode) {
        if (Config.isTabletMode()){
            // Pop the back stack after a short delay
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
        			@Override
	            public void run() {
        			    activity.runOnUiThread(new Runnable() {
            			    @Override
            			    public void run() {
            			        EyeTVFragmentManager manager = activity.getEyeTVFragmentManager();
            			        if(manager != null) {
                			        manager.popBackStackImmediate();
                	                // When popping leaves the back stack empty, the current screen
                	                // is replaced by the no-device screen so the tablet is not
                	                // left blank.
                	                if(manager.getBackStackEntryCount() <= 0 )
                	                	ActivityUtils.startFragment(activity, NoDeviceActivity.class, FavoritesChannelsActivity.getBundle(uiMode, 0), Intent.FLAG_ACTIVITY_NO_HISTORY, ActivityUtils.MODE_REPLACE_CURRENT);
        	                                        
            			        }
            			    }
            			    
        			    });
	                }
	            }, 50);
         } else {
             activity.finish();
         }
    }
    

    @SuppressLint("NewApi")
    public static void lightsOutMode(Activity context, boolean lightsOut, View rootView) {
        if (context == null || rootView == null)
            return;

        // System UI visibility flags exist from API 11 on. Older versions do nothing.
        if (ApiLevel.isEqualOrAbove(Build.VERSION_CODES.HONEYCOMB)) {
            rootView.setSystemUiVisibility(lightsOut == true ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void keepScreenOn(Window window, boolean keepScreenOn) {
        if (window == null)
            return;

        if (keepScreenOn == true)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows the specified view
     */
    public static void showView(Activity activity, int resId, boolean enabled) {
        // The activity must not be null. A missing view is ignored.
        View view = activity.findViewById(resId);
        if (view != null)
            view.setVisibility(enabled == true ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Inflates the App's PackageInfo.
     *
     * @return Null if fails to inflate, otherwise will return the app information
     */
    private static PackageInfo getAppPackageInfo() {
        Context context = EyeTVApp.getAppContext();
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                try {
                    final int flags = 0;
                    // Flag 0 asks for the basic package info only, with no extra sections.
                    return manager.getPackageInfo(context.getPackageName(), flags);
                } catch(Exception e) {
                    Log.exception(TAG, e);
                }
            }
        }
        return null;
    }

    /**
     * @return Will return the application's version name and version code (build id)
     */
    public static String getAppVersion() {
        // Fallback values when the package info cannot be read, giving "0.0.0 (0)".
        String versionName = "0.0.0";
        int versionCode = 0;
        PackageInfo info = getAppPackageInfo();
        if (info != null) {
            versionName = info.versionName;
            versionCode = info.versionCode;
        }
        // Locale.ENGLISH keeps the digits ASCII. For example, name "1.2.3" and code 45 give "1.2.3
        // (45)", or "1.2.3 (45) beta" in a beta build.
        String version = String.format(Locale.ENGLISH, "%s (%d)", versionName, versionCode);

        if (Feature.TimeLimit.IsBetaVersion == true)
            version += " beta";

        return version;
    }

    /**
     * @return Will return the application's version code (build id)
     */
    public static int getAppBuildNumber() {
        PackageInfo info = getAppPackageInfo();
        if (info != null)
            return info.versionCode;
        return 0;
    }

    public static String getAppPackageName() {
        Context context = EyeTVApp.getAppContext();
        return context != null ? context.getPackageName() : "";
    }

    /**
     * Will clear the backstack and set AppInfoActivity as new root. Then it will kill the app and
     * start it again (delayed).
     */
    public static void restartApp(Activity activity) {
        startActivityAndClearBackstack(activity, AppInfoActivity.class);
        // Blocks the calling thread for 1000 ms before the restart alarm is scheduled.
        ThreadUtils.sleep(1000);
        Intent mainActivity = new Intent(activity, EyeTVMain.class);
        // FLAG_CANCEL_CURRENT replaces any pending intent left from an earlier restart.
        PendingIntent mainActivityIntent = PendingIntent.getActivity(activity, 0, mainActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 500 ms after scheduling. The process is killed right after, so nothing
        // following this call runs.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mainActivityIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * @return Will return a string description of the app's build type
     */
    public static String getBuildTypeString() {
        return "";
    }

}
