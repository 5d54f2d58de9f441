/*
 * Wraps an AlertDialog.Builder so that subclasses set the title, view and buttons in their
 * constructors, and show() then builds a fresh dialog from it. Subclasses pass this class as the
 * button handler, and onClick forwards each press to the listener set through setOnClickListener.
 * mDialog exists only between show() and dismiss(), so any code that touches the live dialog must
 * run after show(), for example from onBeforeShow, which runs once the dialog is on screen.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.WindowManager.LayoutParams;

public class BasePopup
implements DialogInterface.OnClickListener
{
	protected Activity							mActivity;
	protected AlertDialog						mDialog;
	protected DialogInterface.OnClickListener	mOnClickListener;
	protected boolean							mCancelOnTouchOutside	= true;
	protected AlertDialog.Builder				mDialogBuilder;
	protected LayoutInflater					mLayoutInflater;


	public BasePopup(Activity activity)
	{
		mActivity = activity;
		mDialogBuilder = new AlertDialog.Builder(mActivity);
		mLayoutInflater = mActivity.getLayoutInflater();
	}


	public void setOnClickListener(DialogInterface.OnClickListener onClickListener)
	{
		mOnClickListener = onClickListener;
	}


	public void setCanceledOnTouchOutside(boolean result)
	{
		mCancelOnTouchOutside = result;
	}


	public void show()
	{
		// Each call creates a new dialog from the builder, so builder changes made after one
		// show() appear only on the next one.
		mDialog = mDialogBuilder.create();
		mDialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		mDialog.setCanceledOnTouchOutside(mCancelOnTouchOutside);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				onBeforeShow();
			}
		});
		mDialog.show();
	}


	protected void onBeforeShow()
	{
		//to be implemented in derived classes
	}


	public void dismiss()
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
	}


	public boolean isShowing()
	{
		if (mDialog != null)
		{
			return mDialog.isShowing();
		}
		return false;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (mOnClickListener != null)
		{
			mOnClickListener.onClick(dialog, which);
		}
	}
}
