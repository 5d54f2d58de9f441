/*
 * Base activity that shows one BasicFragment in a container view and forwards events to it.
 * onCreate inflates the layout and, only on a fresh start, instantiates the configured fragment
 * class with the intent extras as its arguments. getCurFrag chooses the receiver of Back, activity
 * results and every device, network and CE callback: a fragment registered through setCurFrag
 * while it is added, otherwise whatever BasicFragment sits in the container. Every forwarder calls
 * the BasicActivity implementation first and then the fragment's.
 */
package com.britevan.eyetv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDeviceProperty;

import java.lang.reflect.Method;

/**
 * Activity that hosts one BasicFragment in the view fragmentContainerId of its layout. Only the
 * activity is registered for EyeTV and device events, so it hands each of them, the current
 * device and Back on to its current fragment.
 */
public abstract class FragContainer extends BasicActivity
{
    /**
     * Layout resource given to setContentView in onCreate; it must contain the view
     * mFragmentContainerId.
     */
    protected final int mLayoutId;
    /**
     * View id that every replace and add targets, and where getCurFrag looks when no registered
     * fragment is added.
     */
    protected final int mFragmentContainerId;
    /**
     * When null, onCreate adds nothing and the container stays empty until replaceFragment or
     * addFragmentToStack fills it.
     */
    protected final Class<? extends BasicFragment> mFragmentClass;

    /**
     * Set by fragments that register themselves (the set-up wizard's); else the current fragment
     * is the one in the container.
     */
    private BasicFragment mCurFrag = null;

    /**
     * Without a fragment class, onCreate adds no fragment.
     */
    public FragContainer( int layoutId, int fragmentContainerId )
    {
        this( layoutId, fragmentContainerId, null );
    }

    public FragContainer( int layoutId, int fragmentContainerId, Class<? extends BasicFragment> fragmentClass )
    {
        mLayoutId = layoutId;
        mFragmentContainerId = fragmentContainerId;
        mFragmentClass = fragmentClass;
    }

    public Class<? extends BasicFragment> getFragmentClass()
    {
        return mFragmentClass;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Must run before the transaction so that the container view exists when the transaction
        // executes.
        setContentView( mLayoutId );

        // After a restart the framework brings the fragment back itself.
        if( null != mFragmentClass && null == savedInstanceState )
        {
            // The intent's extras become the fragment's arguments.
            Fragment fragment = Fragment.instantiate( this, mFragmentClass.getName(), getIntent().getExtras() );
            // Not put on the back stack, so it stays the bottom fragment that Back cannot remove.
            // The commit allows state loss, so it cannot fail even if the state is already saved.
            getEyeTVFragmentManager().replaceFragmentWithoutTransition( mFragmentContainerId, fragment );
        }
    }

    /**
     * Adds no back stack entry, so Back does not return to the replaced fragment.
     */
    public void replaceFragment( BasicFragment fragment )
    {
        getEyeTVFragmentManager().replaceFragment( mFragmentContainerId, fragment );
    }

    /**
     * Back returns to the fragment shown before.
     */
    public void addFragmentToStack( BasicFragment fragment )
    {
        getEyeTVFragmentManager().addFragmentToStack( mFragmentContainerId, fragment );
    }

    /**
     * Makes a fragment the event receiver even if it is not the one in the container. It is
     * ignored, not cleared, once the fragment is no longer added.
     */
    public void setCurFrag( BasicFragment fragment )
    {
        mCurFrag = fragment;
    }

    /**
     * Example: a registered wizard fragment is removed, so isAdded() is false and the fragment in
     * the container is used instead. If the container holds nothing or a fragment that is not a
     * BasicFragment, this returns null and callers drop the event.
     */
    public BasicFragment getCurFrag()
    {
        if( null != mCurFrag && mCurFrag.isAdded() )
            return mCurFrag;

        Fragment fragment = getSupportFragmentManager().findFragmentById( mFragmentContainerId );
        return ( fragment instanceof BasicFragment ) ? (BasicFragment) fragment : null;
    }

    @Override
    public void onBackPressed()
    {
        // The fragment pops its back stack or finishes the activity.
        BasicFragment fragment = getCurFrag();
        // With no BasicFragment, FragmentActivity's default Back handling runs.
        if( null != fragment )
            fragment.onBackPressed();
        else
            super.onBackPressed();
    }

