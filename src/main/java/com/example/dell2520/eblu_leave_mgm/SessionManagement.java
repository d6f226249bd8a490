package com.example.dell2520.eblu_leave_mgm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Wraps one private preferences file. The editor is created once and reused by every write.
 */
public class SessionManagement {
    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared preferences mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "eblu_leave_mgm";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NAME = "name";
    public static final String KEY_PLANT = "plant";
    public static final String KEY_MODE = "mode";



    // Constructor
    public SessionManagement(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Because the same editor is shared, createLoginSession and logoutUser each write through
        // a single commit, which saves synchronously.
        editor = pref.edit();
    }

    /**
     * Create login session
     * */

    public void createLoginSession(String name, String plant, String mode){

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing plant in pref
        editor.putString(KEY_PLANT, plant);

        // Storing mode in pref
        editor.putString(KEY_MODE, mode);

        // commit changes
        editor.commit();

    }



    /**
     * Check login method will check user login status
     * If false it will redirect user to login page
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            splashscreen.sp_screen.finish();
            // NEW_TASK is required because _context may be an application context, as the
            // dashboard passes. Starting an activity from outside an activity needs this flag.
            Intent i = new Intent(_context, MainActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
        }

    }



    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Missing keys map to null, so after logoutUser every value is null.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        // plant
        user.put(KEY_PLANT, pref.getString(KEY_PLANT, null));
        // mode
        user.put(KEY_MODE, pref.getString(KEY_MODE, null));
        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear removes IS_LOGIN too, so isLoggedIn returns false once this commit completes.
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, MainActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);

    }

    // Check for login
    public boolean isLoggedIn(){
        // An absent key, as on first launch or after logout, reads as logged out.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
