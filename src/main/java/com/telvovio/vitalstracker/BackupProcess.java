/*
 * Walks a directory whose subfolders are named by patient id, reads every file in each subfolder
 * character by character, and writes each file's text to the debug log. The folder's name is
 * logged after its files. Nothing is copied or written to disk, and the fields only hold the
 * loops' current state.
 */
package com.telvovio.vitalstracker;

import android.util.Log;

import java.io.File;
import java.io.FileReader;

public class BackupProcess
{
    private File mainPath;

    private File patientRecord;
    private File[] individualPatientRecords;
    private File[] mainDirFolders;
    private int mainDirFoldersCount;
    private int subDirFilesCount;

    private FileReader fr;

    private String patientId;

    private int ch;
    private String recordContent;

    public void BackupPatientRecords(String mainPathString)
    {
        mainPath = new File(mainPathString);

        // listFiles gives null when the path is not a readable directory, and then nothing is
        // logged.
        mainDirFolders = mainPath.listFiles();
        if(mainDirFolders != null)
        {
            mainDirFoldersCount = mainDirFolders.length;

            for (int i = 0; i < mainDirFoldersCount; ++i)
            {
                patientId = mainDirFolders[i].getName();

                // Plain files at the top level also give null here and are skipped.
                individualPatientRecords = mainDirFolders[i].listFiles();
                if (individualPatientRecords != null)
                {
                    subDirFilesCount = individualPatientRecords.length;

                    for(int j = 0; j < subDirFilesCount; j++)
                    {
                        patientRecord = individualPatientRecords[j];

                        // Each file gets its own try, so one unreadable file is reported and the
                        // loop moves on to the next.
                        try
                        {
                            recordContent = "";
                            // FileReader decodes with the platform's default charset.
                            fr = new FileReader(patientRecord);
                            ch = fr.read();

                            while (ch != -1)
                            {
                                recordContent = recordContent + (char) ch;
                                ch = fr.read();
                            }

                            fr.close();

                            Log.d("VVVVVVVV", recordContent);
                        }

                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    Log.d("GGGGGGG", patientId);
                }
            }
        }
    }
}
