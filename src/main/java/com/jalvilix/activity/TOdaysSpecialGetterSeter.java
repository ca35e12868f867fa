package com.jalvilix.activity;

public class TOdaysSpecialGetterSeter {
    private String productName;
    private String productPrice;
    private String productCalories;
    private String productImage;

    public TOdaysSpecialGetterSeter(String productName, String productId, String productPrice, String productCalories,
                                    String productDescription, String productQuantity, String productImage,
                                    String productRate, String storeId, String storeName, String category,
                                    String discount, String offerPrice, String startDate, String endDate) {
        this.productName = productName;
        this.productPrice = productPrice;
        this.productCalories = productCalories;
        this.productImage = productImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductCalories() {
        return productCalories;
    }

    public String getProductImage() {
        return productImage;
    }
}
