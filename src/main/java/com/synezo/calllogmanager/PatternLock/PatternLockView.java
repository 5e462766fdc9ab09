/*
 * Keeps the drawn pattern as an ordered list of cells, plus a row-by-column boolean grid for quick
 * selection checks and a parallel float grid of grow fractions driven by animators. Touch events
 * feed detectAndAddCell, which maps a point to a cell, records it, starts a dot-grow and a
 * path-end animation, and notifies listeners. onDraw then renders the path and the dots from this
 * shared state on every frame. resetPattern cancels the animators and clears the selection state;
 * touch-down, setDotCount and clearPattern all call it. Cell geometry is recomputed from the
 * current size and padding on each call, so no layout values are cached.
 */
package com.synezo.calllogmanager.PatternLock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.synezo.calllogmanager.PatternLock.listener.PatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of dotCount x dotCount dots on which a pattern is drawn by touch. Each dot the
 * finger passes within the hit radius of is added once, in order, and the listeners hear the
 * start, every added dot, the completed pattern on release, and clearPattern.
 */
public class PatternLockView extends View {

    /**
     * One dot of the grid by row and column. Cells with the same row and column are equal, so
     * cells rebuilt by PatternConverter compare equal to the drawn ones.
     */
    public static class Cell {
        /**
         * Final, so equals and hashCode stay stable while a cell sits in a list or a hash set.
         */
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Always allocates a new Cell; callers compare cells with equals, never by identity.
         */
        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof Cell))
                return false;
            Cell other = (Cell) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            // For example, (1, 2) hashes to 33; with non-negative rows and columns from 0 to 30,
            // no two cells share a hash.
            return 31 * row + column;
        }
    }

    // view modes; any value other than correct is drawn in the wrong-state colour
    private static final int VIEW_MODE_CORRECT = 0;

    // aspect ratios used by onMeasure
    private static final int ASPECT_RATIO_SQUARE = 0;
    /**
     * Width bias keeps the measured width and caps the height at it; height bias does the reverse.
     */
    private static final int ASPECT_RATIO_WIDTH_BIAS = 1;
    private static final int ASPECT_RATIO_HEIGHT_BIAS = 2;

    // there is no setter for the wrong-state colour, so it is fixed
    private static final int WRONG_STATE_COLOR = Color.RED;

    // the hit radius is this fraction of half the smaller cell side
    private static final float HIT_FACTOR = 0.6f;

    /**
     * Both cell arrays are sized by this value, so changing it has to go through setDotCount,
     * which rebuilds them.
     */
    private int dotCount = 3;
    private int normalStateColor = 0xFFBDBDBD;
    private int correctStateColor = 0xFF2196F3;
    /**
     * Pixel diameters, since onDraw halves them to get the radius; the constructor sets them from
     * the screen density.
     */
    private int dotNormalSize;
    private int dotSelectedSize;
    private int pathWidth;
    private boolean aspectRatioEnabled = false;
    private int aspectRatio = ASPECT_RATIO_SQUARE;
    private int viewMode = VIEW_MODE_CORRECT;
    /**
     * Durations in milliseconds; zero or less makes the change instant, and a new value applies
     * only to animations started later.
     */
    private int dotAnimationDuration = 190;
    private int pathEndAnimationDuration = 100;
    /**
     * When set, the dots are still recorded and reported, but no path or selection colour is
     * drawn.
     */
    private boolean inStealthMode = false;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;

    private final List<PatternListener> listeners = new ArrayList<>();

    // the cells drawn so far, in order, with a lookup of which are selected
    private final ArrayList<Cell> pattern = new ArrayList<>();
    /**
     * Indexed [row][column]; a true entry means the cell is already in pattern and cannot be added
     * again.
     */
    private boolean[][] selectedCells;
    // 0 draws a selected dot at the normal size, 1 at the selected size
    private float[][] dotGrowFractions;
    /**
     * Running dot animators are tracked here so that resetPattern can cancel them; each one
     * removes itself when it ends.
     */
    private final List<ValueAnimator> dotAnimators = new ArrayList<>();

    // how far the last path segment reaches from the previous dot to the newest one
    private float pathEndFraction = 1f;
    /**
     * At most one runs at a time, because starting a new one cancels the previous one.
     */
    private ValueAnimator pathEndAnimator;

    /**
     * True from a touch-down until the release or cancel; it gates both move handling and the line
     * trailing to the finger.
     */
    private boolean patternInProgress = false;
    /**
     * Last touch position in view coordinates, used by onDraw for the trailing line.
     */
    private float touchX;
    private float touchY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused and rewound on each draw, so no path is allocated per frame.
     */
    private final Path path = new Path();

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // At density 1.5 the int casts give 15 px and 36 px dots and a 6 px path.
        float density = getResources().getDisplayMetrics().density;
        dotNormalSize = (int) (10 * density);
        dotSelectedSize = (int) (24 * density);
        pathWidth = (int) (4 * density);

        dotPaint.setStyle(Paint.Style.FILL);

        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        // Must run before any draw or reset, since both index the two arrays.
        initCells();
    }

    private void initCells() {
        selectedCells = new boolean[dotCount][dotCount];
        dotGrowFractions = new float[dotCount][dotCount];
    }

    public int getDotCount() {
        return dotCount;
    }

    /**
     * Changes the grid size; any pattern being drawn is dropped.
     */
    public void setDotCount(int dotCount) {
        // The reset runs before the arrays are replaced because running dot animators write into
        // dotGrowFractions by their old row and column; cancelling them first keeps them from
        // writing into a smaller new grid. No listener hears of the dropped pattern.
        this.dotCount = dotCount;
        resetPattern();
        initCells();
        // Layout is requested because the measured size depends on dotCount when both sides are
        // unconstrained.
        requestLayout();
        invalidate();
    }

    public void setNormalStateColor(int normalStateColor) {
        this.normalStateColor = normalStateColor;
        invalidate();
    }

    public void setCorrectStateColor(int correctStateColor) {
        this.correctStateColor = correctStateColor;
        invalidate();
    }

    public void setDotNormalSize(int dotNormalSize) {
        this.dotNormalSize = dotNormalSize;
        invalidate();
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        this.dotSelectedSize = dotSelectedSize;
        invalidate();
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        // Only measurement depends on the aspect settings, so a layout pass is requested rather
        // than a redraw.
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Any value other than VIEW_MODE_CORRECT draws the path and the selected dots in red.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setDotAnimationDuration(int dotAnimationDuration) {
        this.dotAnimationDuration = dotAnimationDuration;
    }

    public void setPathEndAnimationDuration(int pathEndAnimationDuration) {
        this.pathEndAnimationDuration = pathEndAnimationDuration;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * When false, onTouchEvent returns false for every event, so touches go to other views and the
     * current pattern is left as it is.
     */
    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void addPatternListener(PatternListener patternListener) {
        listeners.add(patternListener);
    }

    /**
     * Empties the pattern, redraws the grid and tells the listeners.
     */
    public void clearPattern() {
        // Listeners hear onPatternCleared even when the pattern was already empty.
        resetPattern();
        invalidate();
        for (PatternListener listener : listeners) {
            listener.onPatternCleared();
        }
    }

    // drops the cells and stops their animations without notifying anyone
    private void resetPattern() {
        // Iterates over a copy because cancel triggers onAnimationEnd, whose listener removes the
        // animator from dotAnimators while the loop would still be walking it.
        for (ValueAnimator animator : new ArrayList<>(dotAnimators)) {
            animator.cancel();
        }
        dotAnimators.clear();
        if (pathEndAnimator != null) {
            pathEndAnimator.cancel();
            pathEndAnimator = null;
        }
        // Set back to 1 so the next pattern's first segment is not drawn part-way.
        pathEndFraction = 1f;
        pattern.clear();
        patternInProgress = false;
        for (int row = 0; row < selectedCells.length; row++) {
            for (int column = 0; column < selectedCells[row].length; column++) {
                selectedCells[row][column] = false;
                dotGrowFractions[row][column] = 0f;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!aspectRatioEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // an unconstrained side takes the other side's size, or a default when both are free
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            // Each side gets the padding plus two selected-dot diameters per dot; for example, 3
            // dots of 48 px with no padding give 288 by 288.
            width = getPaddingLeft() + getPaddingRight() + dotCount * dotSelectedSize * 2;
            height = getPaddingTop() + getPaddingBottom() + dotCount * dotSelectedSize * 2;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = height;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = width;
        }

        // For an exact 1000 x 600 space, width bias gives 1000 x 600, height bias gives 600 x 600,
        // and square gives 600 x 600; for 600 x 1000, width bias gives 600 x 600 and height bias
        // keeps 600 x 1000.
        switch (aspectRatio) {
            case ASPECT_RATIO_WIDTH_BIAS:
                height = Math.min(width, height);
                break;
            case ASPECT_RATIO_HEIGHT_BIAS:
                width = Math.min(width, height);
                break;
            default:
                width = Math.min(width, height);
                height = width;
                break;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * For example, a width of 300 with no padding and 3 dots gives cells 100 wide, so column 1 is
     * centred at 150.
     */
    private float getCellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    private float getCellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float getCenterX(int column) {
        return getPaddingLeft() + getCellWidth() * (column + 0.5f);
    }

    private float getCenterY(int row) {
        return getPaddingTop() + getCellHeight() * (row + 0.5f);
    }

    /**
     * The path is drawn first so that the dots are painted over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In stealth mode every dot is drawn at normal size in the normal colour, and no path is
        // drawn.
        boolean showSelection = !inStealthMode;
        int selectionColor = viewMode == VIEW_MODE_CORRECT ? correctStateColor : WRONG_STATE_COLOR;

        if (showSelection && !pattern.isEmpty()) {
            path.rewind();
            Cell first = pattern.get(0);
            path.moveTo(getCenterX(first.getColumn()), getCenterY(first.getRow()));

            // The loop stops before the newest cell so that the final segment can be drawn partly,
            // below.
            int last = pattern.size() - 1;
            for (int i = 1; i < last; i++) {
                Cell cell = pattern.get(i);
                path.lineTo(getCenterX(cell.getColumn()), getCenterY(cell.getRow()));
            }

            // the last segment grows from the previous dot towards the newest one
            if (last > 0) {
                Cell previous = pattern.get(last - 1);
                Cell newest = pattern.get(last);
                float startX = getCenterX(previous.getColumn());
                float startY = getCenterY(previous.getRow());
                float endX = getCenterX(newest.getColumn());
                float endY = getCenterY(newest.getRow());
                path.lineTo(startX + (endX - startX) * pathEndFraction, startY + (endY - startY) * pathEndFraction);
            }

            // while the finger is down, the path trails from the newest dot to the finger
            if (patternInProgress && pathEndFraction >= 1f) {
                path.lineTo(touchX, touchY);
            }

            pathPaint.setColor(selectionColor);
            pathPaint.setStrokeWidth(pathWidth);
            canvas.drawPath(path, pathPaint);
        }

        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                boolean selected = showSelection && selectedCells[row][column];
                float size = dotNormalSize;
                if (selected) {
                    // For example, a normal size of 20, a selected size of 48 and a fraction of
                    // 0.5 give 34, drawn with radius 17.
                    size += (dotSelectedSize - dotNormalSize) * dotGrowFractions[row][column];
                }
                dotPaint.setColor(selected ? selectionColor : normalStateColor);
                canvas.drawCircle(getCenterX(column), getCenterY(row), size / 2f, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to other views, so no later events of it reach
        // this view.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }

        // Stored before the switch so that every action, including the release, draws with the
        // newest finger position.
        touchX = event.getX();
        touchY = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern without calling onPatternCleared, then
                // starts a new one.
                resetPattern();
                patternInProgress = true;
                for (PatternListener listener : listeners) {
                    listener.onPatternStart();
                }
                // The first dot is taken only if the touch lands within its hit radius.
                detectAndAddCell(touchX, touchY);
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (patternInProgress) {
                    detectAndAddCell(touchX, touchY);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (patternInProgress) {
                    patternInProgress = false;
                    if (!pattern.isEmpty()) {
                        // Listeners get a copy, so later resets or additions do not change what
                        // they hold. A release that selected no dot gives no completion, and the
                        // drawn pattern stays until the next touch or clearPattern.
                        List<Cell> completed = new ArrayList<>(pattern);
                        for (PatternListener listener : listeners) {
                            listener.onPatternComplete(completed);
                        }
                    }
                    invalidate();
                }
                return true;

            // A cancelled gesture clears the pattern and notifies the listeners through
            // clearPattern.
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    clearPattern();
                }
                return true;

            default:
                // Other actions, such as a second pointer going down, are not handled and are
                // reported as unconsumed.
                return false;
        }
    }

    /**
     * Returns the unselected cell whose dot centre lies within the hit radius of the point, or
     * null.
     */
    private Cell detectCell(float x, float y) {
        // Before layout the cells have no size, so no point can hit one.
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }

        // floor makes points in the left or top padding give -1, which is rejected below; for
        // example, x = 250 with cells 100 wide and no padding falls in column 2.
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth);
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight);
        if (row < 0 || row >= dotCount || column < 0 || column >= dotCount) {
            return null;
        }

        float dx = x - getCenterX(column);
        float dy = y - getCenterY(row);
        // For example, cells of 100 x 120 give a hit radius of 100 * 0.6 / 2 = 30 px around the
        // dot centre.
        float hitRadius = Math.min(cellWidth, cellHeight) * HIT_FACTOR / 2f;
        if (dx * dx + dy * dy > hitRadius * hitRadius) {
            return null;
        }

        // An already selected cell gives null, so each dot appears in the pattern at most once.
        // Only the cell under each sampled point is tested, so a dot passed between two move
        // samples is not added.
        return selectedCells[row][column] ? null : Cell.of(row, column);
    }

    private void detectAndAddCell(float x, float y) {
        Cell cell = detectCell(x, y);
        if (cell == null) {
            return;
        }

        // The pattern and the grid are updated before the animations start and before the
        // listeners are told.
        pattern.add(cell);
        selectedCells[cell.getRow()][cell.getColumn()] = true;
        startDotAnimation(cell);
        startPathEndAnimation();

        if (tactileFeedbackEnabled) {
            // FLAG_IGNORE_VIEW_SETTING makes the vibration happen even when haptic feedback is
            // turned off on this view.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }

        // Listeners get a snapshot of the pattern as it stands after this dot.
        List<Cell> progress = new ArrayList<>(pattern);
        for (PatternListener listener : listeners) {
            listener.onPatternProgress(progress);
        }
    }

    // grows the newly selected dot from the normal to the selected size
    private void startDotAnimation(Cell cell) {
        final int row = cell.getRow();
        final int column = cell.getColumn();

        // With no animation the dot is drawn at full selected size at once.
        if (dotAnimationDuration <= 0) {
            dotGrowFractions[row][column] = 1f;
            return;
        }

        // The row and column are final locals so that the listener below writes to the right grid
        // entry.
        dotGrowFractions[row][column] = 0f;
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(dotAnimationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotGrowFractions[row][column] = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator calls onAnimationEnd after a cancel as well, so every tracked
                // animator leaves the list whether it finishes or is cancelled.
                dotAnimators.remove(animator);
            }
        });
        dotAnimators.add(animator);
        animator.start();
    }

    // moves the loose end of the path from the previous dot to the newest one
    private void startPathEndAnimation() {
        // Cancelling leaves pathEndFraction at the old animator's value; the steps below set it
        // again.
        if (pathEndAnimator != null) {
            pathEndAnimator.cancel();
            pathEndAnimator = null;
        }

        // A single dot has no segment to grow, so the fraction is set straight to 1.
        if (pattern.size() < 2 || pathEndAnimationDuration <= 0) {
            pathEndFraction = 1f;
            return;
        }

        // Starting at 0 makes the next frame end the path at the previous dot and hides the
        // trailing line until the fraction reaches 1.
        pathEndFraction = 0f;
        pathEndAnimator = ValueAnimator.ofFloat(0f, 1f);
        pathEndAnimator.setDuration(pathEndAnimationDuration);
        pathEndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pathEndFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        pathEndAnimator.start();
    }
}
