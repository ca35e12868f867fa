/*
 * Holds a mobile number plus store, terminal and app ids, with Gson annotations that set the JSON
 * field names.
 */
package com.jalvilix.activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpJsonObject {
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("storeId")
    @Expose
    private Integer storeId;
    @SerializedName("terminalId")
    @Expose
    private Integer terminalId;
    @SerializedName("appId")
    @Expose
    private Integer appId;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public Integer getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(Integer terminalId) {
        this.terminalId = terminalId;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        // Builds a brace-wrapped text with unquoted values. The number appears under the key
        // "phoneNumber", not the serialized name "mobileNumber", and unset fields print as null.
        return "{" +
                "phoneNumber:" + getMobileNumber() +
                ",storeId:" + getStoreId() +
                ",terminalId:" + getTerminalId() +
                ",appId:" + getAppId() +
                "}";
    }
}
