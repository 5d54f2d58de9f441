/*
 * Runs shell commands with root rights by starting su, writing the command to its standard input
 * and collecting its output as one string. The wrappers bring eth0 down or up, start a fixed
 * activity through pm, read the ARP table and reinstall an APK, logging each result.
 */
package com.evmero.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LinuxCmdUtil {
	
	private static final String closeEth0 = "busybox ifconfig eth0 down";
	private static final String openEth0 = "busybox ifconfig eth0 up";
	private static final String getCateWayIp =" cat /proc/net/arp";
	
	public static void CloseEth0(){
		String val = execRootCmd(closeEth0);
		Globals.debug(Globals.TAG, "LinuxCmdUtil--CloseEth0 val="+val);
	}
	
	public static void openEth0(){
		String val = execRootCmd(openEth0);
		Globals.debug(Globals.TAG, "LinuxCmdUtil--openEth0 val="+val);
	}
	
	public static void startApp(){
		String val = execRootCmd("pm start -n com.evmero.teleadapt/com.evmero.teleadapt.MainActivity");
		Globals.debug(Globals.TAG, "LinuxCmdUtil--startApp val="+val);
	}
	
	public static String getCateWayIp(){
		return execRootCmd(getCateWayIp);
	}
	
	public static void installApK(String apkPath,Context mContext){
		
		// quote the path so the root shell treats it as a single argument
		String val = execRootCmd("pm install -r  "+"'" + String.valueOf(apkPath).replace("'", "'\\''") + "'");

		Globals.debug(Globals.TAG, "LinuxCmdUtil--installApK val="+val);
	}
	
	
	public static String execRootCmd(String cmd) {
		// Stays empty when su cannot be started or prints nothing; exceptions are printed, not
		// thrown.
		String val = "";
		DataOutputStream mDataOutputStream = null;
		DataInputStream dis = null;
		try {
			Process mProcess = Runtime.getRuntime().exec("su");
			mDataOutputStream = new DataOutputStream(mProcess.getOutputStream());
			dis =  new DataInputStream(mProcess.getInputStream()); 

			Globals.debug(Globals.TAG, "LinuxCmdUtil--execRootCmd cmd="+cmd);
			mDataOutputStream.writeBytes(cmd + "\n");
			mDataOutputStream.flush();
			// exit makes the su shell terminate; without it readLine would block waiting for more
			// input and waitFor would not return.
			mDataOutputStream.writeBytes("exit\n");
			mDataOutputStream.flush();
			
			String vals;
			   // readLine drops line terminators, so lines are joined with no separator; only
			   // standard output is read, not stderr.
			   while ((vals = dis.readLine()) != null) {
			    	val = val+vals ;
			    	}
			mProcess.waitFor();
		} catch (Exception e) {
			
			e.printStackTrace();

		}finally{
			if(mDataOutputStream != null){
				try {
					mDataOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(dis != null){
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return val ;
	}
}
