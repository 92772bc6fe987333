/*
 * Checks BackupPatientRecords given a directory path. It must log each entry file's content under
 * tag VVVVVVVV and each patient folder name under tag GGGGGGG, which the test reads back from the
 * Robolectric log buffer.
 */
package com.telvovio.vitalstracker;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupProcessTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logsEveryRecordAndPatientFolder()
    {
        File patient = new File(folder.getRoot(), "Ada_Byron###07_03_1990");
        // One patient with one entry, so index 0 of each tag's log is the only message expected.
        HomeTest.entry(patient, "a", "01 March, 2024 @ 09:15:00 AM#72#0.0#0#0#0.0#0#0#0", 0L);

        new BackupProcess().BackupPatientRecords(folder.getRoot().getPath());

        assertEquals("01 March, 2024 @ 09:15:00 AM#72#0.0#0#0#0.0#0#0#0", ShadowLog.getLogsForTag("VVVVVVVV").get(0).msg);
        assertEquals(patient.getName(), ShadowLog.getLogsForTag("GGGGGGG").get(0).msg);
    }
}
