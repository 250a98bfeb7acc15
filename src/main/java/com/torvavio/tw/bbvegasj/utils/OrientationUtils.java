/*
 * Switches the activity between sensor-driven portrait and landscape and reports the screen size
 * to native engine code on the GL thread. On KitKat and newer one dimension comes from the real
 * display metrics, which include system decoration areas, while the other comes from the ordinary
 * metrics. Portrait uses the real height, and landscape uses the real width. currentActivity is
 * captured once at class load and shared by every method here. RedrawAllTextureCompleted dismisses
 * and clears the shared progress dialog on the UI thread.
 */
package com.torvavio.tw.bbvegasj.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.torvavio.tw.bbvegasj.appctrlutils.AppCtrlUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class OrientationUtils extends Cocos2dxActivity{
	
	private static final String TAG = AppCtrlUtils.class.getSimpleName();
	private static Cocos2dxActivity currentActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
	/**
	 * Shared with the UI-thread runnable in RedrawAllTextureCompleted, which dismisses it and
	 * resets it to null.
	 */
	private static ProgressDialog redrawProgressDialog = null;
	
	@SuppressLint("NewApi")
	public static void OrientationPortrait() {
		Log.d("OrientationUtils", "OrientationPortrait");
		
		currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		Display display = currentActivity.getWindowManager().getDefaultDisplay();
		// The metrics objects are final so the GL-thread runnable can capture them, and they are
		// filled before it is posted.
		final DisplayMetrics outMetricsH = new DisplayMetrics();
		final DisplayMetrics outMetricsW = new DisplayMetrics();
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 // Height comes from the real metrics, while width comes from getMetrics below.
			 display.getRealMetrics(outMetricsH);
		 } else {
			 display.getMetrics(outMetricsH);
		 }
		 display.getMetrics(outMetricsW);
		    
		// Posted to the GL thread because the native engine code runs there rather than on the
		// calling thread.
		currentActivity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				nativeOrientationPortrait(outMetricsW.widthPixels, outMetricsH.heightPixels);
			}
		});
	}
	
	@SuppressLint("NewApi")
	public static void OrientationLandscape() {
		Log.d("OrientationUtils", "OrientationLandscape");
		
		
		currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	
		Display display = currentActivity.getWindowManager().getDefaultDisplay();
		final DisplayMetrics outMetricsH  = new DisplayMetrics();
		final DisplayMetrics outMetricsW = new DisplayMetrics();
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			  // In landscape the roles swap: width comes from the real metrics and height from
			  // getMetrics.
			  display.getRealMetrics(outMetricsW);
		  } else {
			  display.getMetrics(outMetricsW);
		  }
		  display.getMetrics(outMetricsH);
		  
		  currentActivity.runOnGLThread(new Runnable(){
				@Override
				public void run() {
					nativeOrientationLandscape(outMetricsW.widthPixels, outMetricsH.heightPixels);
				}
			});
	}
	
	@SuppressLint("NewApi")
	public static void SetCanAutoRotated(boolean enable) {
		Log.d("OrientationUtils", "SetCanAutoRotated");
		if(enable){
			// Only true unlocks rotation. Passing false leaves whatever orientation was last
			// requested.
			currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	public static void RedrawAllTextureCompleted(){
		// Posted to the UI thread because the dialog belongs to the view hierarchy.
		currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Guarded so a call made when no dialog exists, or a repeated call, only sets the
				// field to null again.
				if (redrawProgressDialog != null) {
					redrawProgressDialog.dismiss();
				}
				redrawProgressDialog = null;
			}
		});
	}
	
	/**
	 * Implemented in the engine's native library. Width and height are in pixels.
	 */
	private static native void nativeOrientationPortrait(int width,int height);
	private static native void nativeOrientationLandscape(int width,int height);
}
