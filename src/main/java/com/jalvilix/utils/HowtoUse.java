/*
 * How to use the app and the shop.
 */
package com.jalvilix.utils;

import com.jalvilix.activity.WebPageView;
import com.jalvilix.domain.ApiUtils;

public class HowtoUse extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.HOW_TO_USE;
    }
}
