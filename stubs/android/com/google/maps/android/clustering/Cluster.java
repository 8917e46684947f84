/*
 * Stand-in for android-maps-utils' Cluster, written from the app's callers, which only name the
 * type in OnClusterClickListener. This stand-in's ClusterManager draws each item on its own, so it
 * makes no clusters.
 */
package com.google.maps.android.clustering;

public interface Cluster<T extends ClusterItem> {
}
