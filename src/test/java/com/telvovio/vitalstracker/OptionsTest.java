/*
 * Exercises the options screen. Backup writes one encoded file per entry under vtb in the app's
 * external downloads folder, and restore rebuilds the files directory from those backups. Long
 * presses clear the backup or the app data, and the about and back buttons navigate. Each action
 * passes through its confirmation dialog, and results are checked directly on disk.
 */
package com.telvovio.vitalstracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest
{
    private final OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
    private final File files = activity.getFilesDir();
    /**
     * Backups are looked for under vtb in this folder, one subfolder per patient.
     */
    private final File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    private final File ada = new File(files, "Ada_Byron###07_03_1990");
    private final File bob = new File(files, "Bob_Ray###01_02_1970");

    private static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private void confirm(int buttonId)
    {
        Dialogs.click(activity.findViewById(buttonId));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
    }

    private void longPressAndConfirm(int buttonId)
    {
        // The clear buttons need a long click, not a plain one, to open their confirmation. The
        // test checks that a plain click deletes nothing.
        activity.findViewById(buttonId).performLongClick();
        ShadowLooper.idleMainLooper();
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void backupEncodesEveryEntryAndRestoreBringsThemBack() throws IOException
    {
        String[] contents = {"01 March, 2024 @ 09:15:00 AM#72#98.6#120#80#5.4#2#97#1#Felt fine, café",
                "02 March, 2024 @ 08:00:00 PM#0#0.0#0#0#0.0#0#95#0", "03 March, 2024 @ 10:00:00 AM#60#0.0#0#0#0.0#0#0#0"};
        // Modified times 100000 ms apart are checked after restore, to prove the times are brought
        // back too.
        File[] entries = {HomeTest.entry(ada, UUID.randomUUID().toString(), contents[0], 1_700_000_000_000L),
                HomeTest.entry(ada, UUID.randomUUID().toString(), contents[1], 1_700_000_100_000L),
                HomeTest.entry(bob, UUID.randomUUID().toString(), contents[2], 1_700_000_200_000L)};
        // A backup for a patient absent from the files directory must be removed by the new
        // backup.
        File stale = HomeTest.entry(new File(downloads, "vtb/Old###01_01_1990"), "old.vtbak", "1~", 0L);
        HomeTest.entry(files, "stray", "not a patient", 0L);

        confirm(R.id.backup_button);

        assertFalse(stale.exists());
        for (File entry : entries)
        {
            File[] encoded = new File(downloads, "vtb/" + entry.getParentFile().getName()).listFiles(
                    (dir, name) -> name.matches(entry.getName() + "[1-8]{6}\\.vtbak"));
            assertEquals(1, encoded.length);
            assertTrue(read(encoded[0]).matches("(\\d+~)+"));
        }

        // Changes made after the backup: a deleted entry, an overwritten one, an extra patient
        // folder and a stray file among the backups. Restore must undo or ignore all of them.
        entries[0].delete();
        HomeTest.entry(bob, entries[2].getName(), "changed", 5_000L);
        new File(files, "Cy_Doe###01_01_2000").mkdirs();
        HomeTest.entry(new File(downloads, "vtb"), "stray", "not a backup", 0L);

        confirm(R.id.restore_button);

        String[] patients = files.list();
        Arrays.sort(patients);
        // Restore leaves exactly the backed-up patients, so Cy_Doe, created after the backup, and
        // the stray plain file are gone.
        assertArrayEquals(new String[] {ada.getName(), bob.getName()}, patients);
        assertEquals(2, ada.list().length);
        assertEquals(1, bob.list().length);
        for (int i = 0; i < entries.length; i++)
        {
            assertEquals(contents[i], read(entries[i]));
            // Entry i gets back 1_700_000_000_000 plus 100000 times i, for example
            // 1_700_000_200_000 for the third.
            assertEquals(1_700_000_000_000L + 100_000L * i, entries[i].lastModified());
        }
    }

    @Test
    public void longPressesClearBackupAndAppData()
    {
        File backup = HomeTest.entry(new File(downloads, "vtb/" + ada.getName()), "x.vtbak", "1~", 0L);
        HomeTest.entry(ada, "entry", "x", 0L);

        Dialogs.click(activity.findViewById(R.id.clr_backup_button));
        assertTrue(backup.exists());
        longPressAndConfirm(R.id.clr_backup_button);
        assertFalse(backup.exists());
        // With the backup cleared, restore only shows a toast and keeps the current entry.
        confirm(R.id.restore_button);
        assertEquals("Backup not found", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ada, "entry").exists());

        // Clearing app data removes the patient folder together with its entry.
        longPressAndConfirm(R.id.clr_appdata_button);
        assertFalse(ada.exists());
    }

    @Test
    public void aboutOpensAndClosesAndBackReturnsToPatients()
    {
        Dialogs.click(activity.findViewById(R.id.about_button));
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutApplication aboutScreen = Robolectric.buildActivity(AboutApplication.class, about).setup().get();
        Dialogs.click(aboutScreen.findViewById(R.id.about_back_button));
        assertTrue(aboutScreen.isFinishing());

        // Back leaves the options screen for the patient list and finishes it.
        Dialogs.click(activity.findViewById(R.id.go_back));
        assertEquals(NewHome.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
