// Stand-in for the MPAndroidChart Highlight marker.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
