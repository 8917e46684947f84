/*
 * Serializable message to or from a friend, with a zone-aware date and a type.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;

import pl.torderix.rest.enums.MessageType;

public class Message implements Serializable {

    public Long id;
    public Long mid;
    public Friend friend;
    public boolean received;
    /**
     * Defaults to true.
     */
    public boolean unread = true;
    public String message;
    public ZonedDateTime date;
    public MessageType type;

}
