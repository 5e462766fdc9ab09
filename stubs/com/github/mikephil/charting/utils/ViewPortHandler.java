// Stand-in for the MPAndroidChart ViewPortHandler, passed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
