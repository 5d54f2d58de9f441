/*
 * Runs a DVB-T channel autoscan on the current device for the country chosen on this screen, then
 * stores the found channels as the first saved channel list and offers to open live TV. The scan
 * button calls scanStart, which first asks GrabTunerDialog for tuner access and is retried from
 * OnPinDialog_DeviceStolen when access comes later. It then registers the ScanCallbackHandler as
 * autoscan listener and starts the asynchronous scan, whose progress, found names, errors and end
 * arrive through the AutoscanListener methods. Cancelling only raises mCancelled, which the scan
 * reads through ShouldAbortAutoscan, and OnAutoscanFinished restores the idle screen. The country
 * button, behind a parental PIN when required, changes the saved country and may make the device
 * reboot behind a wait dialog.
 */
package com.britevan.eyetv.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Countries;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.IntVector;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCESystemType;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.FadingTextView;
import com.britevan.eyetv.ui.popups.CountryListPopup;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.PlayerUtils;
import com.britevan.eyetv.utils.UIUtils;

public class AutoscanDVBTActivity extends FragContainer {
  
  /**
   * Shows the single Fragment below inside the simple container layout, in the view with id
   * fragment.
   */
  public AutoscanDVBTActivity() {
    super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
  }
      
  
  /**
   * The single scan button changes meaning with mScanStatus, and the three flags below keep a
   * cancelled scan and its late finish callback from disturbing the next scan or a screen being
   * left.
   */
  public static class Fragment extends BasicFragment implements EyeTVDevice.AutoscanListener, GrabTunerDialog.PinDialogListener {
    /**
     * Progress bar scale: progress is kept in ten-thousandths of the channel range, so fractions
     * of a percent still move the bar.
     */
    private static final int CHANNEL_PROGRESS_MAX = 10000;
    private static final String TAG = "AutoscanDVBTFragment";
    
    /**
     * scanStatusInit and scanStatusNoChannels make the button start a scan, scanStatusStarted
     * makes it cancel, scanStatusChannelFound makes it open live TV.
     */
    private enum ScanStatus { scanStatusInit, scanStatusStarted, scanStatusChannelFound, scanStatusNoChannels };
    
    private EyeTVDevice               mDevice = null;
    /**
     * The device is given this handler, built around the fragment, as its autoscan listener, not
     * the fragment itself.
     */
    private AutoscanDVBSActivity.Fragment.ScanCallbackHandler mHandler;
    private Countries                 mCountries = null;
    private ProgressBar               mProgress = null;
    protected ImageView               mScanLogo = null;
    private Button                    mScanBtn = null;
    private Button                    mCountryBtn = null;
    private View                      mButtonSpacing = null;
    private TextView                  mScanResults = null;
    private FadingTextView            mScanFoundChannel = null;
    private AlertDialogEx             mSwitchTVModeAlert = null;
    /**
     * Set by scanStop and returned by ShouldAbortAutoscan; cleared only by OnAutoscanFinished or
     * by resetUI when no finish is pending.
     */
    private boolean                   mCancelled = false;
    /**
     * True when the scan was stopped because the screen is being left, so OnAutoscanFinished
     * leaves the views alone.
     */
    private boolean                   mGoingBack = false;
    /**
     * True from the moment the scan is started until its finish callback arrives.
     */
    private boolean                   mFinishPending = false;
    private ScanStatus                mScanStatus = ScanStatus.scanStatusInit;
    
    protected GrabTunerDialog   mGrabTuner = null;
    
    public Fragment() {
      super(Config.isFlatUiEnabled() ? R.layout.frag_autoscan_dvbt_flat : R.layout.frag_autoscan_dvbt);
      
      // Captured once at construction; if no device is current, scanStart does nothing.
      mDevice = Globals.getCurrentDevice();
    }
    
    @Override
    public void onResume() {
      super.onResume();
      resetUI();
    }
    
