/*
 * Shows a list of songs as RecyclerView rows (cleaned title, artist, duration) and marks the row
 * whose song id matches the player's current audio id. Each row also gets a quick-action popup
 * whose seven actions are dispatched by id in one switch. Tapping a row passes only that song's id
 * to playNow, while Play All hands the cached songIDs array to the player with the row's position
 * as the start index. songIDs must therefore be rebuilt whenever the list changes, as the
 * constructor, updateDataSet and removeSongAt do. Playback calls run 100 ms after the tap, and the
 * old and new playing rows are refreshed 50 ms later using currentlyPlayingPosition from the last
 * bind.
 */
package com.pelnotra.anunay.winbow.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.anunay.winbow.MusicPlayer;
import com.pelnotra.anunay.winbow.R;
import com.pelnotra.anunay.winbow.dialogs.AddPlaylistDialog;
import com.pelnotra.anunay.winbow.dialogs.PopupWritePermission;
import com.pelnotra.anunay.winbow.models.ActionItem;
import com.pelnotra.anunay.winbow.models.Song;
import com.pelnotra.anunay.winbow.utils.ExtraFuctions;
import com.pelnotra.anunay.winbow.utils.QuickAction;
import com.pelnotra.anunay.winbow.utils.TimberUtils;
import com.pelnotra.anunay.winbow.widgets.BubbleTextGetter;
import com.pelnotra.anunay.winbow.widgets.MusicVisualizer;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * getTextToShowInBubble, required by BubbleTextGetter, reduces a row's title to one letter or "#".
 */
public class ArtistDetailAdapter extends BaseSongAdapter<ArtistDetailAdapter.ItemHolder> implements BubbleTextGetter {

    private List<Song> arraylist;
    private AppCompatActivity mContext;
    /**
     * Overwritten by every bind with that row's song; the click handlers never read it and look
     * the song up by adapter position at click time instead.
     */
    private Song localItem;
    /**
     * Parallel to arraylist, so songIDs[i] is arraylist.get(i).id; a stale array would make Play
     * All start at the wrong song.
     */
    private long[] songIDs;
    /**
     * Written only when a bound row matches the player's current audio id; until then it holds 0.
     * The refresh after a tap reads it before the new row's bind overwrites it.
     */
    public int currentlyPlayingPosition;

    /**
     * Each id is given to one ActionItem below and matched by one case in onItemClick, so a new
     * action needs a fresh value and a case.
     */
    private final static int ID_PLAY_NEXT = 1;
    private final static int ID_PLAY_ALL = 2;
    private final static int ID_ADD_TO_QUEUE = 3;
    private final static int ID_ADD_TO_PLAYLIST = 4;
    private final static int ID_SET_RINGTONE = 5;
    private final static int ID_SHARE = 6;
    private final static int ID_DELETE = 7;

