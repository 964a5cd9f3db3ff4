/*
 * Test helpers that prepare Robolectric for MainActivity. They register a content provider for the
 * media authority, give every media data source a fixed duration, insert songs and playlists,
 * grant the read grant and read back the shown rows. Tests call setUp first, then add data and
 * grant storage before start, because MainActivity loads its list in onCreate only when the grant
 * is already held.
 */
package com.pelnotra.anunay.winbow;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Robolectric leaves to its caller: the media-store stand-in, the media
 * player's info, songs and playlists as the media scanner adds them, the storage grant, and the
 * rows a screen shows.
 */
public class Host {

    /**
     * 215000 ms is 215 s, which makeShortTimeString shows as 3:35; used both for the player's info
     * and for the DURATION column.
     */
    public static final int SONG_MS = 215000;

    public static void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Every data source gets duration SONG_MS and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
    }

    public static long addSong(String title, String artist, long artistId, long albumId, int daysAgo) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A real empty file in the cache directory gives DATA a path that exists, so the delete
        // dialog's File.delete has something to remove.
        File file = new File(app.getCacheDir(), title + ".mp3");
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.DURATION, SONG_MS);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        // IS_MUSIC 1 and a non-empty title are what SongLoader's music-only filter needs to
        // include the row.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // In seconds, and 86400L makes the product a long: daysAgo 30 puts a song outside
        // LastAddedLoader's 28-day window, daysAgo 0 inside it.
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - daysAgo * 86400L);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The inserted row's id is the last path segment of the returned URI.
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static long addPlaylist(String name, long... songIds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        long id = Long.parseLong(uri.getLastPathSegment());
        for (int i = 0; i < songIds.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            // Play order follows argument order from 0, so the members come back in the order of
            // songIds.
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
        }
        return id;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static MainActivity start(Intent intent) {
        // setup drives the activity through create, start and resume, so onCreate's permission
        // check and loadList run here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling the main looper runs posted work, such as the list's layout, before rows are
        // read.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * The list's rows: each row's ViewGroup, top to bottom.
     */
    public static List<ViewGroup> rows(MainActivity activity) {
        // The content view's first child is the RecyclerView set in onCreate, and its first child
        // is taken as the container whose children are the rows.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup column = (ViewGroup) list.getChildAt(0);
        List<ViewGroup> rows = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            rows.add((ViewGroup) column.getChildAt(i));
        }
        return rows;
    }

    /**
     * The row's shown texts, joined by " | ".
     */
    public static String text(View view) {
        if (view instanceof TextView) {
            // Hidden text views count as empty, so they add neither text nor a separator.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    // The separator goes only between non-empty parts, so children "A", "" and "B"
                    // give "A | B".
                    text.append(text.length() == 0 ? "" : " | ").append(child);
                }
            }
        }
        return text.toString();
    }
}
