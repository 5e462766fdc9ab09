// Stand-in for the MPAndroidChart Easing options: only the option the app names.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
