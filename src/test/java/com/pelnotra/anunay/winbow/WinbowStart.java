package com.pelnotra.anunay.winbow;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.ViewGroup;

/**
 * The start, not a test: does the host's part, then opens MainActivity with the action and extras
 * given as system properties (songs by default) and prints each row.
 * mvn -q test -Dtest=WinbowStart [-Daction=navigate_playlists] [-Dplaylist_id=1 -Dplaylist_name=Road]
 * [-Dalbum_id=7] [-Dartist_id=3]
 */
@RunWith(RobolectricTestRunner.class)
public class WinbowStart {

    @Test
    public void start() throws Exception {
        // These three songs match the tests' songs, so the start shows the same rows the tests
        // check.
        Host.setUp();
        long hello = Host.addSong("01 - HELLO_world", "The-Beatles", 3, 7, 40);
        long yellow = Host.addSong("Yellow Submarine", "The Beatles", 3, 7, 2);
        long clocks = Host.addSong("clocks (live)", "Coldplay", 4, 8, 1);
        // Road holds the songs in the order clocks, hello, yellow, which is the order its playlist
        // screen lists them.
        Host.addPlaylist("Road", clocks, hello, yellow);
        // Without this grant the activity opens with no rows and asks for storage read, as the
        // launcher test shows.
        Host.grantStorage();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // An unset property leaves the action null, which opens the songs screen.
        intent.setAction(System.getProperty("action"));
        for (String key : new String[]{MainActivity.EXTRA_PLAYLIST_ID, MainActivity.EXTRA_ALBUM_ID, MainActivity.EXTRA_ARTIST_ID}) {
            if (System.getProperty(key) != null) {
                // A value that is not a whole number throws NumberFormatException here.
                intent.putExtra(key, Long.parseLong(System.getProperty(key)));
            }
        }
        // This extra is put even when the property is unset, as a null String.
        intent.putExtra(MainActivity.EXTRA_PLAYLIST_NAME, System.getProperty(MainActivity.EXTRA_PLAYLIST_NAME));
        MainActivity activity = Host.start(intent);
        System.out.println("== " + activity.getTitle());
        for (ViewGroup row : Host.rows(activity)) {
            System.out.println(Host.text(row));
        }
    }
}
