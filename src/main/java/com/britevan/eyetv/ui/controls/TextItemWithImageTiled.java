/*
 * Shows a tiled list row with a text label and an image that the item does not set itself. Each
 * bind hands the ImageView to the owner's ListInflatedListener, which fills it. The row view is
 * inflated once, and its two child views are cached in a ViewHolder tag.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.ListViewUtils;

public class TextItemWithImageTiled extends ListItem {
    protected final String mText;

    /**
     * With a null listener, the image keeps whatever the layout or an earlier binding of a
     * recycled row left in it.
     */
    protected ListInflatedListener mInflatedListener = null;

    /**
     * Lets the owner fill the image view each time a row is bound.
     */
    public interface ListInflatedListener {
        void OnImageInflated(ImageView image);
    }

    static class ViewHolder {
        protected TextView mTextView;
        protected ImageView mImage;
    }

    public TextItemWithImageTiled(long id, String text, ListInflatedListener inflatedListener) {
        super(R.layout.listitem_tiled_info_with_image, id, null, 0);
        mText = text;
        mInflatedListener = inflatedListener;
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(getLayoutId(), parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.label);
            viewHolder.mImage = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Called for every bound row, whether freshly inflated or recycled.
        if (null != mInflatedListener)
            mInflatedListener.OnImageInflated(viewHolder.mImage);

        viewHolder.mTextView.setText(mText);

        // The list receives the result of fixBackgroundTiledMode, not convertView itself.
        return ListViewUtils.fixBackgroundTiledMode(convertView);
    }
}
