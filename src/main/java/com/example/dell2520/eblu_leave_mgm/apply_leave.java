/*
 * Takes leave_type from the intent and titles the form with it instead of loading a saved leave;
 * submitting is left to modify_leave.
 */
package com.example.dell2520.eblu_leave_mgm;

/**
 * The leave form for a new leave of the type the dashboard passes. It runs modify_leave's form
 * with nothing to load, so the request goes out with ref_no 0.
 */
public class apply_leave extends modify_leave {
    @Override
    void load() {
        leave_type = getIntent().getStringExtra("leave_type");
        getSupportActionBar().setTitle(title + leave_type);
    }
}
