package pl.torderix.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import pl.torderix.R;

/**
 * Kinds of map point; the names match MapPoint.type. Each kind has one pin drawable per Size.
 */
public enum MapMarker {

    USER(R.drawable.marker_user_small, R.drawable.marker_user, R.drawable.marker_user_large),
    ADVERTISEMENT(R.drawable.marker_advert_small, R.drawable.marker_advert, R.drawable.marker_advert_large);

    private final int[] drawables;

    MapMarker(int small, int medium, int large) {
        drawables = new int[]{small, medium, large};
    }

    public BitmapDescriptor getBitmapDescriptor(Size size) {
        return BitmapDescriptorFactory.fromResource(drawables[size.ordinal()]);
    }

    /**
     * Pin sizes, in the order of the drawables above.
     */
    public enum Size {
        SMALL, MEDIUM, LARGE;

        /**
         * Below zoom 12 (a whole city) pins are small, from 15 (streets) large, medium between.
         */
        public static Size getSizeForZoom(float zoom) {
            if (zoom < 12) {
                return SMALL;
            }
            if (zoom < 15) {
                return MEDIUM;
            }
            return LARGE;
        }
    }
}
