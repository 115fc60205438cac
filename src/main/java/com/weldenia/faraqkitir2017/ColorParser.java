/*
 * Thin static wrapper over Color.parseColor, e.g. "#FF0000" gives 0xFFFF0000, opaque red.
 */
package com.weldenia.faraqkitir2017;

import android.graphics.Color;

final class ColorParser {

    private ColorParser() {
    }

    /** Throws IllegalArgumentException for a value that is not a colour. */
    static int parse(String color) {
        return Color.parseColor(color);
    }
}
