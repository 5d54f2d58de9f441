/*
 * Thin wrapper around a support FragmentManager that provides the app's usual transactions. These
 * are a plain replace with an open transition, a replace tagged with the fragment's class name and
 * committed allowing state loss, a replace pushed on the back stack with slide animations, and
 * several pop helpers. getManager creates a new instance on every call, and each instance holds no
 * state besides the wrapped manager, so several instances may wrap the same one. Back stack
 * listeners are adapted to the framework interface through RealListener.
 */
package com.britevan.eyetv.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.TextUtils;

public class EyeTVFragmentManager {
	private static final String TAG = "EyeTVFragmentManager";
	protected FragmentManager mRealManager;
	
	public static interface OnBackStackChangedListener {
		public void onBackStackChanged();
	}
	
	// One manager per activity: each wraps the FragmentManager of its own activity.
	public static EyeTVFragmentManager getManager(FragmentActivity activity) {
		return new EyeTVFragmentManager(activity.getSupportFragmentManager());
	}
	
	/**
	 * Call only while the fragment is added, since getFragmentManager() returns null otherwise and
	 * every later call on this wrapper then fails.
	 */
	public static EyeTVFragmentManager getManager(BasicFragment fragment) {
		return new EyeTVFragmentManager(fragment.getFragmentManager());
	}
	
	private EyeTVFragmentManager(FragmentManager manager) {
		super();
		this.mRealManager = manager;
	}
	
	/**
	 * 获取指定容器中的fragment.
	 * @param id 容器ID
	 * @return 不是BasicFragment时返回null
	 */
	public BasicFragment findFragmentById(int id) {
		Fragment f = mRealManager.findFragmentById(id);
		if (f instanceof BasicFragment) return (BasicFragment) f;
		return null;
	}
	
	public void popBackStack(){
		mRealManager.popBackStack();
	}
	
	public void popBackStack(String tag, int flag){
		mRealManager.popBackStack(tag, flag);
	}
	
	public FragmentTransaction beginTransaction() {
		return mRealManager.beginTransaction();
	}
	
	/**
	 * Each call registers a new wrapper object, so adding the same listener twice makes it receive
	 * two notifications per change.
	 */
	public void addOnBackStackChangedListener(final OnBackStackChangedListener listener) {
		mRealManager.addOnBackStackChangedListener(new RealListener(listener));
	}
	
	public int getBackStackEntryCount() {
		return mRealManager.getBackStackEntryCount();	
	}
	
	/**
	 * Runs the pop at once instead of scheduling it; returns false when the stack was empty or no
	 * manager is set.
	 */
	public boolean popBackStackImmediate(){
		boolean ret=false;
        if(mRealManager!=null){
        	ret=mRealManager.popBackStackImmediate();
        }
        return ret;
	}
	
	/**
	 * A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the container returns to what
	 * it showed before the first addToBackStack. The pop is scheduled, not run at once.
	 */
	public void clearBackStack() {
		if (mRealManager.getBackStackEntryCount() > 0) {
			mRealManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * fragment替换
	 * @param idRes:ID资源
	 * @param nowFragment:要替换的fragment
	 */
	public void replaceFragment(int idRes, Fragment nowFragment) {
		FragmentTransaction fragmentTransaction = beginTransaction();
		fragmentTransaction.replace(idRes, nowFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
	}
	
	/**
	 * Although the name says "without transition", a fade transition is set. The class-name tag
	 * lets the fragment be found by tag later. commitAllowingStateLoss lets the call succeed after
	 * the activity saved its state, but the change is then lost if that state is restored. No back
	 * stack entry is added.
	 */
	public void replaceFragmentWithoutTransition(int idRes, Fragment nowFragment) {
		FragmentTransaction fragmentTransaction = beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.replace(idRes, nowFragment, TextUtils.getPureClassName(nowFragment));
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	public void addFragmentToStack(int mainLayoutId, Fragment nowFragment) {
		addFragmentToStack(mainLayoutId, nowFragment, true);
	}
	
	public void addFragmentToStack(int mainLayoutId, Fragment nowFragment, boolean defaultAnimation) {
		FragmentTransaction fragmentTransaction = beginTransaction();
		// The four animations are enter and exit for the push, then popEnter and popExit for going
		// back.
		if (defaultAnimation) fragmentTransaction.setCustomAnimations(R.anim.slideleftshow, R.anim.slidelefthide, R.anim.sliderightshow, R.anim.sliderighthide);
		fragmentTransaction.replace(mainLayoutId, nowFragment);
		// The null name makes the entries anonymous, so they can only be popped one by one or all
		// together.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * 回退到栈中的第一个fragment.
	 * @param mainLayoutId fragment所在的容器ID
	 */
	public void backToFirstFragment(int mainLayoutId) {
		FragmentTransaction fragmentTransaction;
		// Runs count minus one times, leaving the first entry. Example: 4 entries gives i = 4, 3,
		// 2, so there are three detach and pop rounds. Each commit and pop is scheduled rather
		// than run at once.
		for (int i = getBackStackEntryCount(); i > 1; i--) {
			fragmentTransaction = beginTransaction();
			fragmentTransaction.detach(mRealManager.findFragmentById(mainLayoutId));
			fragmentTransaction.commit();
			popBackStack();
		}
	}
	
	/**
	 * Lets callers implement EyeTVFragmentManager.OnBackStackChangedListener rather than the
	 * framework interface; each back stack change is passed straight through.
	 */
	private static class RealListener implements FragmentManager.OnBackStackChangedListener {
		
		OnBackStackChangedListener mReceiver;
		
		RealListener(OnBackStackChangedListener r) {
			mReceiver = r;
		}

		@Override
		public void onBackStackChanged() {
			mReceiver.onBackStackChanged();
		}
		
	}

}
