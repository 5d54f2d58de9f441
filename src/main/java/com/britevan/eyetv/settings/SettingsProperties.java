package com.britevan.eyetv.settings;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.portablelib.swig.IntVector;
import com.britevan.eyetv.portablelib.swig.LongVector;
import com.britevan.eyetv.portablelib.swig.LongVectorVector;
import com.britevan.eyetv.portablelib.swig.StoredChannelList;
import com.britevan.eyetv.portablelib.swig.StoredChannelSWI;
import com.britevan.eyetv.portablelib.swig.StringVector;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generic properties classes to convert properties from/to JSON.
 *
 */
public class SettingsProperties
{
	
	/**
	 * Base class of a properties property.
	 * 
	 */
	public static abstract class Property
	{
		/**
		 * Each property adds itself to its category in the constructor, so construction order
		 * fixes the order in mProperties; PropertiesCategoryChannels relies on that order to match
		 * stored lists by index.
		 */
		protected PropertiesCategory mCategory = null;
		protected String mSection = "";
		
		public Property(PropertiesCategory parent, String section)
		{
			mCategory = parent;
			mSection  = section;
			if (mCategory != null) mCategory.mProperties.add(this);
		}
		
		protected void save()
		{
			// Every setter rewrites the category's entire file; with a null category, setters only
			// change the value in memory.
			if (mCategory != null) mCategory.save();
		}
		
		public abstract boolean saveToJson(JSONObject json);
		public abstract boolean loadFromJson(JSONObject json);
	}


	/**
	 * Base class of a boolean property.
	 * 
	 */
	public static class PropertyBool extends Property
	{
		private boolean mValue = false;
		
		public PropertyBool(PropertiesCategory parent, String section, boolean defaultValue)
		{
			super(parent, section);
			mValue = defaultValue;
		}
				
		public void setValue(boolean value)
		{
			mValue = value;
			save();
		}

