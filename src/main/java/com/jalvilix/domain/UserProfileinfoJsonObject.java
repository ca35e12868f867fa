/*
 * Body of the profile read: the customer id as the key customer_id, the same body as
 * CustomerPurchaseJsonObject.
 */
package com.jalvilix.domain;

public class UserProfileinfoJsonObject extends CustomerPurchaseJsonObject {
}
