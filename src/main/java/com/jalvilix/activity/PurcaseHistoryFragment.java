package com.jalvilix.activity;

import com.jalvilix.domain.ApiUtils;

public class PurcaseHistoryFragment extends WebPageFragment {

    @Override
    protected String pageUrl() {
        return ApiUtils.PURCHASE_VIEW + WebPageView.storedCid(getContext());
    }
}
