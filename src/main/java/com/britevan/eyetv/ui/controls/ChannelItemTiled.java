/*
 * Builds a tiled channel row with band, remove and confirm buttons, labelled "number  name". The
 * label is built in the constructor or in updateText and is written into the title view when
 * buildItemView binds a view. Modes chooses the visibility of the three buttons and the icon for
 * the remove button.
 */
package com.britevan.eyetv.ui.controls;

import android.view.View;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.utils.ListViewUtils;

public class ChannelItemTiled extends ListItemWithButtons
{
  public static enum Modes
  {
    /**
     * The arguments are the band, remove and confirm visibility and the remove icon; 0, 4 and 8
     * are View.VISIBLE, INVISIBLE and GONE. Edit shows the band and remove buttons and hides
     * confirm. Common keeps the band, leaves a blank space for remove and hides confirm.
     * Confirmation hides the band and shows remove and confirm.
     */
    Edit          ( 0, 0, 8, R.drawable.button_delete ),
    Common        ( 0, 4, 8, R.drawable.button_remove ),
    Confirmation  ( 8, 0, 0, R.drawable.button_remove_rotated );
    
    private Mode mMode;
    
    private Modes( int bandVisibility, int removeVisibility, int confirmVisibility, int removeDrawable )
    {
      mMode = new Mode( bandVisibility, removeVisibility, confirmVisibility, removeDrawable );
    }
    
    public Mode mode()
    {
      return mMode;
    }
  };

  protected String   mNameText;
  protected TextView mNameView;
  
  public ChannelItemTiled( Channel channel, boolean useOffset )
  {
    super( R.layout.listitem_tiled_motive_channel, channel.getChannelID(), R.id.band, R.id.remove, R.id.confirm );
    mNameText = String.format( "%s  %s", channel.getChannelNumberString(useOffset), channel.getName() );
    setMode( Modes.Common.mode() );
  }
  
  public void updateText( Channel channel, boolean useOffset )
  {
    mNameText = String.format( "%s  %s", channel.getChannelNumberString(useOffset), channel.getName() );
    // mNameView is null until buildItemView has bound a view; before that, the new text is only
    // stored and appears at the next bind.
    if( mNameView != null )
    {
      mNameView.setText( mNameText );
    }
  }

  
  @Override
  public void buildItemView( View view )
  {
    mNameView = (TextView) view.findViewById( R.id.title );
    mNameView.setText( mNameText );
    ListViewUtils.fixBackgroundTiledMode(view);
  }
}
