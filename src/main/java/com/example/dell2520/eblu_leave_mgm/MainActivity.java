/*
 * Login screen that validates the employee number and password and checks connectivity. It then
 * runs loginAccess off the UI thread to call the login endpoint with the credentials, plant, app
 * version and FCM token. The JSON reply decides the next screen: success 1 stores a session and
 * opens splashscreen with the pending-leave counts, success 2 opens new_version, and any other
 * value keeps the user here. doInBackground passes its outcome to onPostExecute only through the
 * shared fields flag and get_msg, which onPostExecute reads to decide whether to show an alert.
 */
package com.example.dell2520.eblu_leave_mgm;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    private LinearLayout log_in;

    final Context context = this;

    SessionManagement session;
    /**
     * mode is sent to splashscreen as the "mode" extra on a successful login.
     */
    String mode="L",mode1="N";
    private TextView signin;
    private ProgressDialog pDialog;

    /**
     * Static and rebuilt by doInBackground on every login attempt.
     */
    private static String url;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_USER = "user";
    private static final String TAG_DETAIL = "user_detail";
    private static final String TAG_PEN = "pendin_lv";
    private static final String TAG_REQUEST="request";
    private static final String TAG_MESS="message";

    private String TAG = MainActivity.class.getSimpleName();
    /**
     * flag 1 means the last attempt failed and onPostExecute must show get_msg; success 1 sets it
     * to 0. fcm_token is read once, in onCreate.
     */
    int flag=0;String get_msg,fcm_token;
    private EditText user, password;
    private Spinner spinner;

    /**
     * link is the path segment of the login URL, and version is sent as the ver parameter.
     */
    String link="LMS/nbK_ps_lvmgm";
    String link_rr="pms_rr/nbK_ps_lvmgm";
    String version = "V11",name="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session=new SessionManagement(getApplicationContext());
        // The token is fetched once here and sent as the fcm parameter with every login attempt
        // made from this screen.
        fcm_token= FirebaseInstanceId.getInstance().getToken();

        user = findViewById(R.id.username);
        password = findViewById(R.id.password);
        log_in = findViewById(R.id.log_in);
        spinner=findViewById(R.id.plant_spinner);
        String[] plants = {"GPIL", "RR-ISPAT"};

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, plants);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Because the spinner is hidden, its selection stays at position 0, so "GPIL" is the plant
        // sent with every login.
        spinner.setVisibility(View.GONE);

        log_in.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: an empty employee number,
                // one longer than 10 characters, a password shorter than 3, then no network. For
                // example, a 12-character number shows the employee message even when offline.
                if(user.length()<1)
                {
                    Toast.makeText(MainActivity.this, "Please Enter correct Employee No", Toast.LENGTH_LONG).show();
                }
               else if(user.length()>10)
                {
                    Toast.makeText(MainActivity.this, "Please Enter correct Employee No", Toast.LENGTH_LONG).show();
                }
                else if(password.length()<3)
                {
                    Toast.makeText(MainActivity.this, "Please Enter correct password", Toast.LENGTH_LONG).show();
                }

                else if(!isOnline(MainActivity.this))
                {
                    Toast.makeText(MainActivity.this, "No network connection", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // A new task is built on every click because an AsyncTask instance can run
                    // only once; doInBackground reads the arguments by index as user, password and
                    // plant.
                    loginAccess	loginaccess= new loginAccess();
                    loginaccess.execute(user.getText().toString(),password.getText().toString(),spinner.getSelectedItem().toString());
                }
            }
            // Counts the device as online only when an active network exists and is connected or
            // connecting; a null NetworkInfo means there is no active network.
            private boolean isOnline(Context mContext) {
                ConnectivityManager cm =
                        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnectedOrConnecting();
            }
        });


    }

    class loginAccess extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the activity field so onPostExecute can dismiss it. Being
            // cancelable lets the user close it with back, but the task keeps running.
            pDialog = new ProgressDialog(MainActivity.this);

            pDialog.setTitle("Login Query");
            pDialog.setMessage("Check for Login ....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }


        @Override

        protected String doInBackground(String... args) {
            String user = args[0];
            String pwd = args[1];
            String plant=args[2];
            // User, password and plant go through encode; version and fcm_token are appended as
            // they are.
            url = "https://leave-portal.example/"+link+"/new_login.php?user=" + encode(user) + "&pass=" + encode(pwd) + "&ver=" + version+"&fcm="+fcm_token+"&plant="+encode(plant);

            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);
            // A null reply sets flag and a message so onPostExecute shows the alert.
            if (jsonStr == null) {
                flag=1;
                get_msg="Couldn't get json from server.";
                return null;
            }

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // All six keys are read before success is checked. A reply missing any of them,
                // even a failure reply, therefore lands in the JSONException branch, and the parse
                // message replaces the server's message.
                int success = jsonObj.getInt(TAG_SUCCESS);
                String pending = jsonObj.getString(TAG_PEN);
                String userno = jsonObj.getString(TAG_USER);
                String user_detail = jsonObj.getString(TAG_DETAIL);
                String request=jsonObj.getString(TAG_REQUEST);
                get_msg=jsonObj.getString(TAG_MESS);

                if(success==1)
                {
                    flag=0;
                    // The session stores the user number, the plant and "N" before this screen is
                    // left.
                    session.createLoginSession(userno, plant, "N");
                    // pending must hold at least four comma-separated values in the order CL, SL,
                    // EL, OH; for example, "2,1,0,3" gives pen_cl "2" and pen_oh "3", and any
                    // extra tokens are ignored.
                    StringTokenizer tokens = new StringTokenizer(pending, ",");
                    String pen_cl = tokens.nextToken();
                    String pen_sl = tokens.nextToken();
                    String pen_el = tokens.nextToken();
                    String pen_oh = tokens.nextToken();
                    Intent i = new Intent(getApplicationContext(), splashscreen.class);
                    i.putExtra("user_name", userno);
                    i.putExtra("user_detail", user_detail);
                    i.putExtra("pen_cl", pen_cl);
                    i.putExtra("pen_sl", pen_sl);
                    i.putExtra("pen_el", pen_el);
                    i.putExtra("pen_oh", pen_oh);
                    i.putExtra("request",request);
                    i.putExtra("mode",mode);
                    startActivity(i);
                    MainActivity.this.finish();
                }else if(success==2){
                    Intent is = new Intent(getApplicationContext(), new_version.class);
                    startActivity(is);
                    MainActivity.this.finish();
                }
                else
                {
                    // Any other success value keeps the user here and shows the server's message.
                    flag=1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                flag=1;
                get_msg="Json parsing error: " + e.getMessage();
            }

            return null;

        }

        // URL-encodes a query parameter so special characters cannot alter the request
        private String encode(String value) {
            // Every Java platform must support UTF-8, so the fallback that returns the raw value
            // is not reached in practice.
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Runs on the UI thread after doInBackground. With flag 1 it shows get_msg in a dialog
            // that cannot be cancelled, and its Ok button only closes it.
            if(flag==1) {

                View alertLayout2 = getLayoutInflater().inflate(R.layout.login_alert, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                TextView mess_new = alertLayout2.findViewById(R.id.asd);
                alert.setTitle("Important Note -");
                mess_new.setText(get_msg);
                alert.setView(alertLayout2);
                alert.setCancelable(false);
                alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        }

    }
}
