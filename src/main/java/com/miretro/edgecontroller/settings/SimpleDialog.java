/*
 * Shows one AlertDialog at a time through static methods and keeps it in a static field, so later
 * calls can reach its buttons or close it. show must run before positiveButton or negativeButton,
 * because both read that stored dialog. dismiss does nothing if no dialog has been shown.
 */
package com.miretro.edgecontroller.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.miretro.edgecontroller.R;

public class SimpleDialog {

    /**
     * The most recently shown dialog; each call to show replaces it.
     */
    private static AlertDialog dialog;

    public static void show(Context context, String title, String message, boolean cancelable, boolean showNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null) {
            builder.setMessage(message);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        // The cancelable flag only controls dismissal by back or outside touch. An OK button is
        // always added.
        builder.setCancelable(cancelable);
        // Both buttons only cancel the dialog. Any other reaction to a press must be attached to
        // the Button returned by positiveButton() or negativeButton().
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> dialog.cancel());
        if (showNegativeButton) {
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> dialog.cancel());
        }
        dialog = builder.create();
        dialog.show();
    }

    public static Button positiveButton() {
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    public static Button negativeButton() {
        return dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    public static void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

}
