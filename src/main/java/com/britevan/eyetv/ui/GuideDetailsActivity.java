/*
 * Shows the details of the EPG entry and channel held in Globals, inside one fragment that a
 * container activity hosts. initializeUi reads both values, sets the top bar and action bar
 * captions, and hides the button row and preview play and thumbnail images. It then fills the
 * fields through the static helpers, using the flat helpers or the classic ones depending on
 * Config.isFlatUiEnabled(). Each helper takes any BasicFragment, looks up its views by id, and
 * skips any view the loaded layout does not contain.
 */
package com.britevan.eyetv.ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ScreenUtils;
import com.britevan.eyetv.utils.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GuideDetailsActivity extends FragContainer {

    public GuideDetailsActivity() {
    	super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
    }

    public static class Fragment extends BasicFragment {
    	
        public Fragment() {
        	// The layout is chosen here by the same flag that initializeUi checks later, so the
        	// flat helpers only run when the flat layout and its ids are loaded.
        	super(Config.isFlatUiEnabled() ? R.layout.frag_guide_and_recording_details_flat : R.layout.frag_guide_and_recording_details);
        }
        
        public void initializeUi(){
            super.initializeUi();
            
            EPGEntry epgInfo = Globals.getCurrentEpgEntry();
            Channel channel = Globals.getCurrentEpgChannel();
            
            setTopBarCaption(R.string.details_navbar_title);
            setTopBarBackButtonVisible(true);

            // Update the caption
            String caption = getString(R.string.details_navbar_title);
            // The action bar shows the programme title when an entry exists and falls back to the
            // details caption when it does not.
            FlatUiUtils.updateFlatUiActionBar(Fragment.this, true, false, epgInfo != null ? epgInfo.getTitle() : caption, 3, null);

            // Hide buttons in details screen
            final LinearLayout buttons = (LinearLayout)findViewById(R.id.buttons);
            if (buttons != null)
            	buttons.setVisibility(View.GONE);

            // Hide preview elements
            final ImageView playbutton = (ImageView)findViewById(R.id.preview_playbutton);
            if (playbutton != null)
            	playbutton.setVisibility(View.GONE);
            final ImageView thumbnail = (ImageView)findViewById(R.id.preview_real_thumbnail);
            if (thumbnail != null)
            	thumbnail.setVisibility(View.GONE);
            
            // If either the entry or the channel is missing, only the captions and hidden elements
            // change, and every detail field keeps what the layout defines.
            if (epgInfo != null && channel != null) {
	            if (Config.isFlatUiEnabled()) {
	            	
	            	setupLightFont(Fragment.this);
	            	setupFlatButtons(Fragment.this, false, false);
	            	// Duration is end minus start in seconds, so a start of 1000 and an end of
	            	// 4600 passes 3600.
	            	setupFlatPreviewFooter(Fragment.this, epgInfo.getStartTimeUTC(), epgInfo.getEndTimeUTC() - epgInfo.getStartTimeUTC(), channel.getName(), false);
	            	setupFlatTitle(Fragment.this, epgInfo.getTitle());
	            	setupFlatPreview(Fragment.this, false);
	            	
	            } else {
	            	
	            	setupDuration(Fragment.this, epgInfo.getEndTimeUTC() - epgInfo.getStartTimeUTC());
	            	setupDate(Fragment.this, epgInfo.getStartTimeUTC(), channel.getName());
	            	setupTitle(Fragment.this, epgInfo.getTitle());
	    	        
	            }
	            setupDescription(Fragment.this, epgInfo.getShortDescription(), epgInfo.getLongDescription());
	            setupGenre(Fragment.this, epgInfo.getCategory());
            }
            
        }
        
        /**
         * GONE rather than INVISIBLE lets the hidden layouts give up their space; a missing id is
         * skipped.
         */
        public static void setupFlatButtons(BasicFragment fragment, boolean show_play, boolean show_remove) {
        	
            // Update playbutton layout visibility
            View layout = fragment.findViewById(R.id.buttonplaylayout);
            if (layout != null)
            	layout.setVisibility(show_play ? View.VISIBLE : View.GONE);
            layout = fragment.findViewById(R.id.buttonremovelayout);
            if (layout != null)
            	layout.setVisibility(show_remove ? View.VISIBLE : View.GONE);
            
        }
        
    	/**
    	 * Both values are in seconds. The duration is cut to an int before formatting, so 59.9
    	 * shows as 59 seconds.
    	 */
    	public static void setupFlatPreviewFooter(BasicFragment fragment, double timestamp, double duration, String channel, boolean is_recording) {
            
            // Duration in the movie info section of the preview image area
            TextView localTextView = (TextView)fragment.findViewById(R.id.date_duration);
            if (localTextView != null)
            	localTextView.setText(TextUtils.getFormattedStringFromSeconds((int)duration));
            // Start date
            localTextView = (TextView)fragment.findViewById(R.id.date_flat);
            if (localTextView != null) {
	            // The timestamp is cast to long before multiplying, so any fraction of a second is
	            // dropped before the conversion to milliseconds.
	            Date date = new Date((long)timestamp * 1000L);
	            // The result is the full locale date, the 24-hour time, the separator string and
	            // the channel name, joined by single spaces.
	            localTextView.setText(String.format("%s %s %s %s", DateFormat.getDateInstance(DateFormat.FULL).format(date),
	                                                new SimpleDateFormat("HH:mm").format(date),
	                                                fragment.getString(R.string.seperator),
	                                                channel));
            }
    	}
    	
    	public static void setupFlatTitle(BasicFragment fragment, String title) {
            TextView localTextView2 = (TextView)fragment.findViewById(R.id.title_flat);
            if (localTextView2 != null)
            	localTextView2.setText(title);
    	}
    	
    	public static void setupFlatPreview(BasicFragment fragment, boolean show_caption) {
            View previewLayout = fragment.findViewById(R.id.preview_layout);
            if (previewLayout != null) {
            	// Small view of the preview
    	        Rect rect = ScreenUtils.getVisibleScreenSize();
    	        // The longer screen side is used so the preview height is the same in portrait and
    	        // landscape; for example, 1080x1920 gives a height of 1920 / 4 = 480 pixels at
    	        // full width.
    	        int width = rect.width() < rect.height() ? rect.height() : rect.width();
    	    	LinearLayout.LayoutParams layout_params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 4);
    	        previewLayout.setLayoutParams(layout_params2);
            }
    	}

    	public static void setupLightFont(BasicFragment fragment) {
    	    TextView date = (TextView)fragment.findViewById(R.id.date_flat);
    	    TextView title = (TextView)fragment.findViewById(R.id.title_flat);
    	    TextView description = (TextView)fragment.findViewById(R.id.description);
    	    TextView genre_caption = (TextView)fragment.findViewById(R.id.genrecaption);
    	    TextView genre_text = (TextView)fragment.findViewById(R.id.genretext);
    	    
    	    FlatUiUtils.updateToLightFontEpgRecordingDetails(date, title, description, genre_caption, genre_text);
    	}

    	public static void setupDuration(BasicFragment fragment, double duration) {
    	    TextView txt = (TextView)fragment.findViewById(R.id.duration);
    	    if (txt != null)
    	    	txt.setText(TextUtils.getFormattedStringFromSeconds((int)duration));
    	}
    	
    	public static void setupDate(BasicFragment fragment, double date, String channel) {
    		TextView txt = (TextView)fragment.findViewById(R.id.starttime);
            if (txt != null)
            	// Start time
	            txt.setText((new SimpleDateFormat("dd.MM.yyyy HH:mm")).format(Double.valueOf(date * 1000)) + ", " + channel);
    	}
    	
    	public static void setupTitle(BasicFragment fragment, String epg_title) {
            TextView txt = (TextView)fragment.findViewById(R.id.title);
            if (txt != null)
            	txt.setText(TextUtils.getFormattedEpgString(epg_title));
    	}
    	
    	public static void setupDescription(BasicFragment fragment, String short_descr, String long_descr) {
            TextView txt = (TextView)fragment.findViewById(R.id.description);
            if (txt != null) {
	            String description = short_descr;
	            // The blank-line separator is added only when a short description exists, so a
	            // long description on its own starts without leading newlines.
	            if (description.length() > 0)
	                description = description + "\n\n";
	            description += long_descr;
	            txt.setText(TextUtils.getFormattedEpgString(description));
	            // Visibility is decided from the combined text before formatting, so the view is
	            // hidden only when both descriptions are empty.
	            txt.setVisibility(description.length() > 0 ? View.VISIBLE : View.GONE);
            }
    	}
    	
    	public static void setupGenre(BasicFragment fragment, int category) {
            TextView caption = (TextView)fragment.findViewById(R.id.genrecaption);
            TextView text = (TextView)fragment.findViewById(R.id.genretext);
            // Both views must exist; if either is missing, neither one's visibility or text is
            // touched.
            if (caption != null && text != null) {
	            // The default colour value means there is no category, so the caption and text are
	            // both hidden; any other value is mapped to a string resource.
	            if (category != pglue.kEpgStoreEntryColor_Default) {
		            text.setText(fragment.getString(EPGUtils.getCategoryStringResource(category)));
	            	caption.setVisibility(View.VISIBLE);
	            	text.setVisibility(View.VISIBLE);
	            } else {
	            	caption.setVisibility(View.GONE);
	            	text.setVisibility(View.GONE);
	            }
            }
    	}
    }
}
