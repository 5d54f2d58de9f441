/*
 * Switches Wi-Fi, mobile data, GPS and Bluetooth, checks whether a network is up or a server
 * answers, and shows alert dialogs when these checks fail. Every member is static, and the only
 * shared value is the maxTime constant. checkAndOpenNet and isConnected combine the pieces in the
 * same order: test for a connected network, try to enable mobile data, then show a dialog whose
 * button ends the process if the network is still missing. isConnected goes on to poll the server
 * through connWEBServer, which sleeps on the calling thread between tries.
 */
package com.evmero.util;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @description 网络开关处理
 */
public class NetSwitchUtil {
	
	/**
	 * Wifi开关
	 * @param context 上下文
	 * @param on true:开; false:关
	 */
	public static void toggleWiFi(Context context,boolean on){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		// setWifiEnabled returns a boolean, but it is dropped here, so callers of toggleWiFi
		// cannot tell whether the request was accepted.
		wifiManager.setWifiEnabled(on);
			
	}
	public static boolean openWifi(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean wifiSuc = false;
		// When Wi-Fi is already on, the method returns true without calling setWifiEnabled;
		// otherwise it returns whatever setWifiEnabled reports for the request.
		if(wifiManager.isWifiEnabled()){
			wifiSuc = true;
		}else {
			wifiSuc = wifiManager.setWifiEnabled(true);
		}
		return wifiSuc;
	}
	/**
	 * 移动数据开关
	 * @param context
	 * @param on true:开; false:关
	 */
	public static boolean toggleMobileData(Context context,boolean on){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mobileSuc = false;
		try {
			// Reads the private mService field of this ConnectivityManager instance, then looks up
			// setMobileDataEnabled(boolean) on that field's runtime class and calls it with on.
			Class<?> conmanClass = Class.forName(connectivityManager.getClass().getName());
			Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, on);
			// This line is reached only when every reflective lookup and the invoke finish without
			// throwing, so true means the call went through, not that a data connection exists.
			mobileSuc = true;
		} catch (Exception e) {
			// Any lookup or invoke failure ends up here. The same message is logged whether on was
			// true or false, and the method returns false.
			Globals.debug(Globals.TAG, "开启移动网络开关");
		}
		return mobileSuc;
	}
	/**
	 * GPS开关
	 * @param context 
	 * @param on true:开; false:关
	 */
	public static void toggleGPS(Context context,boolean on){
		try {
			boolean state = android.provider.Settings.Secure.isLocationProviderEnabled(context.getContentResolver(),
					LocationManager.GPS_PROVIDER);
			// The method acts only when the requested state differs from the current one, so
			// calling it again with the same value does nothing.
			if(on != state){
				android.provider.Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), 
						LocationManager.GPS_PROVIDER, on);
				// After the setting is written, a broadcast goes to the Settings app widget
				// provider through a PendingIntent.
				Intent gpsIntent = new Intent();
				gpsIntent.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider");
				gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
				gpsIntent.setData(Uri.parse("custom:3"));
				PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
			}
		} catch (Exception e) {
			// Exceptions from either the settings calls or the broadcast are printed and not
			// rethrown, so callers get no sign of failure.
			e.printStackTrace();
		}
	}
	
	public static boolean isGPSEnable(Context context) {
		String str = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Log.v("GPS",String.valueOf(str));
		if (str != null) {
		// The test is a substring check on the provider list. For example, "network,gps" gives
		// true and "network" gives false.
		return str.contains("gps");  
		} else {  
		return false;  
		}  
	}
	/**
	 * Bluetooth开关
	 * @param context 上下文
	 * @param on true:开; false:关
	 */
	public static void toggleBluetooth(Context context,boolean on){
		try {
			// getDefaultAdapter returns null on a device without Bluetooth. The resulting
			// NullPointerException is caught below and only printed.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(on)
				bluetoothAdapter.enable();
			else {
				bluetoothAdapter.disable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Upper bound on server attempts in connWEBServer.
	 */
	public static final int maxTime  = 10;  //10 times
	/***
	 * 若无连接，则尝试打开移动数据，仍失败则弹出提示
	 * @param ctx
	 * @return
	 */
	public static boolean checkAndOpenNet(Context ctx){
		boolean bOK = NetSwitchUtil.isNetworkAvailable(ctx);
		if(!bOK){
			// From this point bOK is toggleMobileData's result, which reports that the reflective
			// call succeeded. The network is not checked again.
			bOK = NetSwitchUtil.toggleMobileData(ctx,true);
		}
		if(!bOK){
			// show() does not block, so this method returns false before the user presses the
			// button.
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("提示");
			builder.setMessage("网络打开失败，请手动打开后运行。");
			builder.setNegativeButton("确认", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Pressing the button ends the whole app process, not just the current screen.
					android.os.Process.killProcess(android.os.Process.myPid());      
					System.exit(0);
				}
			});
			builder.create().show();
		}
		return bOK;
	};
	public static boolean isNetworkAvailable(Context context) {  
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        // A missing ConnectivityManager and a null info array both count as no network.
        if (cm == null) {  
            Log.i("NetWorkState", "Unavailabel");  
            return false;  
        } else {  
            NetworkInfo[] info = cm.getAllNetworkInfo();  
            if (info != null) {  
                for (int i = 0; i < info.length; i++) {  
                    // true as soon as any network, of any type, is in the CONNECTED state.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
                        return true;  
                    }  
                }  
  
            }  
        }  
        return false;  
    }
	public static void openGPSSettings(Context activityContext,boolean on) { 
        // Unlike toggleGPS, this writes the provider setting without comparing it to the current
        // state and sends no broadcast.
        android.provider.Settings.Secure.setLocationProviderEnabled(activityContext.getContentResolver(), LocationManager.GPS_PROVIDER, on); 
    } 
    /**
     * @description Check network is connected
     * @param context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {   
        if (context != null) {   
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();   
            if (networkInfo != null) {   
                // Reports availability of the active network; a null context or no active network
                // gives false.
                return networkInfo.isAvailable();   
            }   
        }   
        return false;   
    }
    
	public static boolean isServerConnected(String url){
		boolean bOK = false;
		try {
			// Posts with no body through HttpUtil.
			String result = HttpUtil.post(url, null);	
			result = StringUtil.null2String(result).trim();
			// Succeeds only when the trimmed response is non-empty. Any exception from the post
			// leaves bOK false.
			if (!"".equals(result)){
				if (result.length() > 0) {
					bOK = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		return bOK;
	};
	
	/**
	 * Network availability is checked again after the mobile-data attempt instead of trusting that
	 * call's return value. Only when a network exists does the method reach the server, and a
	 * failure at either step shows a dialog that ends the process.
	 */
	public static boolean isConnected(final Context context,String msg){
		boolean bRet = false;
		// 0.先判断网络
		if (!isNetworkAvailable(context)) 
			NetSwitchUtil.toggleMobileData(context,true);
		//0.1在次判断网络
		bRet = isNetworkAvailable(context);
		 if(!bRet){
		
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("系统提示");
			builder.setMessage("手机网络连接异常，请检查网络设置，确保手机能正常访问互联网后再尝试运行。");
			builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					android.os.Process.killProcess(android.os.Process.myPid());      
					System.exit(0);
				}
			});
			builder.create().show();
		}else{
			// This can block for about maxTime seconds, so calling it on the UI thread stalls the
			// screen before any dialog appears.
			if(!connWEBServer(context)){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("系统提示");
				builder.setMessage("无法连接服务器，请稍后再尝试运行。");
				builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());      
						System.exit(0);
					}
				});
				builder.create().show();
				bRet = false;
			}else{
				bRet = true;
			}
		}
		return bRet;
	};
	
	public static boolean connWEBServer(Context ctx){
		int  iCount = 0;
		boolean bRet;
		// Each failed try sleeps one second before the loop condition is checked. With maxTime 10,
		// a server that never answers gives 10 tries and 10 sleeps, about 10 s.
		do{
			iCount ++;
			// Every attempt passes the same fixed URL argument to isServerConnected.
			bRet = NetSwitchUtil.isServerConnected("");
			if (!bRet){
				try {
					Thread.sleep(1000 * 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}while(!bRet && iCount < maxTime);
		return bRet;
	};
}
