/*
 * Base activity that ties each screen to the currently selected device and to app-wide device
 * events. onCreate and onResume attach it through updateEyeTVDevice and Globals.setUICallback, and
 * onPause detaches both, so callbacks only reach the visible activity. Warning dialogs
 * (unsupported device, broken USB implementation, device error) are raised from onStart and from
 * event callbacks. A device error dialog that is showing blocks the other two, and the unsupported
 * device dialog blocks new error dialogs. The firmware flow runs from checkFirmwareUpdate to a
 * prompt, then an upload property write, progress callbacks and a final result popup. Subclasses
 * customise animation, orientation, fullscreen and theme through the hook methods.
 */
package com.britevan.eyetv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.discovery.UsbDeviceManager;
import com.britevan.eyetv.portablelib.genericdevice.GenericDeviceCallbackHandler;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDeviceProperty;
import com.britevan.eyetv.portablelib.swig.FirmwareUpdate;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.portablelib.swig.tCEGenericDeviceCommand;
import com.britevan.eyetv.ui.popups.FirmwareUpdatePopup;
import com.britevan.eyetv.ui.popups.MessagePopup;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.NetworkUtils;

// ==============================================
// Class: BasicActivity
//==============================================

public abstract class BasicActivity extends FragmentActivity implements EyeTVEventCallback.CallbackInterface, EyeTVDevice.GenericDeviceListener
{

    // ========================================================================================================================
    // Members
    // ========================================================================================================================

    protected GenericDeviceCallbackHandler mGenericDeviceHandler    = new GenericDeviceCallbackHandler(this);

    /**
     * Prompt asking whether to upload new firmware; non-null only between
     * showFirmwareUpdateAvailableDialog and hideFirmwareUpdateAvailableDialog.
     */
    private MessagePopup                   mFirmwareUpdate          = null;
    /**
     * Progress popup created when the user accepts the upload, fed by CEDeviceCommandProgress and
     * dismissed when the upload command finishes.
     */
    private FirmwareUpdatePopup            mFirmwareUpdateProgress  = null;
    /**
     * Success or failure popup for the upload; only hideFirmwareUpdateAvailableDialog(true)
     * dismisses it, so it survives device removal.
     */
    private MessagePopup                   mFirmwareUpdateDone      = null;

    /**
     * When false, checkUnsupportedDeviceDialog, checkBrokenUSBImplementationDialog and
     * checkFirmwareUpdate do nothing; showDeviceError does not consult it.
     */
    protected boolean                      mShowDialogs             = true; // Set to false, if dialogs should never appear.

    /**
     * Each of these dialogs is null until first shown and reset to null when hidden; the
     * visibility checks also require isShowing().
     */
    private AlertDialog                    mBrokenUSBImplementation = null;
    private AlertDialog                    mUnsupportedDevice       = null;
    private AlertDialog                    mDeviceError             = null;

    /**
     * Only assigned through updateEyeTVDevice, which keeps listener registration on the device in
     * step with this field.
     */
    protected EyeTVDevice                  mEyeTVDevice             = null;

    /**
     * Lasting keep-screen-on request, changed only by keepScreenOn(..., true) and re-applied in
     * onResume.
     */
    private boolean                        mKeepScreenOn            = false;

    /**
     * True from the first upload progress report until the upload command finishes.
     */
    private boolean                        mFirmwareUpdateInProgress = false;

    // ========================================================================================================================
    // Overrides for FragmentActivity
    // ========================================================================================================================

    @Override
    public void onCreate( Bundle bundle )
    {
        // setTheme must run before super.onCreate and any layout inflation, otherwise views are
        // built with the manifest theme.
        advancedSettingsOverrideTheme();

        super.onCreate( bundle );

        // Attaches the handler to the current device at once; the repeat call in onResume then
        // returns early if the device is unchanged.
        updateEyeTVDevice( Globals.getCurrentDevice() );

        // Subclasses override this function to set animation
        overrideOpenAnimation();

        // Subclasses override this to set orientation
        lockPhoneOrientation( getDefaultOrientation() );

        // Subclasses override this to set fullscreen mode
        FlatUiUtils.doFullscreen( getWindow(), isFullscreenUi() );
    }

