// Stand-in for the MPAndroidChart PieChart: a plain view that draws one slice per entry,
// an optional hole, slice labels and values, and a legend row at the bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private Highlight[] highlighted;
    /**
     * Never called, as this view handles no touches; MPAndroidChart calls it when a tap highlights
     * a slice.
     */
    private OnChartValueSelectedListener selectionListener;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;
    private float extraTopOffset;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    /**
     * Stored only: the chart cannot be spun by dragging as in MPAndroidChart, and rotationAngle
     * just sets where the first slice starts.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Stored and redrawn, but highlighted slices are not drawn shifted out as MPAndroidChart does.
     */
    public void highlightValues(Highlight[] highlights) {
        this.highlighted = highlights;
        invalidate();
    }

    /**
     * Just redraws; MPAndroidChart animates the slices in over the given duration with the easing.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        this.entryLabelTypeface = typeface;
    }

    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    public void setExtraTopOffset(float offset) {
        this.extraTopOffset = offset;
    }

    /**
     * The Description and the center text are not drawn here, unlike MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        int count = set.getEntryCount();
        float total = 0f;
        for (int i = 0; i < count; i++) {
            total += Math.max(0f, set.getEntryForIndex(i).getValue());
        }
        if (count == 0 || total <= 0f) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float top = getPaddingTop() + extraTopOffset * density;
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float legendTextSize = 11f * density;
        float legendHeight = legendTextSize * 2f;
        float pieBottom = bottom - legendHeight;
        float cx = (left + right) / 2f;
        float cy = (top + pieBottom) / 2f;
        float radius = Math.min(right - left, pieBottom - top) / 2f - 8f * density;
        if (radius <= 0f) {
            return;
        }

        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        slicePaint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            float sweep = Math.max(0f, set.getEntryForIndex(i).getValue()) / total * 360f;
            if (sweep > 0f) {
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
            }
            angle += sweep;
        }

        if (drawHole) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slicePaint);
        }

        float labelRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.65f;
        float labelSize = entryLabelTextSize * density;
        float valueSize = data.getValueTextSize() * density;
        IValueFormatter formatter = data.getValueFormatter();
        textPaint.setTextAlign(Paint.Align.CENTER);
        angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.max(0f, entry.getValue()) / total * 360f;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (labelRadius * Math.cos(mid));
                float y = cy + (float) (labelRadius * Math.sin(mid));
                if (entry.getLabel() != null && !entry.getLabel().isEmpty()) {
                    textPaint.setColor(entryLabelColor);
                    textPaint.setTextSize(labelSize);
                    textPaint.setTypeface(entryLabelTypeface);
                    canvas.drawText(entry.getLabel(), x, y, textPaint);
                }
                String value = formatter != null
                        ? formatter.getFormattedValue(entry.getValue(), entry, 0, viewPortHandler)
                        : String.valueOf(entry.getValue());
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTextSize(valueSize);
                textPaint.setTypeface(data.getValueTypeface());
                canvas.drawText(value, x, y + valueSize * 1.2f, textPaint);
            }
            angle += sweep;
        }

        // The legend is always one centred row at the bottom; the Legend's settings are not read.
        drawLegend(canvas, set, density, legendTextSize, bottom - legendHeight / 2f);
    }

    private void drawLegend(Canvas canvas, PieDataSet set, float density, float textSize, float centerY) {
        float formSize = 8f * density;
        float formGap = 4f * density;
        float entryGap = 6f * density;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(null);
        textPaint.setColor(Color.BLACK);
        int count = set.getEntryCount();
        float width = 0f;
        for (int i = 0; i < count; i++) {
            String label = set.getEntryForIndex(i).getLabel();
            width += formSize + formGap + textPaint.measureText(label == null ? "" : label);
            if (i < count - 1) {
                width += entryGap;
            }
        }
        float x = (getWidth() - width) / 2f;
        for (int i = 0; i < count; i++) {
            String label = set.getEntryForIndex(i).getLabel();
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, slicePaint);
            x += formSize + formGap;
            if (label != null) {
                canvas.drawText(label, x, centerY + textSize / 3f, textPaint);
                x += textPaint.measureText(label);
            }
            x += entryGap;
        }
    }
}
