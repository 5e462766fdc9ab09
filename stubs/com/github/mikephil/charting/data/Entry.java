// Stand-in for the MPAndroidChart Entry base class.
package com.github.mikephil.charting.data;

public class Entry {
}
