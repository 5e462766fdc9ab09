// Stand-in for the MPAndroidChart PieDataSet: the entries, their colours and stored settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<Integer>();
    /**
     * Icon, slice-space and selection-shift settings are only stored; PieChart does not draw them.
     */
    private boolean drawIcons = true;
    private float sliceSpace;
    private MPPointF iconsOffset;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        // Copies the list, unlike MPAndroidChart, which keeps the caller's list.
        this.entries = entries == null ? new ArrayList<PieEntry>() : new ArrayList<PieEntry>(entries);
        this.label = label;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setIconsOffset(MPPointF iconsOffset) {
        this.iconsOffset = iconsOffset;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getColor(int index) {
        if (colors.isEmpty()) {
            return 0xFF8CEAFF;
        }
        return colors.get(index % colors.size());
    }
}
