package com.britevan.eyetv.ui;

import android.view.View;

import com.britevan.eyetv.portablelib.Channel;

/**
 * Wraps the view with the given id as a title bar control. Every hook here is empty, so calling
 * one on this class changes nothing.
 */
public class PlayViewTitleBarControlBase extends PlayViewBaseViewControl {
	
	public PlayViewTitleBarControlBase(PlayViewActivity activity, View rootView, int id) {
		super(activity, rootView.findViewById(id));
	}
	
	public void updateOrientation(int orientation) {}
	public void showFirstPopUp() {}
	public void setChannelButtonCaption(Channel channel) {}
	public void updateChannelControls() {}
	public void updateVolumeUI(boolean isMute) {}
	public void updateScaleButton() {}
	public void stopSubtitleTimer() {}
	public void hidePopupControls() {}
}
