/*
 * Shows a message dialog with an optional title, OK and Cancel buttons, and an optional "don't
 * show again" checkbox. Buttons are registered on the builder with this class as handler, and the
 * overriding onClick reports each press, together with the checkbox state, to the three-argument
 * listener. setIcon and the show...Button methods only change the builder, so they must be called
 * before show() for their effect to appear.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.britevan.eyetv.R;

public class MessagePopup
extends BasePopup
{
	/** 
	 * OnClick listener to pass the "dont show again" state
	 */
	public interface OnClickListener
	{
		/**
		 * Called when a dialog button was clicked
		 * @param dialog
		 * 			Pointer to current dialog
		 * @param which
		 * 			The button that was clicked
		 * @param checked
		 * 			State of "dont show again" checkbox
		 */
		public void onClick(DialogInterface dialog, int which, boolean checked);
	}

	/**
	 * This is separate from the base field of the same name. The overridden onClick uses only this
	 * one, so a listener passed to the base two-argument setter is not called.
	 */
	OnClickListener		mOnClickListener; 
	protected CheckBox	mCheckBox;
	public TextView	mMessage;



	/**
	 * Constructor
	 */
	public MessagePopup(Activity activity, String title, String message, boolean showCancelBtn, boolean showOkBtn, boolean showDontShowAgain)
	{
		super(activity);

		if (title != null) { mDialogBuilder.setTitle(title); }

		View view = mLayoutInflater.inflate(R.layout.popup_message, null);
		mDialogBuilder.setView(view);

		if (true == showOkBtn) { mDialogBuilder.setPositiveButton(android.R.string.ok, this); }
		if (true == showCancelBtn) { mDialogBuilder.setNegativeButton(android.R.string.cancel, this); }

		mMessage = (TextView)view.findViewById(R.id.message);
		if (message != null) { mMessage.setText(message); }

		mCheckBox = (CheckBox)view.findViewById(R.id.checkbox);
		mCheckBox.setText(mActivity.getString(R.string._common_msg_dont_show_again));
		// The checkbox is always looked up and labelled but stays hidden unless requested, so
		// isChecked still reads it when it is hidden.
		mCheckBox.setVisibility((showDontShowAgain == true) ? View.VISIBLE : View.GONE);
	}


	public void setOnClickListener(OnClickListener onClickListener)
	{
		mOnClickListener = onClickListener;
	}


	public void setIcon(int resId)
	{
		mDialogBuilder.setIcon(resId);
	}


	/**
	 * Replaces any OK button given in the constructor, since the builder keeps only one positive
	 * button.
	 */
	public void showOkButton(int resId)
	{
		mDialogBuilder.setPositiveButton(resId, this);
	}


	public void showCancelButton(int resId)
	{
		mDialogBuilder.setNegativeButton(resId, this);
	}
	
	
	public void showNeutralButton(int resId)
	{
		mDialogBuilder.setNeutralButton(resId, this);
	}

	
	public void showOkButton(String text)
	{
		mDialogBuilder.setPositiveButton(text, this);
	}


	public void showCancelButton(String text)
	{
		mDialogBuilder.setNegativeButton(text, this);
	}
	
	
	public void showNeutralButton(String text)
	{
		mDialogBuilder.setNeutralButton(text, this);
	}


	public boolean isChecked()
	{
		return((mCheckBox != null) ? mCheckBox.isChecked() : false);
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (mOnClickListener != null)
		{
			mOnClickListener.onClick(dialog, which, mCheckBox.isChecked());
		}
	}
}
