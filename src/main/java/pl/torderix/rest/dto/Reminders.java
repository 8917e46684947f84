/*
 * Three reminder dates: deworming, tick removal and rabies vaccination.
 */
package pl.torderix.rest.dto;

import java.util.Date;

public class Reminders {

    public Date dewormingDate;
    public Date ticksRemovalDate;
    public Date rabiesVaccinationDate;
}
