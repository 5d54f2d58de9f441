/*
 * Shows a dialog with a single text input and OK and Cancel buttons, picking the tablet or phone
 * layout from Config.isTabletMode(). The caller reads the entry through getText after OK.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;

public class TextPopup
extends BasePopup
{
	protected EditText	mText;
	protected TextView	mLabel;


	public TextPopup(Activity activity, String title, String text, String label, int inputType)
	{
		super(activity);

		mDialogBuilder.setTitle(title);

		View view = mLayoutInflater.inflate(Config.isTabletMode() ? R.layout.popup_text_tablet : R.layout.popup_text_phone, null);
		mDialogBuilder.setView(view);
		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);

		mLabel = (TextView)view.findViewById(R.id.label);
		// A null or empty label hides the label view instead of leaving a blank line.
		if (label == null || label.length() == 0)
		{
			mLabel.setVisibility(View.GONE);
		}
		else
		{
			mLabel.setText(label);
		}

		mText = (EditText)view.findViewById(R.id.text);
		mText.setInputType(inputType);
		mText.setText(text);
	}


	public String getText()
	{
		if (mText == null)
		{ return(""); }

		return(mText.getText().toString());
	}
}
