/*
 * Gender of a user or dog: UNDEFINED, FEMALE or MALE.
 */
package pl.torderix.rest.enums;

public enum Gender {

    UNDEFINED,
    FEMALE,
    MALE
}
