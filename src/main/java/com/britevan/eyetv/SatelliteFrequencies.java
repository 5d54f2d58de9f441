package com.britevan.eyetv;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.britevan.eyetv.portablelib.swig.IntVector;
import com.britevan.eyetv.settings.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Satellites and their transponders for the DVB-S scan, read from res/xml: satellite_satellites
 * names the satellite files, each satellite_NNNN file holds one satellite (orbital position
 * NNNN in tenths of a degree east) and its transponder frequencies in kHz.
 */
public class SatelliteFrequencies
{
	private static final String TAG = "SatelliteFrequencies";

	public static class Satellite
	{
		private final String mName;
		private final int mOrbitalPosition;
		private final List<Integer> mFrequencies = new ArrayList<Integer>();

		Satellite(String name, int orbitalPosition)
		{
			mName = name;
			mOrbitalPosition = orbitalPosition;
		}

		/**
		 * Name with position, e.g. "Astra 19.2°E" (positions past 180° are west).
		 */
		public String getFullName()
		{
			int pos = (mOrbitalPosition > 1800) ? 3600 - mOrbitalPosition : mOrbitalPosition;
			return String.format("%s %d.%d°%s", mName, pos / 10, pos % 10, (mOrbitalPosition > 1800) ? "W" : "E");
		}

		public int getOrbitalPosition()
		{
			return mOrbitalPosition;
		}
	}

	private final List<Satellite> mSatellites = new ArrayList<Satellite>();

	public SatelliteFrequencies()
	{
		Resources res = EyeTVApp.getAppResources();
		try
		{
			XmlResourceParser index = res.getXml(R.xml.satellite_satellites);
			for (int event = index.getEventType(); XmlPullParser.END_DOCUMENT != event; event = index.next())
			{
				if (XmlPullParser.START_TAG == event && "satellite".equals(index.getName()))
				{
					int id = res.getIdentifier(index.getAttributeValue(null, "file"), "xml", EyeTVApp.getAppContext().getPackageName());
					if (0 != id)
					{
						mSatellites.add(loadSatellite(res.getXml(id)));
					}
				}
			}
			index.close();
		}
		catch (Exception e)
		{
			Log.exception(TAG, e);
		}
	}

	private static Satellite loadSatellite(XmlResourceParser parser) throws Exception
	{
		Satellite satellite = null;
		for (int event = parser.getEventType(); XmlPullParser.END_DOCUMENT != event; event = parser.next())
		{
			if (XmlPullParser.START_TAG != event)
			{
				continue;
			}
			if ("satellite".equals(parser.getName()))
			{
				satellite = new Satellite(parser.getAttributeValue(null, "name"), parser.getAttributeIntValue(null, "position", 0));
			}
			else if ("transponder".equals(parser.getName()) && null != satellite)
			{
				satellite.mFrequencies.add(parser.getAttributeIntValue(null, "frequency", 0));
			}
		}
		parser.close();
		return satellite;
	}

	/**
	 * The DiSEqC set-up from Settings.Global (number of positions, and per position the orbital
	 * position and whether it is scanned), as JSON for kCEGenericDevicePropertyDiseqC.
	 */
	public static String getDiseqcSettings()
	{
		try
		{
			JSONObject json = new JSONObject();
			int count = Settings.Global.DiseqcPositions.getValue();
			JSONArray positions = new JSONArray();
			for (int i = 0; i < count && i < Settings.Global.SatellitePositions.getCount(); i++)
			{
				JSONObject position = new JSONObject();
				position.put("diseqc-position", i);
				position.put("orbital-position", Settings.Global.SatellitePositions.getValue(i));
				position.put("scan", Settings.Global.ScanSatellites.getValue(i));
				positions.put(position);
			}
			json.put("diseqc-positions", count);
			json.put("positions", positions);
			return json.toString();
		}
		catch (Exception e)
		{
			Log.exception(TAG, e);
			return "{}";
		}
	}

	/**
	 * Transponder frequencies (kHz) of the satellite set for the given DiSEqC position; empty
	 * when none is known there.
	 */
	public IntVector getScanList(int diseqcPos)
	{
		IntVector frequencies = new IntVector();
		Satellite satellite = getSatelliteForOrbitalPos(Settings.Global.SatellitePositions.getValue(diseqcPos));
		if (null != satellite)
		{
			for (Integer frequency : satellite.mFrequencies)
			{
				frequencies.add(frequency);
			}
		}
		return frequencies;
	}

	public Satellite getSatelliteForOrbitalPos(int orbitalPos)
	{
		for (Satellite satellite : mSatellites)
		{
			if (satellite.getOrbitalPosition() == orbitalPos)
			{
				return satellite;
			}
		}
		return null;
	}
}
