/*
 * Distance and duration totals, with add and subtract helpers and text formatting for display.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;

public class WalkStats implements Serializable {

    public Long distance = 0L; // meters
    public Long duration = 0L; // seconds

    /**
     * Both operands need non-null fields, since the values are unboxed.
     */
    public void add(WalkStats stats) {
        distance += stats.distance;
        duration += stats.duration;
    }

    public void subtract(WalkStats stats) {
        distance -= stats.distance;
        duration -= stats.duration;
    }

    public String getFriendlyDuration() {
        return getFriendlyDuration(duration);
    }

    /**
     * @param duration seconds
     * @return formatted HH:mm:ss
     */
    public static String getFriendlyDuration(long duration) {
        // For 3725 s: hours 1, minutes 125 / 60 = 2, seconds 5, which gives "01:02:05". Hours are
        // not wrapped at 24.
        long hours = duration / 60 / 60;
        long minutes = (duration % 3600) / 60;
        long seconds = duration % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public String getFriendlyDistance() {
        return getFriendlyDistance(distance);
    }

    /**
     * @param distance in meters
     * @return distance in kilometres with 2 decimal precision
     */
    public static String getFriendlyDistance(long distance) {
        // 1234 m gives "1.23km". String.format uses the default locale, so the decimal separator
        // can differ.
        double km = (double) distance / 1000;
        return String.format("%.2fkm", km);
    }

}
