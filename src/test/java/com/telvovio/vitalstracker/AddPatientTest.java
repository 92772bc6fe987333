/*
 * Checks the new-patient form. A confirmed save creates a folder named from the patient's name and
 * birth date, then moves on to the patient list. Missing, future or duplicate input is refused
 * without touching the files directory. Discarding asks first and also returns to the patient
 * list.
 */
package com.telvovio.vitalstracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddPatientTest
{
    /**
     * A fresh activity is built for each test, since JUnit creates a new instance per test method.
     */
    private final AddPatient activity = Robolectric.buildActivity(AddPatient.class).setup().get();

    private void pickBirthDate(int year, int month, int day)
    {
        Dialogs.pickDate(activity.findViewById(R.id.patient_dob), year, month, day);
    }

    private String save()
    {
        Dialogs.click(activity.findViewById(R.id.save_patient_entry));
        return Dialogs.message();
    }

    @Test
    public void savesPatientFolderAfterConfirmation()
    {
        ((EditText) activity.findViewById(R.id.patient_name)).setText("Ada Byron");
        pickBirthDate(1990, Calendar.MARCH, 7);

        // The age is the difference of calendar years only, so a 1990 birth date reads as the
        // current year minus 1990 whatever the month.
        assertEquals("Patient name: Ada Byron\nDate of birth: 07/03/1990 (age: ~ "
                + (Calendar.getInstance().get(Calendar.YEAR) - 1990) + ")", save());
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        // The folder name swaps the space for an underscore, joins name and date with ###, and
        // writes the date as day_month_year.
        assertTrue(new File(activity.getFilesDir(), "Ada_Byron###07_03_1990").isDirectory());
        assertEquals(NewHome.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesMissingOrInvalidInputAndExistingPatient()
    {
        assertEquals("Patient name has not been set", save());

        ((EditText) activity.findViewById(R.id.patient_name)).setText("Ada Byron");
        assertEquals("Patient date of birth has not been set", save());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Tomorrow is refused here, while today is accepted in acceptsNewbornBornToday, so today
        // is the latest valid birth date.
        pickBirthDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        assertEquals("Patient date of birth is not valid", save());
        // None of the refusals above may create a folder.
        assertArrayEquals(new String[0], activity.getFilesDir().list());

        // A folder created directly, with the same name the form would build, is enough to trigger
        // the duplicate check.
        File existing = new File(activity.getFilesDir(), "Ada_Byron###07_03_1990");
        existing.mkdirs();
        pickBirthDate(1990, Calendar.MARCH, 7);
        assertEquals("Patient already exists", save());
        // The refused save leaves the existing folder as the only entry.
        assertArrayEquals(new String[] {existing.getName()}, activity.getFilesDir().list());
    }

    @Test
    public void acceptsNewbornBornToday()
    {
        Calendar today = Calendar.getInstance();
        ((EditText) activity.findViewById(R.id.patient_name)).setText("Baby Doe");
        pickBirthDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));

        // A birth date of today gives a year difference of zero.
        assertTrue(save().endsWith("(age: ~ 0)"));
    }

    @Test
    public void discardAsksBeforeLeaving()
    {
        Dialogs.assertDiscardAsksFirst(activity, R.id.discard_patient_entry,
                "Do you wish to discard this patient entry? It will not be saved");
        assertEquals(NewHome.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
