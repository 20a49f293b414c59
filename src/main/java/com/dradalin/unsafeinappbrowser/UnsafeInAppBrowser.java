package com.dradalin.unsafeinappbrowser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UnsafeInAppBrowser extends CordovaPlugin {
	private UnsafeInAppBrowserDialog dialog;
	private WebView inAppWebView;
	private boolean hardwareBackButton = true;

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		if (!action.equals("open"))
			return false;

		// args.getString(0) throws JSONException when the url is missing.
		final String url = args.getString(0);
		// The options are window.open's features, key=value pairs separated by commas.
		hardwareBackButton = true;
		// With no options, optString gives an empty string, which splits into one item without
		// "=", so the back button stays enabled.
		for (String option : args.optString(1).split(",")) {
			String[] pair = option.split("=", 2);
			// Only the exact value "no" disables it, and a later hardwareback option overrides an
			// earlier one.
			if (pair.length == 2 && pair[0].trim().equals("hardwareback"))
				hardwareBackButton = !pair[1].trim().equals("no");
		}

		// The views are built on the UI thread, so success is sent only once the dialog is shown.
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				dialog = new UnsafeInAppBrowserDialog(cordova.getActivity(), android.R.style.Theme_NoTitleBar);
				dialog.setInAppBroswer(UnsafeInAppBrowser.this);
				inAppWebView = new WebView(cordova.getActivity());
				// A client of its own keeps the links that the page follows inside this web view.
				inAppWebView.setWebViewClient(new WebViewClient());
				inAppWebView.loadUrl(url);
				dialog.setContentView(inAppWebView);
				dialog.show();
				callbackContext.success();
			}
		});
		return true;
	}

	public boolean hardwareBack() {
		return hardwareBackButton;
	}

	public boolean canGoBack() {
		return inAppWebView.canGoBack();
	}

	public void goBack() {
		inAppWebView.goBack();
	}

	public void closeDialog() {
		dialog.dismiss();
	}
}
