/*
 * Wraps a list section of a screen, which is an optional caption TextView plus a ListView filled
 * through a StdList, behind one abstract type with a round layout and a flat layout. Callers get
 * an instance from createListView or createListViewInfo and call init once with the activity and
 * view ids. They then fill the shared mListItems through clearList and add, and call update to
 * push the items into the StdList and size the list. init must run first, because update,
 * setVisible and setTitle all use the views it looks up.
 */
package com.britevan.eyetv.ui.controls;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.StdList;
import com.britevan.eyetv.ui.SubviewLookup;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;

public abstract class BaseListView
{
  protected StdList           mList;
  protected View              mListUi;
  protected TextView          mListUiCaption;
  protected ListView          mListUiList;
  /**
   * Staging list for the rows: add and clearList only change this list, and nothing on screen
   * changes until update hands it to mList.
   */
  protected ArrayList<ListItem> mListItems = new ArrayList<ListItem>();
  
  public abstract void init( Activity activity, StdList.OnClickListener listener, int listId, int captionId );
  public abstract void updateCheckMarks( ListItem selected );
  
  /**
   * With items present, update sets up the StdList with the items and the result of
   * ListViewUtils.updateViewTypes, shows the section, then sets the ListView height from its
   * children so the height matches the new rows. With no items, the StdList is left as it was and
   * the section is hidden only when hideIfEmpty is true.
   */
  public void update( boolean hideIfEmpty )
  {
    if( mListItems.size() > 0 )
    {
      mList.setupStdList( mListItems, ListViewUtils.updateViewTypes(mListItems), 0 );
      setVisible( true );
      ListViewUtils.setListViewHeightBasedOnChildren( mListUiList, true );
    }
    else
    {
      setVisible( !hideIfEmpty );
    }
  }
  
  public void setVisible( boolean isVisible )
  {
    mListUi.setVisibility(  isVisible ? View.VISIBLE : View.GONE );
    
    // The caption is optional: it stays null when init was given a negative captionId, so every
    // use is guarded.
    if( null != mListUiCaption )
    {
      mListUiCaption.setVisibility(  isVisible ? View.VISIBLE : View.GONE );
    }
  }
  
  public void setTitle( String title )
  {
    if( null != mListUiCaption )
    {
      mListUiCaption.setText( title );
    }
  }
  
  public void clearList()
  {
    mListItems.clear();
  }
    
  public void add( ListItem item )
  {
    mListItems.add( item );
  }
  
  public static BaseListView createListView(boolean flatSupportNeeded, boolean forceRoundUI)
  {
    // The flat view is chosen only when Feature.FlatUi and flatSupportNeeded are both true and
    // either the iOS-UI setting is off or forceRoundUI is true. For example, FlatUi true, setting
    // on and forceRoundUI false gives a RoundListView.
    if ( Feature.FlatUi && (!Settings.Advanced.Ui_UseIOSUI.getValue() || forceRoundUI) && flatSupportNeeded )
    {
      return new FlatListView();
    }
    return new RoundListView();
  }
  
  /**
   * Uses the same condition as createListView, but the non-flat fallback is the variant with an
   * info button on the caption.
   */
  public static BaseListView createListViewInfo(boolean flatSupportNeeded, boolean forceRoundUI)
  {
    if ( Feature.FlatUi && (!Settings.Advanced.Ui_UseIOSUI.getValue() || forceRoundUI) && flatSupportNeeded )
    {
      return new FlatListView();
    }
    return new RoundListViewInfo();
  }
  
  public static class RoundListView extends BaseListView
  {
    public void init( Activity activity, StdList.OnClickListener listener, int listId, int captionId)
    {
      mList   = new StdList( activity, new SubviewLookup( activity ), listId, listener );
      mListUi = activity.findViewById( listId );
      // In the round layout the ListView is the R.id.stdlist child inside the container found by
      // listId.
      mListUiList = (ListView) mListUi.findViewById( R.id.stdlist );
      // A negative captionId means there is no caption, and mListUiCaption stays null.
      if( captionId >= 0 )
      {
        mListUiCaption = (TextView) activity.findViewById( captionId );
      }
    }
    
    
    
    public void updateCheckMarks( ListItem selected )
    {
      ListViewUtils.updateCheckMarks( mListItems, selected );
    }
  }
  
  public static class RoundListViewInfo extends RoundListView
  {
    /**
     * Holds a listener set before init so that init can attach it once the caption view exists.
     */
    private View.OnClickListener mInfoButtonClickListener = null;
    
    @Override
    public void init( Activity activity, StdList.OnClickListener listener, int listId, int captionId)
    {
      // The caption must be looked up by super.init before the stored listener can be attached to
      // it.
      super.init(activity, listener, listId, captionId);
      
      if (null != mInfoButtonClickListener)
      {
        mListUiCaption.setOnClickListener(mInfoButtonClickListener);
      }
    }
    
    /**
     * Stores the listener for a later init and, if the caption already exists, attaches it at
     * once, so the call works before or after init.
     */
    public void setInfoButtonClickListener(View.OnClickListener listener)
    {
      mInfoButtonClickListener = listener;
      if (null != mListUiCaption)
      {
        mListUiCaption.setOnClickListener(mInfoButtonClickListener);
      }
    }
    
    /**
     * Needs a caption, because mListUiCaption is used without a null check; call it only after
     * init with a captionId of 0 or more. The caption becomes clickable only while the info icon
     * is shown at its right end.
     */
    public void showInfoButton(boolean show)
    {
      if (true == show)
      {
        mListUiCaption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tspt_info, 0);
        mListUiCaption.setClickable(true);
      }
      else
      {
        mListUiCaption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mListUiCaption.setClickable(false);
      }
    }
  }
  
  public static class FlatListView extends BaseListView
  {
    public void init( Activity activity, StdList.OnClickListener listener, int listId, int captionId)
    {
      mList = new StdList( activity, new SubviewLookup( activity ), listId, listener );
      mListUi = activity.findViewById( listId );
      // In the flat layout the container found by listId is itself the ListView.
      mListUiList = (ListView) mListUi;
      if( captionId >= 0 )
      {
        mListUiCaption = (TextView) activity.findViewById( captionId );
      }
    }

    
    public void updateCheckMarks( ListItem selected )
    {
      // Nothing to do here
    }
  }
}
