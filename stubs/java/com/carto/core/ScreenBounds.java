/* Stand-in for the Neshan (Carto) SDK's ScreenBounds: the screen area a camera move fits into. */
package com.carto.core;

public class ScreenBounds {
    private final ScreenPos min;
    private final ScreenPos max;

    public ScreenBounds(ScreenPos min, ScreenPos max) {
        this.min = min;
        this.max = max;
    }
}
