/*
 * Collects a date and a set of canteen menu items, then sends them as one booking request over
 * HTTP. The menu text view and the view-booking button each open another screen with the user and
 * plant extras under request code 1. onActivityResult copies the chosen item ids, names and price
 * into total_id, message and price_view. Submitting checks for a date, a non-empty total_id and a
 * live network, asks for confirmation, then runs submit_bill. submit_bill builds a GET URL off the
 * UI thread and writes flag and alert_msg, which onPostExecute uses to either close the screen on
 * success or show the message in a dialog.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class cbooking_main extends AppCompatActivity {

    private static final boolean VERBOSE = true;
    TextView from_date, to_date;
    CheckBox checkbox_first, checkbox_last;
    TextView message, price_view;
    EditText first_data, last_data;
    Button submit_leave, view_booking;
    String user_name;
    String leave_type;
    String plant;
    String title;
    /**
     * Slash-terminated menu ids returned by the menu screen, such as "3/7/"; it starts empty, so
     * the submit check for menu items fails until a selection comes back.
     */
    String total_id = "";
    /**
     * Written by submit_bill on the worker thread with the server message or a failure text, and
     * shown in the dialog by onPostExecute.
     */
    String alert_msg;
    final Context context = this;
    private ProgressDialog pDialog;
    // URL of the booking request
    private static String url;
    private String TAG = MainActivity.class.getSimpleName();
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MSG = "message";
    /**
     * Written by submit_bill on the worker thread and read in onPostExecute. A value of 1 shows
     * alert_msg (the server message, or why there is none) in a dialog; 0 closes this screen.
     */
    int flag = 0;
    int ref_no = 0;
    String mode = "N";
    /**
     * Path segment placed between the host and the PHP script name when the request URL is built.
     */
    String link = "LMS/nbK_ps_lvmgm";

    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbooking);

        // Extras are read once here; user_name is later dereferenced with toString when
        // submitting, so the launching screen must supply it.
        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        plant = intent.getStringExtra("plant");
        title = "Canteen Booking";

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);

        from_date = findViewById(R.id.from_date);
        to_date = findViewById(R.id.to_date);
        checkbox_first = findViewById(R.id.checkbox_first);
        checkbox_last = findViewById(R.id.checkbox_last);
        first_data = findViewById(R.id.first_data);
        last_data = findViewById(R.id.last_data);
        message = findViewById(R.id.message);
        price_view = findViewById(R.id.price_view);
        submit_leave = findViewById(R.id.submit_leave);
        view_booking = findViewById(R.id.view_booking);

        // Mirrors the checkbox state into first_data, writing "Y" when checked and "N" when
        // unchecked; checkbox_last does the same for last_data.
        checkbox_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    first_data.setText("Y");
                } else {
                    first_data.setText("N");

                }
            }
        });
        checkbox_last.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    last_data.setText("Y");
                } else {
                    last_data.setText("N");

                }
            }
        });

        // Tapping the menu summary opens the item picker; its selection comes back through
        // onActivityResult under request code 1.
        message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), cbooking_menu_main.class);
                intent.putExtra("user_name", user_name);
                intent.putExtra("plant", plant);
                startActivityForResult(intent, 1);
            }
        });

        // Uses the same request code 1 as the menu picker, so a RESULT_OK from this screen is also
        // read as a menu selection in onActivityResult.
        view_booking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), booking_list.class);
                intent.putExtra("user_name", user_name);
                intent.putExtra("plant", plant);
                startActivityForResult(intent, 1);
            }
        });

        submit_leave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String pattern = "\\d{2}/\\d{2}/\\d{4}";
                Boolean date_flag1 = from_date.getText().toString().matches(pattern);
                Boolean date_flag2 = to_date.getText().toString().matches(pattern);

                // Checks run in order and stop at the first failure: an empty date, then total_id
                // still empty, then no active network. For example, with a date chosen but no menu
                // returned yet, only the "Please Choose Menu Items" toast appears.
                if (from_date.getText().toString().equals("")) {
                    Toast.makeText(cbooking_main.this, "Please Choose Date first", Toast.LENGTH_LONG).show();
                }
                else if (total_id.toString().equals(""))
                {
                    Toast.makeText(cbooking_main.this, "Please Choose Menu Items", Toast.LENGTH_LONG).show();
                }
                else if (!isOnline(cbooking_main.this)) {
                    Toast.makeText(cbooking_main.this, "No network connection", Toast.LENGTH_LONG).show();
                }
                else {
                    // The confirmation layout supplies its own yes text and no image; since the
                    // dialog is cancelable, back or an outside tap also closes it without booking.
                    View alertLayout44 = getLayoutInflater().inflate(R.layout.confirm_book_menu, null);

                    final TextView yes4 = alertLayout44.findViewById(R.id.yes);
                    ImageView no4 = alertLayout44.findViewById(R.id.no);

                    AlertDialog.Builder alert44 = new AlertDialog.Builder(context);


                    alert44.setView(alertLayout44);
                    alert44.setCancelable(true);
                    final AlertDialog dialog144 = alert44.create();
                    dialog144.show();

                    no4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog144.dismiss();
                        }
                    });

                    yes4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog144.dismiss();
                            // The three arguments reach doInBackground as params[0], params[1] and
                            // params[2] in this order: user, date, menu ids.
                            new submit_bill().execute(user_name.toString(),from_date.getText().toString(),total_id.toString());
                        }
                    });
                }
            }
            // Counts the device as online when an active network exists and is connected or
            // connecting; getActiveNetworkInfo returns null when there is none.
            private boolean isOnline(Context mContext) {
                ConnectivityManager cm =
                        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnectedOrConnecting();
            }
        });
    }
    /**
     * Has the public, View-taking signature that an android:onClick layout attribute requires;
     * both picker methods show their fragment under the same tag "datePicker".
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    public void showDatePickerDialog1 (View v) {
        DialogFragment newFragment = new DatePickerFragment1();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    /**
     * Handles request code 1 only when the result is RESULT_OK. The menu screen formats the price
     * with Double.toString, so picks of 50 and 20 display as "Total Price 70.0 Rs.".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Replaces rather than appends, so each return from the picker overrides the
                // previous selection.
                total_id = data.getStringExtra("total_id");
                String total_name = data.getStringExtra("total_name");
                String total_price = data.getStringExtra("total_price");
                message.setText(total_name);
                price_view.setVisibility(View.VISIBLE);
                price_view.setText("Total Price " + total_price +  " Rs.");
               }
        }
    }
    /**
     * Maps the toolbar up arrow to onBackPressed; every item is reported as handled by returning
     * true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (VERBOSE) Log.v(TAG, "+ ON RESUME +");
    }
    @Override
    public void onPause() {
        super.onPause();
        if (VERBOSE) Log.v(TAG, "- ON PAUSE -");
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onStop() {
        super.onStop();
        if (VERBOSE) Log.v(TAG, "-- ON STOP --");
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (VERBOSE) Log.v(TAG, "- ON DESTROY -");
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Runs one booking request: onPreExecute shows a progress dialog, doInBackground makes the
     * blocking HTTP call and sets flag and alert_msg, and onPostExecute reads them on the UI
     * thread. Because flag and alert_msg belong to the activity, they hold whatever the most
     * recent run wrote.
     */
    class submit_bill extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(cbooking_main.this);
            pDialog.setTitle("Booking Query");
            pDialog.setMessage("Wait .... Request is sending.");
            pDialog.setIndeterminate(false);
            // Being cancelable lets the user close the progress dialog with back, but the request
            // keeps running and onPostExecute still reports the outcome.
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            String user = params[0];
            String fdate=params[1];
            String fmenuid=params[2];

            // Each value goes through Uri.encode, which also escapes slashes, so a date in
            // dd/mm/yyyy form is sent as dd%2Fmm%2Fyyyy and menu ids 3/7/ as 3%2F7%2F.
            url = "https://canteen.example/" + link + "/canteen_booking.php?uname="+Uri.encode(user)+"&date="+Uri.encode(fdate)+"&menu="+Uri.encode(fmenuid);

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);
            // A null body from makeServiceCall counts as a failed request: flag becomes 1 with a
            // fixed message, so the dialog path runs.
            if (jsonStr == null) {
                flag = 1;
                alert_msg = "Couldn't get json from server.";
                return null;
            }
            try {
                // The response must carry an integer "success" and a string "message". A success
                // of 1 sets flag 0; any other value, or a parse failure, sets flag 1.
                JSONObject jsonObj = new JSONObject(jsonStr);
                int success = jsonObj.getInt(TAG_SUCCESS);
                String messege_new = jsonObj.getString(TAG_MSG);
                if (success == 1) {
                    flag = 0;
                    alert_msg = messege_new;
                } else {
                    flag = 1;
                    alert_msg = messege_new;
                }
            } catch (final JSONException e)
            {
                // A missing key or a non-integer success value lands here too, because getInt and
                // getString throw JSONException.
                e.printStackTrace();
                flag = 1;
                alert_msg = "Json parsing error: " + e.getMessage();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            // Dismissed first on both paths, so the progress dialog never stays up after the
            // result arrives.
            pDialog.dismiss();
            // With flag 1 the screen stays open behind an uncancelable dialog whose only button is
            // Ok; with flag 0 the activity finishes.
            if (flag == 1) {
                View alertLayout2 = getLayoutInflater().inflate(R.layout.leave_submit_alert, null);
                final TextView mess_new = alertLayout2.findViewById(R.id.alert);


                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
                //define the title of the alert box here
                alert.setTitle("Leave Alert -");
                mess_new.setText(alert_msg);

                alert.setView(alertLayout2);
                alert.setCancelable(false);
                //when user click "OK" button
                alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });


                // Showing Alert Message
                android.support.v7.app.AlertDialog dialog2 = alert.create();
                dialog2.show();
            } else {
                // finish only requests closing the activity, so the toast on the next line still
                // appears.
                finish();
                Toast.makeText(cbooking_main.this, "Booking Complete", Toast.LENGTH_LONG).show();

            }
        }

    }
}
