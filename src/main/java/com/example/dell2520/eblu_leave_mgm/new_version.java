/*
 * Only inflates the new_version layout; the activity reads no extras, starts no request and
 * handles no menu items.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells the user that this version of the app is out of date.
 */
public class new_version extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_version);
    }
}
