package com.britevan.eyetv;

import java.util.ArrayList;
import java.util.List;

/**
 * List of allowed manufacturer/model pairs. An empty manufacturer or model in a pair matches any
 * value, so a pair of two empty strings (or an empty list) sets no limit.
 */
public class VendorLimitations
{
	private final List<String[]> mAllowedVendors = new ArrayList<String[]>();

	public void addAllowedVendor(String manufacturer, String model)
	{
		mAllowedVendors.add(new String[] { manufacturer == null ? "" : manufacturer.trim(), model == null ? "" : model.trim() });
	}

	public boolean isAllowedVendor(String manufacturer, String model)
	{
		if (mAllowedVendors.isEmpty())
		{
			return true;
		}
		for (String[] vendor : mAllowedVendors)
		{
			if (matches(vendor[0], manufacturer) && matches(vendor[1], model))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean matches(String allowed, String value)
	{
		return allowed.isEmpty() || allowed.equalsIgnoreCase(value == null ? "" : value.trim());
	}
}
