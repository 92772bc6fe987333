/*
 * Shows the about screen from its layout, and its back image calls onBackPressed on click, so it
 * closes the screen just as the system back key does, with no other state kept.
 */
package com.telvovio.vitalstracker;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutApplication extends AppCompatActivity {

    private ImageView backButton;



    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_application);

        backButton = findViewById(R.id.about_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {onBackPressed();}
        });



    }
}
