/*
 * Stand-in for the Facebook SDK's ShareDialog (facebook-share), written from the app's callers.
 * Nothing leaves the device: showing records the content (read it with getLastShownContent) and
 * logs it. Test hook: getLastShownContent().
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareOpenGraphContent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShareDialog.class);
    private static ShareOpenGraphContent lastShownContent;

    public static void show(Activity activity, ShareOpenGraphContent content) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        LOGGER.info("share {} {}", content.getAction().getActionType(), content.getAction().getString(content.getPreviewPropertyName()));
        lastShownContent = content;
    }

    /** Test hook: the content last shown, or null. */
    public static ShareOpenGraphContent getLastShownContent() {
        return lastShownContent;
    }
}
