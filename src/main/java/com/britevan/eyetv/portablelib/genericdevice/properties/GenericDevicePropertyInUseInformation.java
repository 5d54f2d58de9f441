/*
 * Parses a shared-tuner in-use JSON once, at construction, into an InUseInformation with one
 * client entry per array element, and turns it into a localized usage message. The parsed object
 * is kept beside the raw JSON that the base class stores.
 */
package com.britevan.eyetv.portablelib.genericdevice.properties;

import android.content.Context;

import com.britevan.eyetv.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Who uses a shared tuner: the device's JSON {"inUseByUs":bool,"clients":[{"inUse":bool,"inUseByUs":bool}]}.
 */
public class GenericDevicePropertyInUseInformation extends GenericDeviceProperty
{
	private final InUseInformation mInUseInformation;

	public GenericDevicePropertyInUseInformation(int propertyId, String jsonValue)
	{
		super(propertyId, jsonValue);
		// Null when parsing fails, including a value that is not a JSON object.
		mInUseInformation = InUseInformation.fromJson(jsonValue);
	}

	public InUseInformation getInUseInformation()
	{
		return mInUseInformation;
	}

	public static class InUseInformation
	{
		private final boolean mInUseByUs;
		private final ArrayList<InUseInformationClient> mClients = new ArrayList<InUseInformationClient>();

		private InUseInformation(boolean inUseByUs)
		{
			mInUseByUs = inUseByUs;
		}

		/** null when the JSON holds no in-use information. */
		static InUseInformation fromJson(String json)
		{
			try
			{
				JSONObject o = new JSONObject(json);
				// A missing or non-boolean flag reads as false; a missing clients array leaves the
				// client list empty.
				InUseInformation info = new InUseInformation(o.optBoolean("inUseByUs"));
				JSONArray clients = o.optJSONArray("clients");
				for (int i = 0; clients != null && i < clients.length(); i++)
				{
					// An array element that is not an object throws here, so the whole result
					// becomes null.
					JSONObject c = clients.getJSONObject(i);
					info.mClients.add(new InUseInformationClient(c.optBoolean("inUse"), c.optBoolean("inUseByUs")));
				}
				return info;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		public int getClientsCount()
		{
			return mClients.size();
		}

		public InUseInformationClient getClient(int index)
		{
			return mClients.get(index);
		}

		public boolean isDeviceInUseByUs()
		{
			return mInUseByUs;
		}

		public String getUsageMessageFromInfo(Context context)
		{
			int others = 0;
			for (InUseInformationClient client : mClients)
			{
				if (client.getInUse() && !client.getInUseByUs())
					others++;
			}
			// Only clients in use and not by us count: for
			// [{inUse:true,inUseByUs:false},{inUse:true,inUseByUs:true}] others is 1 and the
			// by-others message gets 1; with no such clients the top-level flag picks between the
			// two other messages.
			if (others == 0)
				return context.getString(mInUseByUs ? R.string.device_in_use_by_us : R.string.device_not_in_use);
			return String.format(context.getString(R.string.device_in_use_by_others), others);
		}

		public static class InUseInformationClient
		{
			private final boolean mInUse;
			private final boolean mInUseByUs;

			InUseInformationClient(boolean inUse, boolean inUseByUs)
			{
				mInUse = inUse;
				mInUseByUs = inUseByUs;
			}

			public boolean getInUse()
			{
				return mInUse;
			}

			public boolean getInUseByUs()
			{
				return mInUseByUs;
			}
		}
	}
}
