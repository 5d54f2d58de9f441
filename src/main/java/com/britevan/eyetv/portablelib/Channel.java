/*
 * Wraps a native stored-channel object and exposes its names, numbers, IDs and JSON form. It adds
 * state kept only on the Java side: a resolved logo resource id, cached current and next EPG
 * entries, and display numbers set by callers. Channel numbers fall back from the major number to
 * the one-based channel index, and toString, getChannelID and getChannelNumberString all use that
 * fallback. A screenshot bitmap is handed to the native object only after its size matches the
 * packed size the native object reports.
 */
package com.britevan.eyetv.portablelib;

import android.content.Context;
import android.graphics.Bitmap;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.SerializableToJSON;
import com.britevan.eyetv.portablelib.swig.EPGEntry;
import com.britevan.eyetv.portablelib.swig.StoredChannelSWI;
import com.britevan.eyetv.utils.EPGUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements SerializableToJSON
{
	StoredChannelSWI mStoredChannel;

	int mBroadcasterIconId = 0;
	boolean mBroadcasterIconRequested = false;
	private EPGEntry epgCurrent;
	private EPGEntry epgNext;
	int mDisplayChannelNumber = 0;
	int mDisplayChannelNumberMinor = 0;

	public Channel(long pChannelObjPointer)
	{
		// The true flag passed with the raw pointer gives this SWIG wrapper ownership of the
		// native object.
		mStoredChannel = new StoredChannelSWI(pChannelObjPointer, true);
	}// Channel

	public Channel(StoredChannelSWI pStoredChannel)
	{
		mStoredChannel = pStoredChannel;
	}// Channel

	@Override
	public JSONObject saveToJSON() throws JSONException
	{
		// The native string is nested under one key, so deserializeFromJSON takes that inner
		// string, not the whole object.
		return new JSONObject().put("saved_in_cpp", serializeToJSON());
	}// saveToJSON

	public static Channel deserializeFromJSON(String pSavedInCPP)
	{
		return new Channel(StoredChannelSWI.DeserializeFromJSON(pSavedInCPP));
	}// deserializeFromJSON

	public String serializeToJSON()
	{
		return mStoredChannel.SerializeToJSON();
	}// serializeToJSON

	public String getName()
	{
		return mStoredChannel.GetChannelName();
	}// getName

	public String getProviderName()
	{
		return mStoredChannel.GetProviderName();
	}// getProviderName

	public long getObjPointer()
	{
		return StoredChannelSWI.getCPtr(mStoredChannel);
	}// getObjPointer

	public int getBroadcasterID()
	{
		return mStoredChannel.GetBroadcasterID();
	}// getBroadcasterID

	public int getChannelNumberMajor()
	{
		return mStoredChannel.GetChannelNumberMajor();
	}// getChannelNumberMajor

	public int getChannelNumberMinor()
	{
		return mStoredChannel.GetChannelNumberMinor();
	}// getChannelNumberMinor

	public int getChannelIndex()
	{
		return mStoredChannel.GetChannelIndex();
	}// getChannelIndex

	public void setChannelIndex(int pIndex)
	{
		mStoredChannel.SetChannelIndex(pIndex);
	}// setChannelIndex

	@Override
	public String toString()
	{
		// Uses the fallback number, so a channel with no major number, index 4 and minor 0 prints
		// as <5-0 name>.
		return String.format("<%d-%d %s>",getChannelNumber(), getChannelNumberMinor(),getName());
	}// toString

	public boolean isRadioChannel()
	{
		return mStoredChannel.isRadioChannel();
	}// isRadioChannel

	public StoredChannelSWI getStoredChannel()
	{
		return mStoredChannel;
	}// getStoredChannel

	public void updateBroadcasterIcon(String pPlatformName)
	{
		//try getting broadcaster logo
		if(true == mBroadcasterIconRequested)
			return; //already requested

		// The flag is set before the lookup, so a lookup that finds no logo is not retried and the
		// id stays 0.
		mBroadcasterIconRequested = true;
		String imageName =  Config.getPortableLib().getBroadcasterIDIcon(getName(), getProviderName(), getBroadcasterID(), pPlatformName);
		if(imageName == null || imageName.equals(""))
			return;//no broadcaster logo

		// Dashes, dots and spaces become underscores and the name is lowercased to form a resource
		// name, e.g. "My-TV.1 HD" gives channellogos_my_tv_1_hd.
		imageName = imageName.replace("-","_");
		imageName = imageName.replace(".","_");
		imageName = imageName.replace(" ","_");
		Context ctx = EyeTVApp.getAppContext();
		// getIdentifier returns 0 when no such drawable exists, so getBroadcasterIconId returns 0
		// both before a lookup and after a failed one.
		mBroadcasterIconId = ctx.getResources().getIdentifier("channellogos_"+imageName.toLowerCase(), "drawable",ctx.getPackageName());
	}//updateBroadcasterIcon

	public int getBroadcasterIconId()
	{
		return mBroadcasterIconId;
	}

	public void cleanScreenShot()
	{
		mStoredChannel.cleanScreenShot();
	}//cleanScreenShot

	public boolean updateDrawableFromBitmap(Bitmap pBitmap)
	{
		if(pBitmap == null)
			return false;

		// The native size packs width into the upper 16 bits and height into the lower 16; 0 means
		// no size is known.
		int screenshotCachedSize = mStoredChannel.getScreenshotSize();
		if(0 == screenshotCachedSize)
			return false;

		// For example 0x02800168 gives w 640 and h 360, and the bitmap must match both exactly.
		int w = screenshotCachedSize >> 16;
		int h = screenshotCachedSize & 0x0000ffff;

		if(pBitmap.getWidth() != w || pBitmap.getHeight()!=h)
			return false;

		return mStoredChannel.updateScreenshotBitmap(pBitmap);
	}

	/*
	 The channel id is built as ( major channel number << 16 ) + minor channel number.
	 When there is no major channel number, the channel index + 1 is used as major.
	 */
	public long getChannelID()
	{
		// Major shifted left by 16 plus minor, using the fallback major: major 7, minor 2 gives
		// 7*65536+2 = 458754.
		return (getChannelNumber() << 16) + getChannelNumberMinor();
	}//getChannelID

	public long getChannelUniqueId()
	{
		return mStoredChannel.GetChannelUniqueID().longValue();
	}

	public int getSid()
	{
		return mStoredChannel.GetServiceID();
	}//getSid

	public int getTsid()
	{
		return mStoredChannel.GetTransponderID();
	}//getTsid

	public int getOnid()
	{
		return mStoredChannel.GetOriginalNetworkID();
	}//getOnid


	public int getChannelNumber()
	{
		int channelNre = getChannelNumberMajor();
		// A major number of zero or below counts as missing, so index 0 becomes channel 1.
		if (channelNre <= 0)
		{
			channelNre = getChannelIndex()+1;
		}
		return channelNre;
	}

	public String getChannelNumberString( boolean pReturnChannelIndex )
	{
		String strValue;
		// When set, the one-based index is shown whatever numbers the channel has.
		if (pReturnChannelIndex)
		{
			int channelNrToDisplay = getChannelIndex()+1;
			strValue = String.format("%d", channelNrToDisplay);
		}
		else
		{
			// Caller-set display numbers win over stored ones, and a minor part appears only when
			// positive: display 0/0 with stored 5 and 1 gives "5-1", and stored 12 with minor 0
			// gives "12".
			if (getDisplayChannelNumberMinor() > 0)
			{
				strValue = String.format("%d-%d",getDisplayChannelNumber(),getDisplayChannelNumberMinor());
			}
			else if (getDisplayChannelNumber() > 0)
			{
				strValue = String.format("%d", getDisplayChannelNumber());
			}
			else if (getChannelNumberMinor() > 0)
			{
				strValue = String.format("%d-%d",getChannelNumber(),getChannelNumberMinor());
			}
			else
			{
				strValue = String.format("%d", getChannelNumber());
			}
		}
		return strValue;
	}//getChannelNumberString

	public boolean isEpgUptodate()
	{
		// Both entries must be cached, and the result then depends only on whether the current
		// entry is still running.
		if (epgCurrent == null || epgNext == null)
		{
			return false;
		}
		else
		{
			return EPGUtils.isCurrentEvent(epgCurrent);
		}
	}

	/**
	 * @return the epgCurrent
	 */
	public EPGEntry getEpgCurrent()
	{
		return epgCurrent;
	}

	/**
	 * @param epgCurrent the epgCurrent to set
	 */
	public void setEpgCurrent(EPGEntry epgCurrent)
	{
		this.epgCurrent = epgCurrent;
	}

	/**
	 * @return the epgNext
	 */
	public EPGEntry getEpgNext()
	{
		return epgNext;
	}

	/**
	 * @param epgNext the epgNext to set
	 */
	public void setEpgNext(EPGEntry epgNext)
	{
		this.epgNext = epgNext;
	}

	public int getDisplayChannelNumber()
	{
		return mDisplayChannelNumber;
	}

	public void setDisplayChannelNumber(int pDisplayChannelNumber)
	{
		mDisplayChannelNumber = pDisplayChannelNumber;
	}

	public int getDisplayChannelNumberMinor()
	{
		return mDisplayChannelNumberMinor;
	}

	public void setDisplayChannelNumberMinor(int pDisplayChannelNumberMinor)
	{
		mDisplayChannelNumberMinor = pDisplayChannelNumberMinor;
	}

}//class
