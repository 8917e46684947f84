/*
 * A recorded walk: its time zone, start and stop times and points, plus the distance and duration
 * totals it inherits from WalkStats.
 */
package pl.torderix.rest.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Walk extends WalkStats {

    public String id;
    public String zone = TimeZone.getDefault().getID();
    public LocalDateTime startDate = new LocalDateTime();
    public LocalDateTime stopDate;
    public List<WalkPoint> points = new ArrayList<>();

    public void updateDuration() {
        // The value is truncated to whole seconds, so 90500 ms elapsed gives 90.
        this.duration = TimeUnit.MILLISECONDS.toSeconds(new LocalDateTime().getTime() - startDate.getTime());
    }

    public boolean isSyncable() {
        LocalDateTime dateTimeToCheck = stopDate == null ? startDate : stopDate;
        // A walk becomes syncable once more than an hour has passed since its stop, or since its
        // start if it has not stopped.
        return new LocalDateTime().getTime() - dateTimeToCheck.getTime() > TimeUnit.HOURS.toMillis(1);
    }

}
