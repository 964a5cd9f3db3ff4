package com.pelnotra.anunay.winbow.models;

/**
 * One song of the media store. The duration is in milliseconds and data is the file's path.
 */
public class Song {

    public final long id;
    public final long albumId;
    public final String title;
    public final String artistName;
    /**
     * Milliseconds, held in an int.
     */
    public final int duration;
    /**
     * The file path; deleting a song removes this file.
     */
    public final String data;

    public Song(long id, long albumId, String title, String artistName, int duration, String data) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artistName = artistName;
        this.duration = duration;
        this.data = data;
    }
}
