/*
 * Shows the activity_main2 layout and does nothing else; the walkthrough opens it when its intro
 * check returns false.
 */
package com.example.livenessproject;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ekyc.bnm.sandbox.R;

public class Main2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
