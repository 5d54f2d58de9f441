/*
 * Builds a channel list row showing the number, name, logo and current/next EPG text. The texts
 * are computed once in the constructor. getView inflates a new row or reuses a recycled one
 * through a ViewHolder, and updateItem binds the texts. updateText copies the name and EPG texts
 * from another item; the change shows at the next getView.
 */
package com.britevan.eyetv.ui.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.utils.EPGUtils;
import com.britevan.eyetv.utils.TextUtils;

public class ListItemChannel extends ListItem
{
  /**
   * Kept as the row view's tag so recycled rows skip findViewById.
   */
  static class ViewHolder
  {
    protected TextView  mNumberView;
    protected TextView  mNameView;
    protected TextView  mDesc1View;
    protected TextView  mDesc2View;
    protected ImageView mImage;
  };

  protected String  mNumberText;
  protected String  mNameText;
  protected String  mDesc1Text;
  protected String  mDesc2Text;
  protected int     mLogoId;

  
  public ListItemChannel( Channel channel, boolean useOffset, EPGEntry currentEPG, EPGEntry nextEPG )
  {
    // The item id is the channel id, which equals(Channel) compares against.
    super( R.layout.listitem_channel, channel.getChannelID(), null, 0 );
    mNumberText = channel.getChannelNumberString( useOffset );
    mNameText = channel.getName();
    mDesc1Text = EPGUtils.getChannelListEPGText( currentEPG );
    mDesc2Text = EPGUtils.getChannelListEPGText( nextEPG );
    mLogoId    = channel.getBroadcasterIconId();
  }
  
  /**
   * An overload, not Object.equals; it compares channel ids only.
   */
  public boolean equals( Channel channel )
  {
    return channel.getChannelID() == getId();
  }
  
  
  @Override
  public View getView( LayoutInflater inflater, View convertView, ViewGroup parent)
  {
    View view;
    if( convertView == null )
    {
      view = inflater.inflate( getLayoutId(), null );
      // Store references to needed subviews. This saves a view lookup later.
      ViewHolder holder = new ViewHolder();
      holder.mNumberView= (TextView ) view.findViewById( R.id.channel_number );
      holder.mNameView  = (TextView ) view.findViewById( R.id.title );
      holder.mDesc1View = (TextView ) view.findViewById( R.id.epg1 );
      holder.mDesc2View = (TextView ) view.findViewById( R.id.epg2 );
      holder.mImage     = (ImageView) view.findViewById( R.id.left_image );
      // The EPG lines are hidden when Feature.EpgCurrentNext is off. Their visibility is set only
      // when a row is first inflated.
      holder.mDesc1View.setVisibility( Feature.EpgCurrentNext ? View.VISIBLE : View.GONE );
      holder.mDesc2View.setVisibility( Feature.EpgCurrentNext ? View.VISIBLE : View.GONE );
      view.setTag( holder );
      updateItem( holder );
    }
    else
    {
      view = convertView;
      // A recycled view is expected to come from this layout and carry a ViewHolder tag.
      updateItem( (ViewHolder) view.getTag() );
    }
    return view;
  }
  
  private void updateItem( ViewHolder holder )
  {
    if( Feature.EpgCurrentNext )
    {
      holder.mDesc1View.setText( TextUtils.getFormattedEpgString( mDesc1Text ) ) ;
      holder.mDesc2View.setText( TextUtils.getFormattedEpgString( mDesc2Text ) );
    }
    
    // A logo id of 0 means there is no logo. With a logo, the number moves into the name line ("5"
    // and "News" become "5  News"), and the separate number view is hidden.
    if( mLogoId != 0 )
    {
      holder.mNameView.setText( mNumberText + "  " + mNameText );
      holder.mImage.setImageResource( mLogoId );
      holder.mImage.setVisibility( View.VISIBLE );
      holder.mNumberView.setVisibility( View.GONE );
    }
    else
    {
      holder.mNameView.setText( mNameText );
      holder.mNumberView.setText( mNumberText );
      holder.mNumberView.setVisibility( View.VISIBLE );
      holder.mImage.setVisibility( View.GONE );
    }
  }
  
  /**
   * The number and logo are not copied, so they stay as they were when this item was built.
   */
  public void updateText( ListItemChannel item )
  {
    mNameText = item.mNameText;
    mDesc1Text = item.mDesc1Text;
    mDesc2Text = item.mDesc2Text;
  }
}
