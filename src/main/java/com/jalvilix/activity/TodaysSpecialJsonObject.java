/*
 * Holds the store id sent as a request body; toString renders it as unquoted {storeid:value} text
 * that org.json's lenient parser accepts.
 */
package com.jalvilix.activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TodaysSpecialJsonObject {
  @Expose
  @SerializedName("storeid")
  private String storeid;

  public String getstoreid() {
    return storeid;
  }

  public void setstoreid(String storeid) {
    this.storeid = storeid;
  }


  @Override
  public String toString() {
    return "{" +
      "storeid:" + getstoreid() +
      '}';
  }
}
