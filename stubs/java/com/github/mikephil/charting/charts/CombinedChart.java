// Stand-in for the chart library class CombinedChart, written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Bars and lines over one x axis, each set scaled to its left or right y axis. Only a window of
 * at most the visible x range is shown; moveViewToX sets its left edge.
 */
public class CombinedChart extends View {

    public enum DrawOrder {
        BAR, LINE
    }

    private static final int GRID_COLOR = Color.rgb(220, 220, 220);
    private static final int AXIS_COLOR = Color.GRAY;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mContent = new RectF();
    private final DecimalFormat mFormat = new DecimalFormat("0.#");
    private final float mDp;
    private CombinedData mData;
    private DrawOrder[] mDrawOrder = {DrawOrder.BAR, DrawOrder.LINE};
    private boolean mDrawGridBackground;
    private boolean mDrawBarShadow;
    private boolean mHighlightFullBar;
    private boolean mScaleYEnabled = true;
    private float mVisibleXRangeMax = Float.MAX_VALUE;
    private float mViewX = -Float.MAX_VALUE;
    // The x window of the current drawing.
    private float mXLeft;
    private float mXRange;

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDp = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Description and legend settings are kept but never drawn in this stub, unlike the library,
     * which draws both on the chart.
     */
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    // Kept for the app, which turns these off; this chart draws no grid background, bar shadows or
    // highlights and has no touch zooming.
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public void setHighlightFullBarEnabled(boolean enabled) { mHighlightFullBar = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setDrawOrder(DrawOrder[] order) { mDrawOrder = order; }
    public CombinedData getData() { return mData; }
    public LineData getLineData() { return mData != null ? mData.getLineData() : null; }
    public BarData getBarData() { return mData != null ? mData.getBarData() : null; }

    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMax = range;
        invalidate();
    }

    public void setData(CombinedData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Recomputes the data ranges and, where the app has not fixed them, the axis ranges. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        float half = mData.getBarData() != null ? mData.getBarData().getBarWidth() / 2f : 0f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
        invalidate();
    }

    /** Sets the left edge of the visible x window; it is kept inside the axis range when drawn. */
    public void moveViewToX(float x) {
        mViewX = x;
        invalidate();
    }

    /** Draws the chart at once; there is no animation. */
    public void animateX(int durationMillis) {
        // This stub ignores durationMillis and only redraws, unlike the library, which animates
        // the x axis over that time.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike the library, which draws its no-data text.
        if (mData == null) {
            return;
        }
        mContent.set(getPaddingLeft() + (mAxisLeft.isEnabled() ? 32 : 8) * mDp, getPaddingTop() + 8 * mDp,
                getWidth() - getPaddingRight() - (mAxisRight.isEnabled() ? 32 : 8) * mDp,
                getHeight() - getPaddingBottom() - (mXAxis.isEnabled() ? 20 : 8) * mDp);
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        float min = mXAxis.getAxisMinimum();
        float max = mXAxis.getAxisMaximum();
        mXRange = Math.min(max - min, mVisibleXRangeMax);
        if (mXRange <= 0) {
            mXRange = 1f;
        }
        mXLeft = Math.max(min, Math.min(mViewX, max - mXRange));

        drawYAxis(canvas, mAxisLeft);
        drawYAxis(canvas, mAxisRight);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(mContent);
        drawLimitLines(canvas, true);
        for (DrawOrder order : mDrawOrder) {
            if (order == DrawOrder.BAR && mData.getBarData() != null) {
                drawBars(canvas, mData.getBarData());
            } else if (order == DrawOrder.LINE && mData.getLineData() != null) {
                for (LineDataSet set : mData.getLineData().getDataSets()) {
                    drawLine(canvas, set);
                }
            }
        }
        drawLimitLines(canvas, false);
        canvas.restore();
    }

    private float xPx(float x) {
        return mContent.left + (x - mXLeft) / mXRange * mContent.width();
    }

    private float yPx(float y, YAxis axis) {
        float span = axis.getAxisMaximum() - axis.getAxisMinimum();
        return mContent.bottom - (y - axis.getAxisMinimum()) / (span > 0 ? span : 1f) * mContent.height();
    }

