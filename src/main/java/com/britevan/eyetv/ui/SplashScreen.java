/*
 * Decides at launch whether to open the main screen or show a splash. An expired time limit opens
 * a web page and closes; a supported device that has already seen the splash skips ahead;
 * otherwise the splash layout is shown. onCreate wires the logo and buttons, and onResume picks
 * the path: a supported device plays an animation whose end opens the main screen, and an
 * unsupported one shows a not-supported message with buttons. The logo tap counter is shared by
 * onCreate's listeners and reset in onResume.
 */
package com.britevan.eyetv.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.tv.EyeTVMainTv;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.NetworkUtils;
import com.britevan.eyetv.utils.ThreadUtils;

public class SplashScreen extends BasicActivity
{
    private static final String TAG = "SplashScreen";

    /**
     * Result of the log send: 0 while pending, 1 when sent and 2 when it failed. Only 2 selects
     * the failure message.
     */
    public int mMessageStatus = 0;
    /**
     * Taps on the device logo since the last onResume. The OK button reads it to choose between
     * opening the main screen and closing.
     */
    public int mignoreLimitClickCount= 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowDialogs = false;
        Log.d(TAG, "/ onCreate ----->");
        // When expired, the browser is launched and this activity finishes before any layout is
        // set.
        if (Feature.TimeLimit.isExpired()){
            Uri uri = Uri.parse("http://www.vendor.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            finish();
            return;
        }
        
        Log.d(TAG, "/ isDeviceSupported ----->");
        // A supported device sees the splash only once, because the flag is cleared here so the
        // next launch skips straight ahead. An unsupported device never clears it and always gets
        // the splash.
        if (Config.isDeviceSupported()) {
            if (!Config.needsSplashScreen()) {
                startMainActivity();
                return;
            }
            Config.setNeedsSplashScreen(false);
        }

        // The flat layout is chosen when flat UI is enabled; both layouts are searched for the
        // same view ids below.
        int layoutId = (Config.isFlatUiEnabled() ? R.layout.splashscreen_flat : R.layout.splashscreen);
        setContentView(layoutId);
        
        // Each view lookup is null-checked, so a layout without that view simply gets no listener.
        View vGlobal = findViewById(R.id.device_logo);
        if(vGlobal != null){
        	vGlobal.setOnClickListener(new View.OnClickListener(){
        		@Override
                public void onClick(View v) {
        			mignoreLimitClickCount++;
        		}});
        }
        Button button = (Button) findViewById(R.id.button_ok);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// exactly five taps on the device logo open the main screen instead of closing
                	if( 5== mignoreLimitClickCount )
                		startMainActivity();
                	else
                    finish();
                }
            });
        }

        final Button buttonTellUs = (Button) findViewById(R.id.button_tell_us);
        if (buttonTellUs != null) {
            buttonTellUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so a second tap cannot start another send while one is
                    // running.
                    buttonTellUs.setEnabled(false);
                    // The log is sent on a worker thread, and this click handler waits for it only
                    // up to the 2000 bound given to ThreadUtils.join before reading
                    // mMessageStatus.
                    Thread threadSendMessage = new Thread() {
                        @Override
                        public void run() {
                            boolean isEmailSent = Log.sendDeviceLog();
                            if(isEmailSent){
                                mMessageStatus =1;
                            } else {
                             mMessageStatus =2;   
                            }
                        }
                    };
                    threadSendMessage.start();
                    ThreadUtils.join(threadSendMessage, 2000);
                    // If the send has not finished by then, mMessageStatus is still 0 and the
                    // success text is shown.
                    Toast.makeText(SplashScreen.this, mMessageStatus==2?getString(R.string.msg_sent_failure):getString(R.string.msg_sent_success), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counting restarts whenever the screen resumes, so all five taps must happen within one
        // visible session.
        mignoreLimitClickCount = 0;
        if (Config.isDeviceSupported()) {

            LinearLayout innerLayout = (LinearLayout) findViewById(R.id.splash_screen_inner);

            // The main screen opens only from onAnimationEnd, so the splash stays up for the
            // animation's full length.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    Log.d(TAG, "/ isDeviceSupported ----->startMainActivity");
                    startMainActivity();
                }
            });
            innerLayout.startAnimation(anim);
        }
        else {
            // On an unsupported device the welcome view is swapped for the not-supported message
            // and its buttons.
            ActivityUtils.showView(this, R.id.device_welcome, false);
            ActivityUtils.showView(this, R.id.device_not_supported, true);
            ActivityUtils.showView(this, R.id.device_not_supported_buttons, true);

            // The tell-us button, which sends the device log, is shown only when not dongled and
            // the device reports a network connection.
            if (!Feature.DongledToDevice) {
                boolean connected = NetworkUtils.isConnected(getApplicationContext());
                ActivityUtils.showView(this, R.id.button_tell_us, connected);
            }
            else {
                ActivityUtils.showView(this, R.id.button_tell_us, false);
            }
        }
    }

    /**
     * Opens the TV main activity when the TV flag is set and the phone one otherwise, clearing the
     * back stack so Back does not return to the splash.
     */
    protected void startMainActivity() {
        if (Feature.Debug.AppIsForTV) {
            ActivityUtils.startActivityAndClearBackstack(this, EyeTVMainTv.class);
        }
        else {
            ActivityUtils.startActivityAndClearBackstack(this, EyeTVMain.class);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
