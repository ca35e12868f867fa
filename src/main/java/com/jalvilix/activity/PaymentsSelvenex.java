package com.jalvilix.activity;

import com.jalvilix.domain.ApiUtils;

public class PaymentsSelvenex extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.PAYMENT_SELVENEX + storedCid(this);
    }
}
