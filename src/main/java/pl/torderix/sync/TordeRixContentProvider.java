/*
 * Serves the walks and walk_points SQLite tables through content URIs. Query, update and delete
 * resolve the URI through Where, which picks the table and, for walks/#, puts an id condition in
 * front of the caller's selection. Insert maps only the two collection URIs to a table.
 * DatabaseHelper opens the database on the first read or write and is closed in shutdown.
 */
package pl.torderix.sync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Local walks and their points, as WalkRepository stores them. A walk URI with a row id appended
 * (".../walks/7") limits the operation to that row, on top of any selection.
 */
public class TordeRixContentProvider extends ContentProvider {

    // Same value as R.string.provider_authority (a static field can't read resources).
    private static final String AUTHORITY = "pl.torderix.provider";

    /**
     * Appending a numeric id to URI_WALKS gives a URI that matches WALK_ID.
     */
    public static final Uri URI_WALKS = Uri.parse("content://" + AUTHORITY + "/walks");
    public static final Uri URI_WALK_POINTS = Uri.parse("content://" + AUTHORITY + "/walk_points");

    private static final int WALKS = 1;
    private static final int WALK_ID = 2;
    private static final int WALK_POINTS = 3;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "walks", WALKS);
        // The # wildcard matches only digits, so walks/7 matches WALK_ID but walks/abc matches
        // nothing.
        URI_MATCHER.addURI(AUTHORITY, "walks/#", WALK_ID);
        // There is no walk_points/# route, so a points URI with an id appended is rejected as
        // unknown.
        URI_MATCHER.addURI(AUTHORITY, "walk_points", WALK_POINTS);
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = new Where(uri, selection, selectionArgs);
        return databaseHelper.getReadableDatabase().query(where.table, projection, where.selection, where.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        // A walks/# URI is also rejected here, so a row can only be inserted through a collection
        // URI and never under a chosen id.
        if (match != WALKS && match != WALK_POINTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = databaseHelper.getWritableDatabase().insert(tableOf(match), null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, for example when a
        // NOT NULL column without a default is missing; that gives a null URI. Otherwise the new
        // row id is appended, e.g. id 12 gives .../walks/12.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        return databaseHelper.getWritableDatabase().update(where.table, values, where.selection, where.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        return databaseHelper.getWritableDatabase().delete(where.table, where.selection, where.args);
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs get a dir type and the single-row walks/# gets an item type; an unknown
        // URI gets null instead of an exception.
        switch (URI_MATCHER.match(uri)) {
            case WALKS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".walks";
            case WALK_ID:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".walks";
            case WALK_POINTS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".walk_points";
            default:
                return null;
        }
    }

    @Override
    public void shutdown() {
        databaseHelper.close();
        super.shutdown();
    }

    /**
     * Shared by insert and Where; WALK_ID maps to the same walks table as WALKS.
     */
    private static String tableOf(int match) {
        switch (match) {
            case WALKS:
            case WALK_ID:
                return "walks";
            case WALK_POINTS:
                return "walk_points";
            default:
                throw new IllegalArgumentException("Unknown URI match " + match);
        }
    }

    /**
     * Table, selection and arguments of a URI; a row id in the URI is added as "id=?".
     */
    private static class Where {
        final String table;
        final String selection;
        final String[] args;

        Where(Uri uri, String selection, String[] selectionArgs) {
            int match = URI_MATCHER.match(uri);
            if (match == UriMatcher.NO_MATCH) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            table = tableOf(match);
            if (match == WALK_ID) {
                // Example: walks/7 with selection "start_date>?" and args ["100"] becomes "id=?
                // AND (start_date>?)" with args ["7","100"]. The parentheses keep an OR inside the
                // caller's selection from escaping the id condition.
                this.selection = "id=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                // Null selectionArgs counts as zero extra arguments, so the array then holds only
                // the id.
                int extra = selectionArgs == null ? 0 : selectionArgs.length;
                args = new String[extra + 1];
                // parseId reads the last path segment; the id goes first because "id=?" is the
                // first placeholder.
                args[0] = String.valueOf(ContentUris.parseId(uri));
                if (extra > 0) {
                    System.arraycopy(selectionArgs, 0, args, 1, extra);
                }
            } else {
                this.selection = selection;
                args = selectionArgs;
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "torderix.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only stop_date may be NULL; distance and duration become 0 when an insert leaves
            // them out.
            db.execSQL("CREATE TABLE walks (id INTEGER PRIMARY KEY AUTOINCREMENT, start_date INTEGER NOT NULL, "
                    + "stop_date INTEGER, distance INTEGER NOT NULL DEFAULT 0, duration INTEGER NOT NULL DEFAULT 0)");
            // walk_id has no foreign-key constraint, so deleting a walk through this provider
            // leaves its point rows in place.
            db.execSQL("CREATE TABLE walk_points (id INTEGER PRIMARY KEY AUTOINCREMENT, walk_id INTEGER NOT NULL, "
                    + "date INTEGER NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists, so there is nothing to migrate.
        }
    }
}
