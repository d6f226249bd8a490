/*
 * Shows a dashboard built from extras in the launching intent: a user detail line, four
 * pending-leave counts and a request count. Each count shows as a badge, or is hidden when it
 * equals "00". Buttons open apply_leave with a leave_type code plus user_name and plant, or open
 * the request, history, change_password, future_date and cbooking_main screens with user_name and
 * plant. Logout goes through SessionManagement. A static reference to the live dashboard backs
 * getInstance, and mHandler's queue is emptied on back, pause, stop and destroy.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SD017_dash extends AppCompatActivity{

    Button changepass;
    Button future;
    final Context context = this;
    Button my_history;
    private ProgressDialog pDialog;
    private TextView myButton1, myButton2, myButton3, myButton4, myButton5, myButton6, myButton7, myButton8;

    private String TAG = MainActivity.class.getSimpleName();
    SessionManagement session1;
    TextView user_det,badge_notification_1,badge_notification_2,badge_notification_3,badge_notification_4,badge_notification_5;
    String user_name,user_detail,request,plant,pen_el,pen_sl,pen_cl,pen_oh;
    private LinearLayout log_in;
    int flag = 0;
    String title = "My Dashboard";
    /**
     * Holds the most recently created dashboard. It is set in onCreate and cleared in onDestroy,
     * so it is null before the first onCreate and once that dashboard is destroyed.
     */
    static SD017_dash instance;
    ImageView logt;
    private static final boolean VERBOSE = true;
    private static final String TAG_SUCCESS = "success";
    private static String url;
    String link = "LMS/nbK_ps_lvmgm";
    /**
     * Created during construction with no looper argument, so it posts to the main thread's queue.
     * Each exit path below removes everything queued on it, so no posted work runs after the
     * screen goes away.
     */
    Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dashboard);
        instance = this;
        // Built on the application context rather than the activity. logoutUser starts its login
        // activity from that context, which is why it adds FLAG_ACTIVITY_NEW_TASK.
        session1 = new SessionManagement(getApplicationContext());

        // Every extra is read once, here. The listeners below read these fields at click time, so
        // what they send always comes from the launching intent.
        final Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        user_detail = intent.getStringExtra("user_detail");
        pen_cl = intent.getStringExtra("pen_cl");
        pen_sl = intent.getStringExtra("pen_sl");
        pen_el = intent.getStringExtra("pen_el");
        pen_oh = intent.getStringExtra("pen_oh");
        request = intent.getStringExtra("request");
        plant = intent.getStringExtra("plant");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar. Taps on the up arrow arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        user_det = findViewById(R.id.user_det);
        user_det.setText(user_detail);
        myButton1 = findViewById(R.id.myButton1);
        myButton2 = findViewById(R.id.myButton2);
        myButton3 = findViewById(R.id.myButton3);
        myButton4 = findViewById(R.id.myButton4);
        myButton5 = findViewById(R.id.myButton5);
        myButton6 = findViewById(R.id.myButton6);
        myButton7 = findViewById(R.id.myButton7);
        myButton8 = findViewById(R.id.myButton8);
        badge_notification_1 = findViewById(R.id.badge_notification_1);
        badge_notification_2 = findViewById(R.id.badge_notification_2);
        badge_notification_3 = findViewById(R.id.badge_notification_3);
        badge_notification_4 = findViewById(R.id.badge_notification_4);
        badge_notification_5 = findViewById(R.id.badge_notification_5);
        my_history = findViewById(R.id.my_history);
        changepass = findViewById(R.id.changepass);
        future = findViewById(R.id.future);
        logt = findViewById(R.id.logout);
        // pen_el, pen_sl, pen_cl, pen_oh and request must all be present in the intent, because
        // equals is called on each one directly. The match is on the exact string. For example,
        // "03" makes the badge visible with the text "03", "00" hides it, and "0" or "000" would
        // still show.
        if(pen_el.equals("00")){
            // INVISIBLE keeps the badge's space in the layout, so the buttons do not shift when a
            // count is hidden.
            badge_notification_1.setVisibility(View.INVISIBLE);
        }else{
            badge_notification_1.setVisibility(View.VISIBLE);
            badge_notification_1.setText(pen_el);
        }
        if(pen_sl.equals("00")){
            badge_notification_2.setVisibility(View.INVISIBLE);
        }else{
            badge_notification_2.setVisibility(View.VISIBLE);
            badge_notification_2.setText(pen_sl);
        }
        if(pen_cl.equals("00")){
            badge_notification_3.setVisibility(View.INVISIBLE);
        }else{
            badge_notification_3.setVisibility(View.VISIBLE);
            badge_notification_3.setText(pen_cl);
        }
        if(pen_oh.equals("00")){
            badge_notification_4.setVisibility(View.INVISIBLE);
        }else{
            badge_notification_4.setVisibility(View.VISIBLE);
            badge_notification_4.setText(pen_oh);
        }
        if(request.equals("00")){
            badge_notification_5.setVisibility(View.INVISIBLE);
        }else{
            badge_notification_5.setVisibility(View.VISIBLE);
            badge_notification_5.setText(request);
        }
        // Both branches start the same apply_leave intent with leave_type "EL". A "00" count only
        // adds a long toast first and does not block the screen from opening.
        myButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String type1 = "EL";
                if(pen_el.equals("00"))
                {
                    Toast.makeText(SD017_dash.this, "You don't have Sufficient EL Upto Today", Toast.LENGTH_LONG).show();
                    Intent i1 = new Intent(getApplicationContext(),
                            apply_leave.class);
                    i1.putExtra("user_name", user_name);
                    i1.putExtra("leave_type",type1);
                    i1.putExtra("plant",plant);
                    startActivity(i1);
                }
                else{
                    Intent i1 = new Intent(getApplicationContext(),
                            apply_leave.class);
                    i1.putExtra("user_name", user_name);
                    i1.putExtra("leave_type",type1);
                    i1.putExtra("plant",plant);
                    startActivity(i1);
                }
            }
        });

        // Same pattern as the first button, with leave_type "SL" and the pen_sl count.
        myButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String type2 = "SL";
                if(pen_sl.equals("00"))
                {
                    Toast.makeText(SD017_dash.this, "You don't have Sufficient SL Upto Today", Toast.LENGTH_LONG).show();
                    Intent i2 = new Intent(getApplicationContext(),
                            apply_leave.class);
                    i2.putExtra("user_name", user_name);
                    i2.putExtra("leave_type",type2);
                    i2.putExtra("plant",plant);
                    startActivity(i2);
                }
                else{
                    Intent i2 = new Intent(getApplicationContext(),
                            apply_leave.class);
                    i2.putExtra("user_name", user_name);
                    i2.putExtra("leave_type",type2);
                    i2.putExtra("plant",plant);
                    startActivity(i2);
                }
            }
        });

        // Same pattern, with leave_type "CL" and the pen_cl count.
        myButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                        String type3 = "CL";
                        if(pen_cl.equals("00"))
                        {
                            Toast.makeText(SD017_dash.this, "You don't have Sufficient CL Upto Today", Toast.LENGTH_LONG).show();
                            Intent i3 = new Intent(getApplicationContext(),
                                    apply_leave.class);
                            i3.putExtra("user_name", user_name);
                            i3.putExtra("leave_type",type3);
                            i3.putExtra("plant",plant);
                            startActivity(i3);
                        }
                        else{
                            Intent i3 = new Intent(getApplicationContext(),
                                    apply_leave.class);
                            i3.putExtra("user_name", user_name);
                            i3.putExtra("leave_type",type3);
                            i3.putExtra("plant",plant);
                            startActivity(i3);
                                }
            }
        });

        // Same pattern, with leave_type "OH" and the pen_oh count.
        myButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String type4 = "OH";
                if(pen_oh.equals("00"))
                {
                    Toast.makeText(SD017_dash.this, "You don't have Sufficient OH Upto Today", Toast.LENGTH_LONG).show();
                    Intent i4 = new Intent(getApplicationContext(),
                            apply_leave.class);
                    i4.putExtra("user_name", user_name);
                    i4.putExtra("leave_type",type4);
                    i4.putExtra("plant",plant);
                    startActivity(i4);
                }
                else {
                    Intent i4 = new Intent(getApplicationContext(),
                            apply_leave.class);
                    i4.putExtra("user_name", user_name);
                    i4.putExtra("leave_type",type4);
                    i4.putExtra("plant",plant);
                    startActivity(i4);
                }
            }
        });

        // Sends leave_type "LWP" without checking any count, and no badge is tied to this button.
        myButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String type5 = "LWP";
                Intent i4 = new Intent(getApplicationContext(),
                        apply_leave.class);
                i4.putExtra("user_name", user_name);
                i4.putExtra("leave_type",type5);
                i4.putExtra("plant",plant);
                startActivity(i4);
            }
        });

        // Sends leave_type "OUTDUTY", also without any count check.
        myButton7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String type7 = "OUTDUTY";
                Intent i7 = new Intent(getApplicationContext(),
                        apply_leave.class);
                i7.putExtra("user_name", user_name);
                i7.putExtra("leave_type",type7);
                i7.putExtra("plant",plant);
                startActivity(i7);
            }
        });

        myButton5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                        // Uses the same "00" test as badge_notification_5. Unlike the leave
                        // buttons, a "00" count here shows a toast and opens nothing.
                        if(request.equals("00")){
                            Toast.makeText(SD017_dash.this, "NO Request Pending.", Toast.LENGTH_LONG).show();
                        }else{
                        // request.class here is the activity type named request, not the String
                        // field of the same name. Java resolves request.class as a class literal.
                        Intent i5 = new Intent(getApplicationContext(),
                                request.class);
                        i5.putExtra("user_name", user_name);
                        i5.putExtra("plant",plant);
                            startActivity(i5);
                        }

            }
        });

        // The history, change-password, future-date and booking buttons all send only user_name
        // and plant, with no leave_type.
        my_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ii = new Intent(getApplicationContext(),
                        history.class);
                ii.putExtra("user_name", user_name);
                ii.putExtra("plant",plant);
                startActivity(ii);
            }
        });

        changepass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ii = new Intent(getApplicationContext(),
                        change_password.class);
                ii.putExtra("user_name", user_name);
                ii.putExtra("plant",plant);
                startActivity(ii);
            }
        });

        future.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ii = new Intent(getApplicationContext(),
                        future_date.class);
                ii.putExtra("user_name", user_name);
                ii.putExtra("plant",plant);
                startActivity(ii);
            }
        });

        myButton8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i3 = new Intent(getApplicationContext(),
                        cbooking_main.class);
                i3.putExtra("user_name", user_name);
                i3.putExtra("plant",plant);
                startActivity(i3);
            }
        });

        logt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears every saved preference value and starts MainActivity with CLEAR_TOP and
                // NEW_TASK. This activity is not finished here, so any return to it rests on those
                // flags.
                session1.logoutUser();
            }
        });


    }
    /**
     * Returns the static reference above, which is null when no dashboard is alive.
     */
    public static SD017_dash getInstance(){
        return instance;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is only one case and no break. Every item, known or not, falls through to return
        // true, so the menu event is always reported as handled.
        switch(item.getItemId()){
            case android.R.id.home:
                // The up arrow runs the same path as the back key, including the handler cleanup.
                onBackPressed();
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The queue is emptied and then finish ends the
        // activity directly.
        mHandler.removeCallbacksAndMessages(null);
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs. Nothing is reloaded on resume, so the badges keep the counts from onCreate.
        Log.v(TAG, "+ ON RESUME +");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "- ON PAUSE -");
        // Emptying the queue on pause means posted work cannot run while the screen is covered.
        // Stop and destroy repeat the call, which has no effect once the queue is empty.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "-- ON STOP --");
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "- ON DESTROY -");
        mHandler.removeCallbacksAndMessages(null);
        // The identity check matters when a newer dashboard has already run onCreate and replaced
        // instance. Destroying the older one then leaves the newer reference in place, instead of
        // nulling it.
        if (instance == this) instance = null;
    }
}
