package com.britevan.eyetv.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.popups.RadioItemsPopup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Title bar for the guide. It keeps two dates in seconds: mInitialDate is the base day and
 * mCurrentDate is the day currently shown. Views named "Flat" may be absent and are null-checked.
 * The others are looked up without a check, so the layout must contain them.
 */
public class GuideActivityTitleBar {
	/**
	 * Number of popup entries. updateDate also uses it as its upper bound, so offsets 0 through 6
	 * from mInitialDate are accepted.
	 */
	protected final static int mMaxDays = 7;
	
	protected LinearLayout mTitleBar;
	protected ImageButton mButtonDatePrevious;
	protected ImageButton mButtonDatePreviousFlat;
	protected Button mButtonDatePopup;
	protected TextView mButtonDatePopupFlat;
	protected StdListPopup mDatePopup;
	protected ImageButton mButtonDateNext;
	protected ImageButton mButtonDateNextFlat;
	protected Button mButtonDateNow;
	protected TextView mButtonDateNowFlat;
	protected TextView mButtonDateTonightFlat;
	protected Button mButtonDateToday;
	protected Button mButtonDateTomorrow;
	protected Button mButtonDateDay3;
	protected Button mButtonDateDay4;
	protected long mInitialDate;
	protected long mCurrentDate;
	protected List<SimpleTextItem> mDatePopupItems = new ArrayList<SimpleTextItem>();
	protected GuideActivity.Fragment mFragment;
	
