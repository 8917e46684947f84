/*
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-core), written from the app's callers: it
 * records that the SDK was initialised; it talks to no server.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
