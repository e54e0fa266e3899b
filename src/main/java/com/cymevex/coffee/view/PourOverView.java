/*
 * Plots pour profiles as weight-over-time line charts: an original profile in blue and a new one
 * in orange, each drawn as a path through its records with a dot at its last point. onSizeChanged
 * fixes the plot rectangle between mStart (bottom-left) and mEnd (top-right), inset by a sixth of
 * the height on every side, and sizes dots and strokes from the view size. Setting either profile
 * or resizing runs update(), which widens the time and weight spans, rescales, rebuilds both paths
 * with that scale and then invalidates. onDraw layers grid lines, the original profile, the new
 * profile and an optional shaded time window in that order, all through one shared Paint.
 */
package com.cymevex.coffee.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.cymevex.coffee.R;
import com.cymevex.coffee.model.PourData;
import com.cymevex.coffee.model.WeightTimeRecord;

import java.util.List;

public class PourOverView extends View {

    private static final String TAG = "WeightProfileOverview";
    private static final float MIN_STROKE_WIDTH = 1.0f;
    private static final int MIN_RADIUS = 2;
    /**
     * Neither span ever drops below these defaults, because checkTimeSpan only takes maxima
     * against them or raises the current values.
     */
    private static final long DEFAULT_TIME_SPAN = 120 * 1000;//ms
    private static final float DEFAULT_WEIGHT_SPAN = 350;//g

    private PointF mStart = new PointF();
    private PointF mEnd = new PointF();
    private int mBlue;//original
    private int mOrange;//new
    private int mLightGray;//Grid lines
    private int mDeepOrange;//Beginning waypoints
    /**
     * Dot radius in pixels, at least MIN_RADIUS scaled by screen density.
     */
    private int mRadius; //end point's radius
    private Paint mPaint;
    /**
     * Pixel position of the original profile's last point, and of the current-position dot that
     * follows the new pour's last point.
     */
    private float mOriEndX, mOriEndY, mCurrX, mCurrY;
    private PourData mOriProfile, mNewPourData;
    private boolean mIsMask = false;
    private boolean mIsXGridOn = true;
    private boolean mIsYGridOn = false;
    private float mStrokeWidth;
    private float mGridWidth;
    private long mTimeSpan = DEFAULT_TIME_SPAN;
    private float mWeightSpan = DEFAULT_WEIGHT_SPAN;
    /**
     * Width of the shaded mask window, centered on mCurrTime, so it reaches 5000 ms to each side.
     */
    private long mWindow = 10000L;//ms value
    /**
     * Pixels per millisecond and pixels per gram; mScaleY is negative because mEnd.y lies above
     * mStart.y, so larger weights plot higher.
     */
    private float mScaleX;
    private float mScaleY;
    private float mCurrWeight;
    private long mCurrTime;
    private PointF mSize = new PointF();

    private Path mNewPath = new Path();
    private Path mOriPath = new Path();

    public PourOverView(Context context) {
        super(context);
        init();
    }

    public PourOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PourOverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only stores the record's time and weight; nothing is redrawn here, so the mask moves to the
     * new time on the next draw.
     */
    public void addCurrWeightRecord(WeightTimeRecord record) {
        mCurrTime = record.timestamp;
        mCurrWeight = record.weight;
    }

    /**
     * Maps each new-pour record to x = mStart.x + timestamp * mScaleX and y = mStart.y + weight *
     * mScaleY, joining them with straight segments.
     */
    private void buildNewPath() {
        if (mSize == null || mNewPourData == null) return;
        float xOffset = mStart.x;
        float yOffset = mStart.y;
        float endX = xOffset, endY = yOffset;
        List<WeightTimeRecord> records = mNewPourData.getRecordList();
        int count = records.size();
        // With zero or one record the path is not rewound, so any earlier path and dot position
        // stay as they were.
        if(count > 1) {
            mNewPath.rewind();
            WeightTimeRecord record = records.get(0);
            // Negative weights are clamped to 0 so the line never dips below the baseline.
            mNewPath.moveTo(xOffset + record.timestamp * mScaleX, yOffset + Math.max(0, record.weight) * mScaleY);
            endX = xOffset;
            endY = yOffset;
            for (int i = 1; i < count; i++) {
                record = records.get(i);
                endX = xOffset + record.timestamp * mScaleX;
                endY = yOffset + Math.max(0, record.weight) * mScaleY;
                mNewPath.lineTo(endX, endY);
            }
            // The current-position dot is placed on the last plotted point.
            mCurrX = endX;
            mCurrY = endY;
        }
    }