    public ArtistDetailAdapter(AppCompatActivity context, List<Song> arraylist) {
        this.arraylist = arraylist;
        mContext = context;
        // Must follow the arraylist assignment, because getSongIds reads the list; a null list
        // gives an empty array.
        songIDs = getSongIds();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist_detail, null);
        ItemHolder holder = new ItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int i) {
        localItem = arraylist.get(i);
        // Lower-cases the title, turns each run of characters outside a-z/A-Z into one space,
        // trims it, then capitalises each word: "01_HELLO-world.mp3" becomes " hello world mp ",
        // then "Hello World Mp".
        itemHolder.title.setText(WordUtils.capitalize(localItem.title.toLowerCase().replaceAll("[^a-zA-Z]+", " ").trim()));
        // Same cleanup as the title, without capitalisation, so the artist stays lower-case.
        itemHolder.artist.setText(localItem.artistName.toLowerCase().replaceAll("[^a-zA-Z]+", " ").trim());
        // Duration is divided by 1000 with integer division before formatting, so any remainder is
        // dropped.
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));

        // Quick Action Menu
        ActionItem playNextItem	 = new ActionItem(ID_PLAY_NEXT, "Play Next", mContext.getResources().getDrawable(R.drawable.ic_queue_play_next_white_24dp));
        ActionItem palyallItem = new ActionItem(ID_PLAY_ALL, "Play All", mContext.getResources().getDrawable(R.drawable.ic_play_circle_outline_white_24dp));
        ActionItem addToQueueItem = new ActionItem(ID_ADD_TO_QUEUE, "Add\nTo Queue", mContext.getResources().getDrawable(R.drawable.ic_add_to_queue_white_24dp));
        ActionItem addToPlaylistItem = new ActionItem(ID_ADD_TO_PLAYLIST, "Add\nTo Playlist", mContext.getResources().getDrawable(R.drawable.ic_playlist_add_white_24dp));
        ActionItem setRingtoneItem = new ActionItem(ID_SET_RINGTONE, "SET\nRingtone", mContext.getResources().getDrawable(R.drawable.ic_set_ringtone_white_24dp));
        ActionItem shareItem = new ActionItem(ID_SHARE, "Share", mContext.getResources().getDrawable(R.drawable.ic_share_white_24dp));
        ActionItem deleteItem = new ActionItem(ID_DELETE, "Delete", mContext.getResources().getDrawable(R.drawable.ic_delete_forever_white_24dp));

        // A new popup and set of items is built on every bind, so a recycled holder's arrow always
        // opens the popup of its latest song.
        final QuickAction mQuickAction = new QuickAction(mContext);

        mQuickAction.addActionItem(playNextItem);
        mQuickAction.addActionItem(palyallItem);
        mQuickAction.addActionItem(addToQueueItem);
        mQuickAction.addActionItem(addToPlaylistItem);
        mQuickAction.addActionItem(setRingtoneItem);
        mQuickAction.addActionItem(shareItem);
        mQuickAction.addActionItem(deleteItem);
        mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);

        // Rows are matched by song id, not by position. A matched but paused song keeps the colour
        // but shows its duration instead of the visualizer.
        if(MusicPlayer.getCurrentAudioId() == localItem.id) {
            currentlyPlayingPosition = i;
            itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.playing_song));

            if (MusicPlayer.isPlaying()) {
                itemHolder.visualizer.setColor(mContext.getResources().getColor(R.color.playing_song));
                itemHolder.visualizer.setVisibility(View.VISIBLE);
                itemHolder.duration.setVisibility(View.GONE);
            } else {
                itemHolder.visualizer.setVisibility(View.GONE);
                itemHolder.duration.setVisibility(View.VISIBLE);
            }
        } else {
            // Holders are recycled, so every property the branch above may change is reset here;
            // otherwise a reused row could keep the highlight or a hidden duration.
            itemHolder.title.setTextColor(Color.WHITE);
            itemHolder.visualizer.setVisibility(View.GONE);
            itemHolder.duration.setVisibility(View.VISIBLE);
        }

        quickActionClickEvents(mQuickAction,itemHolder);
    }

    /**
     * Each action reads itemHolder.getAdapterPosition() when clicked rather than the bind index,
     * so it follows the row after inserts or removals.
     */
    private void quickActionClickEvents(final QuickAction mQuickAction, final ItemHolder itemHolder) {
        // Submenu Button Click;
        itemHolder.down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pass 'v' to change Arrow Point Position
                mQuickAction.show(v);
            }
        });

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);

                switch (actionId) {
                    case ID_PLAY_NEXT:
                        // The player calls take id arrays, so a single song is wrapped in a
                        // one-element array.
                        long [] id1 = new long[] {arraylist.get(itemHolder.getAdapterPosition()).id};
                        MusicPlayer.playNext(mContext,id1,-1, TimberUtils.IdType.NA);
                        break;
                    case ID_PLAY_ALL:
                        // The refresh is posted only after the playAll call has run, so the rebind
                        // reads the player's state after the request.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayer.playAll(mContext, songIDs, itemHolder.getAdapterPosition(), -1, TimberUtils.IdType.NA , false);

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // currentlyPlayingPosition still holds the old row here.
                                        // If row 2 was playing and Play All is chosen on row 5,
                                        // rows 2 and 5 are rebound, and binding row 5 sets the
                                        // field to 5.
                                        notifyItemChanged(currentlyPlayingPosition);
                                        notifyItemChanged(itemHolder.getAdapterPosition());
                                    }
                                }, 50);
                            }
                        }, 100);
                        break;
                    case ID_ADD_TO_QUEUE:
                        long id2[] = new long[] {arraylist.get(itemHolder.getAdapterPosition()).id};
                        MusicPlayer.addToQueue(mContext, id2, -1, TimberUtils.IdType.NA);
                        break;
                    case ID_ADD_TO_PLAYLIST:
                        AddPlaylistDialog.newInstance( arraylist.get(itemHolder.getAdapterPosition())).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                        break;
                    case ID_SET_RINGTONE:
                        Song setRingToneSong = arraylist.get(itemHolder.getAdapterPosition());
                        // From API 23 the write-settings permission is checked first; older
                        // versions set the ringtone directly.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkSystemWritePermission(setRingToneSong);
                        } else {
                            ExtraFuctions.setRingToneMethod(mContext, setRingToneSong);
                        }
                        break;
                    case ID_SHARE:
                        Song shareSong = arraylist.get(itemHolder.getAdapterPosition());

                        Uri uri = Uri.parse("file:///" + shareSong.data);

                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        mContext.startActivity(Intent.createChooser(share, "Share Sound File"));
                        break;
                    case ID_DELETE:
                        long[] id3 = new long[] {arraylist.get(itemHolder.getAdapterPosition()).id};
                        TimberUtils.showDeleteDialog(mContext, arraylist.get(itemHolder.getAdapterPosition()).title, id3, ArtistDetailAdapter.this, itemHolder.getAdapterPosition());
                        break;
                }
            }
        });

        mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which also makes getSongIds return an empty array.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * For a list of songs with ids 10 and 7 this returns {10, 7}, in list order.
     */
    public long[] getSongIds() {
        long [] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * The whole row view is the click target, so a tap anywhere outside the arrow button plays the
     * song.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView popupMenu,albumArt;
        protected TextView title, artist, duration;
        protected ImageButton down_arrow;
        private MusicVisualizer visualizer;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.artist_detail_songName);
            this.artist = (TextView) view.findViewById(R.id.artist_detail_artistName);
            this.duration = (TextView) view.findViewById(R.id.artist_detail_songDuration);

            this.down_arrow = (ImageButton) view.findViewById(R.id.artist_detail_expandCollapseBtn);

            this.visualizer = (MusicVisualizer) view.findViewById(R.id.artist_detail_visualizer);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Plays this song after 100 ms, then refreshes the previously highlighted row and this
            // one after a further 50 ms. An ArrayIndexOutOfBoundsException is printed and the tap
            // has no effect.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        long [] id = new long[]{arraylist.get(getAdapterPosition()).id};
                        MusicPlayer.playNow(mContext, id, -1, TimberUtils.IdType.NA);

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(currentlyPlayingPosition);
                                notifyItemChanged(getAdapterPosition());
                            }
                        }, 50);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        if(arraylist == null || arraylist.size() == 0){
            return "";
        }else{
            Character ch = arraylist.get(pos).title.charAt(0);

            String s;

            if(Character.isLetter(ch))
                s = Character.toString(ch);
            else
                s="#";

            return s;
        }
    }

    /**
     * Swaps the list and rebuilds songIDs but does not notify the RecyclerView; rows change only
     * when the caller notifies it.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        songIDs = getSongIds();
    }

    /**
     * Takes the song at i out of the list, as NowPlayingQueueAdapter does; an index at or past the
     * end is ignored. songIDs is rebuilt so Play All still indexes the rows.
     */
    public void removeSongAt(int i) {
        if (i < arraylist.size())
            arraylist.remove(i);
        songIDs = getSongIds();
    }

    /**
     * When writing settings is allowed, the ringtone is set at once. Otherwise a toast and the
     * PopupWritePermission dialog are shown, tagged with the popup title string, and no ringtone
     * is set by this call.
     */
    private void checkSystemWritePermission(Song ringtoneSong) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean retVal = Settings.System.canWrite(mContext);
            Log.d("ContentValues", "Can Write Settings: " + retVal);
            if(retVal){
                ExtraFuctions.setRingToneMethod(mContext, ringtoneSong);
            } else{
                Toast.makeText(mContext, "Write not allowed :-(", Toast.LENGTH_LONG).show();
                FragmentManager fm = mContext.getSupportFragmentManager();
                PopupWritePermission dialogFragment = new PopupWritePermission ();
                dialogFragment.show(fm,mContext.getString(R.string.popup_writesettings_title));
            }
        }
    }
}
