package com.telvovio.vitalstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
        // Runs posted work, such as showing a dialog or starting an activity, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static String message()
    {
        // Reads the text of the latest dialog, whatever its class, from android.R.id.message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog, AppCompat or platform. */
    static void press(int which)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app shows both AppCompat and platform AlertDialogs. The two classes are unrelated,
        // so each needs its own cast, and any other dialog type fails the cast.
        click(dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which));
    }

    /** Taps the view that opens the app's date picker and sets the date in it. */
    static void pickDate(View opener, int year, int month, int day)
    {
        click(opener);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The discard view asks first: "no" keeps the screen open, "yes" closes it. */
    static void assertDiscardAsksFirst(Activity activity, int discardId, String question)
    {
        click(activity.findViewById(discardId));
        assertEquals(question, message());
        // The negative answer closes the dialog, so the discard view must be tapped again to reach
        // the positive answer.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        click(activity.findViewById(discardId));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
