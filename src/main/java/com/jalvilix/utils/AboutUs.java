/*
 * The shop's About Us page.
 */
package com.jalvilix.utils;

import com.jalvilix.activity.WebPageView;
import com.jalvilix.domain.ApiUtils;

public class AboutUs extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.ABOUT_US;
    }
}
