/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): a View that keeps
 * its LineData and axis settings and draws the lines (linear or cubic, optional fill, circles and
 * values), the axes with their formatted labels, legend and description, or the no-data text.
 * No touch gestures (pinch zoom is only kept as a setting).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground;
    private boolean pinchZoom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public LineData getData() { return data; }
    public void setData(LineData data) { this.data = data; invalidate(); }
    public void setNoDataText(String text) { noDataText = text; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    /**
     * Only stored: this stub handles no touch at all, unlike MPAndroidChart, where pinch zoom
     * scales both axes together.
     */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = 10 * dp, w = getWidth(), h = getHeight();
        paint.setTextSize(text);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, w / 2, h / 2, paint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; set != null && i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
            }
        }
        // Only the left axis minimum is applied, and both Y axes share one value range. In
        // MPAndroidChart, each Y axis keeps its own range and its own custom minimum.
        if (axisLeft.hasAxisMinimum()) yMin = axisLeft.getAxisMinimum();
        if (yMax <= yMin) yMax = yMin + 1;
        if (xMax <= xMin) xMax = xMin + 1;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float pad = 4 * dp, labelW = paint.measureText("00000000");
        float left = axisLeft.isEnabled() ? labelW : pad, right = w - (axisRight.isEnabled() ? labelW : pad);
        float top = pad + (xAxis.isEnabled() && !bottom ? text * 1.5f : 0);
        float base = h - pad - (xAxis.isEnabled() && bottom ? text * 1.5f : 0) - (legend.isEnabled() ? text * 1.5f : 0);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, base, paint);
        }
        paint.setStrokeWidth(dp);
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            int n = xAxis.getLabelCount();
            for (int i = 0; i < n; i++) {
                float v = xMin + (xMax - xMin) * i / (n - 1), x = left + (right - left) * i / (n - 1);
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(v, xAxis), x, bottom ? base + text * 1.2f : top - text * 0.3f, paint);
                paint.setColor(Color.GRAY);
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, top, x, base, paint);
            }
            if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(left, bottom ? base : top, right, bottom ? base : top, paint);
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            boolean isLeft = axis == axisLeft;
            paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            int n = axis.getLabelCount();
            for (int i = 0; i < n; i++) {
                float v = yMin + (yMax - yMin) * i / (n - 1), y = base - (base - top) * i / (n - 1);
                paint.setColor(axis.getTextColor());
                canvas.drawText(axis.getValueFormatter().getAxisLabel(v, axis), isLeft ? left - pad : right + pad, y + text / 3, paint);
                paint.setColor(Color.GRAY);
                if (axis.isDrawGridLinesEnabled()) canvas.drawLine(left, y, right, y, paint);
            }
            if (axis.isDrawAxisLineEnabled()) canvas.drawLine(isLeft ? left : right, top, isLeft ? left : right, base, paint);
        }
        float legendX = pad;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            if (set == null || set.getEntryCount() == 0) continue;
            Path line = new Path();
            float px = 0, py = 0, fx = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float y = base - (e.getY() - yMin) / (yMax - yMin) * (base - top);
                if (i == 0) {
                    line.moveTo(x, y);
                    fx = x;
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Both control points sit at the horizontal midpoint of the segment.
                    // MPAndroidChart instead derives them from the neighbouring points, scaled by
                    // the set's cubic intensity.
                    line.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                px = x;
                py = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px, base);
                fill.lineTo(fx, base);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; (set.isDrawCirclesEnabled() || set.isDrawValuesEnabled()) && i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float y = base - (e.getY() - yMin) / (yMax - yMin) * (base - top);
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, set.getCircleRadius() * dp, paint);
                // Values are printed with String.valueOf and no formatter. MPAndroidChart passes
                // them through the data set's value formatter.
                if (set.isDrawValuesEnabled()) canvas.drawText(String.valueOf(e.getY()), x, y - pad, paint);
            }
            if (legend.isEnabled() && set.getLabel() != null) {
                canvas.drawRect(legendX, h - pad - text * 0.8f, legendX + text * 0.8f, h - pad, paint);
                paint.setColor(legend.getTextColor());
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), legendX + text, h - pad, paint);
                legendX += text * 2 + paint.measureText(set.getLabel());
            }
        }
        if (description.isEnabled()) {
            paint.setColor(description.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.text, w - pad, h - pad, paint);
        }
    }
}
