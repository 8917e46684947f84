/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), written from the app's callers. It
 * keeps the token that Play services would hand out; a run or test hands it over with setToken
 * and then starts the FirebaseInstanceIdService with its INSTANCE_ID_EVENT, as Play services does.
 * Test hook: setToken(String).
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token, or null while none has been handed out. */
    public String getToken() {
        return token;
    }

    /** Test hook: the token Play services hands out. */
    public static void setToken(String newToken) {
        token = newToken;
    }
}
