/*
 * Carries one customer id that Gson maps to the JSON key customer_id; the accessors are named for
 * custID, and toString wraps the value in braces without quotes.
 */
package com.jalvilix.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerPurchaseJsonObject {

    @SerializedName("customer_id")
    @Expose
    private String customer_id;


    public String getCustID() {
        return customer_id;
    }

    public void setCustID(String customer_id) {
        this.customer_id = customer_id;
    }

    @Override
    public String toString() {
        return "{" + "customer_id:" + getCustID() + "}";
    }

}
