package com.britevan.eyetv.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Three-letter ISO 639-2 language codes packed into an int (first letter in the highest used
 * byte), as the player reports them.
 */
public class LocalizationUtils
{
	/** ISO 639-2 code (terminology and bibliographic forms) to the two-letter code Locale uses. */
	private static final Map<String, String> ISO3_TO_ISO2 = new HashMap<String, String>();

	static
	{
		for (String language : Locale.getISOLanguages())
		{
			try
			{
				ISO3_TO_ISO2.put(new Locale(language).getISO3Language(), language);
			}
			catch (Exception e)
			{
				// no three-letter code
			}
		}
		String[] bibliographic = { "alb", "sq", "arm", "hy", "baq", "eu", "bur", "my", "chi", "zh", "cze", "cs", "dut", "nl",
				"fre", "fr", "geo", "ka", "ger", "de", "gre", "el", "ice", "is", "mac", "mk", "mao", "mi", "may", "ms",
				"per", "fa", "rum", "ro", "slo", "sk", "tib", "bo", "wel", "cy" };
		for (int i = 0; i < bibliographic.length; i += 2)
		{
			ISO3_TO_ISO2.put(bibliographic[i], bibliographic[i + 1]);
		}
	}

	public static int convertLocaleToInt(String code)
	{
		int value = 0;
		for (int i = 0; i < 3; i++)
		{
			char c = (null != code && i < code.length()) ? code.charAt(i) : ' ';
			value = (value << 8) | (c & 0xFF);
		}
		return value;
	}

	/**
	 * The Locale of a packed code (two-letter language where one exists), so
	 * getDisplayLanguage() gives the language name.
	 */
	public static Locale convertLanguageCodeToLocale(int languageCode)
	{
		StringBuilder code = new StringBuilder();
		for (int shift = 16; shift >= 0; shift -= 8)
		{
			char c = (char)((languageCode >> shift) & 0xFF);
			if (c != ' ' && c != 0)
			{
				code.append(Character.toLowerCase(c));
			}
		}
		String language = ISO3_TO_ISO2.get(code.toString());
		return new Locale((null != language) ? language : code.toString());
	}

	public static String getCurrentCountry()
	{
		return Locale.getDefault().getCountry();
	}

	public static String getCurrentLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
}
