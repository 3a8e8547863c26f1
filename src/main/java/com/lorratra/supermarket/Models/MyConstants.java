/*
 * Two public static mutable strings, both starting empty, shared process-wide.
 */
package com.lorratra.supermarket.Models;

public class MyConstants {
    public static String PRODUCT_COUNT = "";
    public static String PRODUCT_PRICE = "";
}
