/*
 * Robolectric tests that drive Winbow's screens the way a user would and check the results in the
 * media store and the player. Each test gets three songs seeded through Host: hello, yellow and
 * clocks, in that order. It then opens a screen, taps rows or their arrow menus, and asserts on
 * MusicPlayer's queue, the latest ShadowMediaPlayer, the row highlight, dialogs, toasts, started
 * intents and provider rows. Robolectric records started activities without launching them, so
 * Host.start is called on each captured intent. Every click is followed by idling the paused main
 * looper, so that posted adapter and playback work runs before the asserts.
 */
package com.pelnotra.anunay.winbow;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnotra.anunay.winbow.adapters.AlbumDetailAdapter;
import com.pelnotra.anunay.winbow.adapters.ArtistDetailAdapter;
import com.pelnotra.anunay.winbow.adapters.NowPlayingQueueAdapter;
import com.pelnotra.anunay.winbow.adapters.PlaylistDetailAdapter;
import com.pelnotra.anunay.winbow.adapters.SongsListAdapter;
import com.pelnotra.anunay.winbow.dataloades.PlaylistSongLoader;
import com.pelnotra.anunay.winbow.dataloades.SongLoader;
import com.pelnotra.anunay.winbow.models.Song;
import com.pelnotra.anunay.winbow.utils.ExtraFuctions;
import com.pelnotra.anunay.winbow.utils.TimberUtils;
import com.pelnotra.anunay.winbow.widgets.BubbleTextGetter;
import com.pelnotra.anunay.winbow.widgets.MusicVisualizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WinbowTest {

    private Context app;
    /**
     * Media-store ids returned by Host.addSong. They are set afresh in setUp, and the tests
     * compare queue contents and data sources against them.
     */
    private long hello, yellow, clocks;
    /**
     * Every ShadowMediaPlayer created during the test, in creation order. assertPlaying treats the
     * last one as the current player. JUnit builds a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp();
        // The listener is registered before any song is played, so no player escapes the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The tests expect the songs screen to list the rows in this insertion order: hello at row
        // 0, yellow at row 1 and clocks at row 2.
        hello = Host.addSong("01 - HELLO_world", "The-Beatles", 3, 7, 40);
        yellow = Host.addSong("Yellow Submarine", "The Beatles", 3, 7, 2);
        clocks = Host.addSong("clocks (live)", "Coldplay", 4, 8, 1);
    }

    /**
     * Storage is granted before the start; without it the launcher test sees no rows at all. The
     * extra is always put, even when no screen reads it.
     */
    private MainActivity open(String action, String extra, long id) {
        Host.grantStorage();
        Intent intent = new Intent(app, MainActivity.class).setAction(action).putExtra(extra, id);
        return Host.start(intent);
    }

    private MainActivity songs() {
        // A null action with an empty extra key gives the plain songs screen.
        return open(null, "", 0);
    }

    /**
     * Opens the songs screen, then the screen that its options menu item opens.
     */
    private MainActivity fromMenu(int item) {
        // item is the menu item id given to Robolectric's clickMenuItem. The tests use 1 for the
        // playlists screen and 2 for the queue screen.
        MainActivity songs = songs();
        shadowOf(songs).clickMenuItem(item);
        return Host.start(shadowOf(songs).getNextStartedActivity());
    }

    private static void waitForAdapters() {
        // idleFor moves the paused main looper's clock forward 200 ms and runs every task due by
        // then, including delayed ones posted by adapters and the player.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void tap(View row) {
        row.performClick();
        waitForAdapters();
    }

    /**
     * Opens the row's arrow menu and clicks the QuickAction item with that title.
     */
    private static void menu(ViewGroup row, String item) {
        // The first ImageButton in the row is the arrow that opens the popup. Each TextView in the
        // popup whose text equals item exactly, embedded newline included, is clicked; if none
        // matches, nothing happens and no error is raised.
        find(row, ImageButton.class).get(0).performClick();
        for (TextView action : find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), TextView.class)) {
            if (action.getText().toString().equals(item)) {
                action.performClick();
            }
        }
        waitForAdapters();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitForAdapters();
    }

    /**
     * Depth-first and pre-order, so get(0) is the view itself or the earliest match in layout
     * order. The helpers rely on this to pick a row's title TextView.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private boolean highlighted(ViewGroup row) {
        // A row counts as highlighted by two signs: its first TextView has the playing_song colour
        // and its MusicVisualizer is visible. The assert fails the test if only one of the two is
        // shown.
        boolean coloured = find(row, TextView.class).get(0).getCurrentTextColor() == app.getColor(R.color.playing_song);
        boolean visualizer = find(row, MusicVisualizer.class).get(0).getVisibility() == View.VISIBLE;
        assertEquals("colour and visualizer agree", coloured, visualizer);
        return coloured;
    }

    private void assertOnlyHighlighted(List<ViewGroup> rows, int playing) {
        for (int i = 0; i < rows.size(); i++) {
            // Each row must be highlighted exactly when its index equals playing. For example,
            // with playing 1 and three rows, rows 0 and 2 must be plain.
            assertEquals("row " + i, i == playing, highlighted(rows.get(i)));
        }
    }

    /**
     * Host.text gives one string per row, joined with " | ", as in "Hello World | the beatles |
     * 3:35". Yellow's expected text has no duration part.
     */
    private List<String> texts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        for (ViewGroup row : Host.rows(activity)) {
            texts.add(Host.text(row));
        }
        return texts;
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (ViewGroup row : Host.rows(activity)) {
            titles.add(find(row, TextView.class).get(0).getText().toString());
        }
        return titles;
    }

    /**
     * Three checks together: MusicPlayer's current id, that the newest player is STARTED, and that
     * it was given the song's content URI built from EXTERNAL_CONTENT_URI plus the id.
     */
    private void assertPlaying(long id) {
        assertEquals(id, MusicPlayer.getCurrentAudioId());
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                player.getDataSource());
    }

    @Test
    public void songsScreenShowsCleanedRowsAndHighlightsThePlayingSong() {
        // Yellow is played before the screen opens, so the highlight must already appear when the
        // rows are first bound.
        MusicPlayer.playNow(app, new long[]{yellow}, -1, TimberUtils.IdType.NA);
        MainActivity activity = songs();
        // The songs screen shows cleaned text: "01 - HELLO_world" becomes "Hello World" and
        // "The-Beatles" becomes "the beatles". The queue test shows the raw strings.
        assertEquals(Arrays.asList("Hello World | the beatles | 3:35", "Yellow Submarine | the beatles",
                "Clocks Live | coldplay | 3:35"), texts(activity));
        List<ViewGroup> rows = Host.rows(activity);
        assertOnlyHighlighted(rows, 1);
        assertEquals(Color.WHITE, find(rows.get(2), TextView.class).get(0).getCurrentTextColor());
    }

    @Test
    public void tappingARowPlaysItAndMovesTheHighlight() {
        List<ViewGroup> rows = Host.rows(songs());
        // The same row views are reused after each tap, so the highlight must move within the
        // existing rows without the list being fetched again.
        tap(rows.get(2));
        assertPlaying(clocks);
        tap(rows.get(1));
        assertPlaying(yellow);
        assertOnlyHighlighted(rows, 1);
    }

    @Test
    public void rowMenuQueuesSongs() {
        List<ViewGroup> rows = Host.rows(songs());
        // The queue is traced from the asserts. Tapping hello leaves [hello]. Play Next on clocks
        // inserts it after the current song, giving [hello, clocks]. Add To Queue appends yellow,
        // giving [hello, clocks, yellow]. A second Play Next adds a duplicate: [hello, clocks,
        // clocks, yellow].
        tap(rows.get(0));
        menu(rows.get(2), "Play Next");
        menu(rows.get(1), "Add\nTo Queue");
        assertArrayEquals(new long[]{hello, clocks, yellow}, MusicPlayer.getQueue());
        menu(rows.get(2), "Play Next");
        assertArrayEquals(new long[]{hello, clocks, clocks, yellow}, MusicPlayer.getQueue());

        // Play All replaces the queue with the screen's whole list and starts at the tapped row,
        // index 1, which is yellow.
        menu(rows.get(1), "Play All");
        assertArrayEquals(new long[]{hello, yellow, clocks}, MusicPlayer.getQueue());
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertPlaying(yellow);
        assertTrue(highlighted(rows.get(1)));
    }

    @Test
    public void addToPlaylistAppendsTheSongToTheChosenPlaylist() {
        // Road starts with clocks and Gym starts empty. The dialog lists the playlists as Gym then
        // Road, so item 1 is Road, and hello must land after clocks.
        long road = Host.addPlaylist("Road", clocks);
        Host.addPlaylist("Gym");
        menu(Host.rows(songs()).get(0), "Add\nTo Playlist");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Gym", "Road"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        List<Long> ids = new ArrayList<>();
        for (Song song : PlaylistSongLoader.getSongsInPlaylist(app, road)) {
            ids.add(song.id);
        }
        assertEquals(Arrays.asList(clocks, hello), ids);
    }

    private void allowWriteSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this app's uid on the shadow AppOpsManager, which
        // decides what the app's write-settings check sees.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void setRingtoneNeedsTheWriteSettingsGrant() {
        MainActivity activity = songs();
        ViewGroup row = Host.rows(activity).get(1);
        // When the op is refused, the app shows a toast and a dialog, and its positive button
        // opens the system write-settings screen for this package. The default ringtone stays
        // unset.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        menu(row, "SET\nRingtone");
        assertEquals("Write not allowed :-(", ShadowToast.getTextOfLatestToast());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.popup_writesettings_title), shadowOf(popup).getTitle());
        click(popup, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // With the op allowed, the same row sets yellow's content URI as the default ringtone.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        menu(row, "SET\nRingtone");
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, yellow),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ring Tone Changed Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSongFile() {
        MainActivity activity = songs();
        menu(Host.rows(activity).get(2), "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The expected stream is a file under the app's cache dir, named after the song's raw
        // title plus ".mp3".
        assertEquals(Uri.parse("file:///" + new File(app.getCacheDir(), "clocks (live).mp3").getPath()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheSongOnlyWhenConfirmed() {
        MainActivity activity = songs();
        File file = new File(app.getCacheDir(), "Yellow Submarine.mp3");
        menu(Host.rows(activity).get(1), "Delete");
        // Cancelling must leave all three rows on screen, in the provider and on disk. Confirming
        // must remove the song from all three.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, Host.rows(activity).size());
        assertEquals(3, SongLoader.getAllSongs(app).size());
        assertTrue(file.exists());

        menu(Host.rows(activity).get(1), "Delete");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Hello World", "Clocks Live"), titles(activity));
        assertEquals(2, SongLoader.getAllSongs(app).size());
        assertFalse(file.exists());
    }

    @Test
    public void albumAndArtistScreensListOnlyTheirSongs() {
        // These ids match the addSong arguments: album 7 holds hello and yellow, and artist 4
        // holds only clocks.
        MainActivity album = open("navigate_album", MainActivity.EXTRA_ALBUM_ID, 7);
        assertEquals(Arrays.asList("Hello World", "Yellow Submarine"), titles(album));
        assertEquals(Collections.singletonList("Clocks Live"), titles(open("navigate_artist", MainActivity.EXTRA_ARTIST_ID, 4)));

        // The adapter is attached to the RecyclerView that is the first child of the content view,
        // and then swapped to a list holding only clocks. Play All must then queue just [clocks],
        // following the swapped data rather than the list the adapter was built with.
        AlbumDetailAdapter adapter = new AlbumDetailAdapter(album, new ArrayList<>(SongLoader.getAllSongs(app)), 7);
        ((RecyclerView) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).setAdapter(adapter);
        adapter.swap(SongLoader.getSongsForCursor(SongLoader.makeSongCursorForIds(app, new long[]{clocks})));
        menu(Host.rows(album).get(0), "Play All");
        assertArrayEquals(new long[]{clocks}, MusicPlayer.getQueue());
    }

    @Test
    public void playlistsScreenOpensEachListInItsOrder() throws Exception {
        Host.addPlaylist("Road", clocks, hello, yellow);
        // yellow, clocks, yellow are played with short sleeps between them. The expected lists put
        // yellow first both in Recently Played, where the latest play comes first and repeats
        // count once, and in Top Tracks, where yellow has two plays.
        for (long id : new long[]{yellow, clocks, yellow}) {
            MusicPlayer.playNow(app, new long[]{id}, -1, TimberUtils.IdType.NA);
            Thread.sleep(5);
        }
        MainActivity playlists = fromMenu(1);
        assertEquals(Arrays.asList("Last Added | 2 songs", "Recently Played | 2 songs", "Top Tracks | 2 songs",
                "Road | 3 songs"), texts(playlists));
        String[][] expected = {
                {"Clocks Live", "Yellow Submarine"},
                {"Yellow Submarine", "Clocks Live"},
                {"Yellow Submarine", "Clocks Live"},
                {"Clocks Live", "Hello World", "Yellow Submarine"}};
        // Each playlist row is tapped in turn, and the screen it starts must list its songs in the
        // expected order. Road keeps the order it was created with: clocks, hello, yellow.
        for (int i = 0; i < expected.length; i++) {
            tap(Host.rows(playlists).get(i));
            assertEquals(Arrays.asList(expected[i]), titles(Host.start(shadowOf(playlists).getNextStartedActivity())));
        }
    }

    @Test
    public void queueScreenHighlightsAndPlaysTheTappedSong() {
        // Starting at index 1 makes yellow current, so the queue screen must highlight row 1.
        MusicPlayer.playAll(app, new long[]{hello, yellow, clocks}, 1, -1, TimberUtils.IdType.NA, false);
        MainActivity activity = fromMenu(2);
        assertEquals(Arrays.asList("01 - HELLO_world | The-Beatles | 3:35", "Yellow Submarine | The Beatles",
                "clocks (live) | Coldplay | 3:35"), texts(activity));
        List<ViewGroup> rows = Host.rows(activity);
        assertTrue(highlighted(rows.get(1)));
        tap(rows.get(2));
        assertPlaying(clocks);
        tap(rows.get(0));
        assertPlaying(hello);
        assertOnlyHighlighted(rows, 0);
    }

    @Test
    public void theNextSongPlaysWhenOneCompletes() {
        MusicPlayer.playAll(app, new long[]{hello, yellow}, 0, -1, TimberUtils.IdType.NA, false);
        // Idling past Host.SONG_MS plus 100 ms lets the first song complete on the shadow player,
        // and the queue must then advance to index 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MS + 100));
        assertPlaying(yellow);
        assertEquals(1, MusicPlayer.getQueuePosition());
    }

    @Test
    public void launcherAsksForStorageReadAndShowsSongsOnceGranted() {
        MainActivity activity = Host.start(new Intent(app, MainActivity.class));
        // Without the grant, no rows load and the activity asks for READ_EXTERNAL_STORAGE. The
        // result is delivered by hand, with request code 1, after granting.
        assertEquals(0, Host.rows(activity).size());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Host.grantStorage();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, Host.rows(activity).size());

        // After init(null), checkPermission must throw rather than return a result.
        ExtraFuctions.init(null);
        assertThrows(RuntimeException.class, () -> ExtraFuctions.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void bubbleShowsTheFirstLetterOrHash() {
        MainActivity activity = songs();
        List<Song> songs = SongLoader.getAllSongs(app);
        List<Song> none = new ArrayList<>();
        // Each pair holds an adapter with the three songs and one with none. The bubble shows the
        // title's first character as is, so lowercase "c" stays, with "#" for hello, whose title
        // starts with a digit. An empty adapter gives "" for position 0 instead of throwing.
        BubbleTextGetter[][] adapters = {
                {new SongsListAdapter(activity, songs, false), new SongsListAdapter(activity, none, false)},
                {new AlbumDetailAdapter(activity, songs, 7), new AlbumDetailAdapter(activity, none, 7)},
                {new ArtistDetailAdapter(activity, songs), new ArtistDetailAdapter(activity, none)},
                {new PlaylistDetailAdapter(activity, songs), new PlaylistDetailAdapter(activity, none)}};
        for (BubbleTextGetter[] pair : adapters) {
            assertEquals("#", pair[0].getTextToShowInBubble(0));
            assertEquals("Y", pair[0].getTextToShowInBubble(1));
            assertEquals("c", pair[0].getTextToShowInBubble(2));
            assertEquals("", pair[1].getTextToShowInBubble(0));
        }
    }

    @Test
    public void queueRemoveSongAtPastTheEndChangesNothing() {
        ArrayList<Song> songs = new ArrayList<>(SongLoader.getAllSongs(app));
        NowPlayingQueueAdapter adapter = new NowPlayingQueueAdapter(songs(), songs);
        // Position 3 is one past the end of a three-song list and is ignored. Position 0 removes
        // the first song, leaving a count of 2.
        adapter.removeSongAt(3);
        assertEquals(3, adapter.getItemCount());
        adapter.removeSongAt(0);
        assertEquals(2, adapter.getItemCount());
    }
}