    private YAxis axisOf(DataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    private Paint paint(int color, Paint.Style style, float width) {
        mPaint.setColor(color);
        mPaint.setStyle(style);
        mPaint.setStrokeWidth(width);
        mPaint.setPathEffect(null);
        return mPaint;
    }

    private Paint text(int color, float sizeDp, Paint.Align align) {
        paint(color, Paint.Style.FILL, 0).setTextSize(sizeDp * mDp);
        mPaint.setTextAlign(align);
        return mPaint;
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float x = left ? mContent.left : mContent.right;
        int count = Math.max(2, axis.getLabelCount());
        for (int i = 0; i < count; i++) {
            float value = axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / (count - 1);
            float y = yPx(value, axis);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(mContent.left, y, mContent.right, y, paint(GRID_COLOR, Paint.Style.STROKE, mDp));
            }
            Paint p = text(axis.getTextColor(), axis.getTextSize(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(mFormat.format(value), left ? x - 4 * mDp : x + 4 * mDp, y + p.getTextSize() / 3, p);
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(x, mContent.top, x, mContent.bottom, paint(AXIS_COLOR, Paint.Style.STROKE, mDp));
        }
    }

    /** Labels below the content, one per step: a multiple of the granularity, about six shown. */
    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float granularity = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        float step = granularity * (float) Math.ceil(mXRange / 6f / granularity);
        float first = (float) Math.ceil(mXLeft / step) * step;
        for (int i = 0; first + i * step <= mXLeft + mXRange; i++) {
            float value = first + i * step;
            float x = xPx(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mContent.top, x, mContent.bottom, paint(GRID_COLOR, Paint.Style.STROKE, mDp));
            }
            Paint p = text(mXAxis.getTextColor(), mXAxis.getTextSize(), Paint.Align.CENTER);
            canvas.drawText(mFormat.format(value), x, mContent.bottom + 4 * mDp + p.getTextSize(), p);
        }
        canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom,
                paint(AXIS_COLOR, Paint.Style.STROKE, mDp));
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || axis.isDrawLimitLinesBehindDataEnabled() != behindData) {
                continue;
            }
            for (LimitLine line : axis.getLimitLines()) {
                float y = yPx(line.getLimit(), axis);
                Paint p = paint(line.getLineColor(), Paint.Style.STROKE, line.getLineWidth() * mDp);
                float[] dash = line.getDash();
                if (dash != null) {
                    p.setPathEffect(new DashPathEffect(new float[]{dash[0] * mDp, dash[1] * mDp}, line.getDashPhase() * mDp));
                }
                mPath.reset();
                mPath.moveTo(mContent.left, y);
                mPath.lineTo(mContent.right, y);
                canvas.drawPath(mPath, p);
                if (!TextUtils.isEmpty(line.getLabel())) {
                    // RIGHT_TOP: right-aligned above the line.
                    canvas.drawText(line.getLabel(), mContent.right - 4 * mDp, y - 4 * mDp,
                            text(line.getTextColor(), line.getTextSize(), Paint.Align.RIGHT));
                }
            }
        }
    }

    private void drawBars(Canvas canvas, BarData data) {
        float half = data.getBarWidth() / 2f;
        for (BarDataSet set : data.getDataSets()) {
            YAxis axis = axisOf(set);
            float base = yPx(0f, axis);
            for (BarEntry e : set.getValues()) {
                float left = xPx(e.getX() - half);
                float right = xPx(e.getX() + half);
                float top = yPx(e.getY(), axis);
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base),
                        paint(set.getColor(), Paint.Style.FILL, 0));
            }
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set) {
        List<Entry> values = set.getValues();
        YAxis axis = axisOf(set);
        mPath.reset();
        for (int i = 0; i < values.size(); i++) {
            float x = xPx(values.get(i).getX());
            float y = yPx(values.get(i).getY(), axis);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, paint(set.getColor(), Paint.Style.STROKE, set.getLineWidth() * mDp));
        for (Entry e : values) {
            float x = xPx(e.getX());
            float y = yPx(e.getY(), axis);
            if (set.getCircleRadius() > 0) {
                canvas.drawCircle(x, y, set.getCircleRadius() * mDp, paint(set.getCircleColor(), Paint.Style.FILL, 0));
                if (set.getCircleHoleRadius() < set.getCircleRadius()) {
                    canvas.drawCircle(x, y, set.getCircleHoleRadius() * mDp, paint(Color.WHITE, Paint.Style.FILL, 0));
                }
            }
        }
    }
}
