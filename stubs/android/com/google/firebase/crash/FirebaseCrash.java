/*
 * Stand-in for Firebase Crash Reporting's FirebaseCrash (firebase-crash), written from the app's
 * callers: a report is logged instead of being sent.
 */
package com.google.firebase.crash;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseCrash {

    private static final Logger LOGGER = LoggerFactory.getLogger(FirebaseCrash.class);

    public static void report(Throwable throwable) {
        LOGGER.error("crash report", throwable);
    }
}
