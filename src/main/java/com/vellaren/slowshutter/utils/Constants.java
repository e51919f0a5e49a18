/*
 * Holds one static value that is shared across screens.
 */
package com.vellaren.slowshutter.utils;

public class Constants {
    /** The filter list position that FilterActivity last applied; CustomGridViewAdapter marks it. */
    public static int selectedIndex;
}
