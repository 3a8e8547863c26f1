/*
 * Pairs a product id with a count, both kept as public strings.
 */
package com.lorratra.supermarket.Models;

public class SelectedItem {
    public String product_count;
    public String product_id;
}
