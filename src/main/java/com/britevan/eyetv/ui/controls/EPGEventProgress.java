/*
 * A TextView that draws a single line itself: the left text (the name followed by the start time),
 * a progress bar for how much of the EPG entry has elapsed, then the end time. setChannel computes
 * the texts and the progress values and calls invalidate. onDraw then places everything from left
 * to right with the paint set up in the constructor. A progress value of -1 means neither the bar
 * nor the right text is drawn.
 */
package com.britevan.eyetv.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.EPGUtils;

public class EPGEventProgress extends TextView
{
  protected String        mTextLeft         = "";
  protected String        mTextRight        = "";
  protected Rect          mTextLeftBounds   = new Rect();
  protected Rect          mRect             = new Rect();
  protected long          mProgressMax      = -1;
  protected long          mProgressPosition = -1;
  protected int           mProgressBarWidth = 0;
  protected int           mProgressBarHeight = 0;
  protected int           mProgressBarPaddingLeft = 0;
  protected int           mProgressBarPaddingRight = 0;
  protected int           mPadding          = 0;

  
  public EPGEventProgress( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    
    // Only index 0, textColor, is read, with a literal default color; the text size comes from a
    // dimension resource, and the typeface is always bold.
    TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
            android.R.attr.textColor, // 0
            android.R.attr.textSize,  // 1
            android.R.attr.textStyle  // 2
        } );

    Paint paint = getPaint();
    paint.setColor( a.getColor( 0, 0xFFFFFFFF ) );
    paint.setStyle( Paint.Style.FILL );
    paint.setAntiAlias( true );
    paint.setTextSize( getResources().getDimensionPixelSize( R.dimen.playview_epg_panel_middle_top_bottom_text_size ) );
    paint.setTypeface( Typeface.DEFAULT_BOLD );
    paint.setTextAlign( Paint.Align.LEFT );
    
    mProgressBarWidth     = getResources().getDimensionPixelSize( R.dimen.playview_epg_panel_middle_progressbar_width );
    mProgressBarHeight    = getResources().getDimensionPixelSize( R.dimen.playview_epg_panel_middle_progressbar_height );
    mProgressBarPaddingLeft   = getResources().getDimensionPixelSize( R.dimen.playview_epg_panel_middle_progressbar_padding );
    // Both sides of the bar use the same padding dimension.
    mProgressBarPaddingRight  = getResources().getDimensionPixelSize( R.dimen.playview_epg_panel_middle_progressbar_padding );
    mPadding              = getResources().getDimensionPixelSize( R.dimen.flat_ui_playview_epg_info_progress_text_padding );
    a.recycle();
  }
  
  /**
   * Changes only the paint, without calling TextView's own handling. The second argument is
   * applied as a pixel text size only when it is positive; otherwise the current size is kept.
   */
  @Override
  public void setTypeface(Typeface tf, int textSize)
  {
    Paint p = getPaint();
    if (p != null)
    {
      p.setTypeface(tf);
      if(textSize > 0)
      {
        p.setTextSize(textSize);
      }
    }
  }
  
  public void setChannel( String name, EPGEntry entry, long timeCurrentUTC )
  {
    if( entry != null )
    {
      mTextLeft = name + EPGUtils.getStartTime( entry, " - " );
      mTextRight= EPGUtils.getEndTime( entry );
      long startUTC = (long) entry.getStartTimeUTC();
      long endUTC   = (long) entry.getEndTimeUTC();
      // A current time of 0 or less turns the bar off. With start 1000, end 4600 and now 2800, the
      // position is 1800 and the max is 3600. Times outside the event are not clamped, so the
      // position can be negative or greater than the max.
      if( timeCurrentUTC > 0 )
      {
        mProgressPosition = timeCurrentUTC - startUTC;
        mProgressMax      = endUTC - startUTC;
      }
      else
      {
        mProgressPosition = -1;
        mProgressMax      = -1;
      }
    }
    else
    {
      mTextLeft     = name;
      mTextRight    = "";
      mProgressMax  = -1;
      mProgressPosition = -1;
    }
    invalidate();
  }
  
  @Override
  protected void onDraw( Canvas canvas)
  {
    super.onDraw(canvas);
    int posX = 0, w = 0, posY = 0;
    Paint paint = getPaint();

    w = (int) paint.measureText( mTextLeft );
    // Bounds are measured over both texts together, so both are drawn on one shared baseline. posY
    // = h + (H - h) / 2; for a view height of 40 and a text height of 20, the baseline is at 30.
    paint.getTextBounds( mTextLeft + mTextRight, 0, mTextLeft.length()+mTextRight.length(), mTextLeftBounds );
    posX += w;
    posY = mTextLeftBounds.height() + (getHeight()-mTextLeftBounds.height())/2;
    canvas.drawText( mTextLeft, 0, posY, paint );
    if (Config.isFlatUiEnabled())
    {
      posX += mPadding;
    }
    
    if( mProgressMax != -1 )
    {
      posX += mProgressBarPaddingLeft;
      
      // Filled width = position * barWidth / max, computed in long before the cast; 1800 * 100 /
      // 3600 = 50 px. A max of 0 gives an empty bar instead of dividing by zero.
      w = mProgressMax != 0 ? (int)(mProgressPosition * mProgressBarWidth / mProgressMax) : 0;
      
      int top    = (getHeight() - mProgressBarHeight)/2;
      int bottom = top + mProgressBarHeight;
      
      if (Config.isFlatUiEnabled() && Settings.Advanced.Ui_UseLightFont.getValue())
      {
        // fix offset by a pixel
        top++;
        bottom++;
      }
      
      // The elapsed part is filled, then four lines outline the full bar width so the remaining
      // time shows as an empty frame.
      mRect.set( posX, top, posX + w, bottom );
      canvas.drawRect( mRect, paint );
      
      canvas.drawLine( posX, top, posX+mProgressBarWidth, top, paint );
      canvas.drawLine( posX, bottom, posX+mProgressBarWidth, bottom, paint );
      canvas.drawLine( posX, top, posX, bottom, paint );
      canvas.drawLine( posX+mProgressBarWidth, top, posX+mProgressBarWidth, bottom, paint );
      
      // Right text goes after the progress bar
      posX += mProgressBarWidth + mProgressBarPaddingRight;
      if (Config.isFlatUiEnabled())
      {
        posX += mPadding;
      }
      
      // The end time is drawn only when the bar is drawn.
      canvas.drawText( mTextRight, posX, posY, paint );
    }
  }
}
