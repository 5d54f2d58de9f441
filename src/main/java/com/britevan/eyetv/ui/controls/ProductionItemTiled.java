/*
 * Shows one device of the production screen as a tiled row whose buttons follow its mode. setMode
 * stores the Modes value and hands its Mode on to ListItemWithButtons. getState reports the state
 * the mode stands for, and buildItemView writes the texts and the confirmation label into the row.
 */
package com.britevan.eyetv.ui.controls;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.ProductionFirmwareUpdateActivity;
import com.britevan.eyetv.utils.ListViewUtils;

/**
 * One device of the production screen: its SSID (left), its status text (right) and a button for
 * what can be done in its state (update, abort the update, factory reset).
 */
public class ProductionItemTiled extends ListItemWithButtons
{
  public static enum Modes
  {
    /**
     * The state each mode shows, and the label of the confirmation button (0: no button).
     */
    Unknown       ( ProductionFirmwareUpdateActivity.Fragment.ProdState.Unknown, 0 ),
    Update        ( ProductionFirmwareUpdateActivity.Fragment.ProdState.UpdateRequired, R.string.production_button_update ),
    FactoryReset  ( ProductionFirmwareUpdateActivity.Fragment.ProdState.FactoryReset, R.string.production_button_factory_reset ),
    Updated       ( ProductionFirmwareUpdateActivity.Fragment.ProdState.Updated, 0 ),
    Updating      ( ProductionFirmwareUpdateActivity.Fragment.ProdState.Updating, R.string.production_button_abort ),
    TuneOk        ( ProductionFirmwareUpdateActivity.Fragment.ProdState.TuneOk, 0 ),
    TuneFailed    ( ProductionFirmwareUpdateActivity.Fragment.ProdState.TuneFailed, 0 );

    private final Mode mMode;
    private final ProductionFirmwareUpdateActivity.Fragment.ProdState mState;
    private final int mButtonTextId;

    private Modes( ProductionFirmwareUpdateActivity.Fragment.ProdState state, int buttonTextId )
    {
      // Only the third visibility argument varies: it is VISIBLE exactly when the mode has a
      // button label (Update, FactoryReset, Updating) and GONE for the others.
      mMode = new Mode( View.GONE, View.GONE, buttonTextId != 0 ? View.VISIBLE : View.GONE, 0 );
      mState = state;
      mButtonTextId = buttonTextId;
    }

    public Mode mode()
    {
      return mMode;
    }
  };

  protected String   mLeftText;
  protected String   mRightText;
  protected Modes    mModes = Modes.Unknown;

  public ProductionItemTiled( int id, String leftText, String rightText )
  {
    super( R.layout.listitem_tiled_production, id, R.id.right_button, R.id.left_button, R.id.confirm );
    mLeftText = leftText;
    mRightText = rightText;
    // The super constructor takes no caption, so the left text is set here as the caption that the
    // search filter matches.
    mCaption = leftText;
    // Applying Unknown through setMode also passes its Mode, which has no button, to the base
    // class.
    setMode( Modes.Unknown );
  }

  public void setMode( Modes mode )
  {
    mModes = mode;
    setMode( mode.mode() );
  }

  public ProductionFirmwareUpdateActivity.Fragment.ProdState getState()
  {
    return mModes.mState;
  }

  /**
   * Only stores the text; it appears when buildItemView next runs.
   */
  public void setRightText( String rightText )
  {
    mRightText = rightText;
  }

  @Override
  public void buildItemView( View view )
  {
    ( (TextView) view.findViewById( R.id.title ) ).setText( mLeftText );
    ( (TextView) view.findViewById( R.id.value ) ).setText( mRightText );
    // Modes with label 0 hide the button, so its text is left as it is.
    if( mModes.mButtonTextId != 0 )
    {
      ( (Button) view.findViewById( R.id.confirm ) ).setText( mModes.mButtonTextId );
    }
    ListViewUtils.fixBackgroundTiledMode( view );
  }
}
