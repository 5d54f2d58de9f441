/*
 * Horizontal scroller for the guide grid that copies its horizontal offset to a linked timeline
 * scroller. Together with EpgVerticalScrollView, it lets grid items refuse a press while either
 * scroller is still moving or once the finger moves. initialize links the other views; until it is
 * called, no offset is copied. isScrolling reads the framework's private mScroller field by
 * reflection.
 */
package com.britevan.eyetv.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class EpgHorizontalScrollView extends HorizontalScrollView
{
  protected EpgVerticalScrollView mVerticalScrollView = null;
  protected HorizontalScrollView mTimeline = null;
  
  public EpgHorizontalScrollView(Context context)
  {
    super(context);
  }
  
  public EpgHorizontalScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public EpgHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  public void initialize(EpgVerticalScrollView vsv, HorizontalScrollView hsv)
  {
    mVerticalScrollView = vsv;
    mTimeline = hsv;
  }

  /**
   * Returns true while the private OverScroller has not finished, such as during a fling. Any
   * reflection failure is printed and gives false, so items then treat the scroller as idle.
   */
  public boolean isScrolling()
  {
    try
    {
      Field scrollerField = HorizontalScrollView.class.getDeclaredField("mScroller");
      scrollerField.setAccessible(true);
      OverScroller s = (OverScroller) scrollerField.get(this);
      if (s != null)
        return !s.isFinished();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    boolean result = false;
    
    result |= super.onInterceptTouchEvent(ev);

    return result;
  }
  
  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    super.onScrollChanged(l, t, oldl, oldt);
    
    if (mTimeline != null)
    {
      // Keeps the timeline's x offset in step with the grid; the y passed is this view's own
      // scrollY.
      mTimeline.scrollTo(l, getScrollY());
    }
  }
  
  /**
   * A guide cell built on CheckBox. mHsv and mVsv must be non-null, because a DOWN event calls
   * isScrolling on both without a check.
   */
  public static class EpgViewItem extends CheckBox
  {
    protected boolean   mPressCancelled = false;
    protected float     mX = -1;
    protected float     mY = -1;
    
    EpgHorizontalScrollView mHsv = null;
    EpgVerticalScrollView   mVsv = null;
    
    public EpgViewItem(Context context, AttributeSet attrs, int defStyle, EpgHorizontalScrollView hsv, EpgVerticalScrollView vsv)
    {
      super(context, attrs, defStyle);
      mHsv = hsv;
      mVsv = vsv;
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
      final int action = ev.getAction();
      if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
      {
        // A DOWN that arrives while either scroller is moving is turned into a CANCEL for the
        // item, and false is returned, so no press starts. The action is restored afterwards so
        // later handlers still see the original DOWN.
        if (mVsv.isScrolling() || mHsv.isScrolling())
        {
          ev.setAction(MotionEvent.ACTION_CANCEL);
          super.dispatchTouchEvent(ev);
          ev.setAction(action);
          return false;
        }
        
        // The DOWN position is recorded here; any later MOVE at different coordinates cancels the
        // press.
        mX = ev.getX();
        mY = ev.getY();
        mPressCancelled = false;
        return super.dispatchTouchEvent(ev);
      }
        
      if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
      {
        // An UP after a cancel is swallowed, so no click fires.
        if (mPressCancelled)
        {
          return false;
        }
        return super.dispatchTouchEvent(ev);
      }
          
      if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
      {
        float x = ev.getX();
        float y = ev.getY();
        // The coordinates are compared exactly, so even one pixel of movement cancels the press
        // and sets the flag for the rest of the gesture.
        if (x != mX || y != mY)
        {
          mPressCancelled = true;
          ev.setAction(MotionEvent.ACTION_CANCEL);
          super.dispatchTouchEvent(ev);
          ev.setAction(action);
          return false;
        }
        if (mPressCancelled)
        {
          return false;
        }
        return super.dispatchTouchEvent(ev);
      }
      
      if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)
      {
        mPressCancelled = true;
        ev.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(ev);
        ev.setAction(action);
        return false;
      }

      return super.dispatchTouchEvent(ev);
    }
  };
}