	/**
	 * Must run before setInitialDate, which writes into these buttons and fills the mDatePopup
	 * created here.
	 */
	public void initialize(GuideActivity.Fragment fragment) {
		mFragment = fragment;
    	Activity activity = fragment.getActivity();
        
        mTitleBar = (LinearLayout)activity.findViewById(R.id.titlebar);
        
        // Date buttons
        mButtonDatePrevious = (ImageButton)activity.findViewById(R.id.btn_date_previous);
        mButtonDatePrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Steps one day from the current date. updateDate ignores a step that leaves the
				// allowed range.
				updateDate(mCurrentDate, -1, -1);
			}
		});
        mButtonDatePreviousFlat = (ImageButton)activity.findViewById(R.id.titlebar_guide_button_prev);
        if (mButtonDatePreviousFlat != null)
        	mButtonDatePreviousFlat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					updateDate(mCurrentDate, -1, -1);
				}
			});

        mButtonDatePopup = (Button)activity.findViewById(R.id.btn_date_popup);
        mButtonDatePopup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// User has clicked the button for the day, so open the popup and make sure
				// that the highlighted item is the one that relates to the current date.
    	        int selectedItem = -1;
    			// Each item holds its date as a Long extra. selectedItem stays -1 when no entry
    			// equals mCurrentDate.
    			for(int i = 0; i < mDatePopupItems.size(); i++) {
    				ListItem item = mDatePopupItems.get(i);
    				if (item != null && mCurrentDate == (Long)item.getExtraObject()) {
    					selectedItem = i;
    					break;
    				}
    			}
    			mDatePopup.setSelected(selectedItem);
    			// Show the popup
    			mDatePopup.show(0, 0);
			}
        });
        mButtonDatePopupFlat = (TextView)activity.findViewById(R.id.titlebar_guide_button_date);
        if (mButtonDatePopupFlat != null)
        	mButtonDatePopupFlat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// User has clicked the button for the day, so open the popup and make sure
					// that the highlighted item is the one that relates to the current date.
	    	        int selectedItem = -1;
	    			// Captions are collected in list order, so the index picked in the dialog
	    			// equals the day offset from mInitialDate.
	    			Vector<String> items = new Vector<String>();
	    			for(int i = 0; i < mDatePopupItems.size(); i++) {
	    				ListItem item = mDatePopupItems.get(i);
	    				if (item != null) {
		    				items.add(item.getCaption());
		    				if (mCurrentDate == (Long)item.getExtraObject())
		    					selectedItem = i;
	    				}
	    			}
	    			// Show the popup
	    			RadioItemsPopup popup = new RadioItemsPopup(mFragment.getActivity(), "", items, selectedItem);
	    			popup.setOnClickListener(new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					if (which >= 0) {
	    						// Negative indexes are ignored and the dialog stays open.
	    						updateDate(mInitialDate, which, -1);
	    						dialog.dismiss();
	    					}
	    				}
	    			});
	    			popup.show();
				}
        	});
        // The listeners above read mDatePopup only at click time. It must exist before
        // updateDatePopupEntries calls setupList.
        mDatePopup = new StdListPopup(activity, mButtonDatePopup);
        mButtonDateNext = (ImageButton)activity.findViewById(R.id.btn_date_next);
        mButtonDateNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateDate(mCurrentDate, 1, -1);
			}
		});
        mButtonDateNextFlat = (ImageButton)activity.findViewById(R.id.titlebar_guide_button_next);
        if (mButtonDateNextFlat != null)
        	mButtonDateNextFlat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					updateDate(mCurrentDate, 1, -1);
				}
			});
        
        // "Now" button
        mButtonDateNow = (Button)activity.findViewById(R.id.btn_date_now);
        mButtonDateNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// First try to switch to today's date, scrolled to the current time
				if (!updateDate(mInitialDate, 0, mInitialDate)) {
					// Already on today's date, so just scroll the EPG to the current time
					mFragment.scrollToTime(mInitialDate);
				}
			}
		});
        mButtonDateNowFlat = (TextView)activity.findViewById(R.id.titlebar_guide_button_now);
        if (mButtonDateNowFlat != null)
        	mButtonDateNowFlat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// First try to switch to today's date, scrolled to the current time
					if (!updateDate(mInitialDate, 0, mInitialDate)) {
						// Already on today's date, so just scroll the EPG to the current time
						mFragment.scrollToTime(mInitialDate);
					}
				}
			});
        
        // "Tonight" button
        mButtonDateTonightFlat = (TextView)activity.findViewById(R.id.titlebar_guide_button_tonight);
        if (mButtonDateTonightFlat != null)
        	mButtonDateTonightFlat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Tonight means 20:30 of today's date
					Calendar calendar = Calendar.getInstance();
					// mInitialDate is in seconds. Calendar uses the default time zone, so this is
					// 20:30 local time on that day, converted back to seconds below.
					calendar.setTime(new Date(mInitialDate * 1000));
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 30);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					long time = calendar.getTimeInMillis() / 1000;
	    			// Try to switch to today's date, scrolled to tonight
					if (!updateDate(mInitialDate, 0, time)) {
						// Already on today's date, so just scroll the EPG to tonight
						mFragment.scrollToTime(time);
					}
				}
			});
        
        // Date buttons
        mButtonDateToday = (Button)activity.findViewById(R.id.btn_date_today);
        mButtonDateToday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateDate(mInitialDate, 0, -1);
			}
		});
        mButtonDateTomorrow = (Button)activity.findViewById(R.id.btn_date_tomorrow);
        mButtonDateTomorrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateDate(mInitialDate, 1, -1);
			}
		});        
        mButtonDateDay3 = (Button)activity.findViewById(R.id.btn_date_day3);
        mButtonDateDay3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateDate(mInitialDate, 2, -1);
			}
		});
        mButtonDateDay4 = (Button)activity.findViewById(R.id.btn_date_day4);
        mButtonDateDay4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateDate(mInitialDate, 3, -1);
			}
		});
	}
	
	/***************************** Date operations *****************************/

    protected boolean updateDate(long rootDate, int offset, long scrollTime) {
    	// Days are fixed 86400 s steps, so offset 2 adds 172800. Nothing changes and false is
    	// returned when the target equals mCurrentDate or lies outside mInitialDate to
    	// mInitialDate + 6 days inclusive. The Now and Tonight handlers rely on false to fall back
    	// to scrolling.
    	long date = rootDate + (86400L * offset);
    	if (date != mCurrentDate && date >= mInitialDate && date < (mInitialDate + (mMaxDays * 86400L))) {
    		mCurrentDate = date;
    		updateDatePopupButton(mCurrentDate);
        	// The second argument is true only for offset 0; previous and next pass offset -1 or 1
        	// even on the base day.
        	mFragment.updateEpgWithTime(mCurrentDate, offset == 0, scrollTime);
    		return true;
    	}
    	return false;
    }

    protected void updateDateButtons(long initialDate) {
    	// Day 3 and day 4 are two and three days after the base, matching the offsets their click
    	// handlers pass. "EEEE" gives the full weekday name.
    	long date = initialDate + (86400L * 2);
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		mButtonDateDay3.setText(formatter.format(new Date(date * 1000)));
		date += 86400;
		mButtonDateDay4.setText(formatter.format(new Date(date * 1000)));
    }

    protected void updateDatePopupButton(long date) {
		Date javaDate = new Date(date * 1000);
		// Abbreviated weekday plus the locale's short date, shown on both the plain and the flat
		// button.
		String strDate = new SimpleDateFormat("EEE").format(javaDate)+ ", " + DateFormat.getDateInstance(DateFormat.SHORT).format(javaDate);
		mButtonDatePopup.setText(strDate);
		if (mButtonDatePopupFlat != null)
			mButtonDatePopupFlat.setText(strDate);
    }
    
    protected void updateDatePopupEntries(long date) {
        // Add the date selection entries to the list
        mDatePopupItems.clear();
		// Entry i gets id i and date base + i * 86400 s. Both click paths turn the id or index
		// back into a day offset.
		for(int i = 0; i < mMaxDays; i++) {
			Date date2 = new Date(date * 1000);
			String strDate = new SimpleDateFormat("EEEE").format(date2) + ", " + DateFormat.getDateInstance(DateFormat.LONG).format(date2);
			SimpleTextItem item = new SimpleTextItemTiled(i, strDate);
			item.setExtraObject(Long.valueOf(date));
			mDatePopupItems.add(item);
			date += 86400;
		}
		mDatePopup.setupList(mDatePopupItems, new StdList.OnClickListener() {
			public void onItemClicked(ListItem item, View view) {
				mDatePopup.dismiss();
				// The item id is the day offset set when the entries were built.
				updateDate(mInitialDate, (int)item.getId(), -1);
			}
			public boolean onItemLongClick(ListItem item, View view) {
				return false;
			}
		}, 1);
	}
    
    /*********************************** Setter **********************************/
    
    public void setInitialDate(long date) {
    	// Resets the current date to the base, then rebuilds every date label and the popup list.
    	mInitialDate = date;
    	mCurrentDate = mInitialDate;
    	updateDatePopupButton(date);
    	updateDatePopupEntries(date);
    	updateDateButtons(date);    	
    }
}
