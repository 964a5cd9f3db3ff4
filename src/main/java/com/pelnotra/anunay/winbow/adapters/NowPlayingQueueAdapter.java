/*
 * Shows the player's queue as rows and highlights the one at the player's queue position when its
 * id is also the current audio id. Tapping a row sets the queue position to that row, then rebinds
 * the old and new playing rows. The static currentlyPlayingPosition carries the old row between
 * these steps and is shared by every instance. getSongAt, addSongTo and removeSongAt change the
 * list in place without notifying the view.
 */
package com.pelnotra.anunay.winbow.adapters;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.anunay.winbow.MusicPlayer;
import com.pelnotra.anunay.winbow.R;
import com.pelnotra.anunay.winbow.models.Song;
import com.pelnotra.anunay.winbow.utils.TimberUtils;
import com.pelnotra.anunay.winbow.widgets.MusicVisualizer;

import java.util.ArrayList;

public class NowPlayingQueueAdapter extends  RecyclerView.Adapter<NowPlayingQueueAdapter.ItemHolder> {

    private ArrayList<Song> arraylist;
    private AppCompatActivity mContext;
    private long[] songIDs;
    /**
     * Static, so every instance shares it. It is seeded from the player's queue position at
     * construction and set again whenever the playing row is bound.
     */
    public static int currentlyPlayingPosition;

    public NowPlayingQueueAdapter(AppCompatActivity context, ArrayList<Song> arraylist) {
        this.arraylist = arraylist;
        mContext = context;
        currentlyPlayingPosition = MusicPlayer.getQueuePosition();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_nowplaying_queue, null);
        ItemHolder holder = new ItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int i) {
        Song localItem = arraylist.get(i);
        // The queue position must be a valid index into arraylist on every bind. The song is
        // compared by reference below, so only the object at that index matches, not an equal song
        // elsewhere in the queue.
        Song nowPlayingSong = arraylist.get(MusicPlayer.getQueuePosition());

        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));

        if (localItem == nowPlayingSong) {
            currentlyPlayingPosition = i;
            // The row at the queue position is highlighted only if its id is also the current
            // audio id; otherwise it is drawn as a plain row.
            if(MusicPlayer.getCurrentAudioId() == localItem.id) {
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
                itemHolder.title.setTextColor(Color.WHITE);
                itemHolder.visualizer.setVisibility(View.GONE);
                itemHolder.duration.setVisibility(View.VISIBLE);
            }
        } else {
            // Resets every property the highlight may have changed, because holders are recycled.
            itemHolder.title.setTextColor(Color.WHITE);
            itemHolder.visualizer.setVisibility(View.GONE);
            itemHolder.duration.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * For songs with ids 4 and 9 this returns {4, 9}, in list order.
     */
    public long [] getSongIds() {
        long [] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist, duration;
        public ImageView albumArt, remove, reorder;
        private MusicVisualizer visualizer;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.nowPlayingQueue_title);
            this.artist = (TextView) view.findViewById(R.id.nowPlayingQueue_artist);
            this.duration = (TextView) view.findViewById(R.id.nowPlayingQueue_songDuration);

            this.reorder = (ImageView) view.findViewById(R.id.nowPlayingQueue_reorder);

            this.remove = (ImageView) view.findViewById(R.id.nowplayingqueueactivity_remove);

            this.visualizer = (MusicVisualizer) view.findViewById(R.id.nowPlayingQueue_visualizer);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // After 100 ms the queue position is set to this row. Fifty ms later rows
            // currentlyPlayingPosition (still the old one, say 3) and this row (say 6) are
            // rebound, and binding row 6 moves the field to 6.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.setQueuePosition(getAdapterPosition());

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(currentlyPlayingPosition);
                            notifyItemChanged(getAdapterPosition());
                        }
                    }, 50);
                }
            }, 100);
        }
    }

    /**
     * Replaces the list and rebuilds songIDs without notifying the RecyclerView.
     */
    public void updateDataSet(ArrayList<Song> arraylist) {
        this.arraylist = arraylist;
        songIDs = getSongIds();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public Song getSongAt(int i){
        return arraylist.get(i);
    }

    /**
     * Inserts at i, from 0 to size, shifting later songs down one place; the view is not notified.
     */
    public void addSongTo(int i, Song song){
        arraylist.add(i, song);
    }

    /**
     * Indices at or past the end are ignored, but a negative index still reaches remove and throws
     * IndexOutOfBoundsException.
     */
    public void removeSongAt(int i) {
        if (i < arraylist.size())
            arraylist.remove(i);

    }
}
