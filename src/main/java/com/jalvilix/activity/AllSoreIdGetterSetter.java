package com.jalvilix.activity;

public class AllSoreIdGetterSetter {
    private String storeName;
    private String storeId;

    public AllSoreIdGetterSetter(String storeName, String storeId) {
        this.storeName = storeName;
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreId() {
        return storeId;
    }
}
