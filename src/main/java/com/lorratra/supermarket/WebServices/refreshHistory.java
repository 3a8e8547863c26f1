/*
 * Callback with a single method that asks an implementer to refresh its layout.
 */
package com.lorratra.supermarket.WebServices;

public interface refreshHistory {
    void layoutRefresh();

}
