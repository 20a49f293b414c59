/*
 * Handles the back key for a dialog, stepping back in the attached browser's history or asking
 * that browser to close the dialog.
 */
package com.dradalin.unsafeinappbrowser;

import android.app.Dialog;
import android.content.Context;

public class UnsafeInAppBrowserDialog extends Dialog {
		UnsafeInAppBrowser inAppBrowser = null;
		Context context;

		public UnsafeInAppBrowserDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		public void setInAppBroswer(UnsafeInAppBrowser browser) {
			this.inAppBrowser = browser;
		}

		@Override
		public void onBackPressed() {
			if (this.inAppBrowser == null) {
				this.dismiss();
			} else {
				// Back navigates only when hardwareBack() and canGoBack() both return true;
				// otherwise closeDialog() handles it.
				if (this.inAppBrowser.hardwareBack() && this.inAppBrowser.canGoBack()) {
					this.inAppBrowser.goBack();
				} else {
					this.inAppBrowser.closeDialog();
				}
			}
		}
	}
