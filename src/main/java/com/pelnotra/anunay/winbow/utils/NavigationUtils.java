package com.pelnotra.anunay.winbow.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelnotra.anunay.winbow.MainActivity;

public class NavigationUtils {

    /**
     * Opens the playlist detail screen; type, one of the navigate_playlist actions, becomes the
     * intent's action.
     */
    public static void navigateToPlaylistDetail(Activity context, long playlistId, long firstAlbumId, String name, String type) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(type);
        // MainActivity reads the id only for navigate_playlist; the name becomes the title for
        // every playlist action.
        intent.putExtra(MainActivity.EXTRA_PLAYLIST_ID, playlistId);
        intent.putExtra(MainActivity.EXTRA_PLAYLIST_NAME, name);
        context.startActivity(intent);
    }
}
