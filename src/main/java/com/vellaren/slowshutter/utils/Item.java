/*
 * An immutable pair of a thumbnail bitmap and a title, which CustomGridViewAdapter reads when it
 * binds a row.
 */
package com.vellaren.slowshutter.utils;

import android.graphics.Bitmap;

/** One filter in FilterActivity's list: its thumbnail and its title. */
public class Item {
    private final Bitmap image;
    private final String title;

    public Item(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public String getTitle() {
        return this.title;
    }
}
