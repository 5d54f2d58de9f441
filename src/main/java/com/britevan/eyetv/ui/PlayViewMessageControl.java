/*
 * Shows a playback message overlay inside the R.id.message_control view, with a "more info" text
 * and button that appear once setUrl gets a non-null URL. Tapping the button with a non-empty URL
 * opens a confirmation dialog naming the default browser. Its positive button opens the URL
 * through Globals.openBrowserWithInternet.
 */
package com.britevan.eyetv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britevan.eyetv.Globals;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.SystemUtils;

public class PlayViewMessageControl extends PlayViewBaseViewControl implements View.OnClickListener {
	static final String TAG = "HELP";
	
	private TextView mMessage = null;
	private TextView mMoreInfoText = null;
	private ImageButton mMoreInfoButton = null;
	/**
	 * Starts empty, so a tap before setUrl does nothing.
	 */
	private String mMoreInfoUrl = "";
	// -------------------------------------------------------------------------
	public PlayViewMessageControl(PlayViewActivity activity, View parentView) {
		super(activity, parentView.findViewById(R.id.message_control));  //call base class constructor
		
		mMessage = (TextView)findViewById(R.id.message);
		mMoreInfoText = (TextView)findViewById(R.id.more_info_text);
		// The more-info text and button start hidden; only setUrl makes them visible.
		mMoreInfoText.setVisibility(View.GONE);
		
		mMoreInfoButton = (ImageButton)findViewById(R.id.more_info_button);
		mMoreInfoButton.setOnClickListener(this);
		mMoreInfoButton.setVisibility(View.GONE);
	}
	
	// -------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// Null or empty URLs are ignored, even if the button is visible.
		if( mMoreInfoUrl != null && mMoreInfoUrl.length() != 0 ) {
			Log.w(TAG, "URL: " + mMoreInfoUrl);
			String browser = SystemUtils.getDefaultBrowserName();
			// Any browser name other than "Chrome" is wrapped in double quotes.
			if (!browser.equals("Chrome")) {
				browser = "\"" + browser + "\""; //add quotes around the name
			}
			// The alert text contains the word "Safari", which is swapped for the device's default
			// browser name.
			String msgSafariReplaced = super.getString(R.string.more_info_alert_message).replace("Safari", browser);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
			alertDialog.setMessage(msgSafariReplaced);
			alertDialog.setPositiveButton(R.string.more_info_alert_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Reads the field when the button is pressed, so a setUrl call while the
					// dialog is open changes which URL opens.
					Globals.openBrowserWithInternet(mActivity, mMoreInfoUrl);
					dialog.dismiss();

				}
			});

			alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.create().show();
		}
	}

	// -------------------------------------------------------------------------
	public void setText( String text ) {
		mMessage.setText(text);
	}
	
	// -------------------------------------------------------------------------
	public void setUrl( String url ) {
		mMoreInfoUrl = url;
		// Visibility depends only on null. An empty string shows the button, but tapping it does
		// nothing.
		final boolean moreInfoButtonVisible = mMoreInfoUrl != null;
		mMoreInfoButton.setVisibility(moreInfoButtonVisible ? View.VISIBLE : View.GONE);
		mMoreInfoText.setVisibility(moreInfoButtonVisible ? View.VISIBLE : View.GONE);
	}
	
	
};
