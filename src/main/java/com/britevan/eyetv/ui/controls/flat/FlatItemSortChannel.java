package com.britevan.eyetv.ui.controls.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.ui.controls.ListItem;

/**
 * Flat row of the channel sorting screen: number and name of a channel and, when channels may be
 * deleted, a check box that marks the channel for the delete action. Every change of the box is
 * reported to the listener.
 */
public class FlatItemSortChannel extends ListItem
{
  static class ViewHolder
  {
    protected TextView mNameView;
    protected CheckBox mCheckBox;
  };

  protected String                mNameText;
  protected boolean               mChecked = false;
  protected OnButtonClickListener mCheckListener;

  public FlatItemSortChannel( Channel channel, boolean useOffset, OnButtonClickListener checkListener )
  {
    super( R.layout.listitem_flat_sort_channel, channel.getChannelID(), null, 0 );
    mNameText      = String.format( "%s  %s", channel.getChannelNumberString(useOffset), channel.getName() );
    mCheckListener = checkListener;
  }

  public void updateText( Channel channel, boolean useOffset )
  {
    // The view shows the new text at the next getView.
    mNameText = String.format( "%s  %s", channel.getChannelNumberString(useOffset), channel.getName() );
  }

  public boolean isChecked()
  {
    return mChecked;
  }

  @Override
  public View getView( LayoutInflater inflater, View convertView, ViewGroup parent )
  {
    if( convertView == null || !(convertView.getTag() instanceof ViewHolder) )
    {
      convertView = inflater.inflate( getLayoutId(), parent, false );
      ViewHolder holder = new ViewHolder();
      holder.mNameView = (TextView) convertView.findViewById( R.id.title );
      holder.mCheckBox = (CheckBox) convertView.findViewById( R.id.check );
      // Not focusable, so the row itself still takes clicks and long presses (dragging).
      holder.mCheckBox.setFocusable( false );
      convertView.setTag( holder );
    }

    // A recycled row may have shown another channel, so text, state and listener are bound on
    // every call; setChecked does not reach the click listener.
    ViewHolder holder = (ViewHolder) convertView.getTag();
    holder.mNameView.setText( mNameText );
    holder.mCheckBox.setVisibility( mCheckListener != null ? View.VISIBLE : View.GONE );
    holder.mCheckBox.setChecked( mChecked );
    holder.mCheckBox.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        mChecked = ((CheckBox) v).isChecked();
        if( mCheckListener != null )
        {
          mCheckListener.OnButtonClick( FlatItemSortChannel.this, v );
        }
      }
    });
    return convertView;
  }
}
