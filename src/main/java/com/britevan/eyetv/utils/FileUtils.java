package com.britevan.eyetv.utils;

import com.evmero.util.FileUtil;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * File helpers; the work is done by com.evmero.util.FileUtil.
 */
public class FileUtils
{
	/**
	 * Reads the rest of the stream; the caller closes it.
	 */
	public static String readFileAsString(FileInputStream is) throws IOException
	{
		return FileUtil.getStringFromInputStream(is);
	}

	/**
	 * @return true when the file existed and was deleted.
	 */
	public static boolean fileDelete(String path)
	{
		return FileUtil.deleteFile(path);
	}
}