    /**
     * Same mapping as buildNewPath, applied to the original profile; its last point feeds the blue
     * end dot.
     */
    private void buildOriPath() {
        if (mSize == null || mOriProfile == null) return;
        float xOffset = mStart.x;
        float yOffset = mStart.y;
        float endX = xOffset, endY = yOffset;
        List<WeightTimeRecord> records = mOriProfile.getRecordList();
        int count = records.size();
        if (count > 1) {
            WeightTimeRecord record = records.get(0);
            mOriPath.rewind();
            mOriPath.moveTo(xOffset + record.timestamp * mScaleX, yOffset + Math.max(0, record.weight) * mScaleY);
            endX = xOffset;
            endY = yOffset;
            for (int i = 1; i < count; i++) {
                record = records.get(i);
                endX = xOffset + record.timestamp * mScaleX;
                endY = yOffset + Math.max(0, record.weight) * mScaleY;
                mOriPath.lineTo(endX, endY);
            }
            mOriEndX = endX;
            mOriEndY = endY;
        }
    }

    /**
     * Widens the spans to fit both profiles and recomputes the scale; it reads the last record of
     * each profile, so each profile set here must hold at least one record.
     */
    private void checkTimeSpan() {
        if (mOriProfile != null) {
            List<WeightTimeRecord> records = mOriProfile.getRecordList();
            WeightTimeRecord record = records.get(records.size() - 1);
            float maxWeight = mOriProfile.getMaxWeight();
            long totalTime = record.timestamp;
            // The original profile resets both spans outright, to its own maximum or the default,
            // whichever is larger.
            mWeightSpan = Math.max(maxWeight, DEFAULT_WEIGHT_SPAN);
            mTimeSpan = Math.max(totalTime, DEFAULT_TIME_SPAN);
        }
        if (mNewPourData != null) {
            List<WeightTimeRecord> records = mNewPourData.getRecordList();
            WeightTimeRecord record = records.get(records.size() - 1);
            float maxWeight = mNewPourData.maxWeight;
            long totalTime = record.timestamp;
            // The new pour can only raise the spans, so both profiles fit on the same axes.
            if (mTimeSpan < totalTime) {
                mTimeSpan = totalTime;
            }
            if (mWeightSpan < maxWeight) {
                mWeightSpan = maxWeight;
            }
        }
        // For example a 600x300 view gives a width of 500 and a height of -200, so mScaleX is
        // about 0.0042 px/ms and mScaleY about -0.57 px/g at default spans.
        float width = mEnd.x - mStart.x;
        float height = mEnd.y - mStart.y;
        mScaleX = width / mTimeSpan;
        mScaleY = height / mWeightSpan;
    }

