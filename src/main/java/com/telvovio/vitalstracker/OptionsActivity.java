/*
 * Offers backup, restore and deletion of the app's patient data, plus links to the about screen
 * and back to the patient list. Backup clears the Downloads folder under the app's external files
 * directory, then mirrors each patient folder from internal storage into its "vtb" subfolder,
 * passing every file through ContentManager.convertFile with the ENCRYPT flag; restore walks "vtb"
 * the other way with DECRYPT into the internal files directory. Both expect two levels: patient
 * folders, each holding plain files. Each action that deletes data waits for a yes in a dialog,
 * and the two clear buttons respond only to a long press.
 */
package com.telvovio.vitalstracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class OptionsActivity extends AppCompatActivity
{
    private ImageView backButton;
    private Button backupButton;
    private Button restoreBackupButton;
    private Button aboutButton;
    private Button clrBackupButton;
    private Button clrAppDataButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        backButton = findViewById(R.id.go_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through this class's own onBackPressed, so the back icon also starts
                // NewHome before closing this screen.
                onBackPressed();
            }
        });
        backupButton = findViewById(R.id.backup_button);
        backupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(OptionsActivity.this)
                        .setTitle("DATA BACKUP")
                        .setMessage("Do you wish to initiate data backup sequence? This will delete your old backup files and the new backup files will be encrypted and stored in the 'Android/data/com.telvovio.vitalstracker/files/Download/vtb/' folder of your phone's internal storage")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ContentManager contentManager = new ContentManager();
                                // The Downloads folder, which is the parent of vtb, is cleared
                                // before the new backup is written, so folders of patients deleted
                                // since the last backup do not carry over into the new one.
                                contentManager.deleteDir(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString());
                                // Runs on the UI thread before the toast, so "Backup complete"
                                // appears only after every file has been passed to convertFile.
                                initiateBackup();
                                Toast.makeText(OptionsActivity.this, "Backup complete", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create()
                        .show();
            }
        });
        aboutButton = findViewById(R.id.about_button);
        aboutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentAbout = new Intent(OptionsActivity.this, AboutApplication.class);
                startActivity(intentAbout);
            }
        });
        clrBackupButton = findViewById(R.id.clr_backup_button);
        // A long-press listener only; a plain tap on this button does nothing, and returning true
        // consumes the press.
        clrBackupButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                new AlertDialog.Builder(OptionsActivity.this)
                        .setTitle("DELETE BACKUP")
                        .setMessage("Do you wish to delete the backup files? This is permanent")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ContentManager contentManager = new ContentManager();
                                // The whole Downloads folder under the external files directory is
                                // passed, not just vtb, so anything else stored there is cleared
                                // as well.
                                contentManager.deleteDir(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString());
                                Toast.makeText(OptionsActivity.this, "Backup cleared", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });
        clrAppDataButton = findViewById(R.id.clr_appdata_button);
        clrAppDataButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                new AlertDialog.Builder(OptionsActivity.this)
                        .setTitle("DELETE APPLICATION DATA")
                        .setMessage("Do you wish to delete all application files? This is permanent")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ContentManager contentManager = new ContentManager();
                                // This is the directory NewHome lists patient folders from, so
                                // once it is cleared NewHome shows no patients.
                                contentManager.deleteDir(getFilesDir().toString());
                                Toast.makeText(OptionsActivity.this, "Application data cleared", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });
        restoreBackupButton = findViewById(R.id.restore_button);
        restoreBackupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(OptionsActivity.this)
                        .setTitle("DATA BACKUP")
                        .setMessage("Do you wish to initiate data restore sequence? This will delete your current application files and will restore them from 'Android/data/com.telvovio.vitalstracker/files/Download/' of your phone's internal storage: if you do not have these directories, you must create them and place the backup folder vtb inside the mentioned path")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ContentManager contentManager = new ContentManager();
                                // Current app data is deleted before the restore reads the backup,
                                // so the backup folder is checked first and the data is kept when
                                // that folder is missing or unreadable.
                                if(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/vtb").listFiles() == null)
                                {
                                    Toast.makeText(OptionsActivity.this, "Backup not found", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Current data is cleared before decryption, so the restored set
                                // replaces the existing patients instead of merging with them.
                                contentManager.deleteDir(getFilesDir().toString());
                                initiateRestore();
                                Toast.makeText(OptionsActivity.this, "Restore complete", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * For each patient folder in internal storage, creates vtb/<folder name>/ under the external
     * Downloads directory and converts every file of that folder into it with ENCRYPT; nothing is
     * written when the files directory cannot be listed.
     */
    public void initiateBackup()
    {
        File appFiles = getFilesDir();
        File[] directories = appFiles.listFiles();
        if(directories != null)
        {
            File backupDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/vtb");
            // mkdirs creates the Downloads folder and vtb in one call when either is missing,
            // which is needed right after the handler has cleared Downloads.
            backupDirectory.mkdirs();
            ContentManager contentManager = new ContentManager();
            String pathOutput = backupDirectory.getAbsolutePath();
            String pathFiles = getFilesDir().toString();
            File appContentDirectory = new File(pathFiles);
            // A second listing of the same directory as directories; the loop takes its count from
            // directories and its entries from files.
            File[] files = appContentDirectory.listFiles();
            // Each top-level folder is a patient folder. A plain file here is no patient and is
            // skipped, as NewHome skips it.
            for(int i = 0; i < directories.length; i++)
            {
                if(!files[i].isDirectory()) continue;
                String internalDirectory = files[i].getAbsolutePath();
                File nestedBackupDirectory = new File(pathOutput + "/" + files[i].getName());
                // An existing patient folder in the backup is reused rather than recreated.
                if(!nestedBackupDirectory.exists()) nestedBackupDirectory.mkdir();
                String nestedPathOutput = nestedBackupDirectory.getAbsolutePath();
                File nestedAppContentDirectory = new File(internalDirectory);
                internalDirectory = internalDirectory + "/";
                File[] nestedFiles = nestedAppContentDirectory.listFiles();
                for(File nestedFile : nestedFiles)
                    contentManager.convertFile(internalDirectory + nestedFile.getName(), nestedPathOutput, ContentManager.ENCRYPT);
            }
        }
    }

    /**
     * Mirrors initiateBackup in reverse: each folder under vtb becomes a folder of the same name
     * in the internal files directory, and each file in it is converted there with DECRYPT;
     * nothing happens when vtb cannot be listed.
     */
    public void initiateRestore()
    {
        File backupContentDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/vtb");
        File[] directories = backupContentDirectory.listFiles();
        if(directories != null)
        {
            ContentManager contentManager = new ContentManager();
            String pathContent = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/vtb/";
            // A second listing of the same vtb folder; the loop's count comes from directories and
            // its entries from externalDirectories.
            File[] externalDirectories = new File(pathContent).listFiles();
            for(int i = 0; i < directories.length; i++)
            {
                if(!externalDirectories[i].isDirectory()) continue;
                String internalDirectory = externalDirectories[i].getAbsolutePath();
                File nestedApplicationDirectory = new File(getFilesDir() + "/" + externalDirectories[i].getName());
                // The patient folder is recreated in internal storage, since the handler has just
                // cleared the files directory.
                if(!nestedApplicationDirectory.exists()) nestedApplicationDirectory.mkdir();
                // Unlike the backup's output path, this one ends in a slash; both point at the
                // patient's folder.
                String pathOutput = getFilesDir().toString() + "/" + externalDirectories[i].getName() + "/";
                File nestedBackupContentDirectory = new File(internalDirectory);
                internalDirectory = internalDirectory + "/";
                // Each restored patient folder gets the files decrypted back into it. A stray
                // plain file inside vtb is skipped above.
                File[] nestedFiles = nestedBackupContentDirectory.listFiles();
                for(File nestedFile : nestedFiles)
                    contentManager.convertFile(internalDirectory + nestedFile.getName(), pathOutput, ContentManager.DECRYPT);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // NewHome finished itself when it opened this screen, so it is started here before
        // super.onBackPressed() closes this one; the new instance lists the folders again, so
        // changes made here show.
        startActivity(new Intent(OptionsActivity.this, NewHome.class));
        super.onBackPressed();
    }
}
