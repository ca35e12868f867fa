package com.jalvilix.activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateReviewItemJsonObject {

    @SerializedName("customer_id")
    @Expose
    private String customer_id;
    @SerializedName("operation")
    @Expose
    private String operation;
    @SerializedName("product")
    @Expose
    private String product;
    @SerializedName("favourite")
    @Expose
    private String favourite;
    @SerializedName("rating")
    @Expose
    private String rating;

    public void setcustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setoperation(String operation) {
        this.operation = operation;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        return "{" + "customer_id:" + customer_id + ",operation:" + operation + ",product:" + product + ",favourite:" + favourite + ",rating:" + rating + "}";
    }
}
