/*
 * Body of the registration request, read through Gson (live) and as toString-JSON.
 */
package com.jalvilix.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostRegestration {

    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("deviceid")
    @Expose
    private String deviceid;
    @SerializedName("fcmid")
    @Expose
    private String fcmid;
    @SerializedName("gcmid")
    @Expose
    private String gcmid;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("imei")
    @Expose
    private String imei;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("company")
    @Expose
    private String company;

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPasword(String password) {
        this.password = password;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setFcmid(String fcmid) {
        this.fcmid = fcmid;
    }

    public void setGcmid(String gcmid) {
        this.gcmid = gcmid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    @Override
    public String toString() {
        return "{" + "firstname:" + firstname + ",lastname:" + lastname + ",email:" + email + ",password:" + password + ",deviceid:" + deviceid + ",fcmid:" + fcmid + ",gcmid:" + gcmid + ",phone:" + phone + ",imei:" + imei + ",username:" + username + ",company:" + company + "}";
    }
}
