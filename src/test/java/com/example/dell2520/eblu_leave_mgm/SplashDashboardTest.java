package com.example.dell2520.eblu_leave_mgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashDashboardTest extends AppTest {

    SD017_dash dashboard(String request) {
        return open(intent(SD017_dash.class, "user_name", "1002", "user_detail", "1002 - Sunita Rao, Stores",
                "pen_cl", "04", "pen_sl", "03", "pen_el", "06", "pen_oh", "00", "request", request, "plant", "GPIL"));
    }

    @Test
    public void splashWithSessionEntersDashboardWithFreshBalances() {
        new SessionManagement(app).createLoginSession("1002", "GPIL", "N");
        splashscreen splash = open(intent(splashscreen.class));
        assertFalse(splash.isFinishing());
        click(splash, R.id.enter_dash);
        Intent dash = started();
        assertEquals(SD017_dash.class.getName(), dash.getComponent().getClassName());
        assertEquals("1002", dash.getStringExtra("user_name"));
        assertEquals("1002 - Sunita Rao, Stores", dash.getStringExtra("user_detail"));
        assertEquals("06", dash.getStringExtra("pen_el"));
        assertEquals("00", dash.getStringExtra("pen_oh"));
        assertEquals("GPIL", dash.getStringExtra("plant"));
    }

    @Test
    public void splashSaysSoWhenTheDashboardCantBeFetched() {
        new SessionManagement(app).createLoginSession("1002", "GPIL", "N");
        splashscreen splash = open(intent(splashscreen.class));
        backendAnswers("leave_dashboard.php", 500, "Server error");
        click(splash, R.id.enter_dash);
        waitFor(() -> "Couldn't get json from server.".equals(toast()));
        assertFalse(visible(splash.findViewById(R.id.simpleProgressBar)));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void destroyedDashboardIsNotKept() {
        ActivityController<SD017_dash> dash = Robolectric.buildActivity(SD017_dash.class, dashboard("00").getIntent()).setup();
        dash.pause().stop().destroy();
        assertNull(SD017_dash.getInstance());
    }

    @Test
    public void splashLogoutClearsSessionAndOpensLogin() {
        new SessionManagement(app).createLoginSession("1002", "GPIL", "N");
        splashscreen splash = open(intent(splashscreen.class));
        click(splash, R.id.logout);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(new SessionManagement(app).isLoggedIn());
    }

    @Test
    public void dashboardShowsDetailAndBadgesAndHidesNone() {
        SD017_dash dash = dashboard("03");
        assertEquals("1002 - Sunita Rao, Stores", text(dash, R.id.user_det));
        assertEquals("06", text(dash, R.id.badge_notification_1));
        assertEquals("03", text(dash, R.id.badge_notification_2));
        assertEquals("04", text(dash, R.id.badge_notification_3));
        assertFalse(visible(dash.findViewById(R.id.badge_notification_4)));
        assertTrue(visible(dash.findViewById(R.id.badge_notification_5)));
        assertEquals("03", text(dash, R.id.badge_notification_5));
    }

    @Test
    public void tilesOpenTheirScreensWithUserAndPlant() {
        SD017_dash dash = dashboard("01");
        Object[][] tiles = {
                {R.id.myButton1, apply_leave.class, "EL"}, {R.id.myButton2, apply_leave.class, "SL"},
                {R.id.myButton3, apply_leave.class, "CL"}, {R.id.myButton4, apply_leave.class, "OH"},
                {R.id.myButton6, apply_leave.class, "LWP"}, {R.id.myButton7, apply_leave.class, "OUTDUTY"},
                {R.id.myButton5, request.class, null}, {R.id.my_history, history.class, null},
                {R.id.changepass, change_password.class, null}, {R.id.future, future_date.class, null},
                {R.id.myButton8, cbooking_main.class, null},
        };
        for (Object[] tile : tiles) {
            click(dash, (Integer) tile[0]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
            assertEquals("1002", next.getStringExtra("user_name"));
            assertEquals("GPIL", next.getStringExtra("plant"));
            assertEquals(tile[2], next.getStringExtra("leave_type"));
        }
    }

    @Test
    public void emptyBalanceWarnsButOpensFormWhileNoRequestsStaysPut() {
        SD017_dash dash = dashboard("00");
        click(dash, R.id.myButton4);
        assertEquals("You don't have Sufficient OH Upto Today", toast());
        assertEquals("OH", shadowOf(app).getNextStartedActivity().getStringExtra("leave_type"));
        click(dash, R.id.myButton5);
        assertEquals("NO Request Pending.", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutIconLogsOut() {
        new SessionManagement(app).createLoginSession("1002", "GPIL", "N");
        SD017_dash dash = dashboard("00");
        click(dash, R.id.logout);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(new SessionManagement(app).isLoggedIn());
    }

    @Test
    public void bootCompletedStartsTheLauncherAsNewTask() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Intent launched = started();
        assertEquals(splashscreen.class.getName(), launched.getComponent().getClassName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