    private void drawBackground(Canvas canvas) {
        mPaint.setStrokeWidth(mGridWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mLightGray);
        // draw X grid lines
        float yStep = (mEnd.y - mStart.y) / 4f;
        // Five lines split the plot height into quarters, from the baseline at mStart.y up to
        // mEnd.y.
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(mStart.x, mStart.y + i * yStep, mEnd.x, mStart.y + i * yStep, mPaint);
        }
    }

    private void drawOriginalProfile(Canvas canvas) {
        mPaint.setColor(mBlue);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        canvas.drawPath(mOriPath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // The end dot is only drawn once the path holds points, since mOriEndX and mOriEndY are
        // unset before that.
        if (!mOriPath.isEmpty()) {
            mPaint.setColor(mBlue);
            canvas.drawCircle(mOriEndX, mOriEndY, mRadius, mPaint);
        }
        //draw start point
        mPaint.setColor(mDeepOrange);
        // The start point is marked on every draw, whether or not an original profile exists.
        canvas.drawCircle(mStart.x, mStart.y, mRadius, mPaint);
    }

    private void drawNewProfile(Canvas canvas) {
        mPaint.setColor(mOrange);

        // Before any new-pour path exists, a hollow ring slightly larger than the dot marks the
        // start point.
        if (mNewPath == null || mNewPath.isEmpty()) {
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(mStart.x, mStart.y, mRadius + mStrokeWidth, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        canvas.drawPath(mNewPath, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The filled dot at mCurrX and mCurrY sits on the start point until the path gets at least
        // two records.
        canvas.drawCircle(mCurrX, mCurrY, mRadius, mPaint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Each step sets its own paint color, style and width, since the shared Paint carries
        // state from the previous step.
        drawBackground(canvas);
        drawOriginalProfile(canvas);
        drawNewProfile(canvas);

        if (mIsMask) {
            drawWindowMask(canvas);
        }
    }

    // Shades the time window centered on the current record
    private void drawWindowMask(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(64, 0, 0, 0));
        // With mCurrTime at 30000 ms and mScaleX near 0.0042, the band spans from about x = 154 to
        // x = 196 over the full view height.
        canvas.drawRect(mStart.x + (mCurrTime - mWindow / 2) * mScaleX, 0,
                mStart.x + (mCurrTime + mWindow / 2) * mScaleX, mSize.y, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getContext().getResources().getDisplayMetrics().density;
        // For a 600x300 view the gap is 50, giving mStart (50, 250) and mEnd (550, 50).
        float gap = h / 6f;
        mSize.set(w, h);
        // w / 40 is integer division, so w = 600 gives 15, which wins over 2 * density unless
        // density exceeds 7.5.
        mRadius = (int) Math.max(w / 40, MIN_RADIUS * density);
        mStrokeWidth = Math.max(mSize.y / 50, MIN_STROKE_WIDTH * density);
        mPaint.setStrokeWidth(mStrokeWidth);
        mGridWidth = MIN_STROKE_WIDTH * density;

        mStart.set(gap, h - gap);
        mEnd.set(w - gap, gap);
        mScaleX = (mEnd.x - mStart.x) / mTimeSpan;
        mScaleY = (mEnd.y - mStart.y) / mWeightSpan;

        // The current dot starts at the origin until buildNewPath moves it.
        mCurrX = mStart.x;
        mCurrY = mStart.y;
        update();
    }

    private void init() {
        // One Paint is reused by every draw method, which sets what it needs before each call.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        Resources res = getResources();
        mBlue = res.getColor(android.R.color.holo_blue_light);
        mDeepOrange = res.getColor(android.R.color.holo_orange_light);
        mOrange = res.getColor(R.color.colorOrange);
        mLightGray = res.getColor(R.color.line_color);
    }

    private void update() {
        // Spans and scale must be updated before the paths are built, because path coordinates are
        // computed from the current scale.
        checkTimeSpan();
        buildOriPath();
        buildNewPath();
        invalidate();
    }

    /**
     * Clears the drawn pour and moves the current-position dot back to the start. mNewPourData is
     * kept, so the next update() redraws it. This does not invalidate.
     */
    public void reset() {
        if (mNewPath != null) {
            mNewPath.rewind();
        }
        // The dot returns to the plot origin until a later buildNewPath places it again.
        mCurrX = mStart.x;
        mCurrY = mStart.y;
    }

    /**
     * Toggles the shaded time window and redraws at once.
     */
    public void setMaskEnable(boolean enable) {
        mIsMask = enable;
        invalidate();
    }

    /**
     * Replacing the new pour rescales and rebuilds both paths.
     */
    public void setNewPourData(PourData newProfile) {
        this.mNewPourData = newProfile;
        update();
    }

    /**
     * Setting the original profile resets the spans from it before rebuilding, so the axes follow
     * its length and peak weight.
     */
    public void setOriginalPourData(PourData profile) {
        this.mOriProfile = profile;
        update();
    }
}
