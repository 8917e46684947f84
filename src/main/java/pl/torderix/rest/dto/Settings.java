/*
 * User settings; privacy defaults to ALL and notification sound to enabled.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;

import pl.torderix.rest.enums.PrivacySetting;

public class Settings implements Serializable {

    public PrivacySetting privacy = PrivacySetting.ALL;
    public boolean notificationsSoundEnabled = true;
}
