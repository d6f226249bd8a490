/*
 * Entry screen after login: it reads the saved session and the Intent extras, then lets the user
 * open the dashboard or log out. When mode is "L", the enter tap forwards the pending counts and
 * request data already in the Intent to SD017_dash. Otherwise get_deatail asks the dashboard
 * endpoint for them, using the session name, plant and push token. The server's success code
 * chooses between opening the dashboard, moving to new_version, or showing a blocking notice, and
 * flag carries that result from the worker thread to onPostExecute.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class splashscreen extends AppCompatActivity {
    final Context context = this;
    LinearLayout enter_dash;
    Button logout;
    String user_detail,user_name,name,request,plant,mode;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_DETAIL = "user_detail";
    private static final String TAG_PEN = "pendin_lv";
    private static final String TAG_REQUEST = "request";
    private static String url ;
    private static int SPLASH_TIME_OUT = 2000;
    private ProgressDialog pDialog;
    SessionManagement session1;
    private String TAG = splashscreen.class.getSimpleName();
    /**
     * Static handle to the live instance; onDestroy clears it only if it still points here.
     */
    public static Activity sp_screen;
    /**
     * 0 is success or a version redirect, 1 is a refusal from the server (shows the notice), and 2
     * is no reply or bad JSON (shows a toast).
     */
    int flag=0;
    String fcm_token,version="V11",link="LMS/nbK_ps_lvmgm";
    /**
     * Pending counts passed through unchanged to the dashboard.
     */
    String pen_cl,pen_sl,pen_el,pen_oh;
    ProgressBar simpleProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sp_screen=this;
        session1 = new SessionManagement(getApplicationContext());
        // The push token is read once here and sent with each dashboard request.
        fcm_token= FirebaseInstanceId.getInstance().getToken();
        HashMap<String, String> user = session1.getUserDetails();
         name = user.get("name");
         plant = user.get("plant");
         // Session values come first; the Intent's mode is used only when the session has none,
         // such as the "N" that request sends after an action.
         mode = user.get("mode");
        session1.checkLogin();
        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        user_detail=intent.getStringExtra("user_detail");
        pen_cl = intent.getStringExtra("pen_cl");
        pen_sl = intent.getStringExtra("pen_sl");
        pen_el = intent.getStringExtra("pen_el");
        pen_oh = intent.getStringExtra("pen_oh");
        request=intent.getStringExtra("request");
        if(mode==null){
            mode=intent.getStringExtra("mode");
        }

        enter_dash = findViewById(R.id.enter_dash);
        logout = findViewById(R.id.logout);
        simpleProgressBar = findViewById(R.id.simpleProgressBar);
        enter_dash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mode "L" reuses the extras this screen was started with, and any other value
                // fetches fresh figures from the server; mode is expected to be non-null here
                // because equals is called on it.
                if(mode.equals("L")) {
                    Intent i = new Intent(splashscreen.this, SD017_dash.class);
                    i.putExtra("user_name", user_name);
                    i.putExtra("user_detail", user_detail);
                    i.putExtra("pen_cl", pen_cl);
                    i.putExtra("pen_sl", pen_sl);
                    i.putExtra("pen_el", pen_el);
                    i.putExtra("pen_oh", pen_oh);
                    i.putExtra("request", request);
                    i.putExtra("plant", plant);
                    startActivity(i);
                }
                else
                {
                    // The session name, not the Intent's user_name, identifies the user to the
                    // server.
                    new get_deatail().execute(name.toString());
                }
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logout needs a network connection; offline it only shows a toast.
                if (!isOnline(splashscreen.this)) {

                    Toast.makeText(splashscreen.this,"No network connection", Toast.LENGTH_LONG).show();
                }
                else
                {
                    session1.logoutUser();
                }

            }
            private boolean isOnline(Context mContext) {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // A connection that is still being set up counts as online.
                return netInfo != null && netInfo.isConnectedOrConnecting();
            }
        });
    }
    /**
     * Fetches the dashboard figures for one user name, then either opens the next screen itself or
     * leaves flag for onPostExecute.
     */
    class get_deatail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
          simpleProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String user = params[0];
            // url is a static field; the version string lets the server answer success 2 to ask
            // for an update.
            url = "https://leave-portal.example/"+link+"/leave_dashboard.php?user="+user+"&ver="+version+"&fcm="+fcm_token+"&plant="+plant;
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr == null) {
                flag=2;
                return null;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int success=jsonObj.getInt(TAG_SUCCESS);
                // All three strings are read before success is checked, so a reply missing any of
                // them is treated as bad JSON (flag 2) whatever its success value.
                String pending =jsonObj.getString(TAG_PEN);
                String user_detail =jsonObj.getString(TAG_DETAIL);
                String request =jsonObj.getString(TAG_REQUEST);
                if (success==1) {
                    flag=0;
                    // pendin_lv must hold at least four comma-separated values in the order
                    // pen_cl, pen_sl, pen_el, pen_oh; for example "2,0,5,1" gives pen_cl "2" and
                    // pen_oh "1".
                    StringTokenizer tokens = new StringTokenizer(pending,",");
                    String pen_cl = tokens.nextToken();
                    String pen_sl = tokens.nextToken();
                    String pen_el = tokens.nextToken();
                    String pen_oh = tokens.nextToken();
                    // The dashboard is started from the worker thread and this screen stays open,
                    // so back returns here.
                    Intent i = new Intent(getApplicationContext(), SD017_dash.class);
                    i.putExtra("user_name",user);
                    i.putExtra("user_detail", user_detail);
                    i.putExtra("pen_cl", pen_cl);
                    i.putExtra("pen_sl", pen_sl);
                    i.putExtra("pen_el", pen_el);
                    i.putExtra("pen_oh", pen_oh);
                    i.putExtra("request", request);
                    i.putExtra("plant", plant);
                    startActivity(i);
                }
                else if(success==2){

                    // success 2 replaces this screen with new_version.
                    Intent is = new Intent(getApplicationContext(), new_version.class);
                    startActivity(is);
                    finish();
                }
                else
                {
                    flag=1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                flag=2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // flag 1 shows a notice that cannot be cancelled, whose only button closes this
            // screen.
            if(flag==1){
                simpleProgressBar.setVisibility(View.GONE);

                View alertLayout2 = getLayoutInflater().inflate(R.layout.login_alert, null);

                final AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("Important Note -");
                alert.setView(alertLayout2);
                alert.setCancelable(false);

                alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.show();
            }
            else
            {
                simpleProgressBar.setVisibility(View.GONE);
                // On flag 0 only the progress bar is hidden, since the next screen was already
                // started in doInBackground.
                if(flag==2) Toast.makeText(context, "Couldn't get json from server.", Toast.LENGTH_LONG).show();
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check stops an older instance being destroyed from clearing a newer instance's
        // handle.
        if (sp_screen == this) sp_screen = null;
    }
}
