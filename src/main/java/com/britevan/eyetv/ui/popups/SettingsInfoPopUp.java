/*
 * Shows an info dialog with an OK button and up to three sections, each a heading and a text
 * inside its own layout. Every setter goes through setSectionText, which hides an empty heading or
 * text and hides the whole section when both are empty.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.eyetv.R;

public class SettingsInfoPopUp  extends BasePopup
{
	View mRootView = null;

	public SettingsInfoPopUp(Activity activity, String title)
	{
		super(activity);

		mRootView = mLayoutInflater.inflate(R.layout.popup_lnb_settings_info, null);
		mDialogBuilder.setView(mRootView);
		mDialogBuilder.setTitle(title);

		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mRootView.findViewById(R.id.title);
	}
	
	
	public void setTextHead(String head)
	{
		// Puts the heading text into section one's info view and leaves its heading empty, so
		// setTextHead and setTextSectionOne overwrite each other.
		setTextSectionOne("", head);
	}

	
	public void setTextSectionOne(String head, String info)
	{
		setSectionText(R.id.layout_section_1, R.id.head_section_1, R.id.info_section_1, head, info);
	}


	public void setTextSectionTwo(String head, String info)
	{
		setSectionText(R.id.layout_section_2, R.id.head_section_2, R.id.info_section_2, head, info);
	}


	public void setTextSectionThree(String head, String info)
	{
		setSectionText(R.id.layout_section_3, R.id.head_section_3, R.id.info_section_3, head, info);
	}
	
	
	/**
	 * head and info must be non-null, since length() is called on both; pass "" to hide a part.
	 */
	protected void setSectionText(int layoutId, int headId, int infoId, String head, String info)
	{
		TextView headView = (TextView)mRootView.findViewById(headId);
		if (headView != null)
		{
			headView.setText(head);
			headView.setVisibility((head.length() > 0) ? View.VISIBLE : View.GONE);
		}
		
		TextView infoView = (TextView)mRootView.findViewById(infoId);
		if (infoView != null)
		{
			infoView.setText(info);
			infoView.setVisibility((info.length() > 0) ? View.VISIBLE : View.GONE);
		}

		LinearLayout layout = (LinearLayout)mRootView.findViewById(layoutId);
		if (layout != null)
		{
			layout.setVisibility((head.length() > 0 || info.length() > 0) ? View.VISIBLE : View.GONE);
		}
	}
}
