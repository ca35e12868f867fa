/*
 * Body of the recommendations request: the customer id as the key customer_id, the same body as
 * CustomerPurchaseJsonObject.
 */
package com.jalvilix.utils;

import com.jalvilix.domain.CustomerPurchaseJsonObject;

public class RecommendationJsonObject extends CustomerPurchaseJsonObject {
}
