/*
 * Collects one set of vital signs for a patient, checks that the values form a complete
 * combination, asks the user to confirm a summary, and writes the values as one '#'-separated
 * record to a new file in that patient's folder in app storage. onCreate reads the folder name
 * from the intent, fills the date and time with the current moment and sets up the pickers. The
 * pickers update shared fields that hold both a 12-hour display hour and a 24-hour hour. The save
 * button's handler parses the fields, validates them and builds the confirmation text; only a
 * positive answer writes the file and sets its modification time to the chosen date and time.
 * Leaving, by the back key or the discard image, first asks for confirmation.
 */
package com.telvovio.vitalstracker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

public class AddEntry extends AppCompatActivity {

    private EditText dataPulse;
    private EditText dataTemperature;
    private EditText dataSystolic;
    private EditText dataDiastolic;
    private EditText dataGlucose;
    private EditText dataOxygensat;
    private EditText noteContent;
    private Button saveEntryButton;
    private ImageView discardEntryButton;

    private Date initialDate;
    private Calendar cal;
    private String ampm = "AM";
    /**
     * inHour, inMinute and inSecond feed the 12-hour text that is shown and saved, while trueHour
     * keeps the 0 to 23 hour used for the file timestamp; inMonth is zero-based, as Calendar gives
     * it.
     */
    private int inHour, trueHour, inMinute, inSecond, inYear, inMonth, inDay;
    /**
     * 1 for random, 2 for fasting, 3 for two hours after a meal; it is set while the confirmation
     * is built and stays 0 until then.
     */
    private int glucoseStat;
    private RadioGroup rg;

    private Button addDateButton, addTimeButton;
    private DatePickerDialog date;
    private TimePickerDialog time;

    /**
     * 'T' when the entered values may be saved, 'F' otherwise; validation sets it again on every
     * save attempt.
     */
    private char savePass;


    /**
     * Index 0 is filler, so a zero-based Calendar month plus one picks its name: inMonth 2 gives
     * months[3], "March".
     */
    private final String[] months = {"0","January","February","March","April","May","June","July","August","September","October","November","December"};

    private String entryFullDateFinal = "0";
    /**
     * Parsed field values; 0 or 0.0 stands for a field left empty, and validation tests for
     * exactly that.
     */
    private int pulseFinal = 0;
    private Double temperatureFinal = 0.0;
    private int systolicFinal = 0, diastolicFinal = 0;

    private RadioButton randomFinal, fastingFinal, twohrsafterFinal;

    private Double glucoseFinal = 0.0;

    private int oxygensatFinal = 0;

    private CheckBox suppoxygenFinal;
    /**
     * Set to 1 or 0 only while building a confirmation that includes oxygen saturation, yet
     * written into every record.
     */
    private int suppoxygen = 0;

    private String reviseMessage;
    private String errorMessage;

    private String notes;

    private String temp;

