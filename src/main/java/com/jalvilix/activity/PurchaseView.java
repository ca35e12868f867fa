package com.jalvilix.activity;

import com.jalvilix.domain.ApiUtils;

public class PurchaseView extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.PURCHASE_VIEW + storedCid(this);
    }
}
