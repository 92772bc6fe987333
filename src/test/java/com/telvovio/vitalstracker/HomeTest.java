/*
 * Tests the records screen for one patient and supplies helpers the other tests share. The helpers
 * write an entry file with a fixed modified time, open the records screen through the patient
 * list, and read a row's text. The two entry files are written as fields, so each test instance
 * starts with the same older and newer entry in the patient folder.
 */
package com.telvovio.vitalstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    /**
     * Folder name for Ada Byron born 07/03/1990, which the toolbar shows as "Patient: Ada Byron".
     */
    static final String PATIENT = "Ada_Byron###07_03_1990";

    private final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), PATIENT);
    /**
     * This entry's name, date and modified time all come before those of the newer one, so the
     * order test does not pin which of them the screen sorts by.
     */
    private final File older = entry(folder, "a", "01 March, 2024 @ 09:15:00 AM#72#98.6#120#80#5.4#2#97#1#Felt fine, café", 1_000_000L);
    private final File newer = entry(folder, "b", "02 March, 2024 @ 08:00:00 PM#0#0.0#0#0#0.0#0#95#0", 2_000_000L);

    static File entry(File folder, String name, String content, long modified)
    {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileWriter writer = new FileWriter(file))
        {
            writer.write(content);
        }
        catch (IOException e)
        {
            // Turning the checked IOException into an AssertionError lets field initialisers call
            // this method.
            throw new AssertionError(e);
        }
        // Set after the writer closes, since writing would update the time again.
        file.setLastModified(modified);
        return file;
    }

    static ActivityController<Home> openRecords()
    {
        NewHome newHome = Robolectric.buildActivity(NewHome.class).setup().get();
        RecyclerView patients = newHome.findViewById(R.id.patient_list);
        // Taps the first patient row, so callers must make sure the wanted patient is the only or
        // first folder.
        Dialogs.click(patients.getChildAt(0).findViewById(R.id.patient_name));
        Intent intent = shadowOf(newHome).getNextStartedActivity();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        // Returns the controller rather than the activity, so callers can pause, stop and restart
        // the screen.
        return Robolectric.buildActivity(Home.class, intent).setup();
    }

    static View row(Home home, int position)
    {
        return ((RecyclerView) home.findViewById(R.id.entry_list)).getChildAt(position);
    }

    static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void opensRecordsNewestFirstAndTogglesDetails()
    {
        Home home = openRecords().get();

        assertEquals("Patient: Ada Byron", text(home.getWindow().getDecorView(), R.id.home_toolbar_title));
        assertEquals("02 March, 2024 @ 08:00:00 PM", text(row(home, 0), R.id.date_time));
        View row = row(home, 1);
        assertEquals("01 March, 2024 @ 09:15:00 AM", text(row, R.id.date_time));

        ImageView access = row.findViewById(R.id.access_entry);
        View details = row.findViewById(R.id.health_info_container);
        // Details start hidden. Each tap on the access icon flips their visibility and swaps the
        // icon between the expand and contract drawables.
        assertEquals(View.GONE, details.getVisibility());
        Dialogs.click(access);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(R.drawable.contract_entry, shadowOf(access.getDrawable()).getCreatedFromResId());
        assertEquals("\nPulse: 72 bpm\nTemperature: 98.6 °F\nBlood pressure: 120/80 mmHg"
                + "\nBlood glucose: 5.4 mmol/L, fasting\nOxygen saturation: 97 %, after supplementary oxygen"
                + "\nNotes: Felt fine, café", text(row, R.id.health_info));
        Dialogs.click(access);
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(R.drawable.expand_entry, shadowOf(access.getDrawable()).getCreatedFromResId());

        // Fields stored as zero are left out. The newer entry's only nonzero field is oxygen
        // saturation 95, so only that line appears.
        assertEquals("\nOxygen saturation: 95 %", text(row(home, 0), R.id.health_info));
    }

    @Test
    public void deletesOnlyTheChosenEntry()
    {
        ActivityController<Home> home = openRecords();
        // Row 0 is the newer entry, so deleting it must leave the older file and its row.
        Dialogs.click(row(home.get(), 0).findViewById(R.id.delete_entry));
        assertEquals("Do you wish to remove this entry?", Dialogs.message());
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, ((RecyclerView) home.get().findViewById(R.id.entry_list)).getChildCount());
        assertEquals("01 March, 2024 @ 09:15:00 AM", text(row(home.get(), 0), R.id.date_time));
    }
}
