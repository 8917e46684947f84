/*
 * Another user's profile with the viewer's visibility and friendship flags.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;

public class Profile implements Serializable {

    public boolean fullProfileVisible;
    public boolean inFriendship;
    public boolean invitationSent;
    public Friend friend;
}
