/*
 * Lets a user edit an existing leave request. On creation it fetches the leave named by the
 * user_name, rowid and plant intent extras from the leave server in the background, and fills in
 * the dates, reason and half-day checkboxes. A second background task then resubmits the edited
 * form. fetch_data stores ref_no and leave_type in fields that submit_leave later sends, so a
 * submission only carries the loaded leave once the fetch has finished. Both tasks share the one
 * pDialog field; submit_leave reports through flag and alert_msg, and fetch_data reports through
 * toasts.
 */
package com.example.dell2520.eblu_leave_mgm;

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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class modify_leave extends AppCompatActivity {
    Button submit_leave;
    EditText first_data,last_data,message;
    TextView from_date,to_date;
    CheckBox checkbox_first,checkbox_last;
    /**
     * user_name, rowid and plant come from the starting intent; alert_msg is written by
     * submit_leave in the background and shown in its onPostExecute.
     */
    String user_name,alert_msg,rowid,plant;
    final Context context = this;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MSG = "message";
    /**
     * Static and rebuilt on every request, so each holds the URL of the most recent submit (url)
     * or fetch (url1).
     */
    private static String url,url1;
    private String TAG = MainActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private static final boolean VERBOSE = true;
    private String TAG1 = MainActivity.class.getSimpleName();
    /**
     * flag is 0 after a successful submit and 1 after any failure. ref_no is the server id of the
     * leave, taken from fetch_data and sent back as ref_no on submit; it stays 0 if no leave was
     * loaded.
     */
    int flag = 0,ref_no;
    /**
     * Filled by fetch_data from the server's leave_detail entry and copied into the form in its
     * onPostExecute.
     */
    String leave_type,fromdate,todate,reason,halfday,halfdaytype,title,title1;
    /**
     * Passed to splashscreen as the "mode" extra after a successful submit.
     */
    String mode = "N";
    /**
     * Path segment placed after the host in both the fetch and the submit URL.
     */
    String link= "LMS/nbK_ps_lvmgm";

    /**
     * Pending callbacks and messages on this handler are cleared on back, pause, stop and destroy.
     */
    Handler mHandler = new Handler();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_submit);

        Intent intent = getIntent();
        // load() calls toString() on user_name and rowid, so those extras must be present or
        // onCreate throws.
        user_name = intent.getStringExtra("user_name");
        rowid = intent.getStringExtra("rowid");
        plant = intent.getStringExtra("plant");
        title = "Taking Leave Type : ";

        Toolbar toolbar = findViewById(R.id.toolbar);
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
        submit_leave = findViewById(R.id.submit_leave);

        // The fetch completes asynchronously, after the checkbox listeners below are registered.
        // Setting the checkboxes in fetch_data therefore also fires those listeners.
        load();

        // first_data holds "Y" or "N" to match this checkbox. Its text, not the checkbox, is what
        // submit sends as fhalf.
        checkbox_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    first_data.setText("Y");
                } else {
                    first_data.setText("N");
                }
            }
        });

        // last_data mirrors this checkbox the same way and is sent as lhalf.
        checkbox_last.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    last_data.setText("Y");
                } else {
                    last_data.setText("N");
                }
            }
        });

        submit_leave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks only the shape dd/dd/dddd. For example "01/01/2001" matches while
                // "1/1/2001" does not, and the digits are not range-checked.
                String datePattern = "\\d{2}/\\d{2}/\\d{4}";
                Boolean isDate1 = from_date.getText().toString().matches(datePattern);
                Boolean isDate2 = to_date.getText().toString().matches(datePattern);

                if (isDate1 == false) {
                    Toast.makeText(modify_leave.this, "From Date not matched with Pattern (Ex- 01/01/2001)", Toast.LENGTH_LONG).show();
                } else {
                    // An empty To date is accepted as well as a well-formed one; only a non-empty,
                    // malformed To date is rejected.
                    if (to_date.getText().toString().equals("") || isDate2 == true) {
                        // Counts the characters in the reason box, so a reason of four characters
                        // or fewer is refused before any network check.
                        if (message.length() < 5) {
                            Toast.makeText(modify_leave.this, "Please Submit Proper Reason.", Toast.LENGTH_LONG).show();
                        } else {
                            if (!isOnline(modify_leave.this)) {
                                Toast.makeText(modify_leave.this, "No network connection", Toast.LENGTH_LONG).show();
                            } else {
                                // The order of these seven arguments must match the indexes that
                                // submit_leave.doInBackground reads. leave_type is the value
                                // loaded by fetch_data.
                                new submit_leave().execute(user_name.toString(), leave_type.toString(), from_date.getText().toString(), to_date.getText().toString(),
                                        first_data.getText().toString(), last_data.getText().toString(),
                                        message.getText().toString());
                            }
                        }
                    } else {
                        Toast.makeText(modify_leave.this, "To Date not matched with Pattern (Ex- 01/01/2001)", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Treats the device as online when there is an active network that is connected or
            // still connecting.
            private boolean isOnline(Context mContext) {
                ConnectivityManager cm =
                        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnectedOrConnecting();
            }
        });
    }

    /** Loads the leave being modified into the form; apply_leave, a new leave, loads nothing. */
    void load() {
        // Passes user_name and rowid as arguments, though fetch_data builds its URL from the
        // fields directly.
        new fetch_data().execute(user_name.toString(),rowid.toString());
    }

    /**
     * Both date pickers are shown under the same fragment tag "datePicker". Which text view each
     * one fills is decided inside DatePickerFragment and DatePickerFragment1.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void showDatePickerDialog1(View v) {
        DialogFragment newFragment = new DatePickerFragment1();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true; only Up/Home has an action.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Clears pending handler work, then finishes the activity directly instead of calling the
        // superclass.
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (VERBOSE)
            Log.v(TAG, "+ ON RESUME +");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (VERBOSE)
            Log.v(TAG, "- ON PAUSE -");
        // Pending handler work is dropped whenever the activity leaves the foreground; onStop and
        // onDestroy repeat this.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (VERBOSE)
            Log.v(TAG, "-- ON STOP --");
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (VERBOSE)
            Log.v(TAG, "- ON DESTROY -");
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Sends the edited leave to the server. doInBackground records the outcome in flag and
     * alert_msg, and onPostExecute shows either a failure dialog or a success dialog that leads
     * back to splashscreen.
     */
    class submit_leave extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(modify_leave.this);
            pDialog.setTitle("Leave Query");
            pDialog.setMessage("Wait .... Request is sending.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String user = arg0[0];
            String ltype = arg0[1];
            String fdate = arg0[2];
            String tdate = arg0[3];
            String fdata = arg0[4];
            String ldata = arg0[5];
            String mess = arg0[6];
            String mess_url= null;
            try {
                // URLEncoder writes spaces as "+", leaves "*" as it is and encodes "~". The
                // replacements turn, for example, "sick leave*~" into "sick%20leave%2A~".
                mess_url = URLEncoder.encode(mess, "utf-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The user name, type and plant are encoded with Uri.encode. The dates and half-day
            // flags are appended as typed, and ref_no identifies which stored leave the server
            // updates.
            url = "https://leave-server.example/"+ link+ "/applyleave.php?ref_no=" + ref_no + "&uname=" + Uri.encode(user) +"&type=" + Uri.encode(ltype) + "&reason=" + mess_url + "&fhalf=" + fdata + "&lhalf=" + ldata + "&txtFrom=" + fdate + "&txtTo=" + tdate + "&plant=" + Uri.encode(plant);
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonStr);
                    int success = jsonObj.getInt(TAG_SUCCESS);
                    String messege_new = jsonObj.getString(TAG_MSG);
                    // The server's success value of 1 is the only success case; any other number
                    // sets flag to 1. In both cases the server's message is what the dialog shows.
                    if (success == 1) {
                        flag = 0;
                        alert_msg = messege_new;
                    } else {
                        flag = 1;
                        alert_msg = messege_new;
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks success or message, is treated
                    // as a failed submission.
                    flag = 1;
                    alert_msg = "Json parsing error: " + e.getMessage();

                }

            } else {
                Log.e(TAG, "Couldn't get json from server.");
                flag = 1;
                alert_msg = "Couldn't get json from server.";
            }
            // The task's result is unused; the outcome travels to onPostExecute through the flag
            // and alert_msg fields.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Dismiss the progress dialog
            pDialog.dismiss();
            // Skips showing a dialog once the activity is finishing, after the progress dialog has
            // already been dismissed.
            if (isFinishing()) return;
            if (flag == 1) {
                View alertLayout2 = getLayoutInflater().inflate(R.layout.leave_submit_alert, null);
                TextView mess_new = alertLayout2.findViewById(R.id.alert);
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Leave Alert -");
                mess_new.setText(alert_msg);
                alert.setView(alertLayout2);
                // The failure dialog can only be closed with its Ok button, which simply dismisses
                // it and leaves the form for another attempt.
                alert.setCancelable(false);
                alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog2 = alert.create();
                dialog2.show();
            } else {
                // The success layout has no dialog buttons, and the dialog cannot be cancelled.
                // The enter_dash row is the way out, opening splashscreen.
                View alertLayout2 = getLayoutInflater().inflate(R.layout.leave_submit_alert1, null);
                TextView mess_new = alertLayout2.findViewById(R.id.alert);
                LinearLayout back = alertLayout2.findViewById(R.id.enter_dash);
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Leave Alert -");
                mess_new.setText(alert_msg);
                alert.setView(alertLayout2);
                alert.setCancelable(false);
                back.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.enter_dash:
                                Intent intent = new Intent(getApplicationContext(), splashscreen.class);
                                intent.putExtra("user_name", user_name);
                                intent.putExtra("mode",mode);
                                // With CLEAR_TOP, if splashscreen is already in the task, the
                                // activities above it, this one included, are closed.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
                AlertDialog dialog2 = alert.create();
                dialog2.show();
            }
        }

    }
    /**
     * Loads the leave identified by the user_name, rowid and plant fields into the leave_type,
     * date, reason and half-day fields. onPostExecute then copies them into the form, or closes
     * the activity when nothing was loaded.
     */
    class fetch_data extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(modify_leave.this);
            pDialog.setTitle("Leave Query");
            pDialog.setMessage("Wait .... Fetching Data.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The field values are appended without URL encoding, unlike in the submit request.
            url1 = "https://leave-server.example/"+ link +"/get_leave_detail.php?user=" + user_name+"&rowid=" + rowid + "&plant="+plant;
            HttpHandler sh1 = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr1 = sh1.makeServiceCall(url1);

            Log.e(TAG1, "Response from url: " + jsonStr1);
            if (jsonStr1 != null) {
                JSONObject jsonObj1;
                try {
                    jsonObj1 = new JSONObject(jsonStr1);

                    JSONArray contacts1 = jsonObj1.getJSONArray("leave_detail");

                    // Each entry overwrites the same fields, so if the array holds several leaves
                    // the last one wins.
                    for (int i = 0; i < contacts1.length(); i++) {
                        JSONObject c1 = contacts1.getJSONObject(i);
                        ref_no = c1.getInt("id");
                        leave_type = c1.getString("leave_type");
                        fromdate = c1.getString("fromdate");
                        todate = c1.getString("todate");
                        reason = c1.getString("reason");
                        halfday = c1.getString("halfday");
                        halfdaytype = c1.getString("halfdaytype");
                    }
                } catch (final JSONException e2) {
                    // doInBackground runs off the UI thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e2.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }

            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            // leave_type stays null when the request or parsing failed or the array was empty. In
            // that case there is nothing to edit and the activity closes.
            if (leave_type == null || leave_type.equals("")) {
                finish();
            }
                else
            {
                title1 = "Taking Leave Type : " + leave_type;
                getSupportActionBar().setTitle(title1);
                from_date.setText(fromdate);
                to_date.setText(todate);
                message.setText(reason);
                    // halfday "YES" with halfdaytype FIRST, LAST or BOTH sets the matching
                    // checkboxes and sends "Y" for those halves. Any other combination clears both
                    // and sends "N","N". The explicit setText calls repeat what the checkbox
                    // listeners do, so the flags stay correct in either order.
                    if (halfday.equals("YES")) {
                        if (halfdaytype.equals("FIRST")) {
                            checkbox_first.setChecked(true);
                            first_data.setText("Y");
                            last_data.setText("N");
                        } else if (halfdaytype.equals("LAST")) {
                            checkbox_last.setChecked(true);
                            first_data.setText("N");
                            last_data.setText("Y");
                        } else if (halfdaytype.equals("BOTH")) {
                            checkbox_first.setChecked(true);
                            checkbox_last.setChecked(true);
                            first_data.setText("Y");
                            last_data.setText("Y");
                        } else {
                            checkbox_first.setChecked(false);
                            checkbox_last.setChecked(false);
                            first_data.setText("N");
                            last_data.setText("N");
                        }
                    }
                    else {
                        checkbox_first.setChecked(false);
                        checkbox_last.setChecked(false);
                        first_data.setText("N");
                        last_data.setText("N");
                    }
            }

        }

    }
}
