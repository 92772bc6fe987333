/*
 * Shows one patient's entries, newest first, as expandable rows whose text is built from
 * '#'-separated fields in each entry file, and lets the user add or delete entries. The patient's
 * folder name arrives as the PATH extra and is used to find the files. With its last 13 characters
 * removed, it also becomes the toolbar title. The adapter reads and parses each file when its row
 * is bound. Deleting a file or returning to this screen recreates the activity, so the list is
 * rebuilt from disk.
 */
package com.telvovio.vitalstracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Home extends AppCompatActivity
{
    /**
     * Folder name under getFilesDir, as passed in PATH and handed on to AddEntry.
     */
    private String patientRecords;

    private ImageView addEntry;
    private ImageView backButton;

    private TextView patientNameToolbar;

    private RecyclerView entryList;
    private RecyclerView.Adapter entryAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<File> file_list;

    private File[] entryFiles;
    private File patientDir;

    /**
     * Shared with the adapter, which overwrites these on every bind.
     */
    private FileInputStream fis;
    private String entryDetail;
    private String[] entryDetailProcessed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        patientNameToolbar = findViewById(R.id.home_toolbar_title);

        Intent intent = getIntent();
        patientRecords = intent.getStringExtra("PATH");

        // The last 13 characters are the "###DD_MM_YYYY" suffix AddPatient appends, so
        // "A_B###05_03_1990" becomes "A_B", shown as "A B". A value shorter than 13 characters
        // makes substring throw.
        int index = patientRecords.length() - 13;
        String patientName = patientRecords.substring(0, index);

        patientNameToolbar.setText("Patient: " + patientName.replace('_', ' '));

        addEntry = findViewById(R.id.add_entry);
        addEntry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Home.this, AddEntry.class);
                intent.putExtra("PATIENTPATH", patientRecords);
                startActivity(intent);
            }
        });

        backButton = findViewById(R.id.records_list_back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        file_list = new ArrayList<>();

        patientDir = new File(getFilesDir(), patientRecords);
        // null when the folder is missing or unreadable; the list then stays empty.
        entryFiles = patientDir.listFiles();

        if (entryFiles != null)
        {
            // Newer files come first: when f1 was modified later it returns -1 and sorts ahead.
            // Equal times keep their relative order because Arrays.sort on objects is stable.
            Arrays.sort(entryFiles, new Comparator<File>()
            {
                public int compare(File f1, File f2)
                {
                    if (f1.lastModified() < f2.lastModified())
                    {
                        return 1;
                    }
                    else if (f1.lastModified() > f2.lastModified())
                    {
                        return -1;
                    }
                    else
                        return 0;
                }
            });

            for (int i = 0; i < entryFiles.length; i++)
            {
                file_list.add(entryFiles[i]);
            }
        }

        entryList = findViewById(R.id.entry_list);
        layoutManager = new LinearLayoutManager(this);
        entryList.setLayoutManager(layoutManager);
        entryAdapter = new EntryAdapter(file_list);
        entryList.setAdapter(entryAdapter);
    }

    /**
     * Holds one row's views; the delete handler finds its file by the row's current position.
     */
    private class EntryViewHolder extends RecyclerView.ViewHolder
    {
        private TextView datetime;
        private TextView healthinfo;

        private LinearLayout healthinfoContainer;

        private ImageView accessinfoButton;
        private ImageView entrydeletebutton;

        public EntryViewHolder(LayoutInflater inflater, ViewGroup parent)
        {
            super(inflater.inflate(R.layout.list_item, parent, false));
            datetime = itemView.findViewById(R.id.date_time);
            healthinfo = itemView.findViewById(R.id.health_info);

            healthinfoContainer = itemView.findViewById(R.id.health_info_container);

            accessinfoButton = itemView.findViewById(R.id.access_entry);
            entrydeletebutton = itemView.findViewById(R.id.delete_entry);

            entrydeletebutton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    new AlertDialog.Builder(Home.this)
                            .setTitle("CONFIRM DELETION")
                            .setMessage("Do you wish to remove this entry?")
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick (DialogInterface arg0, int arg1)
                                {
                                    // The position indexes file_list, which is the same list the
                                    // adapter holds as items.
                                    int pos = getLayoutPosition();
                                    File oldFile = file_list.get(pos);
                                    oldFile.delete();

                                    Toast.makeText(Home.this, "Entry removed", Toast.LENGTH_SHORT).show();
                                    // Recreating reloads the folder, so the removed file's row
                                    // disappears and positions are recomputed.
                                    recreate();
                                }
                            }).create().show();
                }
            });
        }
    }

    /**
     * Each bind reads its file afresh; the parsed values live in fields and are overwritten row by
     * row.
     */
    public class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder>
    {
        private int varPulse;
        private int varSystolic;
        private int varDiastolic;
        private int varStatus;
        private int varOxygenSat;
        private int varSuppOxygen;

        private Double varTemperature;
        private Double varGlucose;

        private String detailText = "";

        private ArrayList<File> items;

        public EntryAdapter(ArrayList<File> items)
        {
            this.items = items;
        }

        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new EntryViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, int position)
        {
            int nextChar;
            StringBuilder content = new StringBuilder();
            String statusText, suppOxygenText;

            try
            {
                // Bytes are read one at a time and stored as chars 0 to 255 before the UTF-8
                // re-decode below.
                fis = new FileInputStream(items.get(position).getAbsolutePath());
                nextChar = fis.read();

                while(nextChar != -1)
                {
                    content.append((char) nextChar);
                    nextChar = fis.read();
                }

                fis.close();
                // The bytes were read one char each; entries are written as UTF-8.
                entryDetail = new String(content.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                // Field order: 0 date-time text, 1 pulse, 2 temperature, 3 systolic, 4 diastolic,
                // 5 glucose, 6 glucose status code, 7 oxygen saturation, 8 supplementary-oxygen
                // flag, and an optional 9 for notes. Fewer than nine fields or a non-numeric value
                // throws, and the catch leaves the row's text as it was.
                entryDetailProcessed = entryDetail.split("#");

                varPulse = Integer.parseInt(entryDetailProcessed[1]);
                varTemperature = Double.parseDouble(entryDetailProcessed[2]);
                varSystolic = Integer.parseInt(entryDetailProcessed[3]);
                varDiastolic = Integer.parseInt(entryDetailProcessed[4]);
                varGlucose = Double.parseDouble(entryDetailProcessed[5]);
                varStatus = Integer.parseInt(entryDetailProcessed[6]);
                varOxygenSat = Integer.parseInt(entryDetailProcessed[7]);
                varSuppOxygen = Integer.parseInt(entryDetailProcessed[8]);

                // Codes other than 1 to 3 leave the status text empty.
                if(varStatus == 1)
                {
                    statusText = "random";
                }
                else if(varStatus == 2)
                {
                    statusText = "fasting";
                }
                else if(varStatus == 3)
                {
                    statusText = "2 hours after meal";
                }
                else
                {
                    statusText = "";
                }

                if(varSuppOxygen == 0)
                {
                    suppOxygenText = "";
                }
                else
                {
                    suppOxygenText = ", after supplementary oxygen";
                }

                holder.datetime.setText(entryDetailProcessed[0]);
                detailText = "";

                // A zero value is taken as a reading not recorded, so its line is left out;
                // diastolic shows only alongside a non-zero systolic.
                if(varPulse != 0)
                {
                    detailText = detailText + "\nPulse: " + varPulse + " bpm";
                }

                if(varTemperature != 0)
                {
                    detailText = detailText + "\nTemperature: " + varTemperature + " °F";
                }

                if(varSystolic != 0)
                {
                    // Example: 120 and 80 give "Blood pressure: 120/80 mmHg".
                    detailText = detailText + "\nBlood pressure: " + varSystolic + '/' + varDiastolic + " mmHg";
                }

                if(varGlucose != 0)
                {
                    detailText = detailText + "\nBlood glucose: " + varGlucose + " mmol/L, " + statusText;
                }

                if(varOxygenSat != 0)
                {
                    detailText = detailText + "\nOxygen saturation: " + varOxygenSat + " %" + suppOxygenText;
                }

                // Only field 9 is shown as notes; any later fields are not displayed.
                if(entryDetailProcessed.length > 9)
                {
                    detailText = detailText + "\nNotes: " + entryDetailProcessed[9];
                }

                holder.healthinfo.setText(detailText);

                // Toggles the details open or closed and swaps the icon to match; the listener is
                // reattached on every bind.
                holder.accessinfoButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if(holder.healthinfoContainer.getVisibility() == View.GONE)
                        {
                            holder.healthinfoContainer.setVisibility(View.VISIBLE);
                            holder.accessinfoButton.setImageDrawable(getResources().getDrawable(R.drawable.contract_entry, null));
                        }
                        else
                        {
                            holder.healthinfoContainer.setVisibility(View.GONE);
                            holder.accessinfoButton.setImageDrawable(getResources().getDrawable(R.drawable.expand_entry, null));
                        }
                    }
                });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }

    /**
     * Returning from another screen, such as AddEntry, rebuilds the list so new or changed files
     * appear.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        recreate();
    }
}
