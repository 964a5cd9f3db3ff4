/*
 * Binds an album's songs into RecyclerView rows. Each row shows a cleaned-up title, artist and
 * duration, and is highlighted when its song id equals the player's current audio id; a visualizer
 * replaces the duration while that song plays. Every bind builds a fresh QuickAction popup of
 * seven actions, opened from the row's down-arrow button. Those actions and a tap on the row call
 * MusicPlayer, then redraw the old and new playing rows after short delays. songIDs mirrors the
 * list's ids in order and is rebuilt whenever the list changes, so Play All can start at a row's
 * index; currentlyPlayingPosition is written while binding and read by the delayed redraws.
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
 * Implements BubbleTextGetter so a fast-scroll bubble can ask for a row's label through
 * getTextToShowInBubble.
 */
public class AlbumDetailAdapter extends BaseSongAdapter<AlbumDetailAdapter.ItemHolder> implements BubbleTextGetter {

    // quick action ids
    private static final int ID_ADD_TO_PLAYLIST = 4;
    /**
     * Each id differs from the others, which lets the switch in quickActionClickEvents tell the
     * chosen popup item apart.
     */
    private static final int ID_ADD_TO_QUEUE = 3;
    private static final int ID_DELETE = 7;
    private static final int ID_PLAY_ALL = 2;
    private static final int ID_PLAY_NEXT = 1;
    private static final int ID_SET_RINGTONE = 5;
    private static final int ID_SHARE = 6;
    private List<Song> arraylist;
    private AppCompatActivity mContext;
    /**
     * Set in onBindViewHolder whenever a bound row's song id matches
     * MusicPlayer.getCurrentAudioId(). The delayed redraws pass it to notifyItemChanged so the row
     * that was playing loses its highlight; it stays 0 until such a row is bound.
     */
    public int currentlyPlayingPosition;
    /**
     * Overwritten on every bind, so it only ever holds the last bound row's song; the click
     * handlers read the list by adapter position instead.
     */
    private Song localItem;
    private long albumid;
    /**
     * Ids of arraylist in the same order, so a row position is also a valid start index for
     * playAll.
     */
    private long[] songIDs;

    public AlbumDetailAdapter(AppCompatActivity context, List<Song> arraylist, long album_id) {
        this.arraylist = arraylist;
        this.albumid = album_id;
        this.mContext = context;
        // Must follow the assignment of arraylist, because getSongIds reads it through
        // getItemCount; a null list yields an empty array.
        songIDs = getSongIds();
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from
                (viewGroup.getContext())
                .inflate(R.layout.item_album_detail, null);
        ItemHolder mh = new ItemHolder(itemView);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {

        localItem = arraylist.get(position);
        // Lowercases, turns each run of non-letters into one space, trims, then capitalizes each
        // word: "01-HELLO_world.mp3" becomes " hello world mp " and then "Hello World Mp".
        itemHolder.title.setText(WordUtils.capitalize(localItem.title.toLowerCase().replaceAll("[^a-zA-Z]+", " ").trim()));
        // Same cleanup as the title but without capitalizing, so artist names show in lowercase.
        itemHolder.artist.setText(localItem.artistName.toLowerCase().replaceAll("[^a-zA-Z]+", " ").trim());
        // Integer division by 1000 drops the remainder before formatting, so 215900 becomes 215.
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));

        // The items and the QuickAction below are created anew on each bind, so a recycled holder
        // gets a popup wired to its current row.
        ActionItem playNextItem = new ActionItem(ID_PLAY_NEXT, "Play Next", mContext.getResources().getDrawable(R.drawable.ic_queue_play_next_white_24dp));
        ActionItem palyallItem = new ActionItem(ID_PLAY_ALL, "Play All", mContext.getResources().getDrawable(R.drawable.ic_play_circle_outline_white_24dp));
        ActionItem addToQueueItem = new ActionItem(ID_ADD_TO_QUEUE, "Add\nTo Queue", mContext.getResources().getDrawable(R.drawable.ic_add_to_queue_white_24dp));
        ActionItem addToPlaylistItem = new ActionItem(ID_ADD_TO_PLAYLIST, "Add\nTo Playlist", mContext.getResources().getDrawable(R.drawable.ic_playlist_add_white_24dp));
        ActionItem setRingtoneItem = new ActionItem(ID_SET_RINGTONE, "SET\nRingtone", mContext.getResources().getDrawable(R.drawable.ic_set_ringtone_white_24dp));
        ActionItem shareItem = new ActionItem(ID_SHARE, "Share", mContext.getResources().getDrawable(R.drawable.ic_share_white_24dp));
        ActionItem deleteItem = new ActionItem(ID_DELETE, "Delete", mContext.getResources().getDrawable(R.drawable.ic_delete_forever_white_24dp));


