/*
 * The shop's support (contact) page. ApiUtils names no address for it, so it is the Support page
 * on the host of the other information pages.
 */
package com.jalvilix.utils;

import com.jalvilix.activity.WebPageView;

public class Support extends WebPageView {

    @Override
    protected String pageUrl() {
        return "https://admin.shop.example/Support";
    }
}
