/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-login), written from the app's callers.
 * The app never signs in to Facebook, so logging out only needs the SDK initialised and is logged.
 */
package com.facebook.login;

import com.facebook.FacebookSdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoginManager.class);
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        LOGGER.info("logged out of Facebook");
    }
}
