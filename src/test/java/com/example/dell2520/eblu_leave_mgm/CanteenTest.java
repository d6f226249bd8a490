/*
 * Drives the canteen screens: the menu picker, the booking form with its confirmation dialog, and
 * the booking list. It also checks how each one reacts to local checks and to failing or refused
 * backend answers. Menu taps are sent as touch events through the list rather than as direct
 * clicks.
 */
package com.example.dell2520.eblu_leave_mgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CanteenTest extends AppTest {

    cbooking_main bookingScreen() {
        return open(intent(cbooking_main.class, "user_name", "1001", "plant", "GPIL"));
    }

    /** Taps the "+" of a menu row, as a finger does: down and up on it, through the list. */
    static void tapPlus(RecyclerView list, int position) {
        // Finds the row by adapter position, so the row must already be laid out.
        View plus = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.rank_id);
        int[] inList = new int[2], onPlus = new int[2];
        list.getLocationInWindow(inList);
        plus.getLocationInWindow(onPlus);
        // Centre of the + in list coordinates: with the list at (0, 100) and a 40 by 40 + at (300,
        // 260), the tap lands at (320, 180).
        float x = onPlus[0] - inList[0] + plus.getWidth() / 2f, y = onPlus[1] - inList[1] + plus.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down after 50 ms, well within a tap, so it counts as a single tap rather than
        // a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One looper pass lets the tap take effect before the next one.
        waitFor(() -> true);
    }

    @Test
    public void menuPickerAddsEachTappedItemAndReturnsTheSelection() {
        cbooking_menu_main menu = open(intent(cbooking_menu_main.class, "user_name", "1001", "plant", "GPIL"));
        RecyclerView list = menu.findViewById(R.id.list);
        // Five menu rows must be bound before tapping.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 5);
        tapPlus(list, 2);
        tapPlus(list, 0);
        // A repeated tap adds the item again; ids are joined in tap order, each followed by a
        // slash.
        tapPlus(list, 2);
        assertEquals("Total Price 61.0 Rs.", menu.getSupportActionBar().getTitle());
        assertEquals("Idli / Tea / Idli", text(menu, R.id.message));
        // Back hands the selection to the caller as RESULT_OK.
        menu.onBackPressed();
        Intent result = shadowOf(menu).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals("3/1/3/", result.getStringExtra("total_id"));
        assertEquals("61.0", result.getStringExtra("total_price"));
    }

    @Test
    public void bookingWithConfirmationCompletesAndIsListed() {
        cbooking_main screen = bookingScreen();
        type(screen, R.id.from_date, date(2));
        click(screen, R.id.message);
        Intent picker = started();
        assertEquals(cbooking_menu_main.class.getName(), picker.getComponent().getClassName());
        // Plays the picker's answer back into the booking screen without running the picker.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("total_id", "4/5/").putExtra("total_name", "Veg Thali / Samosa").putExtra("total_price", "72.0"));
        assertEquals("Veg Thali / Samosa", text(screen, R.id.message));
        assertEquals("Total Price 72.0 Rs.", text(screen, R.id.price_view));
        // Submitting shows a confirmation dialog, and its yes button sends the booking.
        click(screen, R.id.submit_leave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Booking Complete", toast());

        // A fresh booking screen, since the first one has finished.
        click(open(intent(cbooking_main.class, "user_name", "1001", "plant", "GPIL")), R.id.view_booking);
        Intent listing = started();
        booking_list bookings = open(listing);
        ListView list = bookings.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(date(2), bookings.contactList.get(0).get("date"));
        // The list shows the booking as the server stores it, with comma-separated names and a
        // whole-number price.
        assertEquals("Veg Thali, Samosa", bookings.contactList.get(0).get("menu"));
        assertEquals("72", bookings.contactList.get(0).get("price"));
        bookings.onBackPressed();
        assertTrue(bookings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bookings).getResultCode());
    }

    @Test
    public void submitChecksRefuseBeforeAnythingIsSent() {
        cbooking_main screen = bookingScreen();
        click(screen, R.id.submit_leave);
        assertEquals("Please Choose Date first", toast());
        type(screen, R.id.from_date, date(1));
        click(screen, R.id.submit_leave);
        assertEquals("Please Choose Menu Items", toast());
        // Set directly, so the menu check passes without opening the picker.
        screen.total_id = "1/";
        offline();
        click(screen, R.id.submit_leave);
        assertEquals("No network connection", toast());
        // None of the three refusals showed a confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedOrUnreadableBookingKeepsTheScreenOpen() {
        cbooking_main screen = bookingScreen();
        type(screen, R.id.from_date, date(-1));
        screen.total_id = "1/";
        click(screen, R.id.submit_leave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        // The server refuses a past date, and its message shows in the alert dialog.
        assertEquals("Booking date " + date(-1) + " is before today.", dialogText(R.id.alert));
        // From here on, the booking page answers with HTML, which the app fails to parse as JSON.
        backendAnswers("canteen_booking.php", 200, "<html>Server error</html>");
        click(screen, R.id.submit_leave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        waitFor(() -> dialogText(R.id.alert).startsWith("Json parsing error"));
        // Neither the refusal nor the parse error closes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void menuThatCantBeFetchedIsReported() {
        // A 500 reaches the app as a null response.
        backendAnswers("canteen_menu_item.php", 500, "Server error");
        cbooking_menu_main menu = open(intent(cbooking_menu_main.class, "user_name", "1001", "plant", "GPIL"));
        waitFor(() -> "Couldn't get json from server.".equals(toast()));
        // The progress bar is hidden on failure too.
        assertFalse(visible(menu.findViewById(R.id.simpleProgressBar)));
    }
}
