/*
 * Uses two spinners: the manufacturer adapter is filled once, while the product adapter mProducts
 * is refilled by fillProducts whenever the manufacturer selection changes. The constructor selects
 * the given manufacturer and product and falls back to the first entry when either is not listed.
 * The caller reads the final choice through the two getters.
 */
package com.britevan.eyetv.ui.popups;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.britevan.eyetv.Netstream4SatSettings;
import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.UIUtils;

/**
 * Chooses the Unicable equipment: a manufacturer, then one of its products.
 */
public class UnicableManufacturerProductPopup
extends BasePopup
{
	protected Spinner				mManufacturer;
	protected Spinner				mProduct;
	protected ArrayAdapter<String>	mProducts;


	public UnicableManufacturerProductPopup(Activity activity, String manufacturer, final String product)
	{
		super(activity);

		mDialogBuilder.setTitle(R.string.lnbsetup_configuration_header_equipment);

		View view = mLayoutInflater.inflate(R.layout.popup_unicable_equipment, null);
		mDialogBuilder.setView(view);
		mDialogBuilder.setPositiveButton(android.R.string.ok, this);
		mDialogBuilder.setNegativeButton(android.R.string.cancel, this);

		ArrayAdapter<String> manufacturers = UIUtils.getSpinnerAdapter(activity);
		manufacturers.addAll(Netstream4SatSettings.getUnicableManufacturers());
		mProducts = UIUtils.getSpinnerAdapter(activity);

		mManufacturer = (Spinner)view.findViewById(R.id.manufacturer);
		mProduct = (Spinner)view.findViewById(R.id.product);
		mManufacturer.setAdapter(manufacturers);
		mProduct.setAdapter(mProducts);

		// getPosition returns -1 for a name that is not in the list, and the next line maps that
		// to the first entry.
		int index = manufacturers.getPosition(manufacturer);
		mManufacturer.setSelection(index < 0 ? 0 : index);
		// fillProducts reads the manufacturer from the spinner, so the selection must already be
		// set at this point.
		fillProducts(product);

		// Attached after the first fill. On each manufacturer selection, the product that is
		// selected now is passed on, so it stays selected whenever the new manufacturer also lists
		// it. Otherwise the first product is chosen.
		mManufacturer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				fillProducts(getUnicableProduct());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}


	private void fillProducts(String selected)
	{
		// Clears and refills the same adapter that mProduct already uses, so the spinner needs no
		// new adapter.
		mProducts.clear();
		mProducts.addAll(Netstream4SatSettings.getUnicableProducts(getUnicableManufacturer()));
		int index = mProducts.getPosition(selected);
		mProduct.setSelection(index < 0 ? 0 : index);
	}


	public String getUnicableManufacturer()
	{
		Object item = mManufacturer.getSelectedItem();
		// Returns an empty string instead of null when the spinner has no items.
		return (null != item) ? item.toString() : "";
	}


	public String getUnicableProduct()
	{
		Object item = mProduct.getSelectedItem();
		return (null != item) ? item.toString() : "";
	}
}
