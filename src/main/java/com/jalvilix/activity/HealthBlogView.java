package com.jalvilix.activity;

import com.jalvilix.domain.ApiUtils;

public class HealthBlogView extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.HEALTH_BLOG_VIEW;
    }
}
