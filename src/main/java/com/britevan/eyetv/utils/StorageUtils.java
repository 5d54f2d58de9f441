/*
 * Resolves the paths the app uses: app-specific external storage, a public recordings folder, the
 * native library directory and internal settings storage. Each method asks the platform first.
 * When the answer is missing or empty, it builds a path from a known base directory instead.
 */
package com.britevan.eyetv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.britevan.eyetv.EyeTVApp;

import java.io.File;

public class StorageUtils {

	/**
	 * The context is dereferenced without a null check, unlike getLibraryPath and
	 * getInternalSettingsPath. When getExternalFilesDir gives nothing, the usual
	 * Android/data/<package>/files path under the external storage root is built instead.
	 */
	public static String getAppStoragePath()
	{
		Context context = EyeTVApp.getAppContext();
		String strPath = "";
        File externalPath = context.getExternalFilesDir(null);
        if(null != externalPath)
        	strPath = externalPath.getAbsolutePath();
        if(null == strPath || strPath.length() <= 0)
        {
        	String strPackageName = context.getPackageName();
        	File fileExternal = Environment.getExternalStorageDirectory();
        	externalPath = new File(fileExternal.getAbsolutePath() + "/Android/data/" + strPackageName + "/files");
        	strPath = externalPath.getAbsolutePath(); 
        }
         return strPath; 
	}	
	
	public static String getRecordingPath()
	{
		// The folder and any missing parents are created on first use. A failure to create the
		// .nomedia marker is ignored, and the path is still returned.
		String strRet = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Recordings";
		if(null != strRet)
		{
	        File recordingsDirectory = new File(strRet);
	        if(false == recordingsDirectory.exists())
	        	recordingsDirectory.mkdirs();
	        // We don't want the recordings to be shown in the gallery
	        // so we make sure the recordings directory contains a ".nomedia" file.
			String strNoMediaFile = strRet + "/.nomedia";
			File file = new File(strNoMediaFile);
			if(false == file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {}
			}	
		}	
		return strRet;
	}
	
	public static String getExternalStoragePath()
	{
		String strRet = "";
		File storagePath = Environment.getExternalStorageDirectory();
		if(null != storagePath)
			strRet = storagePath.getAbsolutePath();
		return strRet;
	}
	
	public static String getLibraryPath()
	{
		String strRet = "";
		Context context = EyeTVApp.getAppContext();
		if(null != context)
		{
			ApplicationInfo appInfo = context.getApplicationInfo();
			if(null != appInfo)
			{
				// If nativeLibraryDir is empty, the lib folder under the app's data directory is
				// used.
				strRet = appInfo.nativeLibraryDir;
				if(null == strRet || strRet.length() == 0)
					strRet = appInfo.dataDir + "/lib";
			}
		}
		return strRet;
	}
	
	public static String getInternalSettingsPath()
	{
		String strRet = "";
		Context context = EyeTVApp.getAppContext();
		if(null != context)
		{
			File settingsPath = context.getFilesDir();
			if(null != settingsPath)
				strRet = settingsPath.getAbsolutePath();
			// When getFilesDir yields nothing, the path falls back to files under dataDir. It
			// stays empty when there is no context.
			if(0 == strRet.length())
			{
				ApplicationInfo appInfo = context.getApplicationInfo();
				if(null != appInfo)
				{
					strRet = appInfo.dataDir + "/files";
				}	
			}
		}
		return strRet;		
	}


}
