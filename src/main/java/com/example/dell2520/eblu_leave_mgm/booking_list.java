/*
 * Lists bookings from the canteen page, filling history's row layout with date, menu and price.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.view.View;
import android.widget.AdapterView;

/**
 * The user's canteen bookings. Back returns to cbooking_main with no result.
 */
public class booking_list extends history {
    public booking_list() {
        header = "My Bookings";
        list_key = "booking_list";
        from = new String[]{"date", "menu", "price"};
        to = new int[]{R.id.rank_id, R.id.name, R.id.mobile};
    }

    @Override
    String url() {
        return "https://canteen.example/" + link + "/booking_list.php?uname=" + user_name;
    }

    /**
     * Left empty so that tapping a booking opens no modify prompt; these rows carry no rowno.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
