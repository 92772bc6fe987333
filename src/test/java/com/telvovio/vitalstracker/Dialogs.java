package com.telvovio.vitalstracker;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Taps views and answers the app's latest dialog the way a user does. */
final class Dialogs
{
    static void click(View view)
    {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static String message()
    {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog, AppCompat or platform. */
    static void press(int which)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which));
    }
}
