/*
 * Cordova plugin that, for the "shareOnFacebook" action, opens Android's share chooser with the
 * first JS argument as plain text; other actions return false so Cordova treats them as unknown.
 */
package com.belsatix.asappsocial;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ASAPPSocial extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("shareOnFacebook")) {
            Intent sendIntent = new Intent();

            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Compartilhe ASAPP");
            // A missing first argument makes getString throw JSONException out of execute, before
            // any intent starts.
            sendIntent.putExtra(Intent.EXTRA_TEXT, args.getString(0));
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, "Compartilhe ASAPP");
            // Required because the chooser is started from the application context rather than an
            // activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = cordova.getActivity().getApplicationContext();
            context.startActivity(shareIntent);

            // Success means only that the chooser opened, not that the user shared anything.
            callbackContext.success();

            return true;
        }
        return false;
    }
}
