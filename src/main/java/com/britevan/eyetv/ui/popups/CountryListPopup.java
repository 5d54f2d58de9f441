/*
 * Builds a single-choice dialog over the country names and preselects the entry whose code matches
 * the given one. Both row taps and Cancel go to this popup's own click handling from BasePopup.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.britevan.eyetv.Countries;
import com.britevan.eyetv.R;

import java.util.ArrayList;

/**
 * Single-choice list of countries, each row with its flag. Tapping a row reports its index into
 * the Countries as "which"; Cancel reports BUTTON_NEGATIVE.
 */
public class CountryListPopup
extends BasePopup
{
	protected Countries			mCountries;


	public CountryListPopup(Activity activity, Countries countries, String selectedCountryCode)
	{
		super(activity);

		mCountries = countries;

		ArrayList<String> names = countries.getCountryNames();
		// Stays at -1, so no row is checked, when no country code matches. The match ignores case,
		// and a null code matches nothing.
		int selectedItem = -1;
		for (int i=0; i<names.size(); i++)
		{
			if (countries.getCountry(i).getCountryCode().equalsIgnoreCase(selectedCountryCode))
			{
				selectedItem = i;
				break;
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popup_country_item, R.id.country_name, names)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The base adapter returns the country_name TextView, and the flag is drawn at its
				// start. position indexes both the names and mCountries, so the two must be in the
				// same order.
				TextView row = (TextView)super.getView(position, convertView, parent);
				row.setCompoundDrawablesWithIntrinsicBounds(mCountries.getCountry(position).getIcon(), 0, 0, 0);
				return row;
			}
		};

		mDialogBuilder.setTitle(R.string.country_list_title);
		mDialogBuilder.setSingleChoiceItems(adapter, selectedItem, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);
	}
}