        final QuickAction mQuickAction = new QuickAction(mContext);

        mQuickAction.addActionItem(playNextItem);
        mQuickAction.addActionItem(palyallItem);
        mQuickAction.addActionItem(addToQueueItem);
        mQuickAction.addActionItem(addToPlaylistItem);
        mQuickAction.addActionItem(setRingtoneItem);
        mQuickAction.addActionItem(shareItem);
        mQuickAction.addActionItem(deleteItem);

        mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);

        // Matching by id rather than position keeps the highlight on the right song after the list
        // is reordered. A paused current song keeps the playing title color but shows its duration
        // instead of the visualizer.
        if(MusicPlayer.getCurrentAudioId() == localItem.id){
            currentlyPlayingPosition = position;
            itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.playing_song));
            if(MusicPlayer.isPlaying()){
                itemHolder.visualizer.setColor(mContext.getResources().getColor(R.color.playing_song));
                itemHolder.visualizer.setVisibility(View.VISIBLE);
                itemHolder.duration.setVisibility(View.GONE);
            } else {
                itemHolder.visualizer.setVisibility(View.GONE);
                itemHolder.duration.setVisibility(View.VISIBLE);
            }
        }else {
            // Every branch sets the title color and both visibilities, because a recycled holder
            // would otherwise keep the previous row's playing state.
            itemHolder.title.setTextColor(Color.WHITE);
            itemHolder.visualizer.setVisibility(View.GONE);
            itemHolder.duration.setVisibility(View.VISIBLE);
        }

        quickActionClickEvents(mQuickAction,itemHolder);

    }

    /**
     * Opens the popup from the down arrow and handles the chosen action. Each case reads the song
     * at itemHolder.getAdapterPosition() at click time, not at bind time, so it matches the row's
     * position when the item is picked.
     */
    private void quickActionClickEvents(final QuickAction mQuickAction,final ItemHolder itemHolder) {

        itemHolder.down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuickAction.show(view);
            }
        });


        //setup the action item click listener
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, final int actionId) {
                quickAction.getActionItem(pos);
                switch (actionId) {
                    case ID_PLAY_NEXT:
                        //add to playNext
                        long[] ids = new long[]{arraylist.get(itemHolder.getAdapterPosition()).id};
                        MusicPlayer.playNext(mContext,ids,-1,TimberUtils.IdType.NA);
                        break;

                    case ID_PLAY_ALL:
                        //play all
                        Handler handler = new Handler();
                        // Waits 100 ms, plays the whole album from this row's index in songIDs,
                        // then after 50 more ms redraws the previously playing row and this one so
                        // their bindings rerun after playAll.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayer.playAll(mContext, songIDs, itemHolder.getAdapterPosition(), -1, TimberUtils.IdType.NA, false);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Still holds the old playing row here, because only
                                        // rebinding the new row updates currentlyPlayingPosition.
                                        notifyItemChanged(currentlyPlayingPosition);
                                        notifyItemChanged(itemHolder.getAdapterPosition());


                                    }
                                }, 50);
                            }
                        }, 100);
                        break;
                    case ID_ADD_TO_QUEUE:
                        //add to AddQueue
                        long[] id = new long[]{arraylist.get(itemHolder.getAdapterPosition()).id};
                        MusicPlayer.addToQueue(mContext,id,-1,TimberUtils.IdType.NA);
                        break;
                    case ID_ADD_TO_PLAYLIST:
                        //add to Playlist
                        AddPlaylistDialog.newInstance(arraylist.get(itemHolder.getAdapterPosition())).show(mContext.getSupportFragmentManager(),"ADD_PLAYLIST");
                        break;
                    case ID_SET_RINGTONE:
                        //set ringtone
                        Song setRingToneSong = arraylist.get(itemHolder.getAdapterPosition());
                        // From API 23 (M) the write-settings check runs before the ringtone is
                        // set; older versions call ExtraFuctions.setRingToneMethod directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkSystemWritePermission(setRingToneSong);
                        }else {
                            ExtraFuctions.setRingToneMethod(mContext,setRingToneSong);
                        }

                        break;
                    case ID_SHARE:
                        //share
                        Song shareSong = arraylist.get(itemHolder.getAdapterPosition());
                        Uri uri = Uri.parse("file:///" + shareSong.data);

                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.setType("audio/*");

                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        mContext.startActivity(Intent.createChooser(share, "Share Sound File"));
                        break;

                    case ID_DELETE:
                        long[] itemId = new long[]{arraylist.get(itemHolder.getAdapterPosition()).id};
                        // Passes this adapter and the current row position to showDeleteDialog,
                        // together with the song title and a one-element id array.
                        TimberUtils.showDeleteDialog(mContext,arraylist.get(itemHolder.getAdapterPosition()).title,itemId,AlbumDetailAdapter.this,itemHolder.getAdapterPosition());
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
        // A null list counts as zero rows, which also gives getSongIds an empty array.
        return  (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Copies ids in list order: songs with ids 11, 12 and 13 give [11, 12, 13], and index 1 holds
     * the song at row 1.
     */
    public long[] getSongIds(){
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++){
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }


    /**
     * Holds one row's views and also handles taps on the whole row, which play that single song.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title,artist, duration;
        protected ImageView albumArt, popupMenu;
        protected ImageButton down_arrow;
        private MusicVisualizer visualizer;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.album_detail_songName);
            this.artist = (TextView) view.findViewById(R.id.album_detail_artistName);
            this.duration = (TextView) view.findViewById(R.id.album_detail_songDuration);
            this.down_arrow = (ImageButton) view.findViewById(R.id.album_detail_expandCollapseBtn);
            this.visualizer = (MusicVisualizer) view.findViewById(R.id.album_detail_visualizer);

            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // After 100 ms, plays only this row's song and then, 50 ms later, redraws the old and
            // new playing rows. The list read is wrapped so an ArrayIndexOutOfBoundsException is
            // printed rather than thrown from the posted runnable.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        long[] id = new long[]{arraylist.get(getAdapterPosition()).id};
                        MusicPlayer.playNow(mContext,id,-1,TimberUtils.IdType.NA);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(currentlyPlayingPosition);
                                notifyItemChanged(getAdapterPosition());

                            }
                        }, 50);
                    }catch (ArrayIndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            }, 100);


        }
    }

    /**
     * Clears and refills the list in place, so the list passed to the constructor changes too. If
     * datas is that same list, clear() empties it before addAll copies anything. songIDs is
     * rebuilt so Play All indexes the new rows.
     */
    public void swap(List<Song> datas){
        arraylist.clear();
        arraylist.addAll(datas);
        songIDs = getSongIds();
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        String s;
        if(arraylist != null && arraylist.size() != 0) {
            // Uses the title's first character if it is a letter, otherwise "#": "Zoo" gives "Z",
            // "99 Red" gives "#", and a null or empty list gives "".
            Character character = (arraylist.get(pos)).title.charAt(0);
            if(Character.isLetter(character)){
                s = Character.toString(character);
            }else {
                s = "#";
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Replaces the list reference without touching the old list and rebuilds songIDs. Unlike swap,
     * it does not notify the RecyclerView here.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        this.songIDs = getSongIds();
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
     * Sets the ringtone only when Settings.System.canWrite allows it. Otherwise it shows a toast
     * and a PopupWritePermission dialog tagged with the popup title string.
     */
    private void checkSystemWritePermission(Song ringtoneSong) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean retVal = Settings.System.canWrite(mContext);
            Log.d("ContentValues", "Can Write Settings: " + retVal);
            if (retVal) {

                //WRITE SETTINGS the operation can be performed
                ExtraFuctions.setRingToneMethod(mContext, ringtoneSong);

            } else {
                Toast.makeText(mContext, "Write not allowed :-(", Toast.LENGTH_LONG).show();
                FragmentManager fm = mContext.getSupportFragmentManager();
                PopupWritePermission dialogFragment = new PopupWritePermission();
                dialogFragment.show(fm, mContext.getString(R.string.popup_writesettings_title));
            }
        }
    }

}
