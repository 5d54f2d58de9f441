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

    protected ListInflatedListener mInflatedListener = null;

    /**
     * Lets the owner fill the image view once, when it is created.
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

            // Called only for a freshly inflated view. Recycled rows do not trigger it again.
            if (null != mInflatedListener)
                mInflatedListener.OnImageInflated(viewHolder.mImage);

            viewHolder.mTextView.setText(mText);
            convertView.setTag(viewHolder);
        }

        // A recycled view keeps the text and image it was inflated with.
        return ListViewUtils.fixBackgroundTiledMode(convertView);
    }
}
