/* Stand-in for the Neshan (Carto) SDK's ScreenPos: a point on the screen in pixels. */
package com.carto.core;

public class ScreenPos {
    private final float x;
    private final float y;

    public ScreenPos(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
