/*
 * Serializable GPS point of a walk: latitude, longitude and a millisecond timestamp.
 */
package pl.torderix.rest.dto;

import android.location.Location;

import java.io.Serializable;
import java.util.Date;

public class WalkPoint implements Serializable {

    public double lat;
    public double lon;
    public long timestamp;

    public WalkPoint() {
    }

    /**
     * Takes the fix's own time.
     */
    public WalkPoint(Location location) {
        this.lat = location.getLatitude();
        this.lon = location.getLongitude();
        this.timestamp = location.getTime();
    }

    /**
     * Stamps the point with the current time, not a fix time.
     */
    public WalkPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        this.timestamp = new Date().getTime();
    }
}
