/*
 * The shop's disclaimer.
 */
package com.jalvilix.utils;

import com.jalvilix.activity.WebPageView;
import com.jalvilix.domain.ApiUtils;

public class Disclaimer extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.DISCLAIMER;
    }
}
