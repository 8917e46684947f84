/*
 * Stores walks and their GPS points through a ContentResolver, using TordeRixContentProvider's
 * walks and walk-points URIs. A walk's id is the content URI string returned when it is inserted,
 * and each later lookup, update or delete parses the numeric row id back out of it with
 * ContentUris.parseId. The expected sequence is save to create the row, then update once per
 * recorded point to refresh the totals and append the point, then finish to stamp the stop time.
 * Reads build Walk and WalkPoint objects from cursors, and findSyncableWalks filters all stored
 * walks through Walk.isSyncable.
 */
package pl.torderix.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.torderix.rest.dto.LocalDateTime;
import pl.torderix.rest.dto.Walk;
import pl.torderix.rest.dto.WalkPoint;

public class WalkRepository {

    private ContentResolver contentResolver;

    private WalkRepository(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public static WalkRepository of(Context context) {
        return new WalkRepository(context.getContentResolver());
    }

    public static WalkRepository of(ContentResolver contentResolver) {
        return new WalkRepository(contentResolver);
    }

    /**
     * Inserts only the start date, distance and duration; stop_date stays unset until update or
     * finish. Returns the same object with its id filled in, or null when the provider gives back
     * no URI, so callers must check for null.
     */
    public Walk save(Walk walk) {
        // Save walk record
        ContentValues values = new ContentValues();
        // startDate is stored as epoch milliseconds via getTime.
        values.put("start_date", walk.startDate.getTime());
        values.put("distance", walk.distance);
        values.put("duration", walk.duration);
        Uri walkUri = contentResolver.insert(TordeRixContentProvider.URI_WALKS, values);

        // Set walk db id
        if (walkUri != null) walk.id = walkUri.toString();
        else walk = null;

        return walk;
    }

    /**
     * Precondition: walk.id must be a URI string ending in a numeric row id, as set by save or
     * findAllWalks, or parseId fails.
     */
    public void update(Walk walk, WalkPoint point) {
        Uri walkUri = Uri.parse(walk.id);
        long walkDbId = ContentUris.parseId(walkUri);

        // Update walk record
        ContentValues updateWalkValues = new ContentValues();
        updateWalkValues.put("distance", walk.distance);
        updateWalkValues.put("duration", walk.duration);
        // stop_date follows the newest point's timestamp, so an unfinished walk ends at its last
        // recorded fix.
        updateWalkValues.put("stop_date", point.timestamp);
        // The row URI and the id=? selection both name the same row.
        contentResolver.update(walkUri, updateWalkValues, "id=?", new String[]{
                String.valueOf(walkDbId)
        });

        // Insert current point
        ContentValues insertPointValues = new ContentValues();
        insertPointValues.put("walk_id", walkDbId);
        insertPointValues.put("date", point.timestamp);
        insertPointValues.put("lat", point.lat);
        insertPointValues.put("lon", point.lon);
        // The point is linked by the numeric row id, not by the URI string, matching the walk_id=?
        // selections used below.
        contentResolver.insert(TordeRixContentProvider.URI_WALK_POINTS, insertPointValues);
    }

    public void finish(Walk walk) {
        Uri walkUri = Uri.parse(walk.id);
        long walkDbId = ContentUris.parseId(walkUri);

        // Update walk record
        ContentValues updateWalkValues = new ContentValues();
        updateWalkValues.put("distance", walk.distance);
        updateWalkValues.put("duration", walk.duration);
        // Unlike update, the stop time here is the current clock time, not a point timestamp.
        updateWalkValues.put("stop_date", new Date().getTime());
        contentResolver.update(walkUri, updateWalkValues, "id=?", new String[]{
                String.valueOf(walkDbId)
        });
    }

    public List<WalkPoint> findPoints(Walk walk) {
        Uri walkUri = Uri.parse(walk.id);
        long walkDbId = ContentUris.parseId(walkUri);

        List<WalkPoint> points = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Points come back ordered by their own id ascending; a null cursor leaves the list
            // empty.
            cursor = contentResolver.query(TordeRixContentProvider.URI_WALK_POINTS, null, "walk_id=?", new String[]{
                    String.valueOf(walkDbId)
            }, "id asc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    WalkPoint point = new WalkPoint();
                    point.timestamp = cursor.getLong(cursor.getColumnIndex("date"));
                    // Coordinates are read back as floats.
                    point.lat = cursor.getFloat(cursor.getColumnIndex("lat"));
                    point.lon = cursor.getFloat(cursor.getColumnIndex("lon"));
                    points.add(point);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if a column lookup throws.
            if (cursor != null) cursor.close();
        }

        return points;
    }

    public void deleteWalk(String walkId) {
        Uri walkUri = Uri.parse(walkId);
        long walkDbId = ContentUris.parseId(walkUri);

        // Delete walk points
        contentResolver.delete(TordeRixContentProvider.URI_WALK_POINTS, "walk_id=?", new String[]{
                String.valueOf(walkDbId)
        });

        // Delete walk record itself
        contentResolver.delete(TordeRixContentProvider.URI_WALKS, "id=?", new String[]{
                String.valueOf(walkDbId)
        });
    }

    /**
     * Returns null when no row matches; the returned walk keeps walkId exactly as passed.
     */
    private Walk findWalk(String walkId, boolean fetchPoints) {
        Uri walkUri = Uri.parse(walkId);
        long walkDbId = ContentUris.parseId(walkUri);

        Walk walk = null;

        // Fetch walk details
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(TordeRixContentProvider.URI_WALKS, null, "id=?", new String[]{
                    String.valueOf(walkDbId)
            }, null);

            if (cursor != null && cursor.moveToNext()) {
                walk = new Walk();
                walk.id = walkId;
                walk.startDate = new LocalDateTime(cursor.getLong(cursor.getColumnIndex("start_date")));
                walk.stopDate = new LocalDateTime(cursor.getLong(cursor.getColumnIndex("stop_date")));
                walk.distance = cursor.getLong(cursor.getColumnIndex("distance"));
                walk.duration = cursor.getLong(cursor.getColumnIndex("duration"));

                if (fetchPoints) {
                    // findPoints opens its own cursor while this one is still open; each is closed
                    // in its own finally block.
                    walk.points = findPoints(walk);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return walk;
    }

    public Walk findWalk(String walkId) {
        return findWalk(walkId, false);
    }

    public Walk findWalkWithPoints(String walkId) {
        return findWalk(walkId, true);
    }

    public List<Walk> findAllWalks() {
        List<Walk> walks = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(TordeRixContentProvider.URI_WALKS, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Walk walk = new Walk();
                    // The id is rebuilt as URI_WALKS plus the row id, so the parseId calls in the
                    // other methods recover that row id.
                    walk.id = ContentUris.withAppendedId(TordeRixContentProvider.URI_WALKS, cursor.getLong(cursor.getColumnIndex("id"))).toString();
                    walk.startDate = new LocalDateTime(cursor.getLong(cursor.getColumnIndex("start_date")));
                    // A walk with no point yet has no stop date; isSyncable then goes by its start.
                    walk.stopDate = cursor.isNull(cursor.getColumnIndex("stop_date")) ? null : new LocalDateTime(cursor.getLong(cursor.getColumnIndex("stop_date")));
                    walk.distance = cursor.getLong(cursor.getColumnIndex("distance"));
                    walk.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    walks.add(walk);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return walks;
    }

    public List<Walk> findSyncableWalks() {
        List<Walk> walks = new ArrayList<>();
        // Every stored walk is loaded first and then filtered in memory by isSyncable.
        for (Walk walk : findAllWalks())
            if (walk.isSyncable()) walks.add(walk);
        return walks;
    }

}
