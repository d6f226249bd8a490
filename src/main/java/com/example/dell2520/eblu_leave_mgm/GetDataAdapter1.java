package com.example.dell2520.eblu_leave_mgm;

public class GetDataAdapter1 {
    public String ImageText;

    public String ImageDiscount;

    public String ImagePrice;
    public boolean isImageChanged;
    public boolean isImageChanged() {
        return isImageChanged;
    }

    public void setImageChanged(boolean imageChanged) {
        isImageChanged = imageChanged;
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
}
