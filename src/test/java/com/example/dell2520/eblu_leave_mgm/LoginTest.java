package com.example.dell2520.eblu_leave_mgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    MainActivity loginScreen(String user, String password) {
        MainActivity login = open(intent(MainActivity.class));
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        click(login, R.id.log_in);
        return login;
    }

    @Test
    public void acceptedLoginStoresSessionAndOpensSplashWithBalances() {
        loginScreen("1001", "pass1001");
        Intent splash = started();
        assertEquals(splashscreen.class.getName(), splash.getComponent().getClassName());
        assertEquals("1001", splash.getStringExtra("user_name"));
        assertEquals("1001 - Ravi Sharma, Maintenance", splash.getStringExtra("user_detail"));
        assertEquals("08", splash.getStringExtra("pen_cl"));
        assertEquals("05", splash.getStringExtra("pen_sl"));
        assertEquals("12", splash.getStringExtra("pen_el"));
        assertEquals("02", splash.getStringExtra("pen_oh"));
        SessionManagement session = new SessionManagement(app);
        assertTrue(session.isLoggedIn());
        assertEquals("1001", session.getUserDetails().get(SessionManagement.KEY_NAME));
        assertEquals("GPIL", session.getUserDetails().get(SessionManagement.KEY_PLANT));
    }

    @Test
    public void refusedOrFailedLoginShowsWhy() {
        MainActivity login = loginScreen("1001", "wrong");
        assertEquals("Wrong employee no, password or plant.", dialogText(R.id.asd));
        assertFalse(new SessionManagement(app).isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
        backendAnswers("new_login.php", 500, "Server error");
        click(login, R.id.log_in);
        waitFor(() -> dialogText(R.id.asd).equals("Couldn't get json from server."));
    }

    @Test
    public void outOfDateVersionOpensNewVersion() {
        MainActivity login = open(intent(MainActivity.class));
        login.version = "V10";
        type(login, R.id.username, "1001");
        type(login, R.id.password, "pass1001");
        click(login, R.id.log_in);
        new_version screen = open(started());
        TextView notice = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(notice.getText().toString().contains("out of date"));
        assertFalse(new SessionManagement(app).isLoggedIn());
    }

    @Test
    public void checksRefuseBeforeAnythingIsSent() {
        String[][] cases = {
                {"", "pass1001", "Please Enter correct Employee No"},
                {"12345678901", "pass1001", "Please Enter correct Employee No"},
                {"1001", "pa", "Please Enter correct password"},
        };
        for (String[] c : cases) {
            loginScreen(c[0], c[1]);
            assertEquals(c[2], toast());
        }
        offline();
        loginScreen("1001", "pass1001");
        assertEquals("No network connection", toast());
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
    }
}