    @Override
    public void onPause() {
      // Stopping as going back keeps the finish callback from updating views of a paused fragment.
      scanStop(true);
      
      if (null != mGrabTuner) {
        mGrabTuner.hidePinDialog();
      }
      
      super.onPause();
    }
    
    @Override
    protected void onTopBarBackButtonClicked(View btn) {
      scanStop(true);
      super.onTopBarBackButtonClicked(btn);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      
      FlatUiUtils.updateScanLogo(newConfig.orientation, mScanLogo);
    }
    
    private void resetUI() {
      // Only needed after a stop whose finish callback skipped the UI restore (going back) or has
      // not arrived yet. mCancelled is cleared only once the finish callback has arrived, so the
      // next scan is not aborted at once while a stopped one still aborts.
      if (true == mCancelled) {
        mGoingBack = false;
        if (mFinishPending) {
          // OnAutoscanFinished restores the idle state when the device reports the end.
          mScanBtn.setVisibility(View.INVISIBLE);
        }
        else {
          mCancelled = false;
          mScanStatus = ScanStatus.scanStatusInit;
          mProgress.setVisibility(View.INVISIBLE);
          mScanBtn.setText(getString(R.string.scan_button_scan_all));
          mScanBtn.setVisibility(View.VISIBLE);
          mButtonSpacing.setVisibility(View.VISIBLE);
          mCountryBtn.setVisibility(View.VISIBLE);
        }
      }
      
      ((BasicActivity)getActivity()).keepScreenOn(false, true);
    }
    