    /**
     * Recomputes both title bar heights because their size depends on the new configuration.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        FlatUiUtils.updateActionBarHeight( this , R.id.titlebar_flat );
        FlatUiUtils.updateActionBarHeight( this , R.id.titlebar_flat_bottom );
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Unsupported device is checked before broken USB; both show methods skip when a device
        // error dialog is already up.
        checkUnsupportedDeviceDialog();
        checkBrokenUSBImplementationDialog();

        // Runs after the warning checks so it sees any warning dialog they opened and stays away.
        checkFirmwareUpdate();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // overwrite is false so the stored preference, cleared only on the window in onPause, is
        // applied again without being changed.
        keepScreenOn( mKeepScreenOn , false );

        // Update device handle
        updateEyeTVDevice( Globals.getCurrentDevice() );

        // Register callback for EyeTV events
        Globals.setUICallback( this );

        FlatUiUtils.updateActionBarHeight( this , R.id.titlebar_flat );
        FlatUiUtils.updateActionBarHeight( this , R.id.titlebar_flat_bottom );
    }

    @Override
    protected void onPause()
    {
        // Clears the flag on the window only; mKeepScreenOn keeps the request for the next
        // onResume.
        keepScreenOn( false , false );

        // Unregisters so app-wide events are not delivered to a paused activity.
        Globals.setUICallback( null );

        // Update device handle
        updateEyeTVDevice( null );

        super.onPause();
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );

        // Intents delivered to an already running instance are passed to UsbDeviceManager as well.
        UsbDeviceManager.checkIntent( intent );
    }

    @Override
    public void finish()
    {
        // Every dialog is dismissed before finishing so none remains attached to the closing
        // window.
        hideUnsupportedDeviceDialog();
        hideBrokenUSBImplementationDialog();

        if( null != mDeviceError )
        {
            mDeviceError.dismiss();
            mDeviceError = null;
        }

        // true so the upload result popup is dismissed too.
        hideFirmwareUpdateAvailableDialog( true );

        // Transition overrides take effect only when called right after finish(), hence the close
        // animation hook comes last.
        super.finish();

        // Subclasses override this for custom animation
        overrideCloseAnimation();
    }

    // ========================================================================================================================
    // Methods
    // ========================================================================================================================
    public void updateEyeTVDevice( EyeTVDevice eyeTVDevice )
    {
        // Has something actually changed?
        if( mEyeTVDevice == eyeTVDevice )
            return;

        // Remove as listener
        if( null != mEyeTVDevice )
        {
            // Unregisters from the old device first so it no longer calls back into this activity
            // after the switch.
            mEyeTVDevice.setGenericDeviceListener( null );
        }

        // null is allowed; onPause and device removal pass null to detach completely.
        mEyeTVDevice = eyeTVDevice;
        if( null != mEyeTVDevice )
        {
            // Register as listener
            mEyeTVDevice.setGenericDeviceListener( mGenericDeviceHandler );
        }
    }

    /**
     * overwrite true stores on as the lasting preference; false only changes the window. Example:
     * keepScreenOn(true, true) keeps the screen on, onPause turns it off, and onResume turns it on
     * again from mKeepScreenOn.
     */
    public void keepScreenOn( boolean on , boolean overwrite )
    {
        if( true == overwrite )
        {
            mKeepScreenOn = on;
        }

        ActivityUtils.keepScreenOn( getWindow() , on );
    }

    /**
     * Does nothing in tablet mode or with the flat UI, so those layouts follow the device
     * rotation.
     */
    public void lockPhoneOrientation( int orientation )
    {
        // In Tablet Mode or FlatUI orientation changes are not necessary
        if( Config.isTabletMode() || Config.isFlatUiEnabled() )
            return;

        setRequestedOrientation( orientation );
    }

    /**
     * Delegates to EyeTVFragmentManager.getManager with this activity.
     */
    public EyeTVFragmentManager getEyeTVFragmentManager()
    {
        return EyeTVFragmentManager.getManager( this );
    }

    /**
     * Mirrors the Globals flag: shows the dialog when set and hides it otherwise, so a cleared
     * condition removes a stale dialog.
     */
    protected void checkBrokenUSBImplementationDialog()
    {
        if( false == mShowDialogs )
            return;

        if( true == Globals.isBrokenUSBImplementation() )
            showBrokenUSBImplementationDialog();
        else
            hideBrokenUSBImplementationDialog();
    }

