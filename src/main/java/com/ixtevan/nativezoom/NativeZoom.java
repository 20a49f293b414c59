/*
 * Turns on the WebView's built-in pinch zoom without on-screen controls and reports the zoom
 * level, as a ratio to a baseline scale, to the page through zoom.setScale. On API 19 and above
 * the ratio is pushed from a WebViewClient on each scale change; on older versions it is computed
 * only when JavaScript calls the "scale" action. The "zoom" action animates and steps the WebView
 * in or out on the UI thread.
 */
package com.ixtevan.nativezoom;

import android.os.Build;
import android.util.Log;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;

public class NativeZoom extends CordovaPlugin {

	private boolean mZoomEnabled = true;
	/**
	 * -1 marks the baseline as not yet known; on API 19 and above onScaleChanged fills it in on
	 * the first change.
	 */
	private float mInitialScale = -1.0f;
    /**
     * Zoom relative to the baseline: 1 means unchanged, 2 means twice the baseline.
     */
    private float mCurrentScale = 1.0f;
	
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		SystemWebView systemWebView = (SystemWebView)webView.getView();
		systemWebView.getSettings().setBuiltInZoomControls(true);
		systemWebView.getSettings().setDisplayZoomControls(false);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	systemWebView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine)webView.getEngine()) { // for API-Level 19 and higher
				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					super.onScaleChanged(view, oldScale, newScale);
					// Baseline is view height over content height, e.g. 1000 px / 2000 px gives
					// 0.5, so a newScale of 1.0 reports 2.0.
					if(mInitialScale == -1.0f)  mInitialScale = (float)systemWebView.getHeight() / systemWebView.getContentHeight();
		        	mCurrentScale = newScale / mInitialScale;
		        	// The "zoom &&" guard skips the call when the page's zoom value is falsy.
		        	webView.loadUrl("javascript: zoom && zoom.setScale(" + mCurrentScale + ");");
		        	Log.d("debug", "new scale: " + mCurrentScale);
				}
			});
        }
        else {
        	Log.d("debug", "initial scale: " + systemWebView.getScale());
        	// Before API 19 the scale at startup is taken as the baseline.
        	mInitialScale = systemWebView.getScale();
        }		
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		final SystemWebView systemWebView = (SystemWebView)webView.getView();
	    if (action.equals("zoom")) {
	    	// With zoom disabled the callback still succeeds, but nothing changes.
	    	if(mZoomEnabled == false)
	    		callbackContext.success();
	    	else {							
		        String direction = args.getString(0);
		        if(direction.equals("in")) {
			        // View work runs on the UI thread; success is reported before it finishes.
			        cordova.getActivity().runOnUiThread(new Runnable() {
			        	@Override
			            public void run() {
			        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			            		// Animates from half size to full about the view's centre over 300
			            		// ms, then zooms for real on the next animation frame.
			            		ScaleAnimation zoomAnim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, systemWebView.getWidth() / 2, systemWebView.getHeight() / 2);
			            		zoomAnim.setDuration(300);
			            		systemWebView.startAnimation(zoomAnim);
			            		systemWebView.postOnAnimation(new Runnable() {
		        		             @Override
		        		             public void run() {
		        		            	 // zoomIn() returns false once the WebView cannot zoom
		        		            	 // further, and count caps the loop at 11 calls.
		        		            	 int count = 0;
		        		                  while(systemWebView.zoomIn() && count++ < 10);
		        		             }
		        		        });
			            	} else {
			            		// Older versions scroll to a quarter of the view size and step in
			            		// three times, without animation.
			            		systemWebView.scrollTo(systemWebView.getWidth() / 4, systemWebView.getHeight() / 4);
			            		systemWebView.zoomIn();
			            		systemWebView.zoomIn();
			            		systemWebView.zoomIn();
			            	}
			            }
			        });
		        } else if(direction.equals("out")) {
		        	cordova.getActivity().runOnUiThread(new Runnable() {
		        		@Override
		                public void run() {
		        			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		        				// Starts from double size so zooming out looks like shrinking back
		        				// to full size.
		        				ScaleAnimation zoomAnim = new ScaleAnimation(2.0f, 1f, 2.0f, 1f, systemWebView.getWidth() / 2, systemWebView.getHeight() / 2);
		        				zoomAnim.setDuration(300);
		        				systemWebView.startAnimation(zoomAnim);
		        				systemWebView.postOnAnimation(new Runnable() {
		        		             @Override
		        		             public void run() {
		        		            	 int count = 0;
		        		                  while(systemWebView.zoomOut() && count++ < 10);
		        		             }
		        		        });
		        			}
		            		else {
		            			// Older versions scroll to an eighth of the view size and step out
		            			// four times.
		            			systemWebView.scrollTo(systemWebView.getWidth() / 8, systemWebView.getHeight() / 8);
		                		systemWebView.zoomOut();
		                		systemWebView.zoomOut();
		            			systemWebView.zoomOut();
		            			systemWebView.zoomOut();
		            		}
		            	}
		            });
		        }
		        callbackContext.success();
	    	}
	    } else if (action.equals("scale")) {
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    		Log.d("debug", "mCurrentScale: " + mCurrentScale);
	    	else {
	    		// Before API 19 the ratio is computed on request from getScale() and the startup
	    		// baseline.
	    		float currentScale = systemWebView.getScale();    		
	    		mCurrentScale = currentScale / mInitialScale;
	    		systemWebView.loadUrl("javascript: zoom && zoom.setScale(" + mCurrentScale + ");");
	    		Log.d("debug", "new scale: " + mCurrentScale);
	    	}
	    	callbackContext.success();
	    } else {
	        // Unknown actions return false so Cordova reports them as invalid.
	        result = false;
	    }

	    return result;
	}
}
