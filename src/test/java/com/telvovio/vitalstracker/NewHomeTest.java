/*
 * Covers the patient list that the app's launcher intent opens. Folders in the files directory
 * become rows sorted by name, and the list's icons open the add-patient and options screens. A
 * confirmed delete removes a patient folder with its entries and refreshes the list.
 */
package com.telvovio.vitalstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NewHomeTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private static String rowText(Activity activity, int row)
    {
        RecyclerView list = activity.findViewById(R.id.patient_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.patient_name)).getText().toString();
    }

    private static String nextScreen(Activity activity, int iconId)
    {
        Dialogs.click(activity.findViewById(iconId));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherListsPatientsInNameOrderAndOpensItsScreens() throws Exception
    {
        // Created in reverse name order, so the row order below must come from sorting rather than
        // creation.
        new File(context.getFilesDir(), "Zoe_Hart###05_06_1980").mkdirs();
        new File(context.getFilesDir(), "Adam_Lee###01_02_2001").mkdirs();

        // Resolving the launcher activity from the manifest checks that the patient list is what
        // opens at start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.patient_list)).getChildCount());
        // Row text turns the folder name back into a display name and a dd/MM/yyyy date. The age
        // is the year difference, so 2001 gives the current year minus 2001.
        assertEquals("Adam Lee, DOB: 01/02/2001, age: ~" + (year - 2001), rowText(activity, 0));
        assertEquals("Zoe Hart, DOB: 05/06/1980, age: ~" + (year - 1980), rowText(activity, 1));
        assertEquals(AddPatient.class.getName(), nextScreen(activity, R.id.add_patient));
        assertEquals(OptionsActivity.class.getName(), nextScreen(activity, R.id.options_button));
    }

    @Test
    public void deletesPatientWithEntriesAfterConfirmation() throws Exception
    {
        File patient = new File(context.getFilesDir(), "Adam_Lee###01_02_2001");
        patient.mkdirs();
        // An entry file inside makes the folder non-empty, so the delete must remove its contents
        // too.
        new File(patient, "entry").createNewFile();
        new File(context.getFilesDir(), "Zoe_Hart###05_06_1980").mkdirs();
        ActivityController<NewHome> home = Robolectric.buildActivity(NewHome.class).setup();

        RecyclerView list = home.get().findViewById(R.id.patient_list);
        // Row 0 is Adam Lee, since rows are sorted by name.
        Dialogs.click(list.getChildAt(0).findViewById(R.id.delete_patient_record));
        assertEquals("Do you wish to remove all of this patient's records?", Dialogs.message());
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(patient.exists());
        // Only the other patient remains in the refreshed list.
        assertEquals(1, ((RecyclerView) home.get().findViewById(R.id.patient_list)).getChildCount());
        assertEquals("Zoe Hart, DOB: 05/06/1980, age: ~"
                + (Calendar.getInstance().get(Calendar.YEAR) - 1980), rowText(home.get(), 0));
    }
}