    @Override
    public void setupUI() {
      setTopBarCaption(R.string.caption_autoscan);
      setTopBarBackButtonVisible(true);
      FlatUiUtils.updateFlatUiActionBar(this, 
                                        true, 
                                        false, 
                                        getString(R.string.caption_autoscan), 
                                        5, 
                                        null);
      
      mScanBtn = (Button)findViewById(R.id.button_scan);
      mScanBtn.setText(getString(R.string.scan_button_scan_all));
      mScanStatus = ScanStatus.scanStatusInit;
      
      if (null != mScanBtn) {
        mScanBtn.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            switch (mScanStatus) {
            case scanStatusStarted:
              scanStop(false);
              break;
            case scanStatusChannelFound:
              showPageLiveTV();
              break;
            case scanStatusInit:
            case scanStatusNoChannels:
              scanStart();
              break;
            default:
              break;
            }
          }
        });
      }

      mButtonSpacing = findViewById(R.id.button_spacing);
      mCountryBtn = (Button)findViewById(R.id.button_country);
      mCountryBtn.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // A PIN is asked only when parental control is on and the player also requires it; the
          // popup opens only when the PIN check reports success.
          boolean needsAuthentication = Settings.Global.ParentalControlEnabled.getValue() &&
              PlayerUtils.requiresParentalControl();
          if (true == needsAuthentication) {
            new ParentalControlPinDialog(getActivity(), new ParentalControlPinDialog.PinEnteredListener() {
              @Override
              public void OnPinEntered(boolean format) {
                if (true == format) {
                  showCountryPopup();
                }
              }
            }).showPinDialog(getString(R.string.par_cntrl_enter_your_passcode));
          }
          else {
            showCountryPopup();
          }
        }
      });
      // Builds the country list if needed and shows the saved country on the button.
      setupCountryList();
      
      mProgress = (ProgressBar)findViewById(R.id.progress);
      mProgress.setVisibility(View.INVISIBLE);
      // With max 10000, a bar at 5000 means half of the channels are scanned.
      mProgress.setMax(CHANNEL_PROGRESS_MAX);
      mProgress.setProgress(0);
      
      mScanLogo = (ImageView)findViewById(R.id.scanlogo);
      FlatUiUtils.updateScanLogo(getResources().getConfiguration().orientation, mScanLogo);
      
      mScanResults = (TextView)findViewById(R.id.scan_results);
      mScanResults.setText( String.format( getString(R.string.autotune_explanation_before), getString( R.string.app_name ) ) );
      
      mScanFoundChannel = (FadingTextView)findViewById(R.id.scan_found_channel);
      mScanFoundChannel.setText("");
      
      // Must exist before scanStart, which registers it as the device's listener.
      mHandler = new AutoscanDVBSActivity.Fragment.ScanCallbackHandler( this );
    }
    
    void updateCountryButton(Countries.Country country) {
      mCountryBtn.setCompoundDrawablesWithIntrinsicBounds(country.getIcon(), 0, 0, 0);
      mCountryBtn.setText(country.getName());
    }
    
    /**
     * The list is built once: a single country under the DetectSPI or ATSC-M/H flags, otherwise
     * the full list. The shown country falls back from the saved code to "DE" and then to the
     * first entry. Called again after a pick to refresh the button.
     */
    private void setupCountryList() {
      if (null == mCountries) {
        if (Feature.Device.DetectSPI) {
          mCountries = new Countries(false);
          mCountries.addCountry("MX", R.drawable.country_mx);
        }
        else if (Feature.Debug.AppIsForATSCMH) {
          mCountries = new Countries(false);
          mCountries.addCountry("US", R.drawable.country_us);
        }
        else {
          mCountries = new Countries(true);
        }
      }
      
      Countries.Country country = mCountries.getCountryFromCountryCode(Settings.Global.LastSelectedCountry.getValue());
      if (null == country) {
        country = mCountries.getCountryFromCountryCode("DE");
      }
      if (null == country) {
        country = mCountries.getCountry(0);
      }
      updateCountryButton(country);
    }
  
    protected void showCountryPopup() {
      CountryListPopup popup = new CountryListPopup(getActivity(), mCountries, Settings.Global.LastSelectedCountry.getValue());
      popup.setOnClickListener(new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int selectedIndex) {
          // A negative index means nothing was picked, so the setting and dialog are left
          // unchanged.
          if (0 <= selectedIndex) {
            Countries.Country country = mCountries.getCountry(selectedIndex);
            Settings.Global.LastSelectedCountry.setValue(country.getCountryCode());
            setupCountryList();
            dialog.dismiss();
            
            if ( null != mDevice) {
              String countryCode = Settings.Global.LastSelectedCountry.getValue();
              // A nonzero answer means the device reboots for this country, so the code is written
              // to the device and a wait dialog covers the switch; otherwise only the setting
              // changes.
              if (0 != mDevice.willRebootForCountryCode(countryCode) ) {
                Log.d(TAG, "Device will reboot for Country '" + countryCode + "'");
                mDevice.setPropertyStringValue(pglue.kCEGenericDevicePropertyActivateCountryCode, countryCode);
                showSwitchTVModeProgress(mDevice);
              }
            }
          }
        }
      }) ;
      popup.show();
    
    }

    protected void showSwitchTVModeProgress(EyeTVDevice device) {
      int countryChangeWaitTime = device.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyCountryChangeWaitTime);
      // A missing or non-positive cached wait time falls back to 10.
      if(0 >= countryChangeWaitTime) {
        countryChangeWaitTime = 10;
      }

      // The alert has no OK or cancel button and ignores outside touches, so the user cannot close
      // it by hand; onEyeTVDeviceRemoved dismisses it.
      mSwitchTVModeAlert = new AlertDialogEx(getActivity(), new AlertDialogEx.AlertListener() {
        public void OnAlert( Dialog dialog, String tag, boolean positiveButtonClicked) {};
      }, false);
      mSwitchTVModeAlert.setCaption(getString(R.string.switch_country_code_message));
      
      mSwitchTVModeAlert.showOkButton(false);
      mSwitchTVModeAlert.showCancelButton(false);
      mSwitchTVModeAlert.showProgressBar(true);
      mSwitchTVModeAlert.setFlagHandleEnterAsOk(true);
      
      mSwitchTVModeAlert.setCanceledOnTouchOutside(false);
      mSwitchTVModeAlert.setWaitTimer(countryChangeWaitTime, true);
      
      mSwitchTVModeAlert.show();
    } 
    
    /**
     * Returns without change when there is no device or tuner access is still pending; in the
     * second case GrabTunerDialog calls OnPinDialog_DeviceStolen, which runs this method again.
     */
    protected void scanStart() {
      if (null == mDevice) {
        return;
      }
      
      if (null == mGrabTuner) {
        mGrabTuner = new GrabTunerDialog(getActivity(), this, mDevice);
      }
      if (!mGrabTuner.requestDevice(mDevice)) {
        return;               // wait for access / pin dialog...
      }
      
      ((BasicActivity)getActivity()).keepScreenOn(true, true);
      mScanStatus = ScanStatus.scanStatusStarted;
      
      // Registered before the scan starts so that no early callback is lost.
      mDevice.setAutoscanListener( mHandler );

      mScanFoundChannel.startAnimation();
      mScanResults.setText( R.string.autotune_progress);
      
      mProgress.setProgress(0);
      mProgress.setVisibility(View.VISIBLE);
      mButtonSpacing.setVisibility(View.GONE);
      mCountryBtn.setVisibility(View.GONE);
      mScanBtn.setText(getString(android.R.string.cancel));
      
      // Set before the asynchronous start so resetUI can tell that a finish callback is still due.
      mFinishPending = true;
      // Scans the saved country for DVB-T, passing two empty integer vectors.
      mDevice.startAutoscanAsync( Settings.Global.LastSelectedCountry.getValue(),
                                  tCESystemType.kCESystemType_DVBT,
                                  new IntVector(),
                                  new IntVector());
    }
    
    /**
     * Acts only while a scan runs and does not stop the device itself: it sets mCancelled for
     * ShouldAbortAutoscan. A user cancel hides the button until the finish callback shows it
     * again; a stop for leaving keeps it.
     */
    public void scanStop(boolean goingBack) {
      if (ScanStatus.scanStatusStarted != mScanStatus) {
        return;
      }
      
      if (!goingBack) {
        mScanBtn.setVisibility(View.INVISIBLE);
      }
      mGoingBack = goingBack;
      mScanStatus = ScanStatus.scanStatusInit;
      mScanBtn.setText(getString(R.string.scan_button_scan_all));
      mCancelled = true;
    }
    
    private void showPageLiveTV() {
      // Selects category 1 and stops any running scan before replacing the back stack with the
      // main screen.
      Settings.Global.LastSelectedCategory.setValue(1);
      scanStop(true);
      ActivityUtils.startActivityAndClearBackstack(getActivity(), EyeTVMain.class);
    }
    
    // --- AutoscanListener callbacks ---------------------------------------------------------------------
    
    public void OnAutoscanStarted() {
    }

    public void OnAutoscanFinished( Channel[] foundChannels ) {
      // Detaches the listener first, so no further callbacks of this scan reach the fragment.
      mDevice.setAutoscanListener(null);
      mFinishPending = false;
      
      mScanFoundChannel.stopAnimation();
      
      // When leaving, the views are untouched and mCancelled stays set; resetUI clears it on the
      // next resume because mFinishPending is now false.
      if (!mGoingBack) {
        mProgress.setProgress(mProgress.getMax());
        
        if (!mCancelled) {
          ChannelList channels = new ChannelList();
          for( int i = 0; i < foundChannels.length; i++ ) {
            channels.addChannel(foundChannels[i]);
          }
          
          channels.updateBroadcasterIcon(Settings.Global.LastSelectedCountry.getValue());
          
          // Every saved channel list is cleared and the scan result is stored in slot 0, even when
          // it holds no channels, then saved and reloaded into Globals.
          for (int i = 0; i < Settings.Channels.ChannelList.length; i++) {
            Settings.Channels.ChannelList[i].setValue(null);
          }
          Settings.Channels.ChannelList[0].setValue(channels);
          Settings.Channels.save();
          Globals.loadChannelListFromSettings();

          mScanResults.setText( UIUtils.getAutoscanResultForChannelsCount(getActivity(), channels.getCount()) );
          // With channels the button becomes the done button leading to live TV; with none it
          // becomes rescan and starts a new scan.
          if ( channels.getCount() > 0 ) {
            mScanBtn.setText(getString(R.string.autoscan_done_button));
            mScanStatus = ScanStatus.scanStatusChannelFound;
          }
          else {
            mScanBtn.setText( getString(R.string.autotune_rescan) );
            mScanStatus = ScanStatus.scanStatusNoChannels;
          }
          
        }
        else {
          // A cancelled scan keeps the old lists and shows the starting explanation again.
          mScanResults.setText( String.format( getString(R.string.autotune_explanation_before), getString( R.string.app_name ) ) );
        }
        
        mProgress.setVisibility(View.INVISIBLE);
        mScanBtn.setVisibility(View.VISIBLE);
        mButtonSpacing.setVisibility(View.VISIBLE);
        mCountryBtn.setVisibility(View.VISIBLE);
        // Cleared only now, so a scan stopped earlier keeps aborting until its end is reported.
        mCancelled = false;
        ((BasicActivity)getActivity()).keepScreenOn(false, true);
      }
    }

    public void OnAutoscanProgress( int currentChannel, int channelCount ) {
      // Scales the position to the bar: channel 3 of 40 gives 3 * 10000 / 40 = 750, a bar at 7.5%;
      // the product is computed in int before dividing.
      mProgress.setProgress( (int)(currentChannel * CHANNEL_PROGRESS_MAX / channelCount) );
    }
    
    public void OnAutoscanFoundChannels( String[] channelNames ) {
      // Hands the newest found names to the fading text view.
      mScanFoundChannel.setTextItems(channelNames);
    }

    public void OnAutoscanError( int status ) {
      // Errors after a cancel are not shown, as they stem from the abort.
      if (!mCancelled) {
        Toast.makeText( getActivity(), String.format( "Autoscan Error: %d", status ), Toast.LENGTH_LONG).show();
      }
    }
    
    /**
     * Read by the scan to decide whether to stop early.
     */
    public boolean ShouldAbortAutoscan() {
      return mCancelled;
    }
    
    // --- /AutoscanListener callbacks --------------------------------------------------------------------
    
    // --- PinDialog/GrabTunerDialog callbacks ------------------------------------------------------------
    
    @Override
    public void OnPinDialog_BeforeShow() {}
    
    @Override
    public void OnPinDialog_DeviceStolen() {      // access granted 
      // Access is now granted, so the scan is started again from the beginning.
      scanStart();
    }
    
    // --- /PinDialog/GrabTunerDialog callbacks -----------------------------------------------------------
    
    @Override
    protected void overrideOpenAnimation() {
      // The flat UI keeps the default transition; otherwise tablets and phones use different grow
      // and shrink animations.
      if (Config.isFlatUiEnabled()) {
        return;
      }
      
      if (Config.isTabletMode()) {
        getActivity().overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
      }
      else {
        getActivity().overridePendingTransition(R.anim.grow_from_middle_horizontal, R.anim.shrink_to_middle_horizontal);
      }
    }
    
    @Override
    protected void overrideCloseAnimation() {
      // Closing uses the same animation pair as opening.
      overrideOpenAnimation();
    }
    
    // --- BasicActivity ----------------------------------------------------------------------------------
    
    @Override
    public void onEyeTVDeviceRemoved(boolean usbDetached) {
      // Only a USB detach closes the screen; other removals are ignored here.
      if (!usbDetached) {
        return;
      }
      if (null != mSwitchTVModeAlert) {
        mSwitchTVModeAlert.dismiss();
      }
      scanStop(true);
      popPreviousOrCloseActivity();
    }
    
    // --- /BasicActivity ---------------------------------------------------------------------------------
    
  }  // fragment
  
}