    protected void showBrokenUSBImplementationDialog()
    {
        // Already visible?
        if( true == isBrokenUSBImplementationDialogVisible() )
            return;

        // A visible device error dialog takes precedence; the broken USB dialog is not stacked on
        // top of it.
        if( true == isDeviceErrorDialogVisible() )
            return;

        // Prepare dialog text

        String deviceName = "EyeTV Micro";
        // Falls back to the fixed default name when no device is attached.
        if( mEyeTVDevice != null )
        {
            deviceName = mEyeTVDevice.getDeviceName();
        }
        // The resource string receives the device name as its format argument.
        String broken_usb_implementation_text = String.format( getString( R.string.samsung_usb_issue_text ) , deviceName );

        // Build Alert Dialog

        AlertDialog.Builder builder = new AlertDialog.Builder( this );

        builder.setIcon( android.R.drawable.ic_dialog_alert );
        builder.setTitle( android.R.string.dialog_alert_title );
        builder.setMessage( broken_usb_implementation_text );
        builder.setPositiveButton( getString( R.string.button_open_settings ) , new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface pDialog , int pWhich )
            {
                // Opens the system device info settings screen; the dialog itself stays owned by
                // the builder's default dismissal.
                Intent settings = new Intent( android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS );
                startActivity( settings );
            }
        } );
        // A null listener just dismisses the dialog.
        builder.setNegativeButton( getString( android.R.string.ok ) , null );

        // Kept in the field so hide and visibility checks can reach it.
        mBrokenUSBImplementation = builder.create();
        mBrokenUSBImplementation.show();
    }

    protected void hideBrokenUSBImplementationDialog()
    {
        if( null != mBrokenUSBImplementation )
        {
            // Setting the field to null lets the next show build a fresh dialog.
            mBrokenUSBImplementation.dismiss();
            mBrokenUSBImplementation = null;
        }
    }

    protected boolean isBrokenUSBImplementationDialogVisible()
    {
        return ( null != mBrokenUSBImplementation && true == mBrokenUSBImplementation.isShowing() );
    }

    /**
     * Same pattern as checkBrokenUSBImplementationDialog, driven by Globals.isUnsupportedDevice().
     */
    protected void checkUnsupportedDeviceDialog()
    {
        if( false == mShowDialogs )
            return;

        if( true == Globals.isUnsupportedDevice() )
            showUnsupportedDeviceDialog();
        else
            hideUnsupportedDeviceDialog();
    }

    protected void showUnsupportedDeviceDialog()
    {
        // Already visible?
        if( true == isUnsupportedDeviceDialogVisible() )
            return;

        // A device error dialog takes precedence here as well.
        if( true == isDeviceErrorDialogVisible() )
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder( this );

        builder.setMessage( getString( R.string.msg_usb_device_not_supported ) );
        builder.setPositiveButton( getString( android.R.string.ok ) , new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface pDialog , int pWhich )
            {
                // OK closes the activity, and with setCancelable(false) below this is the only way
                // out of the dialog.
                finish();
            }
        } );
        builder.setCancelable( false );

        mUnsupportedDevice = builder.create();
        mUnsupportedDevice.show();
    }

    protected void hideUnsupportedDeviceDialog()
    {
        if( null != mUnsupportedDevice )
        {
            mUnsupportedDevice.dismiss();
            mUnsupportedDevice = null;
        }
    }

    protected boolean isUnsupportedDeviceDialogVisible()
    {
        return ( null != mUnsupportedDevice && true == mUnsupportedDevice.isShowing() );
    }

    /**
     * Called from onEyeTVDeviceErrorMessage; a message arriving while the unsupported device
     * dialog or another error dialog is showing is dropped.
     */
    public void showDeviceError( String pErrorMessage )
    {
        // Already visible?
        if( true == isUnsupportedDeviceDialogVisible() )
            return;

        if( true == isDeviceErrorDialogVisible() )
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( pErrorMessage );
        builder.setPositiveButton( getString( android.R.string.ok ) , null );
        // Back key and outside touches cannot dismiss it; only OK does.
        builder.setCancelable( false );

        mDeviceError = builder.create();
        mDeviceError.show();
    }

    protected boolean isDeviceErrorDialogVisible()
    {
        return ( null != mDeviceError && true == mDeviceError.isShowing() );
    }

    /**
     * Returns true only when a required update exists and the prompt was requested. Returns false
     * when DetectMeron is set, dialogs are disabled, a warning dialog is visible, no device is
     * attached, the device is not past CONNECTING, or the update was answered this session.
     * onEyeTVDeviceFound hides the firmware popups when this returns false.
     */
    protected boolean checkFirmwareUpdate()
    {
        if( Feature.Device.DetectMeron )
        {
            return false;
        }

        if( false == mShowDialogs )
            return false;

        if( true == isUnsupportedDeviceDialogVisible() )
            return false;

        if( true == isDeviceErrorDialogVisible() )
            return false;

        if( true == isBrokenUSBImplementationDialogVisible() )
            return false;

        if( true == isDeviceErrorDialogVisible() )
            return false;

        // Device must have passed initialization state 1
        if( null != mEyeTVDevice && EyeTVDevice.InitializationState.CONNECTING < mEyeTVDevice.getInitializationState() )
        {
            // Either prompt button sets this session flag, so after one answer the prompt does not
            // return until Globals clears it.
            if( false == Globals.ignoreFirmwareUpdateForThisSession() )
            {
                // Verify if update is required
                FirmwareUpdate fwUpdate = mEyeTVDevice.getFirmwareUpdate();
                // Only a non-null update marked required leads to the prompt.
                if( null != fwUpdate && true == fwUpdate.getRequired() )
                {
                    // Returns true even when the prompt was already visible and the call below did
                    // nothing.
                    showFirmwareUpdateAvailableDialog( fwUpdate );

                    return true;
                }
                return false;
            }
            else
            {
                // Firmware Update ignored
                return false;
            }
        }

        return false;
    }

    /**
     * Returns silently for a null update, an already visible prompt or no attached device.
     */
    protected void showFirmwareUpdateAvailableDialog( FirmwareUpdate pFWUpdate )
    {
        if( null == pFWUpdate )
            return;

        if( true == isFirmwareUpdateAvailableVisible() )
            return;

        if( null != mEyeTVDevice )
        {
            String deviceAPName = "";
            String deviceSSID = "";

            // With DetectNetstream the first format argument is empty and the device name goes
            // second; otherwise the device name and the current Wi-Fi SSID from NetworkUtils are
            // used.
            if( true == Feature.Device.DetectNetstream )
            {
                deviceAPName = "";
                deviceSSID = mEyeTVDevice.getDeviceName();
            }
            else
            {
                deviceAPName = mEyeTVDevice.getDeviceName();
                deviceSSID = NetworkUtils.getSSID();
            }

            String message = String.format( getString( R.string.generic_firmware_update_available ) , deviceAPName , deviceSSID );
            // Explanation names the device and the version offered by the update.
            String explanation = String.format( getString( R.string.generic_firmware_update_available_explanation ) , mEyeTVDevice.getDeviceName() , pFWUpdate.getNewVersion() );

            mFirmwareUpdate = new MessagePopup( this , message , explanation , true , true , false );
            mFirmwareUpdate.showOkButton( R.string.generic_firmware_update_upload_button );
            mFirmwareUpdate.showCancelButton( R.string.generic_firmware_update_cancel_button );
            // Outside touches do not dismiss, so the user must pick a button.
            mFirmwareUpdate.setCanceledOnTouchOutside( false );

            mFirmwareUpdate.setOnClickListener( new MessagePopup.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog , int which , boolean didStayAway )
                {
                    // If the device went away before a button was pressed, nothing happens and the
                    // session flag stays unset.
                    if( null != mEyeTVDevice )
                    {
                        // Start Firmware Update?
                        if( DialogInterface.BUTTON_POSITIVE == which )
                        {
                            // Show progress for user
                            mFirmwareUpdateProgress = new FirmwareUpdatePopup( BasicActivity.this , getString( R.string.generic_firmware_update_in_progress_message ) ,
                                    getString( R.string.generic_firmware_update_in_progress_explanation ) );

                            mFirmwareUpdateProgress.setCanceledOnTouchOutside( false );

                            // When the device reports an estimated upload duration, the progress
                            // popup gets it as a wait timer.
                            if( mEyeTVDevice.hasProperty( pglue.kCEGenericDevicePropertyFirmwareFileUploadEstimatedDuration ) )
                            {
                                int scalar = mEyeTVDevice.getCachedPropertyScalar( pglue.kCEGenericDevicePropertyFirmwareFileUploadEstimatedDuration );

                                mFirmwareUpdateProgress.setWaitTimer( scalar , true );
                            }

                            mFirmwareUpdateProgress.show();

                            // Set before the upload starts so later checks do not prompt again
                            // while it runs.
                            Globals.setIgnoreFirmwareUpdateForThisSession( true );

                            // Writing the firmware path to the upload property starts the upload;
                            // CEDeviceCommandProgress and CEDeviceCommandFinished match on this
                            // property id.
                            mEyeTVDevice.setPropertyStringValue( pglue.kCEGenericDevicePropertyFirmwareFileUpload , mEyeTVDevice.getFirmwarePath() );

                            // overwrite false keeps mKeepScreenOn unchanged;
                            // CEDeviceCommandFinished turns the screen flag off again.
                            keepScreenOn( true , false );
                        }
                        else if( DialogInterface.BUTTON_NEGATIVE == which )
                        {
                            // Don't ask again during this session
                            Globals.setIgnoreFirmwareUpdateForThisSession( true );
                        }
                    }
                }
            } );

            mFirmwareUpdate.show();
        }
    }

    /**
     * onEyeTVDeviceRemoved passes false so the result popup stays; finish, device found without an
     * update and upload completion pass true.
     */
    protected void hideFirmwareUpdateAvailableDialog( boolean pDismissAll )
    {
        // Update
        if( null != mFirmwareUpdate )
        {
            mFirmwareUpdate.dismiss();
            mFirmwareUpdate = null;
        }

        // Progress
        if( null != mFirmwareUpdateProgress )
        {
            mFirmwareUpdateProgress.dismiss();
            mFirmwareUpdateProgress = null;
        }

        // Done
        if( null != mFirmwareUpdateDone && true == pDismissAll )
        {
            mFirmwareUpdateDone.dismiss();
            mFirmwareUpdateDone = null;
        }
    }

    protected boolean isFirmwareUpdateAvailableVisible()
    {
        // Visible only when the prompt exists and is still showing.
        return ( null != mFirmwareUpdate && true == mFirmwareUpdate.isShowing() );
    }

    public boolean isFirmwareUpdateInProgress()
    {
        // Set and cleared by the progress and finished callbacks, not by the prompt.
        return mFirmwareUpdateInProgress;
    }

    // ========================================================================================================================
    // Methods for subclasses
    // ========================================================================================================================

    protected void overrideOpenAnimation()
    {
    }

    protected void overrideCloseAnimation()
    {
    }

    /**
     * Ignored in tablet mode or flat UI, where lockPhoneOrientation returns early.
     */
    protected int getDefaultOrientation()
    {
        // Subclasses override this to change the orientation
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    protected boolean isFullscreenUi()
    {
        // Passed to FlatUiUtils.doFullscreen in onCreate.
        return false;
    }

    protected void advancedSettingsOverrideTheme()
    {
        // Only the flat UI replaces the theme, using the id from FlatUiUtils.
        if( true == Config.isFlatUiEnabled() )
        {
            // Overrides Theme
            setTheme( FlatUiUtils.getCurrentThemeId() );
        }
    }

    // ========================================================================================================================
    // CallbackInterface Overrides for EyeTV Events
    // ========================================================================================================================

    @Override
    public void onEyeTVEvent( int pEyeTVEvent )
    {
        // Only the three codes below are acted on; every other event is ignored.
        switch( pEyeTVEvent )
        {
            case 268435457: // unsupported device detected
                checkUnsupportedDeviceDialog();
                break;

            case 268435461: // broken USB implementation detected
                checkBrokenUSBImplementationDialog();
                break;

            case 268435460: // current device updated
                // Re-reads the current device so listener registration follows the new selection.
                updateEyeTVDevice( Globals.getCurrentDevice() );
                break;

            default:
                // nothing to do
                break;
        }
    }

    @Override
    public void onNetworkChanged( boolean pIsNetworkConnected , boolean pIsWifiConnected )
    {
    }

    @Override
    public void onEyeTVDeviceFound( boolean pDeviceFound )
    {
        // A false argument is ignored.
        if( true == pDeviceFound )
        {
            updateEyeTVDevice( Globals.getCurrentDevice() );

            // If no prompt is warranted for the found device, stale prompt, progress and result
            // popups are all dismissed.
            if( false == checkFirmwareUpdate() )
            {
                hideFirmwareUpdateAvailableDialog( true );
            }
        }
    }

    @Override
    public void onEyeTVDeviceRemoved( boolean pDeviceRemoved )
    {
        if( true == pDeviceRemoved )
        {
            // Detaches from the removed device before closing the prompt and progress popups.
            updateEyeTVDevice( null );

            hideFirmwareUpdateAvailableDialog( false );
        }
    }

    @Override
    public void onEyeTVDeviceErrorMessage( String pErrorMessage )
    {
        // Subject to the precedence rules in showDeviceError.
        showDeviceError( pErrorMessage );
    }

    // ========================================================================================================================
    // GenericDeviceListener Overrides for EyeTV Device Events
    // ========================================================================================================================

    @Override
    public void CEDeviceDidTune( EyeTVDevice device , int command_type , long property_id , boolean tuned )
    {

    }

    @Override
    public void CEDeviceDidStartReceiving( EyeTVDevice device , int command_type , long property_id )
    {

    }

    @Override
    public void CEDeviceDidInitialize( EyeTVDevice device , int command_type , long property_id )
    {
        // Initialization moves the device past CONNECTING, which checkFirmwareUpdate requires, so
        // the check is repeated here.
        checkFirmwareUpdate();
    }

    @Override
    public void CEDeviceInitializationStateUpdate( EyeTVDevice device , int oldState , int newState , int progress , int total )
    {

    }

    @Override
    public void CEDeviceCommandFinished( EyeTVDevice device , int command_type , long property_id , int result )
    {
        // When both flags are set, the upload result is not handled here at all.
        if( Feature.Device.DetectMeron && Feature.Debug.AppIsForProduction )
        {
            // no firmware update message for production Meron builds
        }
        else
        {
            // Only completion of the SetProperty command on the firmware upload property is
            // handled; other commands pass through.
            if( tCEGenericDeviceCommand.kCEGenericDeviceCommandSetProperty.swigValue() == command_type && property_id == pglue.kCEGenericDevicePropertyFirmwareFileUpload )
            {
                // Re-Enable Sleep before showing dialog
                hideFirmwareUpdateAvailableDialog( true );

                // Cleared together with the screen flag before the result popup appears.
                mFirmwareUpdateInProgress = false;

                keepScreenOn( false , false );

                // 0 means success; any other result is treated as failure and its code is passed
                // as a format argument to the failure text.
                if( result == 0 )
                {
                    mFirmwareUpdateDone = new MessagePopup( this , getString( R.string.generic_firmware_update_done_message ) ,
                            String.format( getString( R.string.generic_firmware_update_done_explanation ) , device.getDeviceName() ) , false , true , false );
                    mFirmwareUpdateDone.showOkButton( R.string.generic_firmware_update_done_button );

                    // After the update was successful, remove current device from list of discovered devices
                    Globals.removeDiscoveredDevice( device , false );
                }
                else
                {
                    // Error while receiving update
                    mFirmwareUpdateDone = new MessagePopup( this , getString( R.string.generic_firmware_update_failed_message ) ,
                            String.format( getString( R.string.generic_firmware_update_failed_explanation ) , device.getDeviceName() , result ) , false , true , false );
                    mFirmwareUpdateDone.showOkButton( R.string.generic_firmware_update_done_button );
                }

                // The same show call covers both outcomes, since each branch assigns
                // mFirmwareUpdateDone.
                mFirmwareUpdateDone.show();
            }
        }
    }

    @Override
    public void CEDevicePropertyChanged( EyeTVDevice device , int command_type , GenericDeviceProperty old_property , GenericDeviceProperty new_property )
    {

    }

    @Override
    public void CEDeviceJSONCommandExecuted( EyeTVDevice device , int command_type , long property_id , String json_data )
    {

    }

    @Override
    public void CEDeviceGotProperty( EyeTVDevice device , int command_type , long property_id , GenericDeviceProperty property )
    {

    }

    @Override
    public void CEDeviceDataArrived( EyeTVDevice device )
    {

    }

    @Override
    public void CEDeviceCommandProgress( EyeTVDevice device , int command_type , long property_id , double progress )
    {
        // Same command and property match as CEDeviceCommandFinished, so only firmware upload
        // progress counts.
        if( tCEGenericDeviceCommand.kCEGenericDeviceCommandSetProperty.swigValue() == command_type && property_id == pglue.kCEGenericDevicePropertyFirmwareFileUpload )
        {
            // Set on every progress report, since no separate start event is handled.
            mFirmwareUpdateInProgress = true;

            // The progress popup may be absent, for example after it was dismissed on device
            // removal; the flag is still set.
            if( null != mFirmwareUpdateProgress )
            {
                // progress is treated as a fraction and scaled to percent: 0.374 gives 37.4,
                // rounded to 37.
                int value = (int) Math.round( progress * 100 );

                mFirmwareUpdateProgress.setProgress( value );
            }
        }

    }

}
