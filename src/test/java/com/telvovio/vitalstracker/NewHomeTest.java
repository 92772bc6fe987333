package com.telvovio.vitalstracker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NewHomeTest
{
    @Test
    public void launcherListsPatientsInNameOrder() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        new File(context.getFilesDir(), "Zoe_Hart###05_06_1980").mkdirs();
        new File(context.getFilesDir(), "Adam_Lee###01_02_2001").mkdirs();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        RecyclerView list = activity.findViewById(R.id.patient_list);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(2, list.getChildCount());
        assertEquals("Adam Lee, DOB: 01/02/2001, age: ~" + (year - 2001), rowText(list, 0));
        assertEquals("Zoe Hart, DOB: 05/06/1980, age: ~" + (year - 1980), rowText(list, 1));
    }

    private static String rowText(RecyclerView list, int row)
    {
        return ((TextView) list.getChildAt(row).findViewById(R.id.patient_name)).getText().toString();
    }
}
