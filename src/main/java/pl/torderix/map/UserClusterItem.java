package pl.torderix.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A user's point for the cluster manager: the marker it is drawn with and the key of its MapPoint
 * in WalksFragment.
 */
public class UserClusterItem implements ClusterItem {

    private final MarkerOptions markerOptions;
    private String id;

    public UserClusterItem(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public LatLng getPosition() {
        return markerOptions.getPosition();
    }
}
