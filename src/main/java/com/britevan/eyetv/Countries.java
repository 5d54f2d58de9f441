package com.britevan.eyetv;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A list of countries with their flags (drawable country_&lt;code&gt;). Names come from the
 * current locale.
 */
public class Countries
{
	/** The countries the scan knows, as ISO 3166 codes. */
	private static final String[] ALL_COUNTRY_CODES = {
		"AE", "AR", "AT", "AU", "BE", "BG", "BR", "CA", "CH", "CL", "CN", "CO", "CZ", "DE", "DK",
		"EC", "ES", "FI", "FR", "GB", "GR", "HK", "HR", "HU", "ID", "IE", "IL", "IN", "IR", "IS",
		"IT", "JP", "KR", "LU", "MO", "MX", "MY", "NG", "NL", "NO", "NZ", "PE", "PH", "PL", "PT",
		"RU", "SE", "SG", "SI", "SK", "SM", "TH", "TR", "TW", "UA", "US", "VE", "VN", "ZA" };

	public static class Country
	{
		private final String mCountryCode;
		private final int mIcon;

		public Country(String countryCode, int icon)
		{
			mCountryCode = countryCode;
			mIcon = icon;
		}

		public String getCountryCode()
		{
			return mCountryCode;
		}

		public int getIcon()
		{
			return mIcon;
		}

		public String getName()
		{
			return new Locale("", mCountryCode).getDisplayCountry();
		}
	}

	private final ArrayList<Country> mCountries = new ArrayList<Country>();

	/**
	 * @param fillWithAll true for every known country (sorted by English name), false for an empty list.
	 */
	public Countries(boolean fillWithAll)
	{
		if (fillWithAll)
		{
			Context context = EyeTVApp.getAppContext();
			for (String code : ALL_COUNTRY_CODES)
			{
				int icon = (null == context) ? 0 : context.getResources().getIdentifier(
						"country_" + code.toLowerCase(Locale.US), "drawable", context.getPackageName());
				mCountries.add(new Country(code, icon));
			}
			Collections.sort(mCountries, new Comparator<Country>()
			{
				@Override
				public int compare(Country a, Country b)
				{
					// by the English name, so that an index names the same country in every locale
					return new Locale("", a.getCountryCode()).getDisplayCountry(Locale.ENGLISH).compareToIgnoreCase(new Locale("", b.getCountryCode()).getDisplayCountry(Locale.ENGLISH));
				}
			});
		}
	}

	public void addCountry(String countryCode, int icon)
	{
		mCountries.add(new Country(countryCode, icon));
	}

	public Country getCountry(int index)
	{
		return mCountries.get(index);
	}

	public Country getCountryFromCountryCode(String countryCode)
	{
		for (Country country : mCountries)
		{
			if (country.getCountryCode().equalsIgnoreCase(countryCode))
			{
				return country;
			}
		}
		return null;
	}

	public ArrayList<String> getCountryNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Country country : mCountries)
		{
			names.add(country.getName());
		}
		return names;
	}
}
