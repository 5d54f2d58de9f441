/*
 * Builds one channel list row from a Channel and its current and next programme entries. The
 * constructor copies everything the row shows into fields. getView inflates a row only when no
 * recycled view is offered, keeps its child views in a ViewHolder tag, and binds the fields
 * through updateItem. Because the fields are snapshots, fresh programme data reaches the screen
 * only after updateText copies it from a newly built item and the list calls getView again. The
 * bar is worked out from the clock at bind time, so it moves only when the row is redrawn.
 */
package com.britevan.eyetv.ui.controls.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.FlatUiUtils;

/**
 * Flat UI channel row: number, name and logo, the current and next programme and a bar with the
 * elapsed part of the current programme. The caption is the channel name (the search filter).
 */
public class FlatItemChannel extends ListItem {
    protected String mNumberText;
    protected String mNameText;
    protected String mDesc1Text;
    protected String mDesc2Text;
    protected int mLogoId;
    /**
     * Start and end of the current programme as EPGEntry reports them. Both are 0 when there is no
     * current programme, and then end is not greater than start, so updateItem keeps the bar
     * hidden.
     */
    protected long mEventStart;
    protected long mEventEnd;
    protected boolean mShowEpgBar;

    /**
     * Child views of one inflated row, stored as the row's tag so that a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        protected TextView mNumberView;
        protected TextView mNameView;
        protected TextView mDesc1View;
        protected TextView mDesc2View;
        protected ImageView mImage;
        protected ProgressBar mProgress;
    }

    public FlatItemChannel(Channel channel, boolean useOffset, EPGEntry currentEPG, EPGEntry nextEPG, boolean showEpgBar) {
        super(R.layout.listitem_flat_channel, channel.getChannelID(), channel.getName(), 0);
        mNumberText = channel.getChannelNumberString(useOffset);
        mNameText = channel.getName();
        mDesc1Text = EPGUtils.getChannelListEPGText(currentEPG);
        mDesc2Text = EPGUtils.getChannelListEPGText(nextEPG);
        mLogoId = channel.getBroadcasterIconId();
        mEventStart = (currentEPG != null) ? currentEPG.getStartTimeUTC() : 0;
        mEventEnd = (currentEPG != null) ? currentEPG.getEndTimeUTC() : 0;
        mShowEpgBar = showEpgBar;
        setExtraObject(channel);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A recycled convertView must carry a ViewHolder from this class, because the tag is cast
        // below without a type check.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mNumberView = (TextView) convertView.findViewById(R.id.channel_number);
            holder.mNameView = (TextView) convertView.findViewById(R.id.title);
            holder.mDesc1View = (TextView) convertView.findViewById(R.id.epg1);
            holder.mDesc2View = (TextView) convertView.findViewById(R.id.epg2);
            holder.mImage = (ImageView) convertView.findViewById(R.id.left_image);
            holder.mProgress = (ProgressBar) convertView.findViewById(R.id.epg_progress);
            // The font change runs only at inflation, and a recycled row keeps it.
            FlatUiUtils.updateToLightFontChannelListItem(holder.mNameView, holder.mNumberView, holder.mDesc1View, null, holder.mDesc2View);
            convertView.setTag(holder);
        }
        updateItem((ViewHolder) convertView.getTag());
        return convertView;
    }

    private void updateItem(ViewHolder holder) {
        holder.mNumberView.setText(mNumberText);
        holder.mNameView.setText(mNameText);
        // A logo id of 0 means no logo, so the image is removed from the layout instead of being
        // left as an empty gap.
        holder.mImage.setVisibility(mLogoId != 0 ? View.VISIBLE : View.GONE);
        if (mLogoId != 0)
            holder.mImage.setImageResource(mLogoId);

        // Both programme lines follow the global Feature.EpgCurrentNext switch, and their texts
        // are set even while hidden.
        holder.mDesc1View.setVisibility(Feature.EpgCurrentNext ? View.VISIBLE : View.GONE);
        holder.mDesc2View.setVisibility(Feature.EpgCurrentNext ? View.VISIBLE : View.GONE);
        holder.mDesc1View.setText(mDesc1Text);
        holder.mDesc2View.setText(mDesc2Text);

        // The bar shows the elapsed share of the current programme, e.g. 15 of 30 minutes = 50%.
        boolean showBar = Feature.EpgCurrentNext && mShowEpgBar && mEventEnd > mEventStart;
        holder.mProgress.setVisibility(showBar ? View.VISIBLE : View.GONE);
        if (showBar) {
            long now = EPGUtils.getCurrentTimeSec();
            // Clamps the elapsed time to the range 0 to the programme's length. With start 1000,
            // end 2800 and now 1900, elapsed is 900 of 1800. Before the start the value is 0, and
            // after the end it is the full length.
            long elapsed = Math.max(0, Math.min(now - mEventStart, mEventEnd - mEventStart));
            holder.mProgress.setMax(100);
            // Multiplying before dividing keeps integer precision: 900 * 100 / 1800 = 50. showBar
            // guarantees a positive duration, so the division never divides by zero.
            holder.mProgress.setProgress((int) (elapsed * 100 / (mEventEnd - mEventStart)));
        }
    }

    /**
     * Copies name and programme texts, as ListItemChannel.updateText does; the next getView shows
     * them.
     */
    public void updateText(FlatItemChannel item) {
        // The number, logo and bar flag are not copied, so they keep their values from
        // construction.
        mNameText = item.mNameText;
        mDesc1Text = item.mDesc1Text;
        mDesc2Text = item.mDesc2Text;
        mEventStart = item.mEventStart;
        mEventEnd = item.mEventEnd;
    }
}
