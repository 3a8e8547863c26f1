package com.lorratra.supermarket.Models;

/**
 * The chosen state's id, as SharedPrefManager stores it.
 */
public class StateSelection {
    String stateid;

    public StateSelection(String stateid) {
        this.stateid = stateid;
    }

    public String getStateid() {
        return stateid;
    }
}
