package com.britevan.eyetv.settings;

import android.content.Context;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.SerializableToJSON;
import com.britevan.eyetv.portablelib.Channel;
import com.britevan.eyetv.portablelib.ChannelList;
import com.britevan.eyetv.utils.FileUtils;
import com.britevan.eyetv.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper methods for storing and loading settings (json files).
 * 
 */
public class SettingsHelper
{
	private static final String TAG = "SettingsHelper";

	
	/**
	 * Loads JSON from a file and returns a JSON string.
	 * @param filename Name of file to read.
	 * @return JSON string or empty string if the specified file doesn't exist or an error occurs while reading.
	 */
	public static String loadJsonString(String filename)
	{
		// Stays empty when the file is missing or unreadable, so loadJsonObject then fails to
		// parse it and yields null.
		String ret = "";
		
		FileInputStream is = getFileInputStream(filename);
		if (is != null)
		{
			try
			{
				ret = FileUtils.readFileAsString(is);
			}
			catch (Exception e)
			{
				try { is.close(); } catch(Exception e2) {};
				return ret;
			}
			try { is.close(); } catch(Exception e) {};
		}
		
		return ret;
	}

	
	/**
	 * Loads JSON from a file and returns a JSONObject.
	 * @param filename Name of file to read.
	 * @return JSONObject or null if the specified file doesn't exist or an error occurs while reading.
	 */
	public static JSONObject loadJsonObject(String filename)
	{
		JSONObject ret = null;
		try
		{
			// An empty or malformed file makes the constructor throw; the exception is swallowed
			// and null is returned, so callers must treat null as "no stored settings".
			ret = new JSONObject(loadJsonString(filename));
		}
		catch (Exception e) {}
		return ret;
	}

	
	/**
	 * Stores JSON to a file.
	 * @param json JSONObject.
	 * @param filename Name of file to write.
	 * @return true when the whole file was written.
	 */
	public static boolean storeJsonObject(JSONObject json, String filename)
	{
		// A null object writes nothing and leaves any existing file untouched.
		if (json == null) return false;
		
		FileOutputStream os = SettingsHelper.getFileOutputStream(filename);
		if (os != null) {
			try
			{
				os.write(json.toString().getBytes());
				os.close();
				return true;
			}
			catch (Exception e)
			{
				Log.exception(TAG, e);
				try { os.close(); } catch(Exception e2) {};
			}
		}
		return false;
	}


	/**
	 * Returns FileInputStream (internal or external stored).
	 * @param filename Name of the file to read.
	 * @return FileInputStream or null if the specified file doesn't exist or an error occurs. 
	 */
	private static FileInputStream getFileInputStream(String filename)
	{
		FileInputStream is = null;
		try
		{
			// The same flag selects the location in the input, output and delete paths, so a file
			// written under one setting is not found under the other.
			if (true == Feature.Debug.SettingsOnExternalStorage)
				is = new FileInputStream(new File(getFilePath(filename)));
			else
				is = EyeTVApp.getAppContext().openFileInput(filename);
		}
		catch (Exception e)
		{
			is = null;
		}
		return is;
	}