    /**
     * Patient folder name taken from the PATIENTPATH extra, with spaces turned into underscores.
     */
    String path;
    private File entryFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_entry);

        Intent myIntent = getIntent();
        path = myIntent.getStringExtra("PATIENTPATH");
        // If the intent lacks PATIENTPATH, getStringExtra returns null and this call throws, so
        // callers must always supply the extra.
        path = path.replace(' ','_');


        discardEntryButton = findViewById(R.id.discard_entry);
        discardEntryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {onBackPressed();}
        });

        addDateButton = findViewById(R.id.entry_date);
        // Date and time both start at the current moment until a picker changes them.
        initialDate = new Date();
        cal = Calendar.getInstance();
        cal.setTime(initialDate);
        inYear = cal.get(Calendar.YEAR);
        inMonth = cal.get(Calendar.MONTH);
        inDay = cal.get(Calendar.DATE);

        addTimeButton = findViewById(R.id.entry_time);

        inHour = cal.get(Calendar.HOUR_OF_DAY);
        // trueHour stays in 24-hour form, while inHour is converted below for display.
        trueHour = cal.get(Calendar.HOUR_OF_DAY);
        inMinute = cal.get(Calendar.MINUTE);
        inSecond = cal.get(Calendar.SECOND);

        // Convert the 24-hour value to a 12-hour display value with AM/PM
        if (inHour >= 12){
            // Examples: 13 becomes 1 PM, 12 becomes 0 and then 12 PM, and 0 becomes 12 AM.
            inHour = inHour - 12;
            if (inHour == 12) {
                ampm = "AM";
            } else {
                ampm = "PM";
                if (inHour == 0){inHour = 12;}
            }
        } else {
            if (inHour == 0){inHour = 12;}
        }

        // Shows day/month/two-digit year, so 5 March 2024 appears as 05/03/24; one is added
        // because the month is zero-based.
        addDateButton.setText(String.format("%02d/%02d/%2d",inDay, inMonth+1, inYear-2000));
        addTimeButton.setText(String.format("%02d:%02d:%02d " + ampm, inHour, inMinute, inSecond));

        // The dialog is built once with the starting date; picking a date changes only the three
        // date fields and the button text.
        date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                inYear = year;
                inMonth = monthOfYear;
                inDay = dayOfMonth;
                addDateButton.setText(String.format("%02d/%02d/%2d",inDay, inMonth+1, inYear-2000));

            }

        }, inYear, inMonth, inDay);

        addDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date.show();
            }
        });

        // inHour is reset to the 24-hour value because TimePickerDialog takes its initial hour as
        // 0 to 23, even though it shows a 12-hour clock (false below).
        inHour = cal.get(Calendar.HOUR_OF_DAY);

        // A picked time stores both forms of the hour and takes the seconds from the current
        // clock, since the picker has none. ampm is reset to AM before the conversion, so an
        // earlier PM cannot carry over.
        time = new TimePickerDialog(AddEntry.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                inHour = hourOfDay;
                trueHour = hourOfDay;
                inMinute = minuteOfHour;
                cal = Calendar.getInstance();
                inSecond = cal.get(Calendar.SECOND);
                ampm = "AM";
                if (inHour >= 12) {
                    inHour = hourOfDay - 12;
                    if (inHour == 12) {
                        ampm = "AM";
                    } else {
                        ampm = "PM";
                        if (inHour == 0) {
                            inHour = 12;
                        }
                    }
                } else {
                    if (hourOfDay == 0) {
                        inHour = 12;
                    }
                }
                addTimeButton.setText(String.format("%02d:%02d:%02d " + ampm, inHour, inMinute, inSecond));
            }
        }, inHour, inMinute, false);

        addTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time.show();
            }
        });

        // Converts inHour back to 12-hour form after it was reset for the time picker, so the save
        // handler formats it the same way as the displayed time.
        if (inHour >= 12){
            inHour = inHour - 12;
            if (inHour == 12) {
                ampm = "AM";
            } else {
                ampm = "PM";
                if (inHour == 0){inHour = 12;}
            }
        } else {
            if (inHour == 0){inHour = 12;}
        }


        dataPulse = findViewById(R.id.pulse);

        dataTemperature = findViewById(R.id.temperature);

        dataSystolic = findViewById(R.id.systolic);

        dataDiastolic = findViewById(R.id.diastolic);

        dataGlucose = findViewById(R.id.glucose);

        dataOxygensat = findViewById(R.id.oxygensat);



        rg = findViewById(R.id.status);





        saveEntryButton = findViewById(R.id.save_entry);
        // Each press parses every field again and runs validation from scratch, so a rejected
        // attempt can be corrected and saved again.
        saveEntryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For example, 5 March 2024 at 13:30:07 gives "05 March, 2024 @ 01:30:07 PM".
                entryFullDateFinal = String.format("%02d %s, %d @ %02d:%02d:%02d " + ampm,inDay, months[inMonth+1], inYear, inHour, inMinute, inSecond);


                // An empty field is read as 0, and throughout validation 0 means "not entered".
                // Text that is no number, such as a lone ".", shows an error instead.
                try {
                    temp = dataPulse.getText().toString();if(temp.equals("")){temp = "0";}pulseFinal = Integer.parseInt(temp);
                    temp = dataTemperature.getText().toString();if(temp.equals("")){temp = "0.0";}temperatureFinal = Double.parseDouble(temp);
                    temp = dataSystolic.getText().toString();if(temp.equals("")){temp = "0";}systolicFinal = Integer.parseInt(temp);
                    temp = dataDiastolic.getText().toString();if(temp.equals("")){temp = "0";}diastolicFinal =Integer.parseInt(temp);

                    // These buttons are read later only through isChecked, so their current state
                    // in the layout decides the glucose status.
                    randomFinal = findViewById(R.id.random);
                    fastingFinal = findViewById(R.id.fasting);
                    twohrsafterFinal = findViewById(R.id.twohrsafter);
                    temp = dataGlucose.getText().toString();if(temp.equals("")){temp = "0.0";}glucoseFinal = Double.parseDouble(temp);

                    // Registered on each press, this listener acts only on later selection
                    // changes; the current choice is read straight from the buttons.
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                    {
                        public void onCheckedChanged(RadioGroup group, int checkedId)
                        {
                            RadioButton radioButton = group.findViewById(checkedId);
                            if (null != radioButton){
                                if (checkedId ==R.id.random){randomFinal.setChecked(true);
                                } else if (checkedId ==R.id.fasting) {fastingFinal.setChecked(true);
                                } else if (checkedId ==R.id.twohrsafter) {twohrsafterFinal.setChecked(true);
                                }
                            }
                        }
                    });


                    temp = dataOxygensat.getText().toString();if(temp.equals("")){temp = "0";}oxygensatFinal = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                    // A field that fails to parse stops the save here, before validation or
                    // confirmation.
                    new AlertDialog.Builder(AddEntry.this)
                            .setTitle("ERROR")
                            .setMessage("Input data is not valid")
                            .setNegativeButton(android.R.string.yes, null)
                            .create()
                            .show();
                    return;
                }

                suppoxygenFinal = findViewById(R.id.suppoxygen);
                // The box is looked up here because the summary reads isChecked on it; the
                // listener only sets the same state onto the same box.
                suppoxygenFinal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            suppoxygenFinal.setChecked(true);
                        }else{suppoxygenFinal.setChecked(false);}
                    }
                });

                // The rules are: at least one value is present, systolic and diastolic are both
                // given or both empty, and a status is chosen whenever glucose is given. An
                // expression such as a!=0 ^ b!=0 groups as (a!=0) ^ (b!=0), which is true when
                // exactly one pressure is set.
                savePass = 'F';
                errorMessage = "";
                if(glucoseFinal != 0){
                    if(randomFinal.isChecked() || fastingFinal.isChecked() || twohrsafterFinal.isChecked()) {
                        savePass = 'T';
                        if(systolicFinal!=0 ^ diastolicFinal!=0){
                            if(systolicFinal==0){errorMessage = "Systolic pressure has not been set";savePass = 'F';
                            }else if(diastolicFinal==0){errorMessage = "Diastolic pressure has not been set";savePass = 'F';}
                        }
                    }else{
                        errorMessage = "Patient status during blood glucose level measurement has not been set";savePass = 'F';
                        if(systolicFinal!=0 ^ diastolicFinal!=0){
                            if(systolicFinal==0){errorMessage = errorMessage + "\n\nSystolic pressure has not been set";
                            }else if(diastolicFinal==0){errorMessage = errorMessage + "\n\nDiastolic pressure has not been set";}
                        }
                    }

                } else{
                    if(systolicFinal!=0 ^ diastolicFinal!=0){
                        if(systolicFinal==0){errorMessage = "Systolic pressure has not been set";savePass = 'F';
                        }else if(diastolicFinal==0){errorMessage = "Diastolic pressure has not been set";savePass = 'F';}
                    } else{
                        if((systolicFinal !=0 && diastolicFinal !=0)){savePass = 'T';
                        } else if(systolicFinal ==0 && diastolicFinal ==0){
                            if(pulseFinal==0 && temperatureFinal == 0.0 && oxygensatFinal==0){errorMessage = "No input data has been provided";savePass = 'F';
                            } else {savePass = 'T';}
                        }
                    }
                }

                // Every path through this second pass assigns savePass, and every path that leaves
                // it 'F' assigns errorMessage, so its result decides what the user sees.
                if(systolicFinal==0 && diastolicFinal==0){
                    if(glucoseFinal !=0 ){
                        if(randomFinal.isChecked() || fastingFinal.isChecked() || twohrsafterFinal.isChecked()) {
                            savePass = 'T';
                        }else{errorMessage = "Patient status during blood glucose level measurement has not been set";savePass = 'F';}
                    }else{
                        // For example, a temperature of 98.6 on its own passes, while all fields
                        // empty gives "No input data has been provided".
                        if(pulseFinal==0 && temperatureFinal == 0.0 && oxygensatFinal==0){errorMessage = "No input data has been provided";savePass = 'F';
                        } else {savePass = 'T';}
                    }
                }else{
                    if((systolicFinal !=0 && diastolicFinal !=0)){savePass = 'T';
                        if(glucoseFinal !=0 ){
                            if(randomFinal.isChecked() || fastingFinal.isChecked() || twohrsafterFinal.isChecked()) {savePass = 'T';
                            }else{errorMessage = "Patient status during blood glucose level measurement has not been set";savePass = 'F';}
                        }
                    }
                    // Example: systolic 120, diastolic empty and glucose 5.5 with no status give
                    // "Diastolic pressure has not been set" followed by the status message.
                    if(systolicFinal==0 ^ diastolicFinal==0){
                        savePass = 'F';
                        if(systolicFinal==0){errorMessage = "Systolic pressure has not been set";
                        }else if(diastolicFinal==0){errorMessage = "Diastolic pressure has not been set";}

                        if(glucoseFinal !=0 && !(randomFinal.isChecked() || fastingFinal.isChecked() || twohrsafterFinal.isChecked())){
                            errorMessage = errorMessage +"\n\nPatient status during blood glucose level measurement has not been set";
                        }
                    }
                }











                // A failed check shows the message and leaves the form as it is.
                if(savePass == 'F'){
                    new AlertDialog.Builder(AddEntry.this)
                            .setTitle("ERROR")
                            .setMessage(errorMessage)
                            .setNegativeButton(android.R.string.yes, null)
                            .create()
                            .show();
                } else {

                    // The summary lists only non-zero values, so readings that were left empty are
                    // left out.
                    reviseMessage = "Date: "+entryFullDateFinal;

                    if(pulseFinal !=0) {
                        reviseMessage = reviseMessage + "\n\nPulse: "+pulseFinal + " bpm";
                    }

                    if(temperatureFinal !=0.0){
                        reviseMessage = reviseMessage + "\n\nBody temperature: "+temperatureFinal + " °F";
                    }

                    // Validation ensures diastolic is set whenever systolic is, so the two are
                    // shown together.
                    if(systolicFinal !=0){
                        reviseMessage = reviseMessage + "\n\nBlood pressure: "+systolicFinal+"/"+diastolicFinal + " mmHg";
                    }

                    if(glucoseFinal !=0.0){
                        reviseMessage = reviseMessage + "\n\nBlood glucose level: "+glucoseFinal +" mmol/L";
                        // Validation ensured that one button is checked whenever glucose is
                        // non-zero, so one of these branches sets glucoseStat.
                        if(randomFinal.isChecked()){glucoseStat = 1; reviseMessage = reviseMessage + "\nMeasured at random";
                        }else if(fastingFinal.isChecked()){glucoseStat = 2; reviseMessage = reviseMessage + "\nMeasured while fasting";
                        }else if(twohrsafterFinal.isChecked()){glucoseStat = 3; reviseMessage = reviseMessage + "\nMeasured 2 hours after a meal";}
                    }

                    if(oxygensatFinal !=0){
                        reviseMessage = reviseMessage + "\n\nOxygen saturation level: "+oxygensatFinal+" %";
                        if(suppoxygenFinal.isChecked()){suppoxygen = 1;reviseMessage = reviseMessage + "\nSupplemental oxygen";
                        }else{suppoxygen = 0;reviseMessage = reviseMessage + "\nNO supplemental oxygen";}
                    }

                    // Only the positive button saves; the negative one just closes the dialog and
                    // keeps the form.
                    new AlertDialog.Builder(AddEntry.this)
                            .setTitle("CONFIRM ENTRY")
                            .setMessage(reviseMessage)
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {


                                    noteContent = findViewById(R.id.notes);
                                    // Notes are trimmed, so notes made only of whitespace count as
                                    // empty and are not written.
                                    notes = noteContent.getText().toString().trim();

                                    String folder = getFilesDir() + "/" + path + "/";
                                    // Each save gets its own file, named by a random UUID inside
                                    // the patient's folder. If that folder does not exist,
                                    // FileWriter throws and the catch shows the failure message.
                                    String nodeLoc = folder + UUID.randomUUID();

                                    entryFile = new File(nodeLoc);
                                    // Values are '#'-separated; notes are appended last when present
                                    String newEntry;
                                    // Example: "05 March, 2024 @ 01:30:07
                                    // PM#72#98.6#120#80#0.0#0#0#0"; empty readings are written as
                                    // 0 or 0.0.
                                    newEntry = entryFullDateFinal+"#"+pulseFinal+"#"+temperatureFinal+"#"+systolicFinal+"#"+diastolicFinal+"#"+glucoseFinal+"#"+glucoseStat+"#"+oxygensatFinal+"#"+suppoxygen;
                                    if(!notes.equals("")){newEntry = newEntry+"#"+notes;}


                                    try {
                                        FileWriter fw = new FileWriter(entryFile, true);
                                        fw.write(newEntry);
                                        fw.close();

                                        // Uses trueHour because GregorianCalendar expects 0 to 23,
                                        // and inMonth is already zero-based as it requires. The
                                        // file's modification time then records when the reading
                                        // was taken, not when it was saved.
                                        Date newDate = new GregorianCalendar(inYear, inMonth, inDay, trueHour, inMinute, inSecond).getTime();
                                        entryFile.setLastModified(newDate.getTime());

                                        Toast.makeText(AddEntry.this, "Entry has been created", Toast.LENGTH_SHORT).show();
                                        // The activity closes only after a successful write. If an
                                        // exception occurs, the dialog closes, a message says so
                                        // and the form stays open.
                                        finish();
                                    } catch (Exception e) {e.printStackTrace();Toast.makeText(AddEntry.this, "Entry could not be saved", Toast.LENGTH_SHORT).show();}
                                }})
                            .create()
                            .show();
                }
            }});
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the discard image come here; only Yes runs the default back
        // behaviour, which closes the screen without writing anything.
        new AlertDialog.Builder(AddEntry.this)
                .setTitle("DISCARD ENTRY")
                .setMessage("Do you wish to discard this entry? It will not be saved")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {AddEntry.super.onBackPressed();}}).create().show();
    }
}
