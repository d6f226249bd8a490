/*
 * Same dialog, but the picked date lands in to_date instead.
 */
package com.example.dell2520.eblu_leave_mgm;

/**
 * Date picker for the screen's to_date.
 */
public class DatePickerFragment1 extends DatePickerFragment {
    public DatePickerFragment1() {
        target = R.id.to_date;
    }
}
