/*
 * Privacy choice, ALL or FRIENDS; Settings defaults to ALL.
 */
package pl.torderix.rest.enums;

public enum PrivacySetting {

    ALL,
    FRIENDS
}
