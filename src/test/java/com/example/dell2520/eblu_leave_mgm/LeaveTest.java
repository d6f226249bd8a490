/*
 * Follows leave requests through apply_leave, modify_leave, history and future_date. It covers the
 * form's date pickers and local checks, the server's acceptance or refusal, backend failures, a
 * reply that arrives after the user has left, and the lists of saved leaves. Setup data is created
 * directly on the server with applied, so a test starts from a known leave row.
 */
package com.example.dell2520.eblu_leave_mgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

public class LeaveTest extends AppTest {

    apply_leave form(String user, String type) {
        return open(intent(apply_leave.class, "user_name", user, "leave_type", type, "plant", "GPIL"));
    }

    /** Picks a date through the screen's date picker, as a user taps it. */
    static void pick(modify_leave screen, boolean toDate, int year, int month, int day) {
        // Uses the screen's own show methods, passing null where a clicked view would go.
        if (toDate) screen.showDatePickerDialog1(null); else screen.showDatePickerDialog(null);
        // Fragment transactions commit later, so the fragment is waited for before its dialog
        // exists.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Months count from 0, so (2031, 0, 5) is 5 January 2031.
        dialog.updateDate(year, month, day);
        // The positive button fires onDateSet, which writes the date into the target view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for removal keeps the next pick from finding this old fragment under the same
        // tag.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
    }

    static void submit(modify_leave screen, String reason) {
        type(screen, R.id.message, reason);
        click(screen, R.id.submit_leave);
    }

    /** The row numbers that a list screen shows, once it has loaded. */
    static List<String> rows(history screen) {
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        // The count comes from the adapter, and the row numbers come from contactList, which backs
        // it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(screen.contactList.get(i).get("rowno"));
        return rows;
    }

    @Test
    public void applyLeaveSendsTheFormAndReturnsToSplash() throws Exception {
        apply_leave screen = form("1001", "CL");
        assertEquals("Taking Leave Type : CL", screen.getSupportActionBar().getTitle());
        // 5 and 6 January 2031 with the last half day ticked gives 1.5 days in the server's reply.
        pick(screen, false, 2031, 0, 5);
        pick(screen, true, 2031, 0, 6);
        assertEquals("05/01/2031", text(screen, R.id.from_date));
        assertEquals("06/01/2031", text(screen, R.id.to_date));
        ((CheckBox) screen.findViewById(R.id.checkbox_last)).setChecked(true);
        // Ticking the box writes Y into last_data.
        assertEquals("Y", text(screen, R.id.last_data));
        submit(screen, "Sister's wedding");
        assertTrue(dialogText(R.id.alert).contains("CL for 1.5 days"));
        // The result dialog's enter_dash button leads back to splashscreen with the user.
        ShadowDialog.getLatestDialog().findViewById(R.id.enter_dash).performClick();
        Intent back = started();
        assertEquals(splashscreen.class.getName(), back.getComponent().getClassName());
        assertEquals("1001", back.getStringExtra("user_name"));
        // The first history row is the leave just sent, still pending.
        JSONObject sent = backend("leave_history.php?user=1001&plant=GPIL").getJSONArray("history_leave").getJSONObject(0);
        assertEquals("Sister's wedding", sent.getString("leave_reason"));
        assertEquals("From 05/01/2031 To 06/01/2031", sent.getString("detail_one"));
        assertEquals("PENDING", sent.getString("status"));
    }

