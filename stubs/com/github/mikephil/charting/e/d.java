// Stand-in for the MPAndroidChart point class (x, y).
package com.github.mikephil.charting.e;

public class d {
    private final float x;
    private final float y;

    public d(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
