/*
 * Starts the Cordova app and, after the base setup in onCreate, loads the configured launch URL.
 */
package com.ixtevan.telhanorteofertas;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
