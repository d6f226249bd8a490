/*
 * Loads canteen menu items from the server as a JSON array with Volley, lists them in a
 * RecyclerView and builds up a selection as the user taps items. A row touch listener stores the
 * tapped item's name, price and id in fields. The adapter's detail-click callback then appends
 * that id and name to running strings, adds the price to final_rate, and refreshes the summary
 * text and toolbar total. Leaving with the back key or the up arrow returns these three values to
 * the caller with RESULT_OK, whatever was chosen.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cbooking_menu_main extends AppCompatActivity {

    JsonArrayRequest jsonArrayRequest;
    /**
     * Keys looked up in each object of the menu array.
     */
    String JSON_IMAGE_URL = "image_url";
    String JSON_MENU_NAME = "menu_name";
    String JSON_MENU_PRICE = "menu_price";
    String JSON_MENU_ID = "menu_id" ;
    String JSON_IMAGE_ID = "image_id";
    RecyclerViewAdapter1 recyclerViewadapter ;
    List<GetDataAdapter1> GetDataAdapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    LinearLayoutManager linearLayoutManager;
    RequestQueue requestQueue ;
    Boolean loadingWithServer = false;
    int pageNumber = 1;
    String user_name ,link = "LMS/nbK_ps_lvmgm";
    String leave_type,menu_name,menu_price,menu_id;
    String plant,main_url;
    String title;
    private static final boolean VERBOSE = true;
    Toast mToast;
    String alert_msg;
    Handler mHandler = new Handler();
    String GET_JSON_DATA_HTTP_URL;
    ProgressBar simpleProgressBar;
    SessionManagement session1;
    TextView message;
    public static int index = -1;
    public static int top = -1;

    private String TAG = cbooking_menu_main.class.getSimpleName();
    /**
     * Running selection: rowid1 holds ids each followed by "/", and rowname1 holds names each
     * followed by " / "; both start empty, so a screen left untouched returns empty strings.
     */
    String rowid1="",rowid,rowname1="",rowname;
    /**
     * Sum of the prices from every detail click, returned as Double.toString text, such as "0.0"
     * when nothing was chosen.
     */
    Double final_rate=0.0;
    String str_name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbooking_menu_main);

        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        plant = intent.getStringExtra("plant");
        // The toolbar title doubles as the running-total display and starts at zero.
        title = "Total Price 0 Rs.";
        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);

        GetDataAdapter = new ArrayList<>();
        message = findViewById(R.id.message);

        recyclerView = findViewById(R.id.list);

        simpleProgressBar = findViewById(R.id.simpleProgressBar);
        // Stays visible until the menu request answers, whether with data or an error.
        simpleProgressBar.setVisibility(View.VISIBLE);

        linearLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts the request before the touch listener is attached; Volley delivers the response
        // later on the main thread.
        JSON_DATA_WEB_CALL() ;

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {


                    // Saves the tapped row's fields for the detail-click callback in
                    // JSON_PARSE_DATA_AFTER_WEBCALL, which reads menu_id, menu_name and menu_price
                    // rather than its own position.
                    GetDataAdapter1 gt1 = GetDataAdapter.get(position);
                    menu_name = gt1.getMenuName().toString();
                    menu_price = gt1.getMenuPrice().toString();
                    menu_id = gt1.getMenuId().toString();
               }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Creates a new RequestQueue on each call and sends a GET for the whole menu; the success
     * listener passes the array to JSON_PARSE_DATA_AFTER_WEBCALL.
     */
    public void JSON_DATA_WEB_CALL(){

        jsonArrayRequest = new JsonArrayRequest( "https://canteen.example/"+link+"/canteen_menu_item.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        simpleProgressBar.setVisibility(View.GONE);

                        JSON_PARSE_DATA_AFTER_WEBCALL(response);

                    }
                },
                new Response.ErrorListener() {
                    // On an error the progress bar hides, the list stays empty and a toast says so.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        simpleProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server.", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue = Volley.newRequestQueue(this);

        requestQueue.add(jsonArrayRequest);

    }

    /**
     * Appends one entry per array element to the shared list, then builds a new adapter over that
     * whole list and attaches it.
     */
    public void JSON_PARSE_DATA_AFTER_WEBCALL(JSONArray array){

        for(int i = 0; i<array.length(); i++) {

            GetDataAdapter1 GetDataAdapter11 = new GetDataAdapter1();

            JSONObject json = null;
            try {
                json = array.getJSONObject(i);

                // An empty menu_name hides the list and leaves that entry unset, and a later
                // non-empty name shows it again, so visibility follows the last element that
                // parsed.
                if(json.getString(JSON_MENU_NAME).equals("")) {
                    recyclerView.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    GetDataAdapter11.setMenuName(json.getString(JSON_MENU_NAME));
                    GetDataAdapter11.setMenuPrice(json.getString(JSON_MENU_PRICE));
                    GetDataAdapter11.setMenuId(json.getString(JSON_MENU_ID));
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

            // Added after the try block, so an element that throws JSONException still appears in
            // the list as an empty entry.
            GetDataAdapter.add(GetDataAdapter11);

        }


        recyclerViewadapter = new RecyclerViewAdapter1(GetDataAdapter,this);

        recyclerView.setAdapter(recyclerViewadapter);

        recyclerViewadapter.setOnItemClickListener1(new RecyclerViewAdapter1.OnItemClickListener1() {
            @Override
            public void onDetailClick1(int position) {

                // Each click appends: id 3 (name A, price 50) then id 7 (name B, price 20) gives
                // rowid1 "3/7/", rowname1 "A / B / " and final_rate 70.0.
                rowid = menu_id.toString()+ "/";
                rowname = menu_name.toString()+" / ";

                if(rowid1.contains(rowid))

                {
                    rowid1 = rowid1+rowid;
                }

                else{
                    rowid1= rowid1+rowid;
                    }

                if(rowname1.contains(rowname))

                {
                    rowname1 = rowname1+rowname;
                    // menu_price must be numeric text, or parseDouble throws
                    // NumberFormatException.
                    double rate = Double.parseDouble(menu_price);
                    final_rate = final_rate+ rate;
                }

                else{
                    rowname1= rowname1+rowname;
                    double rate = Double.parseDouble(menu_price);
                    final_rate = final_rate+ rate;
                }
                // Only the trailing " / " is stripped for display, so "A / B / " shows as "A / B".
                str_name = rowname1.replaceAll(" / $", "");
                message.setText(str_name);
                getSupportActionBar().setTitle("Total Price "+ Double.toString(final_rate)+ " Rs.");
            }
        });
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
    /**
     * Returns the selection even when nothing was chosen: empty id and name strings and "0.0" as
     * the price, so the booking screen's empty-menu check still blocks a submit.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("total_id", rowid1);
        intent.putExtra("total_name", str_name.toString());
        intent.putExtra("total_price", Double.toString(final_rate));
        setResult(RESULT_OK, intent);
        finish();
        mHandler.removeCallbacksAndMessages(null);
        finish();

    }
    /**
     * Routes the hardware back key through onBackPressed so the result is set before finishing;
     * other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            }
        return super.onKeyDown(keyCode, event);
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
}
