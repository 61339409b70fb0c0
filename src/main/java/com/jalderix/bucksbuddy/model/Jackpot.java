/*
 * Immutable pair of a title and an int icon value, set once in the constructor and read through
 * getters.
 */
package com.jalderix.bucksbuddy.model;

public class Jackpot {
    private final String title;
    private final int icon;

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Jackpot(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
