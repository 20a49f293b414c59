/*
 * Handles two actions from JavaScript: "preventSleep" sets or clears the window's keep-screen-on
 * flag, and "lockScreenTo" sets the activity's requested orientation. Both report through the
 * callback and return true, and any other action returns false so Cordova treats it as unknown.
 */
package com.ixtevan.nativelock;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CDVNativeLockScreenOrientation extends CordovaPlugin {

	@Override
	public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = true;

		// Get the Android activity
		Activity activity = cordova.getActivity();

		if (action.equals("preventSleep")) {
			// First parameter is a boolean
			boolean preventSleep = false;
			// With no arguments preventSleep stays false, so the flag is cleared.
			if (args.length() > 0)
				preventSleep = args.getBoolean(0);
		
			// Change flag on UI thread
			if (preventSleep) {
				Log.d("preventSleep", "Keeping screen on");
				// Window flags are changed on the UI thread, so the change is posted there and
				// success is reported before it runs.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			} else {
				Log.d("preventSleep", "Keeping screen off");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}

			callbackContext.success();
			return result;
		} else if (action.equals("lockScreenTo")) {
			// Must have one parameter
			if (args.length() == 0) {
				// A missing argument is reported as an error, yet true is returned because the
				// action itself was recognised.
				callbackContext.error("Missing lock screen parameter");
				return result;
			}

			// Set lock, based on first parameter
			if (args.getString(0).equals("portrait")) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else if (args.getString(0).equals("landscape")) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				// Any other value, such as "auto", falls back to full sensor rotation.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}

			callbackContext.success();
			return result;
		}

		return false;

	}

}
