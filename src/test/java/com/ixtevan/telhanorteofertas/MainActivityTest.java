/*
 * Robolectric tests that start MainActivity, reach its Cordova web view and drive each registered
 * plugin through the plugin manager, as the page would. Each action is run through exec, which
 * captures the plugin's answer in an overridden CallbackContext. The test then checks the effect
 * on the activity's window, the started intents, the web view or the shown dialog. The fields are
 * rebuilt by start before every test, so no test sees state left by another.
 */
package com.ixtevan.telhanorteofertas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;

import com.belsatix.asappsocial.ASAPPSocial;
import com.dradalin.unsafeinappbrowser.UnsafeInAppBrowser;
import com.ixtevan.nativelock.CDVNativeLockScreenOrientation;
import com.ixtevan.nativezoom.NativeZoom;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private CordovaWebView appView;

    @Before
    public void start() {
        // setup() runs the activity through its creation and resume, so the launch page has been
        // requested before any test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CordovaActivity gives its web view the id 100.
        webView = activity.findViewById(100);
        // The cast fails, and so does every test, unless the view with that id is a Cordova engine
        // view.
        appView = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView();
    }

    /** Runs an action the way Cordova's bridge does, and returns what the plugin answered. */
    private PluginResult exec(String service, String action, String rawArgs) throws JSONException {
        // A one-element array lets the anonymous callback store a result, since it may only
        // capture effectively final locals.
        PluginResult[] answer = new PluginResult[1];
        CallbackContext callback = new CallbackContext("test", appView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // Only the last result sent is kept, and nothing reaches the page.
                answer[0] = result;
            }
        };
        // The raw JSON text is parsed into the argument array by the plugin's string overload, and
        // the assertion fails when the plugin returns false for an action it does not handle.
        assertTrue(appView.getPluginManager().getPlugin(service).execute(action, rawArgs, callback));
        // This is null when the plugin has not answered by the time execute returns.
        return answer[0];
    }

    private static void assertOk(PluginResult result) {
        // getStatus returns an int, so the expected status is compared by its ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    }

    @Test
    public void startLoadsLaunchPageAndRegistersPlugins() {
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(appView.getPluginManager().getPlugin("CDVNativeLockScreenOrientation") instanceof CDVNativeLockScreenOrientation);
        assertTrue(appView.getPluginManager().getPlugin("NativeZoom") instanceof NativeZoom);
        assertTrue(appView.getPluginManager().getPlugin("ASAPPSocial") instanceof ASAPPSocial);
        assertTrue(appView.getPluginManager().getPlugin("UnsafeInAppBrowser") instanceof UnsafeInAppBrowser);
    }

    @Test
    public void lockScreenToSetsOrientation() throws JSONException {
        assertOk(exec("CDVNativeLockScreenOrientation", "lockScreenTo", "[\"portrait\"]"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertOk(exec("CDVNativeLockScreenOrientation", "lockScreenTo", "[\"landscape\"]"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertOk(exec("CDVNativeLockScreenOrientation", "lockScreenTo", "[\"any\"]"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());

        // An empty argument array must give an error result, and its message is JSON-encoded,
        // hence the quotes.
        PluginResult missing = exec("CDVNativeLockScreenOrientation", "lockScreenTo", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), missing.getStatus());
        assertEquals("\"Missing lock screen parameter\"", missing.getMessage());
    }

    @Test
    public void preventSleepKeepsScreenOnAndAnswersSuccess() throws JSONException {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertOk(exec("CDVNativeLockScreenOrientation", "preventSleep", "[true]"));
        // Masking isolates the keep-screen-on bit: it equals the flag when set and 0 when cleared.
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        assertOk(exec("CDVNativeLockScreenOrientation", "preventSleep", "[false]"));
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

        // Turning the flag on first shows that an empty argument array clears it, as false does.
        exec("CDVNativeLockScreenOrientation", "preventSleep", "[true]");
        assertOk(exec("CDVNativeLockScreenOrientation", "preventSleep", "[]"));
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void zoomAnimatesAndScaleChangesReachThePage() throws JSONException {
        assertOk(exec("NativeZoom", "zoom", "[\"in\"]"));
        assertTrue(webView.getAnimation() instanceof ScaleAnimation);
        // Clearing makes the next check see the animation started by "out", not the one left by
        // "in".
        webView.clearAnimation();
        assertOk(exec("NativeZoom", "zoom", "[\"out\"]"));
        assertTrue(webView.getAnimation() instanceof ScaleAnimation);
        assertOk(exec("NativeZoom", "scale", "[]"));

        // Firing a scale change from 1 to 2 on the page's client must push the new scale to the
        // page through a javascript: URL.
        shadowOf(webView).getWebViewClient().onScaleChanged(webView, 1f, 2f);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript: zoom && zoom.setScale("));
    }

    @Test
    public void shareOnFacebookStartsChooserWithText() throws JSONException {
        assertOk(exec("ASAPPSocial", "shareOnFacebook", "[\"Ofertas\"]"));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Masking checks the new-task flag alone, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Ofertas", send.getStringExtra(Intent.EXTRA_TEXT));

        // A missing text throws out of execute instead of answering with an error result.
        assertThrows(JSONException.class, () -> exec("ASAPPSocial", "shareOnFacebook", "[]"));
    }

    private Dialog open(String options) throws JSONException {
        // The options are pasted into the JSON text unescaped, so they must not contain quotes.
        assertOk(exec("UnsafeInAppBrowser", "open", "[\"file:///android_asset/www/index.html\", \"" + options + "\"]"));
        return ShadowDialog.getLatestDialog();
    }

    private static WebView pageOf(Dialog dialog) {
        // setContentView puts the browser's web view as the first child of the dialog's content
        // frame.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void inAppBrowserShowsPageAndGoesBackOrCloses() throws JSONException {
        // "location=yes" leaves hardwareback untouched, so the back button stays enabled.
        Dialog dialog = open("location=yes");
        WebView page = pageOf(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());

        // With history, back must go back one page and keep the dialog open.
        shadowOf(page).setCanGoBack(true);
        dialog.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(dialog.isShowing());

        // Without history, back must close the dialog.
        shadowOf(page).setCanGoBack(false);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        // With hardwareback=no, back must close the dialog even though the page has history, and
        // never call goBack.
        dialog = open("hardwareback=no");
        page = pageOf(dialog);
        shadowOf(page).setCanGoBack(true);
        dialog.onBackPressed();
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        assertFalse(dialog.isShowing());
    }
}
