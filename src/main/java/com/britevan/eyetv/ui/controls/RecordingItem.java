/*
 * Fills a recording row through a ViewHolder kept as the view's tag, so recycled rows skip the
 * findViewById lookups. The details line and the thumbnail are hidden when there is nothing to
 * show.
 */
package com.britevan.eyetv.ui.controls;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.FlatUiUtils;

/**
 * Row of the recordings list: thumbnail, title and episode title of one recording.
 */
public class RecordingItem extends ListItem
{
  static class ViewHolder
  {
    protected TextView  mTitleView;
    protected TextView  mDetailsView;
    protected ImageView mThumbnailView;
  };

  protected String mTitle;
  protected String mEpisodeTitle;
  protected Bitmap mThumbnail;

  public RecordingItem( long id, String title, String episodeTitle, Bitmap thumbnail )
  {
    // The caption gets the title as passed, possibly null, while mTitle and mEpisodeTitle turn
    // null into empty strings, so getView's length() check never meets null.
    super( R.layout.listitem_recording, id, title, 0 );
    mTitle        = (title != null) ? title : "";
    mEpisodeTitle = (episodeTitle != null) ? episodeTitle : "";
    mThumbnail    = thumbnail;
  }

  @Override
  public View getView( LayoutInflater inflater, View convertView, ViewGroup parent )
  {
    // A recycled row of this layout carries its ViewHolder as tag.
    if( convertView == null || !(convertView.getTag() instanceof ViewHolder) )
    {
      convertView = inflater.inflate( getLayoutId(), parent, false );
      ViewHolder holder = new ViewHolder();
      holder.mTitleView     = (TextView ) convertView.findViewById( R.id.title );
      holder.mDetailsView   = (TextView ) convertView.findViewById( R.id.details );
      holder.mThumbnailView = (ImageView) convertView.findViewById( R.id.thumbnail );
      // The light font is applied only when a row is inflated, so a recycled row keeps the font it
      // was created with.
      if( Config.isFlatUiEnabled() && Settings.Advanced.Ui_UseLightFont.getValue() )
      {
        FlatUiUtils.updateToLightFontRecordingItem( holder.mTitleView, holder.mDetailsView );
      }
      convertView.setTag( holder );
    }

    ViewHolder holder = (ViewHolder) convertView.getTag();
    holder.mTitleView.setText( mTitle );
    holder.mDetailsView.setText( mEpisodeTitle );
    holder.mDetailsView.setVisibility( mEpisodeTitle.length() > 0 ? View.VISIBLE : View.GONE );
    holder.mThumbnailView.setImageBitmap( mThumbnail );
    // The view is hidden when there is no thumbnail, so a recycled row never shows the previous
    // recording's image.
    holder.mThumbnailView.setVisibility( mThumbnail != null ? View.VISIBLE : View.GONE );
    return convertView;
  }
}
