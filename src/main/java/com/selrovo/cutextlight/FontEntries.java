/*
 * Pairs each typeface with its display name by shared index; both arrays start empty.
 */
package com.selrovo.cutextlight;

import android.graphics.Typeface;

public final class FontEntries {
    public Typeface[] typefaces;
    public String[] names;

    FontEntries() {
        typefaces = new Typeface[0];
        names = new String[0];
    }
}
