/*
 * Shows the leave requests waiting on the signed-in user and lets them accept or reject a chosen
 * set in one call. On create, LoadEvents fetches the list for the user_name and plant passed in
 * the launching Intent and binds each entry to a row. Tapping rows builds a " & "-separated list
 * of row numbers in the selected view. The Accept and Reject buttons set ttyp to "A" or "R" and
 * start send_to_ac, which sends that list to the bulk-action endpoint. On success it opens
 * splashscreen and closes this screen; otherwise it shows a toast, and both tasks share url, flag
 * and the views.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class request extends AppCompatActivity {

    final Context context = this;
    String header="Received Request",alert_msg="Do you want to Modify Leave ?";
    /**
     * rowid1 is the running " & "-separated list of tapped row numbers shown in selected; ttyp is
     * the action code whose value picks the progress message, and mode "N" is handed to
     * splashscreen after a successful action.
     */
    String rowid1="",ttyp="",mode="N",user_name,plant;
    ArrayList<HashMap<String, String>> contactList;
    private ListView lv;
    private ProgressDialog pDialog;
    private String TAG = history.class.getSimpleName();
    String jsonStr;
    ProgressBar simpleProgressBar;
    TextView selected;
    Button accept,reject;
    String rowid;
    SparseBooleanArray sparseBooleanArray;
    SimpleAdapter adapter ;
    /**
     * Written by send_to_ac on its worker thread and read in onPostExecute: 0 means the server
     * answered success 1, and 1 means no reply, unparsable JSON or any other success value.
     */
    int flag=0;
    /**
     * Path segment shared by both request URLs built below.
     */
    String link="LMS/nbK_ps_lvmgm";
    private static final String TAG_SUCCESS = "success";
    private static String url ;
    String [] ListViewItems = new String[]{};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request);
        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        plant=intent.getStringExtra("plant");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(header);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lv = findViewById(R.id.list);
        simpleProgressBar = findViewById(R.id.simpleProgressBar);
        selected = findViewById(R.id.selected);
        accept = findViewById(R.id.accept);
        reject = findViewById(R.id.reject);
        // Fetching runs in the background, so the list appears after onCreate returns, and the row
        // click listener is installed only when the fetch finishes.
        new LoadEvents().execute();
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ttyp is set before execute so that onPreExecute, which runs first on the main
                // thread, picks the accept message.
                ttyp="A";
                new send_to_ac().execute(user_name.toString(),selected.getText().toString(),ttyp.toString());
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ttyp="R";
                new send_to_ac().execute(user_name.toString(),selected.getText().toString(),ttyp.toString());
            }
        });
    }
    /**
     * Sends the user, the selected row list and the action code (params 0 to 2) to the bulk
     * endpoint and reports the outcome through flag.
     */
    class send_to_ac extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(request.this);
            pDialog.setTitle("Perform Action");
            // Any code other than "A" gets the reject message.
            if(ttyp.equals("A"))
            {
                pDialog.setMessage("Accepting Selected Leaves ....");
            }
            else
            {
                pDialog.setMessage("Rejecting Selected Leaves ....");
            }
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String user_name = params[0];
            String selected = params[1];
            String ac_type=params[2];
            String selected_url = null;
            // Example: "12 & 15 & " becomes "12%20%26%2015%20%26%20", so the ampersands reach the
            // server inside the selected parameter instead of splitting the query string.
            try {
                // percent-encode spaces and '*', keep '~' literal
                selected_url = URLEncoder.encode(selected, "utf-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // url is a static field that LoadEvents also writes.
            url = "https://leave-portal.example/"+link+"/ac_bulk.php?user="+user_name+"&selected="+selected_url+"&ac_type="+ac_type+"&plant="+plant;
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);
            // A null reply from makeServiceCall counts as failure.
            if (jsonStr == null) {
                flag=1;
                return null;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // getInt throws JSONException when success is missing or not numeric, and the
                // catch below maps that to failure too.
                int success=jsonObj.getInt(TAG_SUCCESS);
                if (success==1) {
                    flag=0;
                }
                else
                {
                    flag=1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                flag=1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is dismissed before the branch so it closes on both outcomes.
            pDialog.dismiss();
            if(flag==1)
            {
                Toast.makeText(request.this, "Some Error", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Success hands off to splashscreen with the user and mode "N"; finishing removes
                // this screen so back does not return to the old list.
                Intent is = new Intent(getApplicationContext(), splashscreen.class);
                is.putExtra("user_name",user_name);
                is.putExtra("mode", mode);
                startActivity(is);
                finish();
            }
        }
    }
    /**
     * Fetches the user's received requests and binds them to lv, showing the progress bar while it
     * runs.
     */
    public class LoadEvents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            simpleProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            url = "https://leave-portal.example/"+link+"/get_my_request.php?user="+user_name+"&plant="+plant;
            // A fresh list on every run, so a repeated load replaces the rows rather than
            // appending to them.
            contactList = new ArrayList<>();
            HttpHandler sh = new HttpHandler();
            if (contactList.isEmpty()) {
                jsonStr = sh.makeServiceCall(url);

                Log.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Each element of history_leave must carry all six keys; getString throws
                        // on a missing one, which ends the loop and keeps only the rows parsed
                        // before it.
                        JSONArray contacts = jsonObj.getJSONArray("history_leave");

                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            String leavetype = c.getString("leavetype");
                            String empname = c.getString("empname");
                            String detail_one = c.getString("detail_one");
                            String detail_two = c.getString("detail_two");
                            String leave_reason = c.getString("leave_reason");
                            String rowno = c.getString("rowno");
                            HashMap<String, String> contact = new HashMap<>();
                            contact.put("leavetype", leavetype);
                            contact.put("empname", empname);
                            contact.put("detail_one", detail_one);
                            contact.put("detail_two", detail_two);
                            contact.put("leave_reason", leave_reason);
                            contact.put("rowno", rowno);


                            contactList.add(contact);
                        }
                    } catch (final JSONException e) {
                        Log.e(TAG, "Json parsing error: " + e.getMessage());
                        // Toasts must be shown on the main thread, so errors found on this worker
                        // thread are posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "Json parsing error: " + e.getMessage(),
                                        Toast.LENGTH_LONG)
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
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The first visible position and its top offset are saved before the adapter is
            // replaced and restored after, so the list keeps its scroll place.
            int index = lv.getFirstVisiblePosition();
            View v = lv.getChildAt(0);

            int top = (v == null) ? 0 : v.getTop();

             // The key and view arrays pair by position: leave_reason goes to R.id.email and
             // detail_two to R.id.mobile, so the order here decides which view shows which field.
             adapter = new SimpleAdapter(request.this, contactList, R.layout.request_item, new String[]{"leavetype", "empname", "detail_one", "leave_reason", "detail_two","rowno" }, new int[]{R.id.rank_id, R.id.uname, R.id.name, R.id.email, R.id.mobile,R.id.rowno});
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            lv.setSelectionFromTop(index, top);
            simpleProgressBar.setVisibility(View.GONE);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The row number is read from the tapped row's rowno view, not from
                    // contactList.
                    TextView row_id = view.findViewById(R.id.rowno);
                    // Example: after taps on rows 12 and 15, rowid1 is "12 & 15 & "; tapping 12
                    // again gives "& 12 & ", already inside "& 12 & 15 & ", so nothing is added.
                    // The leading "& " keeps row 2 from matching inside 12.
                    rowid = row_id.getText() .toString()+" & ";
                    // append the row number only if it is not already in the " & "-separated list
                    if(("& "+rowid1).indexOf("& "+rowid)==-1) {
                        rowid1 = rowid1 + rowid;

                    }
                    selected.setText(rowid1);
                }
            });
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen the same way back does.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // true is returned for every item, so the event is always treated as handled.
        return true;
    }
    @Override
    public void onBackPressed() {

         // Back only finishes this activity, returning to the screen that started it.
         finish();
    }
}
