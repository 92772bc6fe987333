/*
 * Drives the entry form end to end under Robolectric. Each test reaches the form the way a user
 * does, from the patient list through the records screen. It then fills fields, saves or discards,
 * and checks the messages shown, the files written to the patient folder and the refreshed records
 * list. The records screen stays paused and stopped while the form is open, so the save test can
 * bring it back and look for the new row.
 */
package com.telvovio.vitalstracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AddEntryTest
{
    /**
     * Same patient folder that HomeTest.openRecords selects, so entry files land where the records
     * screen reads them.
     */
    private final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), HomeTest.PATIENT);
    private ActivityController<Home> home;
    private AddEntry activity;

    private void open()
    {
        // The folder must exist before openRecords, because that helper taps the first patient row
        // and an empty list has no row.
        folder.mkdirs();
        home = HomeTest.openRecords();
        Dialogs.click(home.get().findViewById(R.id.add_entry));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AddEntry.class.getName(), intent.getComponent().getClassName());
        // Puts the records screen in the background as the form opens; the save test later
        // restarts it from this state.
        home.pause().stop();
        activity = Robolectric.buildActivity(AddEntry.class, intent).setup().get();
    }

    private void type(int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String save()
    {
        Dialogs.click(activity.findViewById(R.id.save_entry));
        return Dialogs.message();
    }

    @Test
    public void refusesEntriesThatBreakTheSaveRules()
    {
        open();
        assertEquals("No input data has been provided", save());
        type(R.id.systolic, "120");
        assertEquals("Diastolic pressure has not been set", save());
        type(R.id.glucose, "5.4");
        // Messages for every broken rule are joined with a blank line. A systolic value without a
        // diastolic one, plus a glucose value without a status, therefore yields both messages.
        assertEquals("Diastolic pressure has not been set"
                + "\n\nPatient status during blood glucose level measurement has not been set", save());
        type(R.id.systolic, "");
        assertEquals("Patient status during blood glucose level measurement has not been set", save());
        // A lone dot in temperature is refused as invalid input rather than reported as a missing
        // field.
        type(R.id.temperature, ".");
        assertEquals("Input data is not valid", save());
        // No refused attempt above may leave a file in the patient folder.
        assertArrayEquals(new String[0], folder.list());
    }

    @Test
    public void savesConfirmedEntryWithMeasurementTimeAndHomeListsIt() throws Exception
    {
        open();
        Dialogs.pickDate(activity.findViewById(R.id.entry_date), 2024, Calendar.MAY, 6);
        Dialogs.click(activity.findViewById(R.id.entry_time));
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(15, 7);
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        type(R.id.pulse, "72");
        type(R.id.temperature, "98.6");
        type(R.id.systolic, "120");
        type(R.id.diastolic, "80");
        type(R.id.glucose, "5.4");
        Dialogs.click(activity.findViewById(R.id.fasting));
        type(R.id.oxygensat, "97");
        Dialogs.click(activity.findViewById(R.id.suppoxygen));
        type(R.id.notes, "  Felt fine ");

        assertTrue(save().startsWith("Date: 06 May, 2024 @ 03:07:"));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        File[] entries = folder.listFiles();
        assertEquals(1, entries.length);
        String content = new String(Files.readAllBytes(entries[0].toPath()));
        // The date text runs up to the first '#', and the fields follow in form order. As
        // asserted, the fasting tap is stored as 2, the supplementary oxygen tap as 1, and the
        // notes lose their outer spaces.
        String date = content.substring(0, content.indexOf('#'));
        assertTrue(date.matches("06 May, 2024 @ 03:07:\\d\\d PM"));
        assertEquals(date + "#72#98.6#120#80#5.4#2#97#1#Felt fine", content);
        // In "06 May, 2024 @ 03:07:SS PM", characters 21 and 22 are the seconds. They are used to
        // rebuild the exact measurement time.
        int second = Integer.parseInt(date.substring(21, 23));
        // The file's modified time is set to the picked measurement time, not to the moment of
        // saving.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 6, 15, 7, second).getTimeInMillis(),
                entries[0].lastModified());
        assertTrue(activity.isFinishing());

        // Restarting the stopped records screen must show the new entry without reopening it from
        // the patient list.
        home.restart().start().resume();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.get().findViewById(R.id.entry_list);
        assertEquals(1, list.getChildCount());
        assertEquals(date, HomeTest.text(list.getChildAt(0), R.id.date_time));
    }

    @Test
    public void discardAsksFirst()
    {
        open();
        Dialogs.assertDiscardAsksFirst(activity, R.id.discard_entry,
                "Do you wish to discard this entry? It will not be saved");
    }
}
