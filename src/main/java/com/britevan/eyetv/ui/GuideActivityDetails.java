package com.britevan.eyetv.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.TextUtils;

/**
 * Class that handles the UI elements for the event details
 *
 */
public class GuideActivityDetails implements CompoundButton.OnCheckedChangeListener 
{
	// --------------------------------------------------------------------
	// Types
	
	/**
	 * Helper class used to track events the detail popup window currently shows.
	 */
	public static class EpgDetailsEvent
	{
		/**
		 * Read back from the checked event button's tag in onCheckedChanged.
		 */
		protected EPGEntry mEPGEntry;
		protected Channel mChannel;
		
		public EpgDetailsEvent(EPGEntry epgEntry, Channel channel)
		{
			mEPGEntry = epgEntry;
			mChannel = channel;
		}
	};
	
	// --------------------------------------------------------------------
	// Members
	
	protected GuideActivity.Fragment mFragment;
	protected ScrollView mEpgDetails;
	protected ImageView mEpgDetailsChannelIcon;
	protected TextView mEpgDetailsDate;
	protected TextView mEpgDetailsTitle;
	protected TextView mEpgDetailsShort;
	protected TextView mEpgDetailsExtended;
	protected TextView mEpgDetailsGenre;
	protected Button mEpgDetailsButtonClose;
	protected CompoundButton mCurrentEvent;
	
	// --------------------------------------------------------------------
	// Public methods
	
	public void initialize(GuideActivity.Fragment fragment)
	{
		mFragment = fragment;
		Activity activity = mFragment.getActivity();
		
		// Views are looked up through the activity, so the fragment layout must be attached before
		// this runs.
		mEpgDetails = (ScrollView) activity.findViewById(R.id.epg_details);
		mEpgDetailsDate = (TextView) activity.findViewById(R.id.epg_details_date);
		mEpgDetailsTitle = (TextView) activity.findViewById(R.id.epg_details_title);
		mEpgDetailsShort = (TextView) activity.findViewById(R.id.epg_details_short);
		mEpgDetailsExtended = (TextView) activity.findViewById(R.id.epg_details_extended);
		mEpgDetailsGenre = (TextView) activity.findViewById(R.id.epg_details_genre);
		mEpgDetailsButtonClose = (Button) activity.findViewById(R.id.epg_details_button_close);
		mEpgDetailsChannelIcon = (ImageView) activity.findViewById(R.id.epg_details_channel_icon);
		
		mEpgDetailsButtonClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mEpgDetails.setVisibility(View.GONE);
				
				if (mCurrentEvent != null)
				{
					// Unchecking may re-enter onCheckedChanged if this object is the button's
					// listener. That path only hides the details.
					mCurrentEvent.setChecked(false);
					mCurrentEvent = null;
				}
			}
		});
	}

	/**
	 * Resets/hides the details view
	 */
	public void reset()
	{
		// Called before event views are removed, so no removed button stays current.
		if (mCurrentEvent != null) 
		{
			mCurrentEvent.setChecked(false);
			mCurrentEvent = null;
		}

		mEpgDetails.setVisibility(View.GONE);
	}

	// --------------------------------------------------------------------
	// OnCheckedChangeListener Methods
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Unchecks the previous button so at most one event stays checked. This can re-enter with
		// isChecked false and hide the view, which is made visible again below.
		if (mCurrentEvent != null)
			mCurrentEvent.setChecked(false);

		if (isChecked) 
		{
			mCurrentEvent = buttonView;
			mCurrentEvent.setChecked(true);
			
			// The tag must be an EpgDetailsEvent or the cast throws. With a null tag,
			// updateDetails returns and the previous contents stay shown.
			updateDetails((EpgDetailsEvent) mCurrentEvent.getTag());
			// Starts each newly shown event at the top of the details text.
			mEpgDetails.scrollTo(0, 0);
			mEpgDetails.setVisibility(View.VISIBLE);
		}
		else 
		{
			mEpgDetails.setVisibility(View.GONE);
		}
	}

	// --------------------------------------------------------------------
	// Protected Helpers
	
	/**
	 * Helper method to update a text view in the EPG details view and set the visibility of the view itself accordingly (if the text is empty,
	 * 	the view is hidden).
	 * @param text text to set
	 * @param textView text view in which to set the text.
	 */
	protected void updateTextViewWithVisibility(String text, TextView textView)
	{
		textView.setText(TextUtils.getFormattedEpgString(text));
		// text must not be null. Visibility follows the raw text, not the formatted string.
		textView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Fill in all information from <code>eventDetails</code> into the EPG details view.
	 * @param eventDetails EpgDetailsEvent to show
	 */
	protected void updateDetails(EpgDetailsEvent eventDetails) 
	{
		if (eventDetails == null || eventDetails.mChannel == null || eventDetails.mEPGEntry == null)
			return;

		int broadcasterIcon = eventDetails.mChannel.getBroadcasterIconId();
		mEpgDetailsChannelIcon.setBackgroundResource(broadcasterIcon);
		// ignore the broadcaster icon when it's a flat ui
		mEpgDetailsChannelIcon.setVisibility((broadcasterIcon > 0 && !Config.isFlatUiEnabled()) ? View.VISIBLE : View.GONE);

		String dateString = EPGUtils.getDateString(eventDetails.mEPGEntry.getStartTimeUTC(), 3);
		mEpgDetailsDate.setText(String.format("%s, %s", dateString, eventDetails.mChannel.getName()));
		updateTextViewWithVisibility(eventDetails.mEPGEntry.getTitle(), mEpgDetailsTitle);
		updateTextViewWithVisibility(eventDetails.mEPGEntry.getShortDescription(), mEpgDetailsShort);
		updateTextViewWithVisibility(eventDetails.mEPGEntry.getLongDescription(), mEpgDetailsExtended);

		int category = eventDetails.mEPGEntry.getCategory();
		
		// With the default category, the old genre text is left in place, but the view is hidden
		// below.
		if (category != pglue.kEpgStoreEntryColor_Default) 
		{
			String genreLabel = mFragment.getString(R.string.details_epg_content);
			String genre = mFragment.getString(EPGUtils.getCategoryStringResource(category));

			String genreText = String.format("%s:\t%s", genreLabel, genre);

			mEpgDetailsGenre.setText(genreText);
		}
		
		mEpgDetailsGenre.setVisibility(category != pglue.kEpgStoreEntryColor_Default ? View.VISIBLE : View.GONE);
	}
}
