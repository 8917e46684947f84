/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base), written from the app's
 * callers. The callers only name the type in onConnectionFailed; this stand-in's GoogleApiClient
 * cannot fail to connect, so none is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
