/*
 * Sends info, error, debug and warning messages to Android's Log under one shared tag, and drops
 * every message while DEBUG is false.
 */
package com.lorravo.sdk.log;

import android.util.Log;

public class GBLog {
	
	public static boolean DEBUG = true;
	public static String  DEFAULT_TAG = "game_boos_sdk";
	
	public static void i(String info){
		if(DEBUG){
			Log.i(DEFAULT_TAG, info);
		}
	}
	
	public static void e(String info){
		if(DEBUG){
			Log.e(DEFAULT_TAG, info);
		}
	}
	
	public static void d(String info){
		if(DEBUG){
			Log.d(DEFAULT_TAG, info);
		}
	}
	
	public static void w(String info){
		if(DEBUG){
			Log.w(DEFAULT_TAG, info);
		}
	}
}
