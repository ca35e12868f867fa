/*
 * Body of the pending-bill request: the customer id as the key custID.
 */
package com.jalvilix.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingJsonObject {

    @SerializedName("custID")
    @Expose
    private String custID;

    public void setCustID(String custID) {
        this.custID = custID;
    }

    @Override
    public String toString() {
        return "{" + "custID:" + custID + "}";
    }
}
