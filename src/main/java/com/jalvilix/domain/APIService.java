/*
 * Retrofit service interface of the shop server; no request method of it is called.
 */
package com.jalvilix.domain;

public interface APIService {
}
