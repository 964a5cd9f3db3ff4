/*
 * Shows a dialog that explains the modify-system-settings grant and sends the user to the system
 * screen that grants it to this app. It does not check whether the grant is already held. There is
 * only a positive button, so dismissing the dialog changes nothing.
 */
package com.pelnotra.anunay.winbow.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.pelnotra.anunay.winbow.R;

/**
 * Tells that setting a ringtone needs the modify-system-settings grant and opens the screen that
 * gives it.
 */
public class PopupWritePermission extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.popup_writesettings_title)
                .setMessage("Setting a ringtone needs the permission to modify system settings.")
                .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI with this app's name points the settings screen at this
                        // app's own toggle.
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                    }
                })
                .create();
    }
}
