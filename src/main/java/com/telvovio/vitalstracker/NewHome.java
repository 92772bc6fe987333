/*
 * Shows one row per patient, where each patient is a subdirectory of the app's internal files
 * directory. onCreate lists those subdirectories, sorts them and hands the list to
 * PatientListAdapter, which derives a name, date of birth and rough age from each folder name.
 * PatientViewHolder reads the same shared list_items by row position: tapping a name opens Home
 * with that folder's name, and the delete button empties and removes the folder after a
 * confirmation, then recreates the activity so the list is read again. The options and add buttons
 * open their screens and finish this one.
 */
package com.telvovio.vitalstracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class NewHome extends AppCompatActivity
{
    private ImageView addPatientButton;
    private ImageView goOptionsButton;
    /**
     * The adapter is given this same list object, so a holder's row position indexes both; it is
     * filled only in onCreate, so any change on disk shows up only after the activity is created
     * again.
     */
    private ArrayList<File> list_items;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private File path;
    private File[] directories;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_home);
        list_items = new ArrayList<>();
        addPatientButton = findViewById(R.id.add_patient);
        goOptionsButton = findViewById(R.id.options_button);
        goOptionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(NewHome.this, OptionsActivity.class));
                // Because this activity finishes here, it is not on the back stack;
                // OptionsActivity starts a fresh one on back, and that instance lists the folders
                // again.
                NewHome.this.finish();
            }
        });
        addPatientButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(NewHome.this, AddPatient.class));
                // Finishing means the patient list is built anew, from the folders then on disk,
                // the next time this activity is started.
                NewHome.this.finish();
            }
        });
        path = getFilesDir();
        // Only entries that are directories pass the filter, so a plain file in the files
        // directory never becomes a row.
        directories = path.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File file, String s)
            {
                return new File(file, s).isDirectory();
            }
        });
        // listFiles returns null when the directory cannot be listed; the list then stays empty
        // and no rows are shown.
        if(directories != null)
        {
            // All entries share one parent, so File's path comparison orders them by folder name;
            // on Android it is case-sensitive, and underscores in the name take part in the order.
            Arrays.sort(directories);
            for (int i = 0; i < directories.length; i++)
                list_items.add(directories[i]);
        }
        recyclerView = findViewById(R.id.patient_list);
        layoutManager = new LinearLayoutManager(NewHome.this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PatientListAdapter(list_items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // getCallingActivity is non-null only when this activity was started for a result; in that
        // case recreate() reruns onCreate so the folder list is reloaded.
        if(getCallingActivity() != null)
            recreate();
    }

    /**
     * A non-static inner class, so each holder can read the activity's list_items and use
     * NewHome.this to start activities and show dialogs.
     */
    private class PatientViewHolder extends RecyclerView.ViewHolder
    {
        private TextView patientName;
        private ImageView patientDeleteButton;

        public PatientViewHolder(LayoutInflater inflater, ViewGroup parent)
        {
            super(inflater.inflate(R.layout.patient_list_item, parent, false));

            patientName = itemView.findViewById(R.id.patient_name);
            patientDeleteButton = itemView.findViewById(R.id.delete_patient_record);
            patientName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // getLayoutPosition is the row's index as currently laid out, which matches
                    // list_items because the adapter holds that same list.
                    int pos = getLayoutPosition();
                    Intent intent = new Intent(NewHome.this, Home.class);
                    // Only the folder name goes into the "PATH" extra, not the full path, so the
                    // receiving screen must resolve it against its own directory.
                    intent.putExtra("PATH", list_items.get(pos).getName());
                    startActivity(intent);
                }
            });
            patientDeleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    new AlertDialog.Builder(NewHome.this)
                            .setTitle("CONFIRM DELETION")
                            .setMessage("Do you wish to remove all of this patient's records?")
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The position is read again when the user confirms, not
                                    // captured when the delete button was tapped.
                                    int pos = getLayoutPosition();
                                    File fileRecord = new File(getFilesDir(), list_items.get(pos).getName());
                                    File[] filesNested = fileRecord.listFiles();
                                    // Only the folder's direct children are deleted; File.delete
                                    // removes a directory only when it is empty, so the folder
                                    // itself goes only if every child was deleted here.
                                    for(File file : filesNested) file.delete();
                                    fileRecord.delete();
                                    Toast.makeText(NewHome.this, "Entry removed", Toast.LENGTH_SHORT).show();
                                    // The adapter is never told about the removal; recreate()
                                    // rebuilds the activity, and onCreate lists the folders again
                                    // without the removed one.
                                    recreate();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }

    /**
     * Holds a reference to the list passed in rather than a copy; row count and text come from it
     * alone.
     */
    public class PatientListAdapter extends RecyclerView.Adapter<PatientViewHolder>
    {
        private ArrayList<File> items;

        public PatientListAdapter(ArrayList<File> aItems)
        {
            items = aItems;
        }

        @Override
        public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new PatientViewHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(PatientViewHolder holder, int position)
        {
            // The directory name holds the patient's name followed by the date of birth
            String dataString = items.get(position).getName();
            // The last 13 characters are a separator plus a 10-character date, so a folder named
            // "Jane_Doe###01_02_1990" shows as "Jane Doe". Names shorter than 13 characters make
            // substring throw.
            String patientName = dataString.substring(0, dataString.length() - 13)
                    .replace('_', ' ');
            // The date of birth is the last ten characters, with each underscore turned into a
            // slash for display.
            String patientDob = dataString.substring(dataString.length() - 10,
                    dataString.length())
                    .replace('_', '/');
            String patientAge = dataString.substring(dataString.length() - 4,
                    dataString.length());
            // The age subtracts the year in the last four characters from the current calendar
            // year and ignores month and day, so before a birthday it is one too high, hence the
            // "~" in the text; Integer.parseInt throws NumberFormatException if those four
            // characters are not all digits.
            patientAge = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(patientAge));
            holder.patientName.setText(patientName + ", DOB: " + patientDob + ", age: ~" + patientAge);
        }

        @Override
        public int getItemCount()
        {
            // Counts the shared list, so it changes only when that list does.
            return items.size();
        }
    }
}
