/*
 * Converts a pattern between a list of cells and a string of cell indices, using the view's dot
 * count as the grid width and appending one index per cell.
 */
package com.synezo.calllogmanager.PatternLock.utils;

import com.synezo.calllogmanager.PatternLock.PatternLockView;

import java.util.ArrayList;
import java.util.List;

public class PatternConverter {

    /**
     * Each index is row * dotCount + column, so with 3 dots per row, cell (1, 2) gives 5. A null
     * pattern gives an empty string.
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Cell> pattern) {

        if (pattern == null)
            return "";

        final int patternSize = pattern.size();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < patternSize; i++) {
            PatternLockView.Cell cell = pattern.get(i);
            int parts=cell.getRow() * patternLockView.getDotCount();
            stringBuilder.append((cell.getColumn()+parts));
        }
        return stringBuilder.toString();
    }
    /**
     * Reads one character per cell, so it mirrors patternToString only while every index is a
     * single digit; "5" with 3 dots gives row 1, column 2.
     */
    public static List<PatternLockView.Cell> stringToPattern(PatternLockView patternLockView, String patternString) {

        List<PatternLockView.Cell> cells = new ArrayList<PatternLockView.Cell>();
        for (int i = 0; i < patternString.length(); i++) {
            final char character = patternString.charAt(i);
            final int id = Character.getNumericValue(character);
            final PatternLockView.Cell cell = PatternLockView.Cell.of(id / patternLockView.getDotCount(), id % patternLockView.getDotCount());
            cells.add(cell);
        }
        return cells;
    }
}
