/*
 * Plays songs from one static queue of media-store ids that every caller in the process shares.
 * Each public entry point edits the queue and, where needed, calls play, which releases the
 * earlier MediaPlayer, starts a new one on the chosen id and records the play in PlayHistory. A
 * completion listener set in play calls play again for the next position, so the queue advances on
 * its own up to the last song. setQueuePosition and the listener reuse the context that play
 * saved, so play must have run once before setQueuePosition is called.
 */
package com.pelnotra.anunay.winbow;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.util.Log;

import com.pelnotra.anunay.winbow.provider.PlayHistory;
import com.pelnotra.anunay.winbow.utils.TimberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player: a queue of song ids and the position of the one playing, each played from its
 * media-store URI. When a song completes the next one plays.
 */
public class MusicPlayer {

    private static final String TAG = "MusicPlayer";

    private static final List<Long> queue = new ArrayList<>();
    private static int position;
    /**
     * Application context taken from the last play call.
     */
    private static Context context;
    private static MediaPlayer player;

    public static void playNow(Context ctx, long[] list, long sourceId, TimberUtils.IdType idType) {
        playAll(ctx, list, 0, sourceId, idType, false);
    }

    /**
     * The queue becomes list, played from position. Only false is ever passed for forceShuffle.
     */
    public static void playAll(Context ctx, long[] list, int position, long sourceId,
                               TimberUtils.IdType idType, boolean forceShuffle) {
        queue.clear();
        insert(0, list);
        play(ctx, position);
    }

    public static void playNext(Context ctx, long[] list, long sourceId, TimberUtils.IdType idType) {
        // On an empty queue the songs go to index 0; otherwise they go right after the playing
        // song, so with position 2 they land at 3, 4 and so on, ahead of the rest.
        insertAndStart(ctx, queue.isEmpty() ? 0 : position + 1, list);
    }

    public static void addToQueue(Context ctx, long[] list, long sourceId, TimberUtils.IdType idType) {
        // Appends at the end, and starts playback only when the queue was empty.
        insertAndStart(ctx, queue.size(), list);
    }

    /**
     * Plays the song at index of the queue.
     */
    public static void setQueuePosition(int index) {
        play(context, index);
    }

    public static long getCurrentAudioId() {
        // -1 means no song while the queue is empty.
        return queue.isEmpty() ? -1 : queue.get(position);
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static int getQueuePosition() {
        return position;
    }

    public static long[] getQueue() {
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = queue.get(i);
        }
        return ids;
    }

    private static void insertAndStart(Context ctx, int at, long[] list) {
        // Checked before inserting, because after the insert the queue is no longer empty.
        boolean wasEmpty = queue.isEmpty();
        insert(at, list);
        if (wasEmpty) {
            play(ctx, 0);
        }
    }

    private static void insert(int at, long[] list) {
        for (long id : list) {
            // at++ keeps the list's order: inserting ids 5 and 6 at 2 puts them at indexes 2 and
            // 3.
            queue.add(at++, id);
        }
    }

    private static void play(Context ctx, int index) {
        context = ctx.getApplicationContext();
        position = index;
        if (player != null) {
            // Released first, so only one MediaPlayer from this class holds audio at a time.
            player.release();
        }
        long id = queue.get(index);
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops after the last song and does not wrap back to the start.
                if (position + 1 < queue.size()) {
                    play(context, position + 1);
                }
            }
        });
        try {
            player.setDataSource(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            // prepare is synchronous, so play blocks the calling thread until the source is ready.
            player.prepare();
            player.start();
            // Recorded only after start succeeds; an IOException skips the history entry and
            // leaves the new player unstarted.
            PlayHistory.songPlayed(context, id);
        } catch (IOException e) {
            Log.e(TAG, "Cannot play song " + id, e);
        }
    }
}
