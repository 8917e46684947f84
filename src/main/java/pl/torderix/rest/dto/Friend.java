/*
 * Serializable summary of another user, embedded in messages and profiles.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;

public class Friend implements Serializable {

    public Long id;
    public String login;
    public String imageUrl;
    public String firstName;
    public String lastName;
    /**
     * These four text fields start as empty strings, not null.
     */
    public String accountInfo = "";
    public String favouriteWalkSpot = "";
    public String dogInfo = "";
    public String about = "";
    public boolean active;
    public String accountName;
}
