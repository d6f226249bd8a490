/*
 * Holds one list row's name, price and id strings plus an isImageChanged flag;
 * RecyclerViewAdapter1 reads these to fill a row, and its changeImage method sets the flag.
 */
package com.example.dell2520.eblu_leave_mgm;

public class GetDataAdapter1 {
    public String MenuName;

    public String MenuPrice;

    public String MenuId;
    /**
     * Starts false; no code here sets it back once it is true, and a true value makes the row show
     * "-" instead of "+".
     */
    public boolean isImageChanged;
    public boolean isImageChanged() {
        return isImageChanged;
    }

    public void setImageChanged(boolean imageChanged) {
        isImageChanged = imageChanged;
    }

    public String getMenuName() {
        return MenuName;
    }

    public void setMenuName(String MenuName) {
        this.MenuName = MenuName;
    }

    public String getMenuPrice() {
        return MenuPrice;
    }

    public void setMenuPrice(String MenuPrice) {
        this.MenuPrice = MenuPrice;
    }

    public String getMenuId() {
        return MenuId;
    }

    public void setMenuId(String MenuId) {
        this.MenuId = MenuId;
    }
}
