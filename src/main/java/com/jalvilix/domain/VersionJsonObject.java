/*
 * Body of the version check: the installed app's version name and number, type, name, package and
 * the customer id.
 */
package com.jalvilix.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionJsonObject {

    @SerializedName("appVersion")
    @Expose
    private String appVersion;
    @SerializedName("appVersionNumber")
    @Expose
    private Integer appVersionNumber;
    @SerializedName("appType")
    @Expose
    private String appType;
    @SerializedName("appName")
    @Expose
    private String appName;
    @SerializedName("appPackageName")
    @Expose
    private String appPackageName;
    @SerializedName("customerID")
    @Expose
    private String customerID;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionNumber(Integer appVersionNumber) {
        this.appVersionNumber = appVersionNumber;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    @Override
    public String toString() {
        return "{" + "appVersion:" + appVersion + ",appVersionNumber:" + appVersionNumber + ",appType:" + appType
                + ",appName:" + appName + ",appPackageName:" + appPackageName + ",customerID:" + customerID + "}";
    }
}