	/**
	 * Returns FileOutputStream (internal or external stored).
	 * @param filename Name of the file to write.
	 * @return FileOutputStream or null if an error occurs.
	 */
	private static FileOutputStream getFileOutputStream(String filename)
	{
		FileOutputStream os = null;
		try
		{
			if (true == Feature.Debug.SettingsOnExternalStorage)
				os = new FileOutputStream(new File(getFilePath(filename)));
			else
				os = EyeTVApp.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);
		}
		catch (Exception e)
		{
			os = null;
			Log.exception(TAG, e);
		}
		return os;
	}
	

	/**
	 * Returns absolute file path from filename.
	 * @param filename File name without path.
	 * @return File name with path.
	 */
	private static String getFilePath(String filename)
	{
		String path = Config.getAppPath();
		// With app path "/sdcard/EyeTV" and "a.json" this gives "/sdcard/EyeTV/a.json"; an empty
		// app path gives the bare name "a.json".
		return ((path.length() > 0) ? path + File.separator : path) + filename;
	}
	
	
	/**
	 * Converts Collection of objects that support saveToJSON to JSONArray.
	 * @param collection Collection of objects that support saveToJSON.
	 * @return JSONArray.
	 */
	public static JSONArray collectionToJSONArray(Collection<? extends SerializableToJSON> collection)
	{
		JSONArray jsonArray = new JSONArray();
		// One failing element ends the loop; elements already added stay in the returned array,
		// and a null collection yields an empty array.
		try
		{
			for (SerializableToJSON obj : collection)
			{
				jsonArray.put( obj.saveToJSON() );
			}
		}
		catch (Exception e)
		{
			Log.exception(TAG, e);
		}
		return jsonArray;
	}
	
	
	/**
	 * Delete a settings file
	 * @param filename File name without path.
	 * @return true if the file was deleted, false otherwise
	 */
	public static boolean deleteSettingsFile(String filename)
	{
		if (true == Feature.Debug.SettingsOnExternalStorage)
		{
			File settingsFile = new File(getFilePath(filename));
			return settingsFile.delete();
		}
		else
		{
			return EyeTVApp.getAppContext().deleteFile(filename);
		}

	}


	/**
	 * Returns path to directory where settings files are located.
	 * @return Path or empty string if there is no path.
	 */
	public static String getSettingsPath()
	{
		if (true == Feature.Debug.SettingsOnExternalStorage)
		{
			return Config.getAppPath();
		}
		else
		{
			return StorageUtils.getInternalSettingsPath();
		}
	}
	

	/**
	 * Convert version 1 of channel lists to version 2
	 * <ul>
	 * <li>Load the old channel list settings (Version 1)</li>
	 * <li>Reset the values in the channel list settings</li>
	 * <li>Build a list of all channels</li>
	 * <li>Store the list of all channels as the first channel list of version 2</li>
	 * <li>Delete the old settings file</li>
	 * </ul>
	 */
	public static void convertChannelListV1ToV2()
	{
		// Only runs while the V1 file exists and parses; because the file is deleted at the end
		// once the V2 file is stored, later calls do nothing.
		JSONObject json = loadJsonObject("settings_channels.json");
		if (json != null)
		{
			ChannelList channels = new ChannelList();
			
			// Reset channel list settings to empty channel lists
			for (int i=0; i<Settings.Channels.ChannelList.length; i++)
			{
				// setValue on a channel list property does not save, so this reset only changes
				// memory until the category is saved.
				Settings.Channels.ChannelList[i].setValue(null);
			}

			// Add all channels to channel list
			JSONArray jsonChannelList = json.optJSONArray("saved-channels");
			if (jsonChannelList != null)
			{
				for (int i=0; i<jsonChannelList.length(); i++)
				{
					JSONObject jsonChannelListObj = jsonChannelList.optJSONObject(i);
					if (jsonChannelListObj != null)
					{
						// Entries without a "saved_in_cpp" string, or whose channel cannot be
						// deserialized, are dropped silently.
						String saved_in_cpp = jsonChannelListObj.optString("saved_in_cpp", "");
						if (false == saved_in_cpp.equals(""))
						{
							Channel obj = Channel.deserializeFromJSON(saved_in_cpp);
							if (obj != null) channels.addChannel(obj);
						}
					}
				}
			}

			// Store all channels of Version 1
			boolean stored = false;
			try
			{
				JSONObject channelsV2 = new JSONObject();
				channelsV2.put("caption", "Channels V1->V2");
				channelsV2.put("orbital-position", 0);
				channelsV2.put("scan-index", 0);
				channelsV2.put("channels", collectionToJSONArray(channels.getChannels()));
				
				JSONObject jsonChannelLists = new JSONObject();
				// All V1 channels become one list under "saved-channels-1"; only a channel list
				// property with that section name picks it up.
				jsonChannelLists.putOpt("saved-channels-1", channelsV2);
				stored = storeJsonObject(jsonChannelLists, "settings_channels_v2.json");
			}
			catch (Exception e)
			{
				Log.exception(TAG, e);
			}
			
			// Delete channel list settings V1
			if (stored) deleteSettingsFile("settings_channels.json");
		}
	}

}
