package com.lorratra.supermarket.Models;

import java.util.ArrayList;

/**
 * One order of the user with its products. Only the product list travels in an intent (as an
 * ArrayList of Serializable ProductObjects); the model itself never does.
 */
public class PurchaseModel {
    String orderid;
    String order_no;
    String order_date;
    String delivery_date;
    String deliverystatus;
    boolean coupon_status;
    double total;
    double delivery_charge;
    String total_qty;
    String invoice;
    ArrayList<ProductObject> products = new ArrayList<>();

    public PurchaseModel() {
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    /**
     * "0" pending, "1" approved, "2" cancelled, "3" assigned, "4" delivered.
     */
    public String getDeliverystatus() {
        return deliverystatus;
    }

    public void setDeliverystatus(String deliverystatus) {
        this.deliverystatus = deliverystatus;
    }

    public boolean isCoupon_status() {
        return coupon_status;
    }

    public void setCoupon_status(boolean coupon_status) {
        this.coupon_status = coupon_status;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDelivery_charge() {
        return delivery_charge;
    }

    public void setDelivery_charge(double delivery_charge) {
        this.delivery_charge = delivery_charge;
    }

    public String getTotal_qty() {
        return total_qty;
    }

    public void setTotal_qty(String total_qty) {
        this.total_qty = total_qty;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public ArrayList<ProductObject> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductObject> products) {
        this.products = products;
    }

    /**
     * The items' amount: the sum of rate x qty over the products, with two decimals. A product
     * whose qty is not a whole number is left out. For example rates 20 and 15.5 with qty 2 and 1
     * give "55.50".
     */
    public String getRate() {
        double sum = 0;
        for (ProductObject product : products) {
            try {
                sum += Integer.parseInt(product.getQty()) * product.getRate();
            } catch (NumberFormatException e) {
                // not counted
            }
        }
        return String.format("%.2f", sum);
    }

    /**
     * The picture of the order's first product, or "" when it has none.
     */
    public String getProduct_image() {
        if (products == null || products.isEmpty() || products.get(0).getProduct_image() == null) {
            return "";
        }
        return products.get(0).getProduct_image();
    }
}
