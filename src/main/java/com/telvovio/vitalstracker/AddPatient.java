/*
 * Collects a patient's name and date of birth, checks them, and creates an empty folder under the
 * app's files directory named from both. The date picker's callback fills dobstr and age. The save
 * button reads them back through a chain of checks gated by savePass, and only the confirm
 * dialog's positive button touches the disk. Back and the discard icon share one confirmation path
 * that returns to NewHome.
 */
package com.telvovio.vitalstracker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddPatient extends AppCompatActivity {

    private File path;
    private File[] directories;

    private Button patientDOB;

    private EditText patientName;

    private int birthdate;
    private int curryear;

    private DatePickerDialog dob;

    private Date currdate;
    private Calendar currcal;

    /**
     * Holds the chosen date as DD/MM/YYYY, or the literal placeholder set in onCreate until a date
     * is picked; the save check compares against that placeholder.
     */
    private String dobstr;
    private String name;
    private String filename;

    private String outmsg;

    /**
     * Set to 1 only after the name check passes; the date checks run only while it is 1.
     */
    private int savePass;

    private ImageView discardPatientEntryButton;
    private Button savePatientEntryButton;

    /**
     * Whole-year difference from the current year, set when a date is picked, with -1 marking a
     * future date. It stays at 0 if no date is picked, but the placeholder check on save fires
     * before it is read.
     */
    int age = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_patient);

        savePass = 0;
        dobstr = "DD/MM/YYYY";

        // currdate and curryear are fixed when the screen is created, so all later age and
        // future-date checks measure against that moment.
        currdate = new Date();
        currcal = Calendar.getInstance();
        currcal.setTime(currdate);
        curryear = currcal.get(Calendar.YEAR);

        patientName = findViewById(R.id.patient_name);
        patientDOB = findViewById(R.id.patient_dob);

        discardPatientEntryButton = findViewById(R.id.discard_patient_entry);
        discardPatientEntryButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Routes the discard icon through the same confirmation as the system back button.
                onBackPressed();
            }
        });

        // The dialog opens on today's date; the picker's months are 0-based, hence month+1 when
        // formatting.
        dob = new DatePickerDialog(AddPatient.this, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                view.setMaxDate(currdate.getTime());
                // Only years are compared, so a birthday later this year still counts a full year:
                // born 10/12/2000 and checked in June 2024 gives 24. The confirm message marks it
                // with a tilde for that reason.
                age = curryear - year;
                // A date after today counts as not valid, as a later year does.
                if(new GregorianCalendar(year, month, dayOfMonth).getTime().after(currdate)) age = -1;
                // Example: day 5, month 2 and year 1990 from the picker become "05/03/1990".
                dobstr = String.format("%02d/%02d/%d", dayOfMonth, month+1, year);
                patientDOB.setText(dobstr);
            }
        }, currcal.get(Calendar.YEAR), currcal.get(Calendar.MONTH), currcal.get(Calendar.DATE));

        patientDOB.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dob.show();
            }
        });

        savePatientEntryButton = findViewById(R.id.save_patient_entry);
        savePatientEntryButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                name = patientName.getText().toString();

                if(name.equals(""))
                {
                    savePass = 0;
                    new AlertDialog.Builder(AddPatient.this)
                            .setTitle("ERROR")
                            .setMessage("Patient name has not been set")
                            .setNegativeButton(android.R.string.yes, null)
                            .create()
                            .show();
                }

                else
                {
                    savePass = 1;
                }

                if(savePass == 1)
                {
                    if(dobstr.equals("DD/MM/YYYY"))
                    {
                        savePass = 0;
                        new AlertDialog.Builder(AddPatient.this)
                                .setTitle("ERROR")
                                .setMessage("Patient date of birth has not been set")
                                .setNegativeButton(android.R.string.yes, null)
                                .create()
                                .show();
                    }
                    else if(age < 0 | age > 124)
                    {
                        // Reached for a future date (age -1) or an age above 124, so years more
                        // than 124 before the current one are refused. Any accepted year therefore
                        // has four digits, and dobstr has ten characters.
                        savePass = 0;
                        new AlertDialog.Builder(AddPatient.this)
                                .setTitle("ERROR")
                                .setMessage("Patient date of birth is not valid")
                                .setNegativeButton(android.R.string.yes, null)
                                .create()
                                .show();
                    }
                    else
                    {
                        // Example: name "A B" with 05/03/1990 gives "A_B###05_03_1990". The part
                        // after the name is always 13 characters, which Home strips to recover the
                        // display name.
                        filename = name + "###" + dobstr;
                        filename = filename.replace(' ', '_');
                        filename = filename.replace('/', '_');

                        outmsg = "Patient name: " + name + "\nDate of birth: " + dobstr + " (age: ~ " + age + ')';

                        path = getFilesDir();

                        // Looks for an existing entry with exactly this name, so the same name and
                        // birth date cannot be added twice. Names differing only by a space versus
                        // an underscore map to the same folder and also collide.
                        directories = path.listFiles(new FilenameFilter()
                        {
                            @Override
                            public boolean accept(File dir, String name)
                            {
                                return name.equals(filename);
                            }
                        });

                        if (directories.length != 0)
                        {
                            new AlertDialog.Builder(AddPatient.this)
                                    .setTitle("ERROR")
                                    .setMessage("Patient already exists")
                                    .setNegativeButton(android.R.string.yes, null)
                                    .create()
                                    .show();
                        }
                        else
                        {
                            new AlertDialog.Builder(AddPatient.this)
                                    .setTitle("CONFIRM ENTRY")
                                    .setMessage(outmsg)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick (DialogInterface arg0, int arg1)
                                        {
                                            // Only the patient folder is created here; it stays
                                            // empty until entries are added to it.
                                            File patientFolder = new File(getFilesDir(), filename);
                                            patientFolder.mkdirs();

                                            Toast.makeText(AddPatient.this, "Patient has been added", Toast.LENGTH_SHORT).show();
                                            startActivity(new Intent(AddPatient.this, NewHome.class));
                                            // Finishing removes this screen from the back stack,
                                            // so back from NewHome does not return to the filled
                                            // form.
                                            finish();
                                        }
                                    }).create().show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the default back behaviour with a confirmation; choosing no leaves the form as it
     * is.
     */
    @Override
    public void onBackPressed()
    {
        new AlertDialog.Builder(AddPatient.this)
                .setTitle("DISCARD ENTRY")
                .setMessage("Do you wish to discard this patient entry? It will not be saved")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface arg0, int arg1)
                    {
                        // The parent implementation closes this screen before NewHome is started
                        // in its place.
                        AddPatient.super.onBackPressed();
                        startActivity(new Intent(AddPatient.this, NewHome.class));
                    }
                }).create().show();
    }
}
