/*
 * Stand-in for the SWIG class CEplStreamScannerUtils of the native portable library (not
 * available): the countries that broadcast ISDB-T.
 */
package com.britevan.eyetv.portablelib.swig;

import java.util.Arrays;
import java.util.List;

public class CEplStreamScannerUtils
{
	private static final List<String> ISDBT_COUNTRIES = Arrays.asList("JP", "BR", "PE", "AR", "CL", "VE", "EC", "CR", "PY", "PH", "BO", "NI", "UY", "GT", "HN", "BW", "LK", "MV");

	public static boolean CountryHasIsdbt(String countryCode)
	{
		return countryCode != null && ISDBT_COUNTRIES.contains(countryCode.toUpperCase());
	}
}
