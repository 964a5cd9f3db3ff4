/*
 * Stand-in for Android's media store provider (authority "media"), which is the host's and absent
 * under Robolectric: SQLite tables of songs, playlists and playlist members, serving only the URIs
 * Winbow asks for. The start example and the tests register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.net.Uri;

public class MediaProvider extends ContentProvider {

    private static final int SONGS = 1;
    private static final int SONG = 2;
    private static final int PLAYLISTS = 3;
    private static final int MEMBERS = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", SONGS);
        MATCHER.addURI("media", "external/audio/media/#", SONG);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The tables live in an in-memory database that starts empty on each onCreate, whereas the
        // platform media store keeps its rows on the device across runs.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " artist TEXT, artist_id INTEGER, album_id INTEGER, duration INTEGER, mime_type TEXT,"
                + " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER,"
                + " date_added INTEGER DEFAULT (strftime('%s', 'now')))");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW members_view AS SELECT members._id AS _id, playlist_id, audio_id, play_order,"
                + " _data, title, artist, artist_id, album_id, duration, mime_type"
                + " FROM members JOIN audio ON audio._id = audio_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case SONGS:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case MEMBERS:
                String[] playlistArg = {uri.getPathSegments().get(3)};
                return db.query("members_view", projection,
                        DatabaseUtils.concatenateWhere("playlist_id = ?", selection),
                        selectionArgs == null ? playlistArg : DatabaseUtils.appendSelectionArgs(playlistArg, selectionArgs),
                        null, null, sortOrder);
            // A single-song URI is matched but not served by query here, so it throws, unlike the
            // platform provider, which returns that song's row.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case SONGS:
                return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
            case PLAYLISTS:
                return ContentUris.withAppendedId(uri, db.insert("playlists", null, values));
            case MEMBERS:
                ContentValues member = new ContentValues(values);
                member.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                return ContentUris.withAppendedId(uri, db.insert("members", null, member));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != SONGS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.delete("audio", selection, selectionArgs);
    }

    /**
     * A song's type is its row's mime type.
     */
    @Override
    public String getType(Uri uri) {
        if (MATCHER.match(uri) != SONG) {
            return null;
        }
        try {
            return DatabaseUtils.stringForQuery(db, "SELECT mime_type FROM audio WHERE _id = ?",
                    new String[]{uri.getLastPathSegment()});
        } catch (SQLiteDoneException e) {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, whereas the platform media store lets callers update
        // audio and playlist rows.
        throw new UnsupportedOperationException("Winbow updates no media-store rows");
    }
}
