package com.jalvilix.activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgetJsonObject {

    @SerializedName("email")
    @Expose
    private String email;

    public void setemail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "{" + "email:" + email + "}";
    }
}
