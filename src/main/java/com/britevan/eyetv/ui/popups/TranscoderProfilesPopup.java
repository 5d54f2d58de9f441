/*
 * Shows the box's profile names in a single-choice dialog. A tap only records its index in
 * mTranscodingProfile, which the caller reads with getTranscodingProfile; nothing is written to
 * Settings here.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.content.DialogInterface;

import com.britevan.eyetv.Netstream4SatSettings;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;

/**
 * Chooses one of the transcoding profiles the box offers; the current choice is
 * Settings.Global.TranscodingProfile (an index into the box's profiles).
 */
public class TranscoderProfilesPopup
extends BasePopup
{
	protected int		mTranscodingProfile;


	public TranscoderProfilesPopup(Activity activity, Netstream4SatSettings settings)
	{
		super(activity);

		// Null settings gives an empty list of choices.
		String[] profiles = (null != settings) ? settings.mTranscodingProfiles.toArray(new String[0]) : new String[0];
		mTranscodingProfile = Settings.Global.TranscodingProfile.getValue();
		// A stored index past the end of the list falls back to the first profile. For example,
		// index 3 with two profiles becomes 0.
		if (mTranscodingProfile >= profiles.length)
			mTranscodingProfile = 0;

		mDialogBuilder.setTitle(R.string.ns4sat_transcoder_settings);
		mDialogBuilder.setSingleChoiceItems(profiles, mTranscodingProfile, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mTranscodingProfile = which;
			}
		});
		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);
	}


	public int getTranscodingProfile()
	{
		return mTranscodingProfile;
	}
}
