/*
 * Keeps a static context for permission checks, and makes a song the default ringtone by finding
 * or inserting its media-store row. init must run before checkPermission, which otherwise throws.
 * setRingToneMethod takes its own context and does not use the stored one.
 */
package com.pelnotra.anunay.winbow.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelnotra.anunay.winbow.models.Song;

public class ExtraFuctions {

    /**
     * Shared by all static calls and null until init is called.
     */
    private static Context context;

    public static void init(Context context){
        ExtraFuctions.context = context;
    }

    /**
     * checkSelfPermission exists only from API 23, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(String permissionName){
        if (context == null){
            // Throw exception
            throw new RuntimeException("Before comparing permissions you need to call init(context)");
        }

        // Check the permission
        return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setRingToneMethod(Context mContext, Song localItem){
        Uri newUri;

        String[] projection = new String[] {
                MediaStore.Audio.Media._ID
        };
        // Matches rows whose file path equals the song's path, so a file that is already indexed
        // is reused instead of being inserted again.
        String selection = MediaStore.MediaColumns.DATA + " = ? ";
        String[] selectionArgs = new String[] {localItem.data};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if(cursor != null && cursor.getCount() >= 1){
            // If several rows share the path, only the first row's id is used.
            cursor.moveToNext();
            long ringID = cursor.getLong(0);
            newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringID);
        }
        else {
            // No row exists for the path, so a new one is added and flagged as a ringtone only.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, localItem.data);
            values.put(MediaStore.MediaColumns.TITLE, localItem.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // The column takes milliseconds, as the song holds them.
            values.put(MediaStore.Audio.Media.DURATION, localItem.duration);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // insert can return null, and that case is reported below.
            newUri = mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Reached from both branches, so the query cursor is closed whether or not a row was
        // found.
        if (cursor != null) {
            cursor.close();
        }
        // A null uri means the insert gave no row, so the ringtone is left unchanged and the user
        // is told.
        if (newUri == null) {
            Toast.makeText(mContext,"Ring Tone Not Changed",Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(
                mContext, android.R.attr.type,
                newUri
        );
        Toast.makeText(mContext,"Ring Tone Changed Successfully",Toast.LENGTH_SHORT).show();
    }
}
