/*
 * Shows the device's recordings as a sortable list and opens the details screen for the one
 * tapped. Each Recording from EyeTVApp.Recordings is wrapped in a RecordingItem that carries the
 * Recording as its extra object, and the comparators, the click handler and the resume check all
 * read it from there. The items are first ordered by the saved
 * Settings.Global.RecordingsSortOrder. The order can then change through the top-bar StdListPopup
 * or, in the flat UI, a RadioItemsPopup. Either way the adapter's array is re-sorted, the adapter
 * is notified and the new order is saved. onResume removes entries that the details screen flagged
 * as deleted, and shows the empty-list message once none remain.
 */
package com.britevan.eyetv.ui;

import android.content.DialogInterface;
import android.view.View;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.R;
import com.britevan.eyetv.recordings.Recording;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.RecordingItem;
import com.britevan.eyetv.ui.controls.SimpleTextItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.popups.RadioItemsPopup;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////////
/*
 * List of EyeTV's recordings.
 */
public class RecordingsListActivity extends FragContainer
{
	/////////////////////////////////////////////////////////////////////////////////
	public RecordingsListActivity()
	{
		//=============================================================================
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	public static class Fragment extends BasicFragment implements StdList.OnClickListener
	{
		/**
		 * Built in initializeUi; the list's adapter holds the displayed items that sorting and
		 * pruning act on.
		 */
		protected StdList		mList;
		/**
		 * Fetched once in the constructor and not refetched on resume, so removals in
		 * verifyRecordingsExists act on whatever list getRecordings returned then.
		 */
		protected List<Recording> mRecordings;
		/**
		 * Kept as a field so the checkmarks in the sort popup can be moved after each pick.
		 */
		protected List<SimpleTextItem> mSortItems;
		
		/////////////////////////////////////////////////////////////////////////////////
		public Fragment()
		{
			//=============================================================================
			super(Config.isFlatUiEnabled()?R.layout.frag_recordings_flat :R.layout.frag_recordings);
			// Runs at construction, before any UI exists; setupRecordingsList reads this list
			// later.
			mRecordings = EyeTVApp.Recordings.getRecordings();
		}
		
		/////////////////////////////////////////////////////////////////////////////////
		@Override
		public void initializeUi()
		{
			//=============================================================================
			super.initializeUi();

			setTopBarCaption(R.string.recordings_section_name);
			setTopBarNextButtonCaption(R.string.recs_sort_btn);
			// In tablet mode the back button is hidden; the next button is the sort button whose
			// caption is set just above.
			setTopBarBackButtonVisible(Config.isTabletMode()==false);
			setTopBarNextButtonVisible(true);
			
			// The flat action bar gets a SORT button, and its clicks arrive in
			// onActionButtonClicked.
			FlatUiUtils.updateFlatUiActionBar(this, Config.isTabletMode() ==false, false, getString(R.string.recordings_section_name), 2, 
											  EnumSet.of(FlatUiUtils.ActionButton.SORT));
			
		   	// This fragment is passed as the item listener, so taps reach onItemClicked and
		   	// onItemLongClick.
		   	mList 			= new StdList(getActivity(), new SubviewLookup(this), R.id.stdlist, this);
		   	mSortItems 		= createTypeSortList();
		   	// The popup is anchored to the top-bar next button inherited from BasicFragment, and
		   	// onTopBarNextButtonClicked opens it.
		   	mSortRecordingsPopup 	= new StdListPopup(getActivity(), mTopBarNextButton);
		   	mSortRecordingsPopup.setupList(mSortItems, new SortRecordingsAction(), 0);
		   	
			// Runs after the popup exists, and sorts using the saved order, so the first display
			// already matches the checked sort item.
			setupRecordingsList();
		}	//End of initializeUi()
		
		/////////////////////////////////////////////////////////////////////////////////
		@Override
		public void onResume()
		{
			//=============================================================================
			super.onResume();
			
			//check if recording still exists
			verifyRecordingsExists();
		}
					
		/////////////////////////////////////////////////////////////////////////////////
		//////////////////// RECORDING SORTING SECTION //////////////////////////////////
		/////////////////////////////////////////////////////////////////////////////////
		static public class SortRecordings
		{
			/////////////////////////////////////////////////////////////////////////////////
			static public class Type
			{
				/**
				 * The values 0 to 5 double as the ids of the sort menu items and as the indices of
				 * the RadioItemsPopup strings, whose add order matches these constants exactly.
				 */
				final static public int	DATE_NEWEST_FIRST				= 0;
				final static public int	DATE_OLDEST_FIRST				= 1;
				final static public int	TITLE_AZ						= 2;
				final static public int	TITLE_ZA						= 3;
				final static public int	DURATION_LONGEST_FIRST			= 4;
				final static public int	DURATION_SHORTEST_FIRST			= 5;
			}
			
			/////////////////////////////////////////////////////////////////////////////////
			static public void sort(int type, ListItem[] list)
			{
				//=============================================================================
				if(list==null||list.length==0)
				{
					//End of method
					return;
				}
				
				// An unknown type matches no case and leaves the order unchanged. Arrays.sort on
				// objects is stable, so equal keys keep their current relative order.
				switch(type)
				{
					case Type.DATE_NEWEST_FIRST:
	        		{
	        			// Passing true reverses the comparison, so start times 100, 300 and 200
	        			// come out as 300, 200, 100.
	        			Arrays.sort(list, new DataComparator(true));
	        			break;
	        		}
					
					case Type.DATE_OLDEST_FIRST:
	        		{
	        			Arrays.sort(list, new DataComparator(false));
	        			break;
	        		}
					
					case Type.DURATION_LONGEST_FIRST:
	        		{
	        			Arrays.sort(list, new DurationComparator(true));
	        			break;
	        		}

					case Type.DURATION_SHORTEST_FIRST:
	        		{
	        			Arrays.sort(list, new DurationComparator(false));
	        			break;
	        		}
					
					case Type.TITLE_AZ:
	        		{
	        			// For titles, reverse=false means A to Z and true means Z to A, which
	        			// mirrors the date and duration cases where true gives descending order.
	        			Arrays.sort(list, new TitleComparator(false));
	        			break;
	        		}
					case Type.TITLE_ZA:
	        		{
	        			Arrays.sort(list, new TitleComparator(true));
	        			break;
	        		}
				}
			}

			//////////////////////////////////////////////////////////////////////////////////////////
			private static class DataComparator extends ListItemComparator
			{
				//=================================================================================
				public DataComparator(boolean reverse)
				{
					//=============================================================================
					this.mReverse=reverse;
				}

				//=================================================================================
				public int compare(ListItem item1, ListItem item2)
				{
					//=============================================================================
					final Long t1 = ((Recording)item1.getExtraObject()).getStart();
					// Start values are boxed to Long and compared numerically. Every item built in
					// setupRecordingsList carries a Recording, which is what makes these casts
					// hold.
					final Long t2 = ((Recording)item2.getExtraObject()).getStart();

					return this.mReverse? t2.compareTo(t1) : t1.compareTo(t2);
				}
			}
			
			//////////////////////////////////////////////////////////////////////////////////////////
			private static class TitleComparator extends ListItemComparator
			{
				//=================================================================================
				public TitleComparator(boolean reverse)
				{
					//=============================================================================
					this.mReverse=reverse;
				}

				//=================================================================================
				public int compare(ListItem item1, ListItem item2)
				{
					//=============================================================================
					final String t1 = ((Recording)item1.getExtraObject()).getRecordingTitle();
					final String t2 = ((Recording)item2.getExtraObject()).getRecordingTitle();

					// The comparison ignores case, so "apple" sorts before "Banana" in A to Z
					// order.
					return this.mReverse? t2.compareToIgnoreCase(t1) : t1.compareToIgnoreCase(t2);
				}
			}
			
			//////////////////////////////////////////////////////////////////////////////////////////
			private static class DurationComparator extends ListItemComparator
			{
				//=================================================================================
				public DurationComparator(boolean reverse)
				{
					//=============================================================================
					this.mReverse=reverse;
				}

				//=================================================================================
				public int compare(ListItem item1, ListItem item2)
				{
					//=============================================================================
					final Double t1 = ((Recording)item1.getExtraObject()).getDuration();
					final Double t2 = ((Recording)item2.getExtraObject()).getDuration();

					// Durations are compared as boxed Doubles, so with longest-first 90.5, 30.0
					// and 60.0 become 90.5, 60.0, 30.0.
					return this.mReverse? t2.compareTo(t1) : t1.compareTo(t2);
				}
			}
			
			//////////////////////////////////////////////////////////////////////////////////////////
			private static abstract class ListItemComparator implements Comparator<ListItem>
			{
				/**
				 * Each subclass constructor sets this flag; at its default of false, comparisons
				 * run in ascending order.
				 */
				boolean mReverse=false;
				//=================================================================================
				abstract public int compare(ListItem o1, ListItem o2);
			}

		}	//End of SORTING CLASS SECTION

		/////////////////////////////////////////////////////////////////////////////////
		//////////////////// RECORDING SORTING SECTION //////////////////////////////////
		/////////////////////////////////////////////////////////////////////////////////

		/**
		 * @hide Button,	sorting popup and list action
		 * 
		 */
		private StdListPopup	mSortRecordingsPopup;
		
		/**
		 * Opens the sort popup that was built and filled in initializeUi.
		 */
		@Override
		protected void onTopBarNextButtonClicked(View v)
		{
			//=============================================================================
			mSortRecordingsPopup.show(0, -5);
		}
		/**
		 * @hide Creates recordings list in screen. 
		 * 
		 */
		private void setupRecordingsList()
		{
			//=============================================================================
	        if(mRecordings==null || mRecordings.isEmpty())
	        {
	        	// With a null or empty list no items are built, and only the empty-state message
	        	// matching the current UI style is shown.
	        	if(Config.isFlatUiEnabled())
	        	{
	        		mList.setupEmptyListFlat(R.string.empty_status_msg_recs);
	        	}
	        	else
	        	{
	        		mList.setupEmptyList(R.string.empty_status_msg_recs);
	        	}
	        }
	        else 
	        {
				// The array has one slot per recording and is filled in the list's own order
				// before sorting.
				ListItem[] items = new ListItem[mRecordings.size()];
				
				for(int i=0; i<mRecordings.size(); i++)
				{
					Recording rec = mRecordings.get(i);
					// The recording id becomes the item id. onItemClicked ignores items whose id
					// is -1, so a recording with that id could not be opened.
					RecordingItem item = new RecordingItem(rec.getId(),  rec.getRecordingTitle(), rec.getEpisodeTitle(), rec.getThumbnailBitmap());
							 
					// This link back to the Recording is what the comparators, onItemClicked and
					// verifyRecordingsExists read.
					item.setExtraObject(rec);
					items[i] = item;
				}
				
		        //setup recordings list
		        SortRecordings.sort(Settings.Global.RecordingsSortOrder.getValue(), items);
				
				mList.setupStdList(items, 1, 0);
	        }
		}	//End of setupRecordingsList()
		
		/////////////////////////////////////////////////////////////////////////////////////
		public void verifyRecordingsExists()
		{
			//Remove recordings that have been deleted from the list
			ListAdapter	la 			= mList.getAdapter();
			boolean		listChanged	= false;

			// Without an adapter there are no displayed items, so nothing is pruned and the
			// empty-state check is skipped.
			if(la != null)
			{
				// The loop walks the array returned here while deleting entries from the adapter
				// through la.remove.
				ListItem[]	listItems	= la.getItems();
				
				//run through the list of recordings shown in the recordings View
				for (int i=0; i<listItems.length; i++)
				{
					//get the actual recording
					Recording 	r = (Recording) listItems[i].getExtraObject();
					
					//check if the recording still is available in the recordings list in the device
					if(r == null || r.isDeleted())
					{						
						//remove item from recordings list and from the list adapter
						mRecordings.remove(r);
						
						// The entry is removed from both the backing list and the adapter so the
						// two stay in step for a later rebuild.
						la.remove(listItems[i]);
						listChanged	= true;
					}
				}
				
				// The adapter is notified only once, after every removal, and only if something
				// was removed.
				if(listChanged)
				{
					la.notifyDataSetChanged();
				}
			
				// When the last entries are gone (for example both of two recordings were
				// deleted), setupRecordingsList runs again and shows the empty-list message.
				if(0 == la.getCount())
				{
					setupRecordingsList();
				}
			}
			
		}	//End of verifyRecordingsExists()
		
		/////////////////////////////////////////////////////////////////////////////////
		@Override
		public void onItemClicked(ListItem item, View view)
		{
			// Items with id -1 are skipped; any other id is expected to carry a Recording.
			if(item.getId() != -1L)
			{
				//get recording from ListItem extra Object
				Recording rec = (Recording)item.getExtraObject();

				// The selection is stored in the app-wide holder that
				// RecordingDetailsActivity.Fragment reads in initializeUi.
				EyeTVApp.Recordings.setRecordingToShow(rec);
				
				// Opens the details screen inside this fragment's container, not as a separate
				// activity.
				ActivityUtils.startFragment(getFragmentContainer(), RecordingDetailsActivity.class, null, 0, 0);
			}
		}	//End of onItemClicked()
		
		/**
		 * Returns false, so long clicks are not consumed.
		 */
		@Override
		public boolean onItemLongClick(ListItem item, View view)
		{
			//=============================================================================
			return false;
		}	//End of onItemLongClick()

		/////////////////////////////////////////////////////////////////////////////////
		private List<SimpleTextItem> createTypeSortList()
		{
			//=============================================================================
			List<SimpleTextItem> result		= new ArrayList<SimpleTextItem>();
			  
			//Sort mode defined in Config / Settings Class
			final int selectedSortMode = Settings.Global.RecordingsSortOrder.getValue();
			
			// Each item id equals its Type constant, and only the item for the saved order gets
			// the checkmark drawable. For example, a saved value of 2 marks only title A to Z.
			result.add( new SimpleTextItemTiled(SortRecordings.Type.DATE_NEWEST_FIRST, getString(R.string.sort_date_descending),		false, 0, (selectedSortMode==SortRecordings.Type.DATE_NEWEST_FIRST)? R.drawable.tablecheckmark_sel : 0 ));
			result.add( new SimpleTextItemTiled(SortRecordings.Type.DATE_OLDEST_FIRST, getString(R.string.sort_date_ascending),		false, 0, (selectedSortMode==SortRecordings.Type.DATE_OLDEST_FIRST)? R.drawable.tablecheckmark_sel : 0 ));
			result.add( new SimpleTextItemTiled(SortRecordings.Type.TITLE_AZ, getString(R.string.sort_title_ascending),		false, 0, (selectedSortMode==SortRecordings.Type.TITLE_AZ)? R.drawable.tablecheckmark_sel : 0 ));
			result.add( new SimpleTextItemTiled(SortRecordings.Type.TITLE_ZA, getString(R.string.sort_title_descending),	false, 0, (selectedSortMode==SortRecordings.Type.TITLE_ZA)? R.drawable.tablecheckmark_sel : 0 ));
			result.add( new SimpleTextItemTiled(SortRecordings.Type.DURATION_LONGEST_FIRST, getString(R.string.sort_duration_descending),false, 0, (selectedSortMode==SortRecordings.Type.DURATION_LONGEST_FIRST)? R.drawable.tablecheckmark_sel : 0 ));
			result.add( new SimpleTextItemTiled(SortRecordings.Type.DURATION_SHORTEST_FIRST, getString(R.string.sort_duration_ascending),	false, 0, (selectedSortMode==SortRecordings.Type.DURATION_SHORTEST_FIRST)? R.drawable.tablecheckmark_sel : 0 ));

			// The list holds six entries in Type order, and SortRecordingsAction casts the tapped
			// entry's id back to a Type.
			return result;
		}	//End of createTypeSortList()
		
		/**
		 * @hide sorting popup item selection
		 * 
		 */
		private class SortRecordingsAction implements StdList.OnClickListener
		{
			/**
			 * The handling is posted to the UI thread because it touches the popup, the adapter
			 * and the views.
			 */
			@Override
			public void onItemClicked(final ListItem clickedItem, View view)
			{
				//=============================================================================
				getActivity().runOnUiThread(new Runnable()
				{
					
					// Order of steps: dismiss the popup, sort the adapter's array in place, notify
					// the adapter, persist the choice, and then move the checkmark to the tapped
					// item.
					@Override
					public void run()
					{
						//=============================================================================
						//Hide popup
						mSortRecordingsPopup.dismiss();
						
						//Sort selected
						SortRecordings.sort((int)clickedItem.getId(), mList.getAdapter().getItems());
						
						//Reload list
						mList.getAdapter().notifyDataSetChanged();
						
						//Set global sort mode
						Settings.Global.RecordingsSortOrder.setValue((int)clickedItem.getId());
						
						//Update checkmarks
						ListViewUtils.updateCheckMarks(mSortItems, clickedItem);
					}
				});
			}
			/**
			 * Long clicks in the sort popup are not consumed.
			 */
			@Override
			public boolean onItemLongClick(ListItem item, View view)
			{
				//=============================================================================
				return false;
			}
		}	//End of nested class
		
		/*
		 * On flat ui, recordings list has a sort button. 
		 * 
		 */
		@Override
		public void onActionButtonClicked(FlatUiUtils.ActionButton button, View actionBar)
		{
			//=============================================================================
			if(FlatUiUtils.ActionButton.SORT==button)
			{
				// The saved order is used directly as the preselected radio index, which only
				// works because the strings below are added in the Type order.
				int savedSortOrder = Settings.Global.RecordingsSortOrder.getValue();  
				
				Vector<String> items = new Vector<String>();
				
				items.add(getString(R.string.sort_date_descending));
				items.add(getString(R.string.sort_date_ascending));
				items.add(getString(R.string.sort_title_ascending));
				items.add(getString(R.string.sort_title_descending));
				items.add(getString(R.string.sort_duration_descending));
				items.add(getString(R.string.sort_duration_ascending));
				
				// Built fresh on each SORT click, with the saved order preselected.
				RadioItemsPopup popup = new RadioItemsPopup(getActivity(), 	getString(R.string.recs_sort_btn), items, savedSortOrder);
				
				popup.setOnClickListener(new DialogInterface.OnClickListener()
				{
					// A negative which is ignored. Otherwise the index is used as the Type for
					// sorting and is then saved.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						//=============================================================================
						if(which>=0)
						{
							//Sort selected
							SortRecordings.sort(which, mList.getAdapter().getItems());
							
							//Reload list
							mList.getAdapter().notifyDataSetChanged();
							
							//Set global sort mode
							Settings.Global.RecordingsSortOrder.setValue(which);
								
							// The dialog closes itself only after a valid selection has been
							// applied.
							dialog.dismiss();
						}
					}
				});
				
				popup.show();
			}
		}
	}	//End of Fragment
}	//End of RecordingsListActivity
