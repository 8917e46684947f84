/*
 * Kinds of message: invitation, walk, standard or dog.
 */
package pl.torderix.rest.enums;

public enum MessageType {

    INVITATION,
    WALK,
    STANDARD,
    DOG
}
