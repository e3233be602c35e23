/*
 * Static helpers that read device facts from Android system services and Google Play services: the
 * advertising ID, the Android ID, the SIM country, the network type name and the screen size. Only
 * bindAdvertisingId keeps a result, writing it to shared preferences from a background thread; the
 * others return their values directly. The two display helpers try getRealSize first and fall back
 * to the older display size calls.
 */
package com.fendara.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class DeviceUtil {
    /**
     * Does nothing when Play services is unavailable. The ID arrives later in the PLATFORM_ADID
     * preference, so reading that key right after this call may still find no value.
     */
    public static void bindAdvertisingId(final Context context) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            return;
        }
        
        // Cannot block UI thread, need to create another thread
        new Thread() {
            @Override
            public void run() {
                try {
                    final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                		SharedPreferenceUtil.setPrefString(context, Constants.PLATFORM_ADID, adInfo.getId());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.start();
    }
    
    public static String getAndroidID(Context context){
    	return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Returns the SIM provider's ISO country code, or null when no telephony service is returned.
     */
    public static String getCountry(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null){
			return tm.getSimCountryIso();
		}else{
			return null;
		}
    }
    /**
     * Builds one comma-separated line of Build fields and prints it to standard output; nothing is
     * returned.
     */
    public static void printBuildInfo(){
    	String buildString = "";
        buildString+="Product: " + Build.PRODUCT;
        buildString+= ", CPU_ABI: " + Build.CPU_ABI;
        buildString+= ", TAGS: " + Build.TAGS;
        buildString+= ", VERSION_CODES.BASE: "+Build.VERSION_CODES.BASE;
        buildString+= ", MODEL: " + Build.MODEL;
        buildString+= ", SDK: " + Build.VERSION.SDK;
        buildString+= ", VERSION.RELEASE: "+Build.VERSION.RELEASE;
        buildString+= ", DEVICE: " + Build.DEVICE;
        buildString+= ", DISPLAY: "+Build.DISPLAY;
        buildString+= ", BRAND: "+Build.BRAND;
        buildString+= ", BOARD: "+Build.BOARD;
        buildString+= ", FINGERPRINT: "+Build.FINGERPRINT;
        buildString+= ", ID: "+Build.ID;
        buildString+= ", MANUFACTURER: "+Build.MANUFACTURER;
        buildString+= ", USER: "+Build.USER;
        System.out.println(buildString);
    }
    
    /**
     * Wi-Fi gives the type name, and any other network gives its subtype name, such as LTE on a
     * mobile link. Null means there is no active network.
     */
    public static String getNetName(Context context){
    	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info!=null) {
            if(info.getType() == ConnectivityManager.TYPE_WIFI) {
            	return info.getTypeName();
            }else {
            	return info.getSubtypeName();
            }
        }else {
            return null;
        }
    }
    
    /**
     * getRealSize gives the full physical width, including system bars. A platform without it
     * raises NoSuchMethodError, an Error rather than an Exception, which the inner handler
     * catches; the outer handler catches exceptions. Both fall back to getWidth. Without a
     * WindowManager the result is 1080.
     */
    public static int getDisplayWidth(Context context){
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    if(windowManager != null) {
	    	Display disp = windowManager.getDefaultDisplay();
	    	try {
	            Point outP = new Point();
	            try{
	            	disp.getRealSize(outP);
		            return outP.x;
	            }catch (NoSuchMethodError e) {
					return disp.getWidth();
				}
	    	}catch (Exception ex ) {
	    		return disp.getWidth();
	    	}
	    }else{
	    	return 1080;
	    }
    }
    
    /**
     * Returns height, then width, joined by "*", so a portrait 1080 by 1920 screen gives
     * "1920*1080". Falls back like getDisplayWidth, but returns null without a WindowManager.
     */
    public static String getDPI(Context context){
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    if(windowManager != null) {
	    	Display disp = windowManager.getDefaultDisplay();
	    	try {
	            Point outP = new Point();
	            try{
	            	disp.getRealSize(outP);
	            }catch (NoSuchMethodError e) {
					return disp.getHeight() + "*" + disp.getWidth();
				}
	            return outP.y + "*" + outP.x;
	    	}catch (Exception ex ) {
	    		return disp.getHeight() + "*" + disp.getWidth();
	    	}
	    }else{
	    	return null;
	    }
    }
}
