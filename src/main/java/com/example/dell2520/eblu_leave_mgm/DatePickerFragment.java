/*
 * Opens a date dialog on today's date and writes the picked day into the host activity's view
 * whose id is in target, which subclasses reassign in their constructor.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for the screen's from_date; the chosen date is written there as dd/MM/yyyy.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    int target = R.id.from_date;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        TextView date = (TextView) getActivity().findViewById(target);
        // Calendar months run from 0, hence month + 1: year 2031, month 0, day 5 gives 05/01/2031,
        // and Locale.US keeps the digits ASCII.
        date.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
    }
}
