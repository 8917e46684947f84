package pl.torderix.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each user item with its own marker options and tags the marker with the item's id, by
 * which WalksFragment finds the MapPoint behind a marker.
 */
public class UserClusterRenderer extends DefaultClusterRenderer<UserClusterItem> {

    public UserClusterRenderer(Context context, GoogleMap map, ClusterManager<UserClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(UserClusterItem item, MarkerOptions markerOptions) {
        MarkerOptions options = item.getMarkerOptions();
        markerOptions.icon(options.getIcon())
                .title(options.getTitle())
                .snippet(options.getSnippet())
                .anchor(options.getAnchorU(), options.getAnchorV())
                .infoWindowAnchor(options.getInfoWindowAnchorU(), options.getInfoWindowAnchorV());
    }

    @Override
    protected void onClusterItemRendered(UserClusterItem item, Marker marker) {
        marker.setTag(item.getId());
    }
}
