/*
 * Stand-in for the device's media store (authority "media", "external" volume), on an in-memory
 * SQLite database, for the app's host Robolectric, which has none. It answers the URIs that the
 * app uses: audio/media, audio/artists, audio/playlists and audio/playlists/N/members.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER, album TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM media GROUP BY artist_id");
        db.execSQL("CREATE VIEW playlist_members AS SELECT members.*, title, artist, artist_id, album"
                + " FROM members JOIN media ON media._id = audio_id");
        return true;
    }

    /** The table of a URI; a playlist's members are those of playlist_members with its playlist_id. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() == 5 ? "playlist_members" : path.get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table.equals("playlist_members")) {
            selection = DatabaseUtils.concatenateWhere(selection, "playlist_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(3) });
            if (sortOrder == null) {
                sortOrder = "play_order";
            }
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        values = new ContentValues(values);
        if (table.equals("media")) {
            values.put("artist_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT artist_id FROM media WHERE artist = ?),"
                    + " (SELECT IFNULL(MAX(artist_id), 0) + 1 FROM media))", new String[] { values.getAsString("artist") }));
        } else if (table.equals("playlist_members")) {
            table = "members";
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update fails here, where the device's media store accepts updates to its rows.
        throw new UnsupportedOperationException("the app updates nothing in the media store");
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, where the device's media store gives a MIME type for the URIs it
        // serves.
        return null;
    }
}
