/*
 * Reuses the history screen with its own title and page, future_leave.php.
 */
package com.example.dell2520.eblu_leave_mgm;

/**
 * The user's leaves that end today or later, listed as history lists all of them.
 */
public class future_date extends history {
    public future_date() {
        header = "Future Leaves";
        page = "future_leave.php";
    }
}
