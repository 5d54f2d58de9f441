/*
 * Shows a single-choice list copied from the given Vector, plus a Cancel button. Item taps and
 * Cancel both reach BasePopup.onClick, and item taps pass the item index as which.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;

import java.util.Vector;

public class RadioItemsPopup
extends BasePopup
{
	protected String[]			mItems;


	/**
	 * Constructor
	 */
	public RadioItemsPopup(Activity activity, String title, Vector<String> items, int selectedItem)
	{
		super(activity);

		mItems = new String[items.size()];
		
		for (int i=0; i<items.size(); i++)
		{
			mItems[i] = items.get(i);
		}
		
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setSingleChoiceItems(mItems, selectedItem, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);
	}
	
	
	/**
	 * Changes the builder only, so it takes effect at the next show().
	 */
	public void setSelectedItem(int selectedItem)
	{
		mDialogBuilder.setSingleChoiceItems(mItems, selectedItem, this);
	}
}
