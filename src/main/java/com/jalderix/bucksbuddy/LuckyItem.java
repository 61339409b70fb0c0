/*
 * Holds one wheel slice's label, drawable resource id and fill colour, which LuckyWheelView reads
 * directly in onDraw.
 */
package com.jalderix.bucksbuddy;

/**
 * One slice of the spin wheel: its label, icon drawable and colour.
 */
public class LuckyItem {
    final String text;
    final int icon;
    final int color;

    public LuckyItem(String text, int icon, int color) {
        this.text = text;
        this.icon = icon;
        this.color = color;
    }
}
