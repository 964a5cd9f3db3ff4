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

import java.io.File;

/**
 * Static helpers; checkPermission needs init(context) to have been called first, since the context
 * is kept in a static field.
 */
public class ExtraFuctions {

    private static Context context;

    public static void init(Context context){
        ExtraFuctions.context = context;
    }

    /**
     * checkSelfPermission exists only from API 23, so callers on older releases must not reach
     * this method.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(String permissionName){
        // Without init the context is null and the permission check cannot run, so fail loudly
        // instead.
        if (context == null){
            // Throw exception
            throw new RuntimeException("Before comparing permissions you need to call init(context)");
        }

        // Check the permission
        return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setRingToneMethod(Context mContext, Song localItem){
        Uri newUri1;
        Uri uri1 = Uri.parse("file:///" + localItem.data);
        File k1 = new File(localItem.data);

        String[] projection = new String[] {
                MediaStore.Audio.Media._ID
        };
        String selection = MediaStore.MediaColumns.DATA + " = ? ";
        String[] selectionArgs = new String[] {localItem.data};
        // Looks up an existing MediaStore row whose file path equals the song's path, so the same
        // file is not inserted twice.
        Cursor cursor22 = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if(cursor22 != null && cursor22.getCount() >= 1){
            // Only the first match is used when several rows share the path.
            cursor22.moveToNext();
            long ringID = cursor22.getLong(0);
            newUri1 = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringID);
        }
        else {
            // No row exists yet, so the file is registered as a ringtone-only entry to obtain a
            // content URI.
            ContentValues values1 = new ContentValues();
            values1.put(MediaStore.MediaColumns.DATA, localItem.data);
            values1.put(MediaStore.MediaColumns.TITLE, localItem.title);
            values1.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // The column takes milliseconds, as the song holds them.
            values1.put(MediaStore.Audio.Media.DURATION, localItem.duration);
            values1.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values1.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values1.put(MediaStore.Audio.Media.IS_ALARM, false);
            values1.put(MediaStore.Audio.Media.IS_MUSIC, false);
            newUri1 = mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values1);
        }
        if (cursor22 != null) {
            cursor22.close();
        }
        if (newUri1 == null) {
            Toast.makeText(mContext,"Ring Tone Not Changed",Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(
                mContext, android.R.attr.type,
                newUri1
        );
        Toast.makeText(mContext,"Ring Tone Changed Successfully",Toast.LENGTH_SHORT).show();
    }
}
