/*
 * Vertical scroller for the guide that passes touches to the linked horizontal scroller, shifting
 * the coordinates by the channel-list width and by its own scroll offset. It then handles the
 * touch itself, so one gesture can scroll both axes. Scroll changes are reported to an optional
 * listener. Until initialize links the horizontal view, every touch is dropped.
 */
package com.britevan.eyetv.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.britevan.eyetv.utils.GuideUiUtils;

import java.lang.reflect.Field;

public class EpgVerticalScrollView extends ScrollView
{
  public interface ScrollViewListener
  {
    void onScrollChanged(int l, int t, int oldl, int oldt);
  }

  protected EpgHorizontalScrollView mHorizontalScrollView = null;
  protected ScrollViewListener      mScrollListener = null;
  
  public EpgVerticalScrollView(Context context)
  {
    super(context);
  }

  public EpgVerticalScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public EpgVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  public void initialize(EpgHorizontalScrollView sv, ScrollViewListener listener)
  {
    mHorizontalScrollView = sv;
    mScrollListener = listener;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    super.onScrollChanged(l, t, oldl, oldt);
    
    if (mScrollListener != null)
    {
      mScrollListener.onScrollChanged(l, t, oldl, oldt);
    }
  }

  /**
   * Uses the same reflection as EpgHorizontalScrollView.isScrolling: true while the private
   * OverScroller is unfinished, and false on any failure.
   */
  public boolean isScrolling()
  {
    try
    {
      Field scrollerField = ScrollView.class.getDeclaredField("mScroller");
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
  
  /**
   * Reads ScrollView's private drag flag; returns false if the field cannot be read.
   */
  public boolean isBeingDragged()
  {
    try
    {
      Field scrollerField = ScrollView.class.getDeclaredField("mIsBeingDragged");
      scrollerField.setAccessible(true);
      return scrollerField.getBoolean(this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    if (mHorizontalScrollView == null)
    {
      return false;
    }
    
    int action = (ev.getAction() & MotionEvent.ACTION_MASK);
    // A DOWN left of CHANNEL_LIST_WIDTH goes straight to the horizontal view's onTouchEvent, then
    // through normal dispatch here so the views in the channel column get it. With a width of 200
    // and a scrollY of 300, a touch at (150, 50) reaches the horizontal view as (-50, 350) and is
    // restored to (150, 50).
    if (action == MotionEvent.ACTION_DOWN && ev.getX() < GuideUiUtils.CHANNEL_LIST_WIDTH)
    {
      ev.setLocation(ev.getX() - GuideUiUtils.CHANNEL_LIST_WIDTH, ev.getY() + getScrollY());
      mHorizontalScrollView.onTouchEvent(ev);
      ev.setLocation(ev.getX() + GuideUiUtils.CHANNEL_LIST_WIDTH, ev.getY() - getScrollY());
      return super.dispatchTouchEvent(ev);
    }

    // Every other event is first shifted into the horizontal view's coordinates and dispatched
    // there. The location is restored before this view's own onTouchEvent scrolls vertically. The
    // result returned is the horizontal view's.
    ev.setLocation(ev.getX() - GuideUiUtils.CHANNEL_LIST_WIDTH, ev.getY() + getScrollY());
    boolean res = mHorizontalScrollView.dispatchTouchEvent(ev);
    ev.setLocation(ev.getX() + GuideUiUtils.CHANNEL_LIST_WIDTH, ev.getY() - getScrollY());

    onTouchEvent(ev);
   
    return res;
  }
}
