/*
 * Validates the three password fields on the main thread, then sends the old and new password in a
 * GET request from a background task. The parsed outcome reaches onPostExecute through the fields
 * flag and alert_msg rather than through the task's result. The checks run in a fixed order, and
 * the first one that fails shows a toast and sends nothing.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's password. The server's message is shown, and the screen closes on success.
 */
public class change_password extends AppCompatActivity {

    EditText old_password, new_password, repeat_password;
    Button submit;
    String user_name, plant, alert_msg;
    String link = "LMS/nbK_ps_lvmgm";
    /**
     * 0 after a reply with success 1, otherwise 1; only 0 closes the screen.
     */
    int flag;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MSG = "message";
    private String TAG = change_password.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        plant = intent.getStringExtra("plant");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Change Password");
        old_password = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        repeat_password = findViewById(R.id.repeat_password);
        submit = findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // length() counts the characters typed, so a new password of two characters or
                // fewer is refused; the old password is not checked here.
                if (new_password.length() < 3) {
                    Toast.makeText(change_password.this, "Please Enter correct password", Toast.LENGTH_LONG).show();
                } else if (!new_password.getText().toString().equals(repeat_password.getText().toString())) {
                    Toast.makeText(change_password.this, "New passwords do not match", Toast.LENGTH_LONG).show();
                } else if (!isOnline(change_password.this)) {
                    // Connectivity is checked only after both field checks pass, so an offline
                    // user with a mismatch sees the mismatch message.
                    Toast.makeText(change_password.this, "No network connection", Toast.LENGTH_LONG).show();
                } else {
                    new send_password().execute(old_password.getText().toString(), new_password.getText().toString());
                }
            }

            // A null active network counts as offline.
            private boolean isOnline(Context mContext) {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnectedOrConnecting();
            }
        });
    }

    class send_password extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Both passwords go through Uri.encode, so characters such as & or spaces stay inside
            // their query values.
            String url = "https://leave-portal.example/" + link + "/change_password.php?user=" + user_name
                    + "&old=" + Uri.encode(params[0]) + "&new=" + Uri.encode(params[1]) + "&plant=" + plant;
            String jsonStr = new HttpHandler().makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);
            // Defaults are set before parsing, so a null body or unreadable JSON ends as a failure
            // with the generic message.
            flag = 1;
            alert_msg = "Couldn't get json from server.";
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Any success value other than 1, such as 0 or 2, counts as failure.
                    flag = jsonObj.getInt(TAG_SUCCESS) == 1 ? 0 : 1;
                    alert_msg = jsonObj.getString(TAG_MSG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is unused; onPostExecute reads the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            Toast.makeText(change_password.this, alert_msg, Toast.LENGTH_LONG).show();
            // The toast shows in every case; only a confirmed change closes the activity.
            if (flag == 0) {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just closes this screen, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
