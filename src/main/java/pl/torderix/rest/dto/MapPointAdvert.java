/*
 * Advert data tied to a map point: image, description, email, url and user.
 */
package pl.torderix.rest.dto;

public class MapPointAdvert {

    public MapPoint mapPoint;
    public String imageUrl;
    public String description;
    public String email;
    public String url;
    public Integer user;
}
