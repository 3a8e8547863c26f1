/*
 * Mutable holder for one picture-based order, filled field by field through setters after the
 * no-argument constructor, which leaves strings null, the flag false and amounts 0.0. Some values
 * are write-only here, since no getter returns them.
 */
package com.lorratra.supermarket.Models;

/**
 * An order placed by uploading a picture of a shopping list. product_image is the uploaded
 * picture's url and type the order's kind.
 */
public class DocumentOrderModel {
    String orderid;
    String order_no;
    String order_date;
    String delivery_date;
    String deliverystatus;
    boolean coupon_status;
    /**
     * Amounts are doubles while the ids and dates stay strings as given.
     */
    double total;
    double delivery_charge;
    String product_image;
    String type;

    public DocumentOrderModel() {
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

    /**
     * delivery_date, coupon_status, total and delivery_charge each have a setter but no getter in
     * this class, so they can be stored but not read back through it.
     */
    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    /**
     * "0" pending, "1" approved, "2" cancelled, "3" assigned, "4" delivered.
     */
    public String getDeliverystatus() {
        return deliverystatus;
    }

    /**
     * Any string is accepted; nothing checks it against the listed codes.
     */
    public void setDeliverystatus(String deliverystatus) {
        this.deliverystatus = deliverystatus;
    }

    public void setCoupon_status(boolean coupon_status) {
        this.coupon_status = coupon_status;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setDelivery_charge(double delivery_charge) {
        this.delivery_charge = delivery_charge;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
