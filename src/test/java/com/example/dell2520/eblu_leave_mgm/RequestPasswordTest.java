package com.example.dell2520.eblu_leave_mgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestPasswordTest extends AppTest {

    /** The approver's request screen, once its list has loaded. */
    request requests() {
        request screen = open(intent(request.class, "user_name", "1000", "plant", "GPIL"));
        waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter() != null);
        return screen;
    }

    static void tap(request screen, String rowid) {
        for (int i = 0; i < screen.contactList.size(); i++) {
            if (screen.contactList.get(i).get("rowno").equals(rowid)) {
                shadowOf((ListView) screen.findViewById(R.id.list)).performItemClick(i);
            }
        }
    }

    static String balances(String user) throws Exception {
        return backend("leave_dashboard.php?user=" + user + "&ver=V11&fcm=null&plant=GPIL").getString("pendin_lv");
    }

    @Test
    public void acceptingARequestLowersTheBalanceAndReturnsToSplash() throws Exception {
        String rowid = applied("1005", "EL", date(50), date(51));
        request screen = requests();
        tap(screen, rowid);
        assertEquals(rowid + " & ", text(screen, R.id.selected));
        click(screen, R.id.accept);
        assertEquals(splashscreen.class.getName(), started().getComponent().getClassName());
        assertEquals("05,05,03,01", balances("1005"));
    }

    @Test
    public void aRowTappedTwiceIsSentOnceAndRejectKeepsTheBalance() throws Exception {
        String before = balances("1004");
        String first = applied("1004", "CL", date(60), date(60));
        String second = applied("1004", "CL", date(61), date(61));
        request screen = requests();
        tap(screen, first);
        tap(screen, second);
        tap(screen, first);
        assertEquals(first + " & " + second + " & ", text(screen, R.id.selected));
        click(screen, R.id.reject);
        assertEquals(splashscreen.class.getName(), started().getComponent().getClassName());
        assertEquals(before, balances("1004"));
        assertEquals("REJECTED", backend("leave_history.php?user=1004&plant=GPIL").getJSONArray("history_leave")
                .getJSONObject(0).getString("status"));
    }

    @Test
    public void refusedOrUnreadableActionShowsSomeError() {
        request screen = requests();
        click(screen, R.id.accept);
        waitFor(() -> "Some Error".equals(toast()));
        assertFalse(screen.isFinishing());
        ShadowToast.reset();
        request fresh = requests();
        backendAnswers("ac_bulk.php", 200, "{}");
        click(fresh, R.id.accept);
        waitFor(() -> "Some Error".equals(toast()));
        assertFalse(fresh.isFinishing());
    }

    change_password passwordScreen(String old, String fresh, String repeat) {
        change_password screen = open(intent(change_password.class, "user_name", "1005", "plant", "GPIL"));
        type(screen, R.id.old_password, old);
        type(screen, R.id.new_password, fresh);
        type(screen, R.id.repeat_password, repeat);
        click(screen, R.id.submit);
        return screen;
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        change_password screen = passwordScreen("pass1005", "fresh1005", "fresh1005");
        waitFor(screen::isFinishing);
        assertEquals("Password changed.", toast());
        assertEquals(1, backend("new_login.php?user=1005&pass=fresh1005&ver=V11&fcm=null&plant=GPIL").getInt("success"));
        assertEquals(0, backend("new_login.php?user=1005&pass=pass1005&ver=V11&fcm=null&plant=GPIL").getInt("success"));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        change_password screen = passwordScreen("not-it", "other1005", "other1005");
        waitFor(() -> "Old password is wrong.".equals(toast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void passwordChecksRefuseBeforeAnythingIsSent() {
        passwordScreen("pass1005", "ab", "ab");
        assertEquals("Please Enter correct password", toast());
        passwordScreen("pass1005", "abcd", "abce");
        assertEquals("New passwords do not match", toast());
        offline();
        passwordScreen("pass1005", "abcd", "abcd");
        assertEquals("No network connection", toast());
    }
}
