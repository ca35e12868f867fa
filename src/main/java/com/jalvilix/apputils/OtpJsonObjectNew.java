/*
 * Body of the send-OTP request: the mobile number as the key mobileNumber.
 */
package com.jalvilix.apputils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpJsonObjectNew {

    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