    @Test
    public void formChecksRefuseBeforeAnythingIsSent() {
        apply_leave screen = form("1001", "EL");
        // A one-digit day and month fail the pattern. The checks run on the from date, then the to
        // date, then the reason, and each one stops at a toast.
        type(screen, R.id.from_date, "5/1/2031");
        submit(screen, "Family function");
        assertEquals("From Date not matched with Pattern (Ex- 01/01/2001)", toast());
        type(screen, R.id.from_date, "05/01/2031");
        type(screen, R.id.to_date, "2031-01-06");
        submit(screen, "Family function");
        assertEquals("To Date not matched with Pattern (Ex- 01/01/2001)", toast());
        // An empty to_date passes its check, and the short reason is refused next.
        type(screen, R.id.to_date, "");
        submit(screen, "Flu");
        assertEquals("Please Submit Proper Reason.", toast());
        // Every refusal was local, so no dialog was ever shown.
        assertTrue("no request was sent", ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void refusedOrFailedLeaveIsShownAsNotApplied() {
        apply_leave screen = form("1003", "EL");
        type(screen, R.id.from_date, date(10));
        submit(screen, "Family function");
        // User 1003 has no EL left, and the server's refusal shows as the alert.
        assertEquals("Not enough EL: 1 days asked, 0 left.", dialogText(R.id.alert));
        // The next submission meets a 500, which the app reports as no JSON.
        backendAnswers("applyleave.php", 500, "Server error");
        submit(screen, "Family function");
        waitFor(() -> dialogText(R.id.alert).equals("Couldn't get json from server."));
        // A failure offers no enter_dash, and the form stays open for another try.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.enter_dash));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void answerAfterTheUserLeftShowsNoDialog() {
        // Background tasks now wait in this executor until runAll, so the reply can arrive after
        // the user has left.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        apply_leave screen = form("1002", "LWP");
        type(screen, R.id.from_date, date(70));
        submit(screen, "Travel");
        // The latest dialog here is the progress dialog shown on submit.
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        screen.onBackPressed();
        // The reply arrives only now, after cancel and back.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Still the progress dialog, so the late reply opened no new dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void historyListsOwnLeavesAndOffersToModifyOne() throws Exception {
        // applied puts a fresh leave at the top of user 1004's history.
        String rowid = applied("1004", "LWP", date(3), date(4));
        history screen = open(intent(history.class, "user_name", "1004", "plant", "GPIL"));
        List<String> rows = rows(screen);
        assertEquals(rowid, rows.get(0));
        // The screen shows every row the server lists, no more and no fewer.
        assertEquals(rows.size(), backend("leave_history.php?user=1004&plant=GPIL").getJSONArray("history_leave").length());
        // Tapping the first row brings up the modify prompt, and Yes starts modify_leave with the
        // row's id and the user's extras.
        shadowOf((ListView) screen.findViewById(R.id.list)).performItemClick(0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Modify Leave ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent modify = started();
        assertEquals(modify_leave.class.getName(), modify.getComponent().getClassName());
        assertEquals(rowid, modify.getStringExtra("rowid"));
        assertEquals("1004", modify.getStringExtra("user_name"));
        assertEquals("GPIL", modify.getStringExtra("plant"));
    }

    @Test
    public void modifyLeaveLoadsTheLeaveAndResubmitsIt() throws Exception {
        String rowid = applied("1004", "SL", date(20), date(22));
        modify_leave screen = open(intent(modify_leave.class, "user_name", "1004", "rowid", rowid, "plant", "GPIL"));
        // from_date fills only once the leave detail has loaded.
        waitFor(() -> text(screen, R.id.from_date).length() > 0);
        assertEquals("Taking Leave Type : SL", screen.getSupportActionBar().getTitle());
        assertEquals(date(22), text(screen, R.id.to_date));
        // applied sends Setup as the reason.
        assertEquals("Setup", text(screen, R.id.message));
        assertFalse(((CheckBox) screen.findViewById(R.id.checkbox_first)).isChecked());
        ((CheckBox) screen.findViewById(R.id.checkbox_first)).setChecked(true);
        // The first-half box becomes halfdaytype FIRST on the server.
        submit(screen, "Fever, doctor's advice");
        // An undecided leave can be changed, and the alert confirms its row number.
        assertTrue(dialogText(R.id.alert).startsWith("Leave " + rowid + " modified"));
        JSONObject leave = backend("get_leave_detail.php?user=1004&rowid=" + rowid + "&plant=GPIL").getJSONArray("leave_detail").getJSONObject(0);
        assertEquals("Fever, doctor's advice", leave.getString("reason"));
        assertEquals("FIRST", leave.getString("halfdaytype"));
    }

    @Test
    public void modifyIsRefusedOnceTheLeaveIsDecidedAndClosesOnAnUnknownLeave() throws Exception {
        // An empty to date is accepted when applying.
        String rowid = applied("1004", "LWP", date(40), "");
        // User 1000 decides the leave through ac_bulk.php with ac_type R, which the refusal below
        // names as REJECTED.
        assertEquals(1, backend("ac_bulk.php?user=1000&selected=" + rowid + "%20%26%20&ac_type=R&plant=GPIL").getInt("success"));
        modify_leave screen = open(intent(modify_leave.class, "user_name", "1004", "rowid", rowid, "plant", "GPIL"));
        waitFor(() -> text(screen, R.id.from_date).length() > 0);
        submit(screen, "Plans changed");
        assertEquals("Leave " + rowid + " is REJECTED and can't be changed.", dialogText(R.id.alert));
        // A row id the server doesn't know makes modify_leave close itself.
        modify_leave unknown = open(intent(modify_leave.class, "user_name", "1004", "rowid", "99999", "plant", "GPIL"));
        waitFor(unknown::isFinishing);
    }

    @Test
    public void futureLeavesListOnlyThoseEndingTodayOrLater() throws Exception {
        // One leave wholly in the past and one ending today, both for user 1004.
        String past = applied("1004", "LWP", date(-30), date(-29));
        String today = applied("1004", "OUTDUTY", date(-1), date(0));
        List<String> rows = rows(open(intent(future_date.class, "user_name", "1004", "plant", "GPIL")));
        // A leave ending today still counts as future; one that ended a month ago does not.
        assertTrue(rows.contains(today));
        assertFalse(rows.contains(past));
    }
}
