/*
 * Lists the ad unit kinds: none or a banner.
 */
package com.mivetro;

public enum AdUnitType {
    NONE,
    BANNER
}
