/*
 * Builds a request URL from the user and plant extras and fetches it on a background task. Each
 * object of one named JSON array becomes a map that a SimpleAdapter shows. Subclasses change the
 * screen by reassigning header, page, list_key, from and to in their constructors, which run
 * before onCreate reads them; booking_list also replaces url().
 */
package com.example.dell2520.eblu_leave_mgm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own leaves, newest first. Tapping one offers to modify it in modify_leave.
 * future_date and booking_list list their own pages through this screen.
 */
public class history extends AppCompatActivity implements AdapterView.OnItemClickListener {

    String header = "Leave History", alert_msg = "Do you want to Modify Leave ?";
    String user_name, plant;
    String link = "LMS/nbK_ps_lvmgm", page = "leave_history.php", list_key = "history_leave";
    /**
     * Each key is read from the JSON row, and from[i] is shown in the view to[i], e.g. status in
     * uname; to must be no longer than from, and rowno must be listed for onItemClick to find it.
     */
    String[] from = {"leavetype", "status", "detail_one", "leave_reason", "detail_two", "rowno"};
    int[] to = {R.id.rank_id, R.id.uname, R.id.name, R.id.email, R.id.mobile, R.id.rowno};
    /**
     * Only ever appended to; onItemClick indexes it by list position, since the adapter wraps this
     * same list.
     */
    ArrayList<HashMap<String, String>> contactList = new ArrayList<>();
    private ListView lv;
    ProgressBar simpleProgressBar;
    private String TAG = history.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        plant = intent.getStringExtra("plant");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(header);
        lv = findViewById(R.id.list);
        simpleProgressBar = findViewById(R.id.simpleProgressBar);
        lv.setOnItemClickListener(this);
        new LoadEvents().execute();
    }

    /**
     * Overridable so that a subclass can point at another server or query; LoadEvents calls it on
     * the background thread.
     */
    String url() {
        return "https://leave-portal.example/" + link + "/" + page + "?user=" + user_name + "&plant=" + plant;
    }

    class LoadEvents extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String jsonStr = new HttpHandler().makeServiceCall(url());
            Log.e(TAG, "Response from url: " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // Hidden before any check, so it also disappears on failure.
            simpleProgressBar.setVisibility(View.GONE);
            // With no response no adapter is set, and the list stays without one.
            if (jsonStr == null) {
                Toast.makeText(getApplicationContext(), "Couldn't get json from server.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONArray rows = new JSONObject(jsonStr).getJSONArray(list_key);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject c = rows.getJSONObject(i);
                    HashMap<String, String> row = new HashMap<>();
                    for (String key : from) {
                        // getString throws on a missing key and stops the loop. Rows added before
                        // it stay, and they are still shown after the catch: three rows with the
                        // second missing status show just one row.
                        row.put(key, c.getString(key));
                    }
                    contactList.add(row);
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            lv.setAdapter(new SimpleAdapter(history.this, contactList, R.layout.request_item, from, to));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copied into a final local so the dialog's listener can use it after this method returns.
        final String rowid = contactList.get(position).get("rowno");
        new AlertDialog.Builder(this)
                .setMessage(alert_msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getApplicationContext(), modify_leave.class);
                        i.putExtra("user_name", user_name);
                        i.putExtra("rowid", rowid);
                        i.putExtra("plant", plant);
                        startActivity(i);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
