/*
 * Stand-in for the Facebook SDK's AppInviteDialog (facebook-share), written from the app's
 * callers. It can show once the SDK is initialised; nothing leaves the device: showing records
 * the content and logs it. Test hook: getLastShownContent().
 */
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppInviteDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppInviteDialog.class);
    private static AppInviteContent lastShownContent;

    public static boolean canShow() {
        return FacebookSdk.isInitialized();
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        if (!canShow()) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        LOGGER.info("app invite {}", content.getApplinkUrl());
        lastShownContent = content;
    }

    /** Test hook: the content last shown, or null. */
    public static AppInviteContent getLastShownContent() {
        return lastShownContent;
    }
}
