/*
 * Holds one order-status entry: an id, a status label, a time text, a boolean flag and an integer
 * stage, all supplied at construction and changeable through setters.
 */
package com.lorratra.supermarket.Models;

public class OrderStatusModel {
    String status_id;
    String status;
    String timedetails;
    boolean order_status;
    int stage;

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Takes all five values in declaration order; there is no no-argument constructor, so each
     * instance is built with every field supplied.
     */
    public OrderStatusModel(String status_id, String status, String timedetails, boolean order_status,int stage) {
        this.status_id = status_id;
        this.status = status;
        this.timedetails = timedetails;
        this.order_status = order_status;
        this.stage = stage;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimedetails() {
        return timedetails;
    }

    public void setTimedetails(String timedetails) {
        this.timedetails = timedetails;
    }

    /**
     * Returns the boolean flag, which is separate from the text held in status.
     */
    public boolean isOrder_status() {
        return order_status;
    }

    public void setOrder_status(boolean order_status) {
        this.order_status = order_status;
    }
}