    /**
     * The set-up wizard's fragments start activities for a result on this activity (e.g. the Wi-Fi
     * settings, 501) and take it through their own onActivityResult() without arguments.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // super is called first so that the framework still routes results of requests started
        // through a fragment's own startActivityForResult.
        super.onActivityResult( requestCode, resultCode, data );

        BasicFragment fragment = getCurFrag();
        if( null == fragment )
            return;

        try
        {
            // getMethod finds only a public no-argument onActivityResult, which may be inherited.
            // Fragment's onActivityResult(int, int, Intent) has a different signature and is not
            // matched, so the request code, result code and data are not passed on.
            Method hook = fragment.getClass().getMethod( "onActivityResult" );
            hook.invoke( fragment );
        }
        catch( NoSuchMethodException e )
        {
            // not a wizard fragment
        }
        catch( ReflectiveOperationException e )
        {
            // An IllegalAccessException, or an exception thrown inside the hook (wrapped in
            // InvocationTargetException), surfaces as a RuntimeException on the main thread.
            throw new RuntimeException( e );
        }
    }

    // ========================================================================================================================
    // Hand-on of device and EyeTV events to the current fragment
    // ========================================================================================================================

    @Override
    public void updateEyeTVDevice( EyeTVDevice eyeTVDevice )
    {
        // The activity's own handling runs before the fragment's, and every forwarder below uses
        // the same order. A fragment therefore sees each event after BasicActivity has processed
        // it.
        super.updateEyeTVDevice( eyeTVDevice );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.updateEyeTVDevice( eyeTVDevice );
    }

    @Override
    public void onEyeTVEvent( int pEyeTVEvent )
    {
        super.onEyeTVEvent( pEyeTVEvent );

        // getCurFrag is evaluated per event. After a replace, events that arrive before the
        // scheduled transaction executes still go to the old fragment.
        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.onEyeTVEvent( pEyeTVEvent );
    }

    @Override
    public void onNetworkChanged( boolean pIsNetworkConnected, boolean pIsWifiConnected )
    {
        super.onNetworkChanged( pIsNetworkConnected, pIsWifiConnected );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.onNetworkChanged( pIsNetworkConnected, pIsWifiConnected );
    }

    @Override
    public void onEyeTVDeviceFound( boolean pDeviceFound )
    {
        super.onEyeTVDeviceFound( pDeviceFound );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.onEyeTVDeviceFound( pDeviceFound );
    }

    @Override
    public void onEyeTVDeviceRemoved( boolean pDeviceRemoved )
    {
        super.onEyeTVDeviceRemoved( pDeviceRemoved );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.onEyeTVDeviceRemoved( pDeviceRemoved );
    }

    @Override
    public void onEyeTVDeviceErrorMessage( String pErrorMessage )
    {
        super.onEyeTVDeviceErrorMessage( pErrorMessage );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.onEyeTVDeviceErrorMessage( pErrorMessage );
    }

    @Override
    public void CEDeviceDidTune( EyeTVDevice device, int command_type, long property_id, boolean tuned )
    {
        super.CEDeviceDidTune( device, command_type, property_id, tuned );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceDidTune( device, command_type, property_id, tuned );
    }

    @Override
    public void CEDeviceDidStartReceiving( EyeTVDevice device, int command_type, long property_id )
    {
        super.CEDeviceDidStartReceiving( device, command_type, property_id );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceDidStartReceiving( device, command_type, property_id );
    }

    @Override
    public void CEDeviceDidInitialize( EyeTVDevice device, int command_type, long property_id )
    {
        super.CEDeviceDidInitialize( device, command_type, property_id );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceDidInitialize( device, command_type, property_id );
    }

    /**
     * progress and total are passed on unchanged; no scaling happens here.
     */
    @Override
    public void CEDeviceInitializationStateUpdate( EyeTVDevice device, int oldState, int newState, int progress, int total )
    {
        super.CEDeviceInitializationStateUpdate( device, oldState, newState, progress, total );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceInitializationStateUpdate( device, oldState, newState, progress, total );
    }

    @Override
    public void CEDeviceCommandFinished( EyeTVDevice device, int command_type, long property_id, int result )
    {
        super.CEDeviceCommandFinished( device, command_type, property_id, result );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceCommandFinished( device, command_type, property_id, result );
    }

    @Override
    public void CEDevicePropertyChanged( EyeTVDevice device, int property_id, GenericDeviceProperty first, GenericDeviceProperty second )
    {
        super.CEDevicePropertyChanged( device, property_id, first, second );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDevicePropertyChanged( device, property_id, first, second );
    }

    @Override
    public void CEDeviceJSONCommandExecuted( EyeTVDevice device, int command_type, long property_id, String json_data )
    {
        super.CEDeviceJSONCommandExecuted( device, command_type, property_id, json_data );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceJSONCommandExecuted( device, command_type, property_id, json_data );
    }

    @Override
    public void CEDeviceGotProperty( EyeTVDevice device, int command_type, long property_id, GenericDeviceProperty property )
    {
        super.CEDeviceGotProperty( device, command_type, property_id, property );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceGotProperty( device, command_type, property_id, property );
    }

    @Override
    public void CEDeviceDataArrived( EyeTVDevice device )
    {
        super.CEDeviceDataArrived( device );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceDataArrived( device );
    }

    @Override
    public void CEDeviceCommandProgress( EyeTVDevice device, int command_type, long property_id, double progress )
    {
        super.CEDeviceCommandProgress( device, command_type, property_id, progress );

        BasicFragment fragment = getCurFrag();
        if( null != fragment )
            fragment.CEDeviceCommandProgress( device, command_type, property_id, progress );
    }
}
