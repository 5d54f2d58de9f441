/*
 * Base class for screens shown as fragments: it inflates the layout id given to its constructor,
 * finds an optional top bar (back button, next button, caption) in that layout, records the
 * current device from Globals, and then calls the initializeUi and setupUI hooks in that order.
 * onCreateView must run before onActivityCreated, since view lookups go through the root view it
 * stores. Back navigation pops the EyeTVFragmentManager back stack, or when that stack is empty
 * finishes the activity or opens the settings screen in the Evmero variant. Slide transitions are
 * used only outside tablet mode and flat UI. The event and device-listener callbacks are empty
 * defaults for subclasses to override.
 */
package com.britevan.eyetv.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.genericdevice.properties.GenericDeviceProperty;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;

public abstract class BasicFragment extends Fragment implements 
		EyeTVEventCallback.CallbackInterface, 
		EyeTVDevice.GenericDeviceListener,
		FlatUiUtils.ActionButtonCallback
{
    private static final String TAG = "BasicFragment";
	
	/**
	 * Set in onCreateView; findViewById prefers it and only falls back to getView() when it is
	 * null.
	 */
	private View	mRootView;
	protected Button    mTopBarBackButton, mTopBarNextButton;
	protected TextView  mTopBarCaption;
	protected EyeTVDevice mEyeTVDevice;
	
	/**
	 * Layout resource supplied by the subclass constructor and inflated once per onCreateView.
	 */
	private int mLayoutId;
	
    public BasicFragment(int layoutId)
    {
    	mLayoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	mRootView = inflater.inflate(mLayoutId, container, false);
    	return mRootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
        overrideOpenAnimation();

    	Log.d(TAG, getClass().getName() + ": onActivityCreated");

        // Any of these may be null when the subclass layout has no top bar; every helper below
        // checks for null before touching them.
        mTopBarBackButton = (Button) findViewById(R.id.btn_left);
        mTopBarNextButton = (Button) findViewById(R.id.btn_right);
        mTopBarCaption = (TextView) findViewById(R.id.caption);

        // Both buttons start hidden, and subclasses show them from initializeUi or setupUI; with
        // RemoteControl on, the next-button call does nothing, so that button keeps the visibility
        // set in the layout.
        setTopBarBackButtonVisible(false);
        setTopBarNextButtonVisible(false);

         if (mTopBarNextButton != null)
         {
         	mTopBarNextButton.setOnClickListener(new Button.OnClickListener()
         	{
         		public void onClick(View v)
         		{
        			onTopBarNextButtonClicked(v);
         		}
         	});
         }
 
         if (mTopBarBackButton != null)
         {
         	mTopBarBackButton.setOnClickListener(new Button.OnClickListener()
         	{
         		public void onClick(View v)
         		{
        			onTopBarBackButtonClicked(v);
         		}
         	});
         }

         // The device is stored before the hooks run so that initializeUi and setupUI can already
         // read mEyeTVDevice.
         updateEyeTVDevice(Globals.getCurrentDevice());
         
         initializeUi();
         setupUI();
         
        // Re-enables fragment animations once this screen is built; onCreateAnimation also clears
        // the flag after using it for one exit.
        Globals.setFragmentAnimationDisabled(false);
    }

	public void onBackPressed() 
	{
		popPreviousOrCloseActivity();
	}

	public void onEvmeroBackPressed() 
	{
		popPreviousOrCloseEvmeroActivity();
	}

	public void updateEyeTVDevice(EyeTVDevice device)
	{
		mEyeTVDevice = device;
	}
    
	/**
	 * Forwards only when the host is a BasicActivity; when detached or hosted elsewhere it does
	 * nothing.
	 */
	public void keepScreenOn(boolean keepOn, boolean dim)
	{
    	FragmentActivity activity = getActivity();
    	if (activity != null)
    	{
    		if (activity instanceof BasicActivity)
    			((BasicActivity)activity).keepScreenOn(keepOn, dim);
    	}
	}
	
	/**
	 * initializeUi and setupUI are called in that order from onActivityCreated; updateUi is not
	 * called from this class.
	 */
	public void initializeUi() {}

	public void setupUI() {}
	
	public void updateUi() {}
	
	protected void setControlText(TextView aControl, String aText)
	{
		// A null control is ignored and null text is shown as an empty string.
		if (aControl != null)
			aControl.setText(aText != null ? aText : "");
	}

	protected void setControlText(TextView aControl, int aZResId)
	{
		setControlText(aControl, getString(aZResId));
	}
	
	protected void setControlVisible(View aControl, boolean vis)
	{
		// Hidden means GONE, so the control also gives up its space in the layout.
		if (aControl != null)
			aControl.setVisibility((true == vis) ? View.VISIBLE : View.GONE);
	}

	protected void setControlBackground(View aControl, int aResId)
	{
		if (aControl != null)
			aControl.setBackgroundResource(aResId);
	}

	//---Child control access
	public View findViewById (int id)
	{
		return mRootView != null ? mRootView.findViewById(id) : getView().findViewById(id);
	}
	
	public void setTopBarCaption(int aZResId)
	{
		setTopBarCaption(getString(aZResId));
	}

	public void setTopBarCaption(String aText)
	{
        // The build type string from ActivityUtils is appended to every caption set through either
        // overload.
        setControlText(mTopBarCaption, aText + ActivityUtils.getBuildTypeString());
	}
	
	public void setTopBarBackButtonVisible(boolean vis)
	{
		// With the RemoteControl feature on, the back button is always hidden, whatever vis asks
		// for.
		if (!Feature.RemoteControl)
			setControlVisible(mTopBarBackButton, vis);
		else
			setControlVisible(mTopBarBackButton, false); 
	}

	public void setTopBarBackButtonCaption(int aZResId)
	{
		setTopBarBackButtonCaption(getString(aZResId));
	}

	public void setTopBarBackButtonCaption(String aText)
	{
		setControlText(mTopBarBackButton, aText);
	}
	
	public void setTopBarBackButtonBackground(int aResId)
	{
		setControlBackground(mTopBarBackButton, aResId);
	}
	
	/**
	 * By default a tap on the top-bar back button behaves the same as the system back key.
	 */
	protected void onTopBarBackButtonClicked(View aPressedButton)
	{
		popPreviousOrCloseActivity();
	}
	
	public void setTopBarNextButtonVisible(boolean vis)
	{
		// Unlike the back button, this leaves the next button untouched when RemoteControl is on.
		if (!Feature.RemoteControl)
			setControlVisible(mTopBarNextButton, vis);
	}
	
	public void setTopBarNextButtonCaption(int aZResId)
	{
		setControlText(mTopBarNextButton, getString(aZResId));
	}

	public void setTopBarNextButtonCaption(String aText)
	{
		setControlText(mTopBarNextButton, aText);
	}
	
	public void setTopBarNextButtonBackground(int aResId)
	{
		setControlBackground(mTopBarNextButton, aResId);
	}
	
	protected void onTopBarNextButtonClicked(View aPressedButton)
	{
		// Base implementation does nothing
	}
    
    /**
     * Only pops the back stack, with no close animation, and never finishes the activity.
     */
    public void finish()
    {
    	getEyeTVFragmentManager().popBackStack();
    }
    
    /**
     * Pops one fragment if the back stack has entries, otherwise finishes the host activity; the
     * close slide is requested in both cases.
     */
    public void popPreviousOrCloseActivity()
	{
		if (getEyeTVFragmentManager().getBackStackEntryCount() > 0)
		{
			getEyeTVFragmentManager().popBackStack();
		}
		else
		{
			getActivity().finish();
		}
		
		overrideCloseAnimation();
	}
    
	public void popPreviousOrCloseEvmeroActivity() 
	{
		if (getEyeTVFragmentManager().getBackStackEntryCount() > 0)
		{
			getEyeTVFragmentManager().popBackStack();
		}
		else
		{
			// When nothing is left to pop, it shows the settings screen through the fragment
			// container instead of finishing the activity.
			ActivityUtils.startEvmeroFragment(getFragmentContainer(), SettingsActivity.class, null, 0, 2);
		}
			
		overrideCloseAnimation();
	}
	
    /**
     * Maps the display rotation to an orientation constant, taking the display's natural
     * orientation into account, e.g. ROTATION_90 gives REVERSE_PORTRAIT on a display whose
     * natural orientation is landscape; any other value gives UNSPECIFIED.
     */
    public int getScreenOrientation()
    {
	    int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
	    DisplayMetrics dm = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // For example, a screen measured at 1920 by 1080 with ROTATION_90 is rotated and wider
	    // than tall, so the first switch is taken and gives LANDSCAPE.
	    boolean rotated = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
	    if (rotated ? dm.widthPixels > dm.heightPixels : dm.heightPixels > dm.widthPixels)
	    {
		    switch (rotation)
		    {
			    case Surface.ROTATION_0: return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			    case Surface.ROTATION_90: return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			    case Surface.ROTATION_180: return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			    case Surface.ROTATION_270: return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			    default: return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		    }
	    }
	    switch (rotation)
	    {
		    case Surface.ROTATION_0: return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		    case Surface.ROTATION_90: return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		    case Surface.ROTATION_180: return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		    case Surface.ROTATION_270: return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		    default: return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	    }
    }
	
	public FragContainer getFragmentContainer()
	{
		// The host activity must implement FragContainer, or this cast throws ClassCastException.
		return (FragContainer) getActivity(); 
	}
	
	protected void overrideOpenAnimation()
	{
		// Slide-in transition only in phone mode without flat UI; otherwise the system default
		// applies.
		if (!Config.isTabletMode() && !Config.isFlatUiEnabled()) {
			getActivity().overridePendingTransition(
					R.anim.slideleftshow,
					R.anim.slidelefthide);
		}
	}
	
	protected void overrideCloseAnimation()
	{
		if (!Config.isTabletMode() && !Config.isFlatUiEnabled()) {
			getActivity().overridePendingTransition( 
					R.anim.sliderightshow, 
					R.anim.sliderighthide);
		}
	}
		
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		// One-shot suppression: when the global flag is set, the next exit animation becomes
		// R.anim.none and the flag is cleared, so later transitions animate again; flat UI always
		// keeps the default.
		if (true == Globals.isFragmentAnimationDisabled() && !enter && !Config.isFlatUiEnabled())
		{
			int resId = R.anim.none;
			Globals.setFragmentAnimationDisabled(false);
			
			return AnimationUtils.loadAnimation(getActivity(), resId);
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
    protected EyeTVFragmentManager getEyeTVFragmentManager()
    {
    	// The manager is looked up again on each call, from this fragment.
    	return EyeTVFragmentManager.getManager(this);
    }
	
    // ------------------------------------------------------------------------------------------
	// EyeTVEventCallback.CallbackInterface stuff
	// ------------------------------------------------------------------------------------------
   
    public void onEyeTVEvent(int aEvent)
    {
    }

    /**
     * Empty default; subclasses override whichever callbacks they need.
     */
    public void onNetworkChanged(boolean aNetworkAvailable, boolean aMeteredNetwork)
    {
    }
	
	public void onEyeTVDeviceFound(boolean deviceFound)
	{		
	}
	
	public void onEyeTVDeviceRemoved(boolean deviceRemoved)
	{
	}
	
	public void onEyeTVDeviceErrorMessage(String aErrorMessage)
	{
	}
	
    // ------------------------------------------------------------------------------------------
	// EyeTVDevice.GenericDeviceListener stuff
	// ------------------------------------------------------------------------------------------
	
	public void CEDeviceDataArrived (EyeTVDevice aDevice) 
	{
	}

	/**
	 * Empty default for device initialization progress; the other device callbacks below are empty
	 * as well.
	 */
	public void CEDeviceInitializationStateUpdate (EyeTVDevice aDevice, int oldState, int newState, int progress, int total) 
	{
	}

	public void CEDeviceJSONCommandExecuted (EyeTVDevice aDevice, int aCommand, long aSequenceNum, String aJSON) 
	{
	}

	public void CEDeviceDidTune (EyeTVDevice aDevice, int aCommand, long aSequenceNum, boolean aSucceeded) 
	{
	}

	public void CEDeviceDidInitialize (EyeTVDevice aDevice, int aResult, long aSequenceNum) 
	{
	}

	public void CEDeviceDidStartReceiving (EyeTVDevice aDevice, int aResult, long aSequenceNum) 
	{
	}

	public void CEDeviceGotProperty (EyeTVDevice aDevice, int aResult, long aSequenceNum, GenericDeviceProperty aProperty) 
	{
	}

	public void CEDevicePropertyChanged(EyeTVDevice aDevice, int aResult, GenericDeviceProperty aProperty, GenericDeviceProperty aNewProperty) 
	{
	}
	
	public void CEDeviceCommandProgress (EyeTVDevice aDevice, int aResult, long aSequenceNum, double aProgress) 
	{
	}

	public void CEDeviceCommandFinished (EyeTVDevice aDevice, int aResult, long aSequenceNum, int aError) 
	{
	}
    
    // ------------------------------------------------------------------------------------------
	// FlatUiUtils.ActionButtonCallback stuff
	// ------------------------------------------------------------------------------------------

	public void onActionButtonClicked(FlatUiUtils.ActionButton actionButton, View actionButtonView)
	{
		// Placeholder reply for every action button unless a subclass overrides this method.
		Toast.makeText(getActivity(), "nothing here yet", Toast.LENGTH_SHORT).show();
	}
}
