package com.evmero.nettv.route.searchdevice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.britevan.eyetv.R;
import com.evmero.netstreamair.fragment.NetSteamAirBaseFragment;

public class MyFragmentManager {
	private static final String TAG = "EyeTVFragmentManager";
	static MyFragmentManager myFragmentManager;
	protected FragmentManager mRealManager;
	
	public static interface OnBackStackChangedListener {
		public void onBackStackChanged();
	}
	
	public static MyFragmentManager getManager(FragmentActivity activity) {
		if (myFragmentManager==null) {
			synchronized (MyFragmentManager.class) {
				myFragmentManager = new MyFragmentManager(activity.getSupportFragmentManager());
			}
		}
		return myFragmentManager;
	}
	
	public static MyFragmentManager getManager(NetSteamAirBaseFragment fragment) {
		return new MyFragmentManager(fragment.getFragmentManager());
	}
	
	private MyFragmentManager(FragmentManager manager) {
		super();
		this.mRealManager = manager;
	}
	
	/**
	 * 获取指定容器中的fragment.
	 * @param id 容器ID
	 * @return 不是NetSteamAirBaseFragment时返回null
	 */
	public NetSteamAirBaseFragment findFragmentById(int id) {
		Fragment f = mRealManager.findFragmentById(id);
		if (f instanceof NetSteamAirBaseFragment) return (NetSteamAirBaseFragment) f;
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
	
	public void addOnBackStackChangedListener(final OnBackStackChangedListener listener) {
		mRealManager.addOnBackStackChangedListener(new RealListener(listener));
	}
	
	public int getBackStackEntryCount() {
		return mRealManager.getBackStackEntryCount();	
	}
	
	public boolean popBackStackImmediate(){
		boolean ret=false;
        if(mRealManager!=null){
        	ret=mRealManager.popBackStackImmediate();
        }
        return ret;
	}
	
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
		if (defaultAnimation) fragmentTransaction.setCustomAnimations(R.anim.slideleftshow, R.anim.slidelefthide, R.anim.sliderightshow, R.anim.sliderighthide);
		fragmentTransaction.replace(mainLayoutId, nowFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * 回退到栈中的第一个fragment.
	 * @param mainLayoutId fragment所在的容器ID
	 */
	public void backToFirstFragment(int mainLayoutId) {
		FragmentTransaction fragmentTransaction;
		for (int i = getBackStackEntryCount(); i > 1; i--) {
			fragmentTransaction = beginTransaction();
			fragmentTransaction.detach(mRealManager.findFragmentById(mainLayoutId));
			fragmentTransaction.commit();
			popBackStack();
		}
	}
	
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
