/*
 * One recommended product on the home screen: only the element type of MainView's unused
 * recommendation list, so it has no members.
 */
package com.jalvilix.domain;

public class RecomondateObject {
}
