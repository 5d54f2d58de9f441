/*
 * File-system helpers for copying, emptying, deleting, reading and writing files by path string.
 * copyFolder first clears or creates the target through onlySaveRootDir, then walks the source
 * listing, sending regular files to copyFile and recursing into subdirectories; deleteDirectory
 * and DeleteFolder recurse the same way, with deleteFile removing single files. The write helpers
 * create missing parent directories and the target file before opening it. The copy, write and
 * single-line read helpers catch their exceptions instead of throwing, while
 * getStringFromInputStream and getStringFromPath pass IOException to the caller.
 */
package com.evmero.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	private static final String TAG = "RoomCast";

	/**
	 * copy file
	 * 
	 * @param oldPath
	 * @param newPath
	 */
	public static void copyFile(String oldPath, String newPath) {
		Globals.debug(TAG, "FileUtil--copyFile newPath" + newPath);
		int byteread = 0;
		try {
			File oldfile = new File(oldPath);
			long oldFileSize = oldfile.length(); 

			File newFile = new File(newPath);
			File newPathFile = newFile.getParentFile();
			if (!newPathFile.exists()) {
				newPathFile.mkdirs();
			}
 
			// The empty target is created before the source is checked, so a missing source leaves
			// a zero-length file at newPath.
			if (!newFile.exists()) {
				newFile.createNewFile();
			}

			if (oldfile.exists()) { // file exits
				InputStream inStream = new FileInputStream(oldPath); // read old file

				// FileOutputStream truncates an existing target, so the copy replaces it rather
				// than appending.
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1, writing only byteread bytes
				// each time, e.g. a 2500-byte file is written as 1024, 1024 and 452.
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				fs.flush();               
				fs.close(); 
				inStream.close();  
			} 
		} catch (Exception e) {
			Globals.LogExec(TAG, "FileUtil--copyFile exception", e);
		}
	}

	/**
	 * copy folder
	 * 
	 * @param oldPath
	 * @param newPath
	 */
	public static void copyFolder(String oldPath, String newPath) {
		try {
			Globals.debug(TAG, "FileUtil--copyFolder newFolder="+newPath);
			// Runs before the source is listed, so the target starts empty; if newPath names the
			// same directory as oldPath, its files are deleted first and nothing is copied.
			onlySaveRootDir(newPath);
			
			
			// list() returns null when oldPath is not a readable directory; the null check then
			// skips the loop, leaving only the emptied or newly created target.
			String[] file = new File(oldPath).list();
			File temp = null;

			if (file != null) {
				for (int i = 0; i < file.length; i++) {
					Globals.debug(TAG, "FileUtil--copyFolder file[i]="+file[i]);
					String tempPath;
					// Avoids a doubled separator when oldPath already ends with one, e.g. "/a/"
					// and "b" give "/a/b".
					if (oldPath.endsWith(File.separator)) {
						tempPath = oldPath + file[i];
					} else {
						tempPath = oldPath + File.separator + file[i];
					}
					temp = new File(tempPath);

					if (temp.isFile()) {
						copyFile(tempPath, newPath
								+ File.separator + file[i]);
					}

					// Each subdirectory recurses, so its own target is cleared or created by
					// onlySaveRootDir at that level before its entries are copied.
					if (temp.isDirectory()) { // new folder
						copyFolder(oldPath + File.separator + file[i], newPath
								+ File.separator + file[i]);
					}
				}
			}
		} catch (Exception e) {
			Globals.LogExec(TAG, "FileUtil--copyFolder exception", e);
		}
	}

	/**
	 * delete file
	 * 
	 * @param filePathAndName
	 */
	public static boolean deleteFile(String filePathAndName) {
		boolean bea = false;
		File myDelFile = new File(filePathAndName);
		// Directories and missing paths return false without deleting anything; true comes back
		// only when File.delete succeeds.
		if(myDelFile.isFile() && myDelFile.exists()){
			bea = myDelFile.delete();
		}
		return bea;
	}

	 /**
	 * delete directory( inclue file and sub-directory)
	 * 
	 * @param directoryPath
	 */
	public static boolean deleteDirectory(String directoryPath, Boolean flagDirectory) {
		
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath = directoryPath + File.separator;
		}
		File mFile = new File(directoryPath);
		// A missing path or a plain file yields false, which DeleteFolder passes straight back to
		// its caller.
		if (!mFile.exists() || !mFile.isDirectory()) {
			return false;
		}
		
		boolean bea = true;
		// listFiles returns null on an I/O error; then nothing is deleted and the method returns
		// true without touching the directory.
		File[] files = mFile.listFiles();
		if(files!=null){
		for (int i = 0; i < files.length; i++) {
			// delete the file
			if (files[i].isFile()) {
	                // The first failing file or subdirectory stops the loop, leaves the remaining
	                // entries in place and makes the method return false.
	                bea = deleteFile(files[i].getAbsolutePath());
	                if (!bea)
	                    break;
			} // Delete the sub-directory files
			else {
                    // Subdirectories are always removed themselves, whatever flagDirectory says
                    // for the top level, so a false flag empties a tree but keeps only its root.
                    bea = deleteDirectory(files[i].getAbsolutePath(), true);
                    if (!bea)
                        break;
			}
		}
		if(bea){
			// With flagDirectory false, the emptied directory remains and the result reflects only
			// whether its contents were deleted.
			if(flagDirectory){
				bea = mFile.delete(); // delete current directory
			}
		}else{
			return bea;
		}
		
		}
		return bea;
	}

	/**
	 * Dispatches by path type: a file goes to deleteFile, a directory to deleteDirectory with
	 * delFolder deciding whether the directory itself is removed too; a missing path returns
	 * false.
	 */
	public static boolean DeleteFolder(String sPath, boolean delFolder) {
		File file = new File(sPath);
		// delete the file 
		if (!file.exists()) { // No file exits
			return false;
		} else {
			if (file.isFile()) { // File
				return deleteFile(sPath);
                 
			} else { // folder, to delete folder files 
				return deleteDirectory(sPath, delFolder);
			}
		}
	}
	

	// empty the directory but keep the directory itself; create it if missing
	public static void onlySaveRootDir(String filePathName){
		Globals.debug(Globals.TAG, "FileUtil--onlySaveRootDir dirPath=" +filePathName);
		File myFile = new File(filePathName);
		// An existing path is emptied through deleteDirectory with false; for a plain file that
		// call returns false and nothing changes. The result is ignored, so a partly failed clear
		// goes unreported.
		if(myFile.exists()){
			Globals.debug(TAG, "FileUtil--onlySaveRootDir newFolder exists ");
			deleteDirectory(filePathName,false);
		}else{
			myFile.mkdirs();
			Globals.debug(TAG, "FileUtil--onlySaveRootDir newFolder mkdirs ");
		}
 	}

	/** write to file */
	public static boolean writeStringToFile(String savePathName,String contentString) {
		// contentString.length() is evaluated for the log before the try, so a null string throws
		// out of the method instead of producing false.
		Globals.debug(Globals.TAG, "FileUtil--writeStringToFile filePath=" +savePathName +",content length="+contentString.length());
		boolean bea = false ;
		File myFile = new File(savePathName);
		FileOutputStream mFileOutputStream = null ;

		try {
			File  myFileTemp = myFile.getParentFile();
			if(!myFileTemp.exists()){
				myFileTemp.mkdirs() ;
			}
			
			if(!myFile.exists()){
				myFile.createNewFile() ;
			}
			
			// Opening the stream truncates an existing file, so the new content replaces the old.
			mFileOutputStream = new FileOutputStream(myFile);
			// getBytes encodes with the platform default charset.
			mFileOutputStream.write(contentString.getBytes()) ;
			// true is set only after the write returns; a failure while closing in finally is
			// printed but does not change the result.
			bea = true ;
		} catch (Exception e) {
			Globals.LogExec(Globals.TAG, "FileUtil--writeStringToFile",e);
			bea = false ;
		}finally{
			if(mFileOutputStream != null){
				try {
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bea ;
	}
	
	
	
	 /**
	  * Reads the stream to its end in 1024-byte chunks and decodes the whole buffer once with the
	  * default charset, so multi-byte characters split across chunks stay intact; the stream is
	  * not closed here, so the caller remains responsible for it.
	  */
	 public static String getStringFromInputStream(InputStream mInputStream) throws IOException {
		 	Globals.debug(Globals.TAG, "FileUtil--getStringFromInputStream");
	        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	        int counter = 0;
	        byte[] bytes = new byte[1024];
	        while((counter = mInputStream.read(bytes)) != -1) {
	            byteStream.write(bytes, 0, counter);
	        }
	        return byteStream.toString();
	    }
	 
	 
	 public static String getStringFromPath(String pathName) throws IOException {
		 File mFile = new File(pathName) ;
		 // A missing or unreadable file throws FileNotFoundException here, which reaches the
		 // caller through the throws clause.
		 FileInputStream mFileInputStream = new FileInputStream(mFile);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	        int counter = 0;
	        byte[] bytes = new byte[1024];
	        while((counter = mFileInputStream.read(bytes)) != -1) {
	            byteStream.write(bytes, 0, counter);
	        }
	        mFileInputStream.close();
	        return byteStream.toString();
	    }
	 
	 
	 public static String getOneLineStringFromPath(String pathName) {
		 BufferedReader mBufferedReader = null ;
		 String strLine = null ;
		 try {
			 FileReader mFileInputStream = new FileReader(pathName);
			 mBufferedReader = new BufferedReader(mFileInputStream);  
			 // Only the first line is read, without its terminator; null comes back for an empty
			 // file or when opening or reading fails.
			 strLine = mBufferedReader.readLine();
		  } catch (Exception e) {  
		   e.printStackTrace();  
		  }
		 finally{
			 if(mBufferedReader != null){
				 try {
					mBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
		 }
	        return strLine;
	    }
	 
	 
	/** status code to file  */
	public static boolean writeStatuCode(String savePathName, int statuCode) {
		Globals.debug(Globals.TAG, "FileUtil--writeStatuCode filePath=" + savePathName + ",statuCode=" + statuCode);
		boolean bea = false;
		File myFile = new File(savePathName);
		FileOutputStream mFileOutputStream = null;

		try {
			File mParentFile = myFile.getParentFile();

			if (!mParentFile.exists()) {
				mParentFile.mkdirs();
			}

			if (!myFile.exists()) {
				myFile.createNewFile();
			}

			mFileOutputStream = new FileOutputStream(myFile);
			// write(int) stores only the low 8 bits, so the file holds a single byte, e.g. 200 is
			// written as 0xC8 and 300 as 0x2C.
			mFileOutputStream.write(statuCode);
			bea = true;
		} catch (Exception e) {

			// Failures are not logged; the caller sees only false.
			bea = false;
		} finally {
			if (mFileOutputStream != null) {
				try {
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bea;
	}
	 
	public static void saveInputStreamFile(InputStream mInputStream, String saveFileString) {
		Globals.debug(Globals.TAG, "FileUtil--saveInputStreamFile saveFileString="+saveFileString);
		File myFile = new File(saveFileString);
		FileOutputStream mFileOutputStream = null;

		BufferedOutputStream bufferedOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			File mParentFile = myFile.getParentFile();

			if (!mParentFile.exists()) {
				mParentFile.mkdirs();
			}

			if (!myFile.exists()) {
				myFile.createNewFile();
			}

			mFileOutputStream = new FileOutputStream(myFile);
			
			bufferedInputStream = new BufferedInputStream(mInputStream);
			bufferedOutputStream = new BufferedOutputStream(mFileOutputStream);
				
			int readSize; 
			byte[] data = new byte[1024];

			// Stops when read returns -1; each chunk of up to 1024 bytes is written and its size
			// logged.
			while (( readSize = bufferedInputStream.read(data)) > -1) {
				bufferedOutputStream.write(data, 0, readSize);
				Globals.debug(Globals.TAG, "FileUtil--bufferedOutputStream readSize="+readSize);
			}
			
			bufferedOutputStream.flush();

		} catch (Exception e) {
			Globals.LogExec(Globals.TAG, "FileUtil--saveInputStreamFile", e);
		} finally {
			// Closing the buffered wrappers also closes the FileOutputStream and the caller's
			// mInputStream, so that stream cannot be read again afterwards; close errors are
			// logged, not thrown.
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					Globals.LogExec(Globals.TAG, "FileUtil--saveInputStreamFile", e);
				}
			}

			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
					Globals.LogExec(Globals.TAG, "FileUtil--saveInputStreamFile", e);
				}
			}
		}
	}

}