		public boolean getValue()
		{
			return mValue;
		}

		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				json.put(mSection, mValue);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			// A missing key, or one that cannot be converted, keeps the current value, which is
			// the default until a load or set changes it.
			mValue = json.optBoolean(mSection, mValue);
			return true;
		}
	}
	

	/**
	 * Base class of an int property.
	 * 
	 */
	public static class PropertyInt extends Property
	{
		private int mValue = 0;
		
		public PropertyInt(PropertiesCategory parent, String section, int defaultValue)
		{
			super(parent, section);
			mValue = defaultValue;
		}
				
		public void setValue(int value)
		{
			mValue = value;
			save();
		}

		public int getValue()
		{
			return mValue;
		}

		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				json.put(mSection, mValue);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			// Numeric values are coerced, so a stored 3.7 loads as 3.
			mValue = json.optInt(mSection, mValue);
			return true;
		}
	}
	

	/**
	 * Base class of a long property.
	 * 
	 */
	public static class PropertyLong extends Property
	{
		private long mValue = 0;
		
		public PropertyLong(PropertiesCategory parent, String section, long defaultValue)
		{
			super(parent, section);
			mValue = defaultValue;
		}
				
		public void setValue(long value)
		{
			mValue = value;
			save();
		}

		public long getValue()
		{
			return mValue;
		}

		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				json.put(mSection, mValue);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			mValue = json.optLong(mSection, mValue);
			return true;
		}
	}
	

	/**
	 * Base class of a string property.
	 * 
	 */
	public static class PropertyString extends Property
	{
		private String mValue = "";
		
		public PropertyString(PropertiesCategory parent, String section, String defaultValue)
		{
			super(parent, section);
			mValue = defaultValue;
		}
				
		public void setValue(String value)
		{
			mValue = value;
			save();
		}
		
		public String getValue()
		{
			return mValue;
		}

		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				json.put(mSection, mValue);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			mValue = json.optString(mSection, mValue);
			return true;
		}
	}
	
	
	/**
	 * Base class of an array of some properties.
	 * 
	 */
	public static abstract class PropertyArray extends Property
	{
		/**
		 * Base constructor of an array of properties.
		 * @param parent       Parent settings object.
		 * @param section      Name of section in JSON file this property belongs to.
		 */
		public PropertyArray(PropertiesCategory parent, String section)
		{
			super(parent, section);
		}
		
		/**
		 * @return Number of elements in the array.
		 */
		public abstract int getCount();
	}

	
	/**
	 * Base class of an array of int properties.
	 * 
	 */
	public static class PropertyIntArray extends PropertyArray
	{
		private int[] mValues = null;
		
		/**
		 * Base constructor of an array of int properties.
		 * @param parent       Parent settings object.
		 * @param section      Name of section in JSON file this property belongs to.
		 * @param defaultValue Default value for every int in the array.
		 * @param defaultCount Count of elements of the array. This needs to be set here and can't be changed later.
		 */
		public PropertyIntArray(PropertiesCategory parent, String section, int defaultValue, int defaultCount)
		{
			super(parent, section);
			// The size is fixed here and never changes; a negative count throws
			// NegativeArraySizeException.
			mValues = new int[defaultCount];
			for (int i=0; i<mValues.length; i++)
			{
				mValues[i] = defaultValue;
			}
		}
		
		@Override
		public int getCount()
		{
			if (mValues == null) return 0;
			return mValues.length;
		}
		
		public void setValue(int idx, int value)
		{
			// Indexes at or past the end are ignored without saving; only the upper bound is
			// checked.
			if (idx < getCount())
			{
				mValues[idx] = value;
				save();
			}
		}
		
		public int getValue(int idx)
		{
			// Returns -1 for an index past the end, which cannot be told apart from a stored -1.
			if (idx < getCount())
				return mValues[idx];
			return -1;
		}
				
		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				JSONArray jsonArray = new JSONArray();
				for (int i=0; i<mValues.length; i++)
					jsonArray.put( mValues[i] );
				json.put(mSection, jsonArray);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			JSONArray jsonArray = json.optJSONArray(mSection);
			if (jsonArray != null)
			{
				// Elements past the stored array's length keep their current values, and a missing
				// section leaves the whole array as is.
				for (int i=0; i<jsonArray.length(); i++)
					mValues[i] = jsonArray.optInt(i, mValues[i]);
				return true;
			}
			return true;
		}
	}
	

	/**
	 * Base class of an array of boolean properties.
	 * 
	 */
	public static class PropertyBoolArray extends PropertyArray
	{
		private boolean[] mValues = null;
		
		/**
		 * Base constructor of an array of boolean properties.
		 * @param parent       Parent settings object.
		 * @param section      Name of section in JSON file this property belongs to.
		 * @param defaultValue Default value for every boolean in the array.
		 * @param defaultCount Count of elements of the array. This needs to be set here and can't be changed later.
		 */
		public PropertyBoolArray(PropertiesCategory parent, String section, boolean defaultValue, int defaultCount)
		{
			super(parent, section);
			mValues = new boolean[defaultCount];
			for (int i=0; i<mValues.length; i++)
			{
				mValues[i] = defaultValue;
			}
		}
		
		@Override
		public int getCount()
		{
			if (mValues == null) return 0;
			return mValues.length;
		}
		
		public void setValue(int idx, boolean value)
		{
			// No bounds check here; idx must be in 0..getCount()-1, or an
			// ArrayIndexOutOfBoundsException is thrown before anything is saved.
			mValues[idx] = value;
			save();
		}
		
		public boolean getValue(int idx)
		{
			return mValues[idx];
		}
				
		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				JSONArray jsonArray = new JSONArray();
				for (int i=0; i<mValues.length; i++)
					jsonArray.put( mValues[i] );
				json.put(mSection, jsonArray);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			JSONArray jsonArray = json.optJSONArray(mSection);
			if (jsonArray != null)
			{
				for (int i=0; i<jsonArray.length(); i++)
					mValues[i] = jsonArray.optBoolean(i, mValues[i]);
				return true;
			}
			return true;
		}
	}
	

	/**
	 * Base class of an array of string properties.
	 * 
	 */
	public static class PropertyStringArray extends PropertyArray
	{
		private String[] mValues = null;
		
		/**
		 * Base constructor of an array of string properties.
		 * @param parent       Parent settings object.
		 * @param section      Name of section in JSON file this property belongs to.
		 * @param defaultValue Default value for every String in the array.
		 * @param defaultCount Count of elements of the array. This needs to be set here and can't be changed later.
		 */
		public PropertyStringArray(PropertiesCategory parent, String section, String defaultValue, int defaultCount)
		{
			super(parent, section);
			mValues = new String[defaultCount];
			for (int i=0; i<mValues.length; i++)
			{
				mValues[i] = defaultValue;
			}
		}
		
		@Override
		public int getCount()
		{
			if (mValues == null) return 0;
			return mValues.length;
		}
		
		public void setValue(int idx, String value)
		{
			mValues[idx] = value;
			save();
		}
		
		public String getValue(int idx)
		{
			return mValues[idx];
		}
				
		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				JSONArray jsonArray = new JSONArray();
				for (int i=0; i<mValues.length; i++)
					jsonArray.put( mValues[i] );
				json.put(mSection, jsonArray);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			JSONArray jsonArray = json.optJSONArray(mSection);
			if (jsonArray != null)
			{
				// Elements past the stored length keep their current values.
				for (int i=0; i<jsonArray.length(); i++)
					mValues[i] = jsonArray.optString(i, mValues[i]);
			}
			return true;
		}
	}
	

	/**
	 * Base class of a vector of string properties.
	 * 
	 */
	public static class PropertyStringVector extends PropertyArray
	{
		/**
		 * Unlike the fixed arrays, this grows with every addValue and only shrinks through
		 * removeAll.
		 */
		private Vector<String> mValues = new Vector<String>();
		
		/**
		 * Base constructor of an string vector properties.
		 * @param parent       Parent settings object.
		 * @param section      Name of section in JSON file this property belongs to.
		 */
		public PropertyStringVector(PropertiesCategory parent, String section)
		{
			super(parent, section);
		}
		
		@Override
		public int getCount()
		{
			return mValues.size();
		}
		
		public void addValue(String value)
		{
			mValues.add(value);
			save();
		}
		
		public String getValue(int idx)
		{
			return mValues.get(idx);
		}
		
		public void removeAll()
		{
			mValues.clear();
			save();
		}
				
		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				JSONArray jsonArray = new JSONArray();
				for (int i=0; i<mValues.size(); i++)
					jsonArray.put( mValues.get(i) );
				json.put(mSection, jsonArray);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			JSONArray jsonArray = json.optJSONArray(mSection);
			if (jsonArray != null)
			{
				// Loaded strings are appended to the current contents; they do not replace them.
				for (int i=0; i<jsonArray.length(); i++)
					mValues.add( jsonArray.optString(i) );
			}
			return true;
		}
	}
	

	/**
	 * Channel list property.
	 * 
	 */
	public static class PropertyChannelList extends Property
	{
		private ChannelList mChannelList = null;
		
		public PropertyChannelList(PropertiesCategory parent, String section)
		{
			super(parent, section);
		}
		
		public void setValue(ChannelList list)
		{
			// Does not call save(); the category has to be saved explicitly for the new list to
			// reach the file.
			mChannelList = list;
		}

		public ChannelList getChannelList()
		{
			return mChannelList;
		}

		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				JSONObject jsonSection = new JSONObject();
				// A null list is written as an empty section object; on load, that leaves
				// mChannelList unchanged.
				if (mChannelList != null)
				{
					jsonSection.put("caption", mChannelList.getCaption());
					jsonSection.put("orbital-position", mChannelList.getOrbitalPosition());
					jsonSection.put("scan-index", mChannelList.getScanIndex());
				}
				if ((mChannelList != null) && (mChannelList.getChannels() != null))
				{
					jsonSection.put("channels", SettingsHelper.collectionToJSONArray(mChannelList.getChannels()));
				}
				json.putOpt(mSection, jsonSection);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			JSONObject jsonSection = json.optJSONObject(mSection);
			if (jsonSection == null) return false;
			
			JSONArray jsonArray = jsonSection.optJSONArray("channels");
			if (jsonArray != null)
			{
				// A new list is created only when "channels" is present; otherwise the settings
				// below are applied to the existing list, if there is one.
				mChannelList = new ChannelList();
				for (int i=0; i<jsonArray.length(); i++)
				{
					JSONObject jsonArrayObj = jsonArray.optJSONObject(i);
					if (jsonArrayObj != null)
					{
						String saved_in_cpp = jsonArrayObj.optString("saved_in_cpp", "");
						if (false == saved_in_cpp.equals(""))
						{
							Channel obj = Channel.deserializeFromJSON(saved_in_cpp);
							if (obj != null) mChannelList.addChannel(obj);
						}
					}
				}
			}
			
			if (mChannelList != null)
			{
				// A missing caption resets to "", while a missing orbital position or scan index
				// keeps the list's current value.
				mChannelList.setCaption(jsonSection.optString("caption", ""));
				mChannelList.setOrbitalPosition(jsonSection.optInt("orbital-position", mChannelList.getOrbitalPosition()));
				mChannelList.setScanIndex(jsonSection.optInt("scan-index", mChannelList.getScanIndex()));
			}
			
			return true;
		}
	}
	

	/**
	 * Base class for category of properties.
	 * This class handles storage of its properties.
	 */
	public static class PropertiesCategory
	{
		protected String mFileName = "";
		protected Vector<Property> mProperties = new Vector<Property>();

		public PropertiesCategory(String filename)
		{
			mFileName = filename;
		}
		
		public int size()
		{
			return mProperties.size();
		}
		
		public Property get(int idx)
		{
			return mProperties.get(idx);
		}

		/**
		 * Stores category of properties.
		 */
		public void save()
		{
			// The object is built fresh on every save, so keys in the file that belong to no
			// property are dropped.
			JSONObject json = new JSONObject();
			for (int i=0; i<mProperties.size(); i++)
			{
				mProperties.get(i).saveToJson(json);
			}
			SettingsHelper.storeJsonObject(json, mFileName);
		}

		/**
		 * Loads category of properties.
		 */
		public void load()
		{
			// For a missing or unparsable file json is null; each property then returns false and
			// keeps its current value.
			JSONObject json = SettingsHelper.loadJsonObject(mFileName);
			for (int i=0; i<mProperties.size(); i++)
			{
				mProperties.get(i).loadFromJson(json);
			}
		}
	}
	
	
	/**
	 * Channel list properties.
	 * This class is needed to load/store channel list settings.
	 */
	public static class PropertiesCategoryChannels extends PropertiesCategory
	{

		public PropertiesCategoryChannels(String filename)
		{
			super(filename);
		}
		

		/**
		 * Stores category of properties.
		 */
		@Override
		public void save()
		{
			// Save and load check the same flag, because the two branches write different file
			// formats under the same name.
			if (false == Feature.Debug.SaveChannelsCpp)
			{
				super.save();
			}
			else
			{
				// Transform channel lists into StoredChannelList
				
				String filePath = SettingsHelper.getSettingsPath() + File.separator + mFileName;

				StoredChannelList storedChannelList = new StoredChannelList();
				StringVector    storedChannelCaption       = new StringVector();
				IntVector       storedChannelOrbitalPos    = new IntVector();
				IntVector       storedChannelScanIndex     = new IntVector();
				LongVectorVector storedChannels            = new LongVectorVector();
				
				for (int i=0; i<mProperties.size(); i++)
				{
					// Assumes every property in this category is a PropertyChannelList; any other
					// type throws ClassCastException.
					PropertyChannelList channelList = (PropertyChannelList)mProperties.get(i);
					
					if (channelList.mChannelList != null)
					{
						// Set channel list properties
						storedChannelCaption.add( channelList.mChannelList.getCaption() );
						storedChannelOrbitalPos   .add( channelList.mChannelList.getOrbitalPosition() );
						storedChannelScanIndex    .add( channelList.mChannelList.getScanIndex() );
						
						// Add all channels of this channel list
						LongVector vectorChannel = new LongVector();
						for (int idx=0; idx<channelList.mChannelList.getCount(); idx++)
						{
							Channel channel = channelList.mChannelList.getChannel(idx);
							// The vector holds each channel's native StoredChannel address from
							// getCPtr, not a Java object.
							vectorChannel.add( StoredChannelSWI.getCPtr( channel.getStoredChannel() ) );
						}
						storedChannels.add(vectorChannel);
					}
					else
					{
						// A null list still adds one entry to each of the four parallel vectors,
						// so index i refers to the same property in all of them.
						storedChannelCaption.add( "" );
						// -1 marks an absent list in this format; the V1 migration uses 0 for its
						// list instead.
						storedChannelOrbitalPos   .add( -1 );
						storedChannelScanIndex    .add( -1 );
						
						// Add empty vector
						storedChannels.add( new LongVector() );
					}
				}

				storedChannelList.setCaption(storedChannelCaption);
				storedChannelList.setOrbitalPosition(storedChannelOrbitalPos);
				storedChannelList.setScanIndex(storedChannelScanIndex);
				storedChannelList.setChannels(storedChannels);
		
				// Save ChannleList to file
				Config.getPortableLib().storeChannelListToJson(storedChannelList, filePath);
			}
		}

		
		/**
		 * Loads category of properties.
		 */
		@Override
		public void load()
		{
			if (false == Feature.Debug.SaveChannelsCpp)
			{
				super.load();
			}
			else
			{
				String filePath = SettingsHelper.getSettingsPath() + File.separator + mFileName;
		
				// Load ChannelList from file
				StoredChannelList storedChannelList = Config.getPortableLib().loadChannelListFromJson(filePath);
				
				if (storedChannelList != null)
				{
					LongVectorVector storedChannels = storedChannelList.getChannels();
					if (storedChannels != null)
					{
						// Transform StoredChannelList into channel list
						for (int i=0; i<storedChannels.size(); i++)
						{
							// Stored lists map to properties by position; more stored lists than
							// properties throws, and properties past the stored count keep their
							// previous list.
							PropertyChannelList channelList = (PropertyChannelList)mProperties.get(i);
							channelList.mChannelList = new ChannelList();
							
							// Transform Vector<StoredChannel> into Vector<Channel>
							LongVector vectorChannel = storedChannels.get(i);
							if (vectorChannel != null)
							{
								for (int idx=0; idx<vectorChannel.size(); idx++)
								{
									// Each channel is built from the native address read back from
									// the stored vector.
									Channel channel = new Channel( vectorChannel.get(idx) );
									channelList.mChannelList.addChannel(channel);
								}
							}
							
							// Set channel list properties
							StringVector storedChannelCaption = storedChannelList.getCaption();
							// The caption, orbital position and scan index vectors are read at the
							// same index i as the channel vectors, so they must have at least as
							// many entries.
							if (storedChannelCaption != null)
								channelList.mChannelList.setCaption( storedChannelCaption.get(i) );
							IntVector storedChannelOrbitalPos = storedChannelList.getOrbitalPosition();
							if (storedChannelOrbitalPos != null)
								channelList.mChannelList.setOrbitalPosition( storedChannelOrbitalPos.get(i) );
							IntVector storedChannelScanIndex = storedChannelList.getScanIndex();
							if (storedChannelScanIndex != null)
								channelList.mChannelList.setScanIndex( storedChannelScanIndex.get(i) );
						}
					}
				}
			}
		}
	}
	

	/**
	 * Properties of EyeTV device.
	 * 
	 */
	public static class PropertyEyeTVDevice extends Property
	{
		private int    mDeviceType = 0;
		private String mDeviceName = "";
		
		private static final String JSON_DEVICETYPE = "devicetype";
		private static final String JSON_NAME = "name";

		public PropertyEyeTVDevice(PropertiesCategory parent, String section)
		{
			super(parent, section);
		}
		
		public void setValue(int deviceType, String name)
		{
			mDeviceType = deviceType;
			mDeviceName = name;
			// Both fields are set before the single save, so the file never holds a type from one
			// call with a name from another.
			save();
		}

		public int getDeviceType()
		{
			return mDeviceType;
		}

		public String getDeviceName()
		{
			return mDeviceName;
		}

		@Override
		public boolean saveToJson(JSONObject json)
		{
			if (json == null) return false;
			try
			{
				JSONObject jsonSection = new JSONObject();
				jsonSection.put(JSON_DEVICETYPE, mDeviceType );
				jsonSection.put(JSON_NAME, mDeviceName );
				json.putOpt(mSection, jsonSection);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		@Override
		public boolean loadFromJson(JSONObject json)
		{
			if (json == null) return false;
			JSONObject jsonSection = json.optJSONObject(mSection);
			// A missing section keeps the current values and reports false.
			if (jsonSection == null) return false;
			
			// Missing keys inside a present section reset to 0 and "", unlike the scalar
			// properties, which keep their current value.
			mDeviceType = jsonSection.optInt(JSON_DEVICETYPE, 0);
			mDeviceName = jsonSection.optString(JSON_NAME, "");

			return true;
		}
	}
	

}
