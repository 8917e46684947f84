/*
 * Map point with string coordinates and date, type, name, info and image.
 */
package pl.torderix.rest.dto;

public class MapPoint {

    public Long id;
    public String lon;
    public String lat;
    public String date;
    public String type;
    public String name;
    public String info;
    public String image;
}
