/*
 * Plain holder of five strings for one image item: an id, a text, two price values and a discount.
 * Each is a public field with a getter and setter that simply read or replace it, with no checks
 * or conversion.
 */
package com.example.dell2520.eblu_leave_mgm;

public class GetDataAdapter3 {
    public String ImageId;
    public String ImageText;

    /**
     * ImagePrice1 and ImagePrice are separate fields with their own accessors, so setting one
     * never changes the other.
     */
    public String ImagePrice1;
    public String ImageDiscount;

    public String ImagePrice;

    public String getImageId() {
        return ImageId;
    }

    public void setImageId(String ImageId) {
        this.ImageId = ImageId;
    }

    public String getImageText() {
        return ImageText;
    }

    public void setImageText(String ImageText) {
        this.ImageText = ImageText;
    }

    public String getImageDiscount() {
        return ImageDiscount;
    }

    public void setImageDiscount(String ImageDiscount) {
        this.ImageDiscount = ImageDiscount;
    }

    public String getImagePrice() {
        return ImagePrice;
    }

    public void setImagePrice(String ImagePrice) {
        this.ImagePrice = ImagePrice;
    }

    public String getImagePrice1() {
        return ImagePrice1;
    }

    public void setImagePrice1(String ImagePrice1) {
        this.ImagePrice1 = ImagePrice1;
    }
}
