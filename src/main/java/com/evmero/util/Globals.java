/*
 * Shared static settings and logging: debug writes Logcat debug entries only while the mutable
 * DEBUG flag is true, and LogExec always logs errors with the exception's stack trace.
 */
package com.evmero.util;

import android.util.Log;

public class Globals {


    public static Boolean DEBUG = true;
    public static String TAG = "NetStream Air";
    public static String opModeSaveFilePath = "";

    private static void LogCat(String tag,String Message)
    {
        Log.d(tag, Message);
    }

    public static void debug( String tag, String Message) {
        if (DEBUG) {
             LogCat(tag,Message);
        }
    }
    
    public static void LogExec(String tag, String msg,Exception e){
    	Log.e(tag, msg, e);
    }
}
