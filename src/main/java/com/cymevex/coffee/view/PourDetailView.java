/*
 * Plots two series of weight-over-time records as scrolling paths, so that the latest record of
 * the new series is always pinned to a fixed center point and older records trail off to the left.
 * Size changes and the data setters all funnel into updatePath, which derives the center time and
 * weight, the visible time and weight windows, and then rebuilds the reusable Path fields before
 * calling invalidate. The scales and the center point from onSizeChanged are shared by every
 * builder, so paths built before the first layout collapse toward the origin until onSizeChanged
 * rebuilds them. onDraw paints the original series, then the cursor lines, then the new series, so
 * each layer lies over the previous one.
 */
package com.cymevex.coffee.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cymevex.coffee.R;
import com.cymevex.coffee.model.PourData;
import com.cymevex.coffee.model.WeightTimeRecord;
import com.cymevex.coffee.utils.LogUtils;

import java.util.ArrayList;

public class PourDetailView extends View {
  private static final String TAG = "PourDetailView2";

  /**
   * Given in dp; onSizeChanged multiplies it by the display density, so at density 2 the radius
   * never drops below 10 px.
   */
  private static final int MIN_RADIUS = 5;
  private static final float MIN_STROKE_WIDTH = 1f;

  /**
   * Reference series; when present, its approximate weight at the latest new time becomes the
   * vertical center, and a horizontal cursor line is added.
   */
  private PourData mOriPourData;

  /**
   * Live series; the timestamp of its last record becomes the center time, so that record is drawn
   * at mCenter.
   */
  private PourData mNewPourData;

  private Paint mPaint;

  private Paint mShadowPaint;

  /**
   * mStart is the bottom-left corner and mEnd the top-right corner of the padded plot area.
   */
  private PointF mSize = new PointF();

  private PointF mStart = new PointF();

  private PointF mEnd = new PointF();

  /**
   * Pixel point where the center time and center weight are drawn.
   */
  private PointF mCenter = new PointF();

  /**
   * Y position of the latest point of the new path.
   */
  private float mCurrentY;

  /**
   * Base size in px for the stroke widths, the thumb and the position ring.
   */
  private int mRadius;

  private float mStrokeWidth;

  private Path mOriPath = new Path();

  private Path mNewPath = new Path();

  /**
   * Arch-shaped thumb joining the center to the latest new y; ring drawn at the latest new point;
   * cursor lines through the center.
   */
  private Path mNewCursor = new Path();
  private Path mCurrPosPath = new Path();
  private Path mCursorPath = new Path();

  /**
   * Widens the original series' stroke to 1.2 times the new series' stroke, so the new series
   * stays visible on top of it.
   */
  private static final float ORIGINAL_PATH_EXTEND = 1.2f;

  private static final long DEFAULT_TIME_SPAN = 10 * 1000;

  /**
   * The time span to show in this view.
   */
  private long mTimeSpan = DEFAULT_TIME_SPAN;

  /**
   * Vertical range, in weight units, that maps onto the padded plot height.
   */
  private static final float DEFAULT_WEIGHT_SPAN = 60;

  private float mWeightSpan = DEFAULT_WEIGHT_SPAN;

  /**
   * mCenterTime and mCenterWeight are the data coordinates that map onto mCenter.
   */
  private long mCenterTime;

  private float mCenterWeight;

  private float mTargetWeight;

  private int mOrange;

  private int mLightGray;

  private int mDarkOrange;

  /** Orange with low alpha. */
  private int mLightOrange;

  /** Blue with low alpha. */
  private int mLightBlue;

  private int mBlue;

  private int mNewPathColor;

  private int mTargetColor;

  private int mCursorColor;
  private int mCursorWidth;

  /**
   * Pixels per weight unit. This is negative because mEnd.y is above mStart.y, so a larger weight
   * is drawn higher.
   */
  private float mScaleY;

  private float mScaleX;

  /**
   * When true, the original path, the current-y line and the thumb are skipped, and a shadow is
   * drawn under the new path instead.
   */
  private boolean mIsCreate = false;

  /** Y position of the target weight; -1 until it has been computed. */
  private float mTargetY = -1;

  /**
   * Defaults to true in init; when false, setNewPourData stores the data without rebuilding paths.
   */
  private boolean mIsUpdate;

  public PourDetailView(Context context) {
    super(context);
    init();
  }

  public PourDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PourDetailView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public PourDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // Drawing order sets the stacking: the original series is at the bottom and the new series is
    // on top.
    drawOriPath(canvas);
    drawCursor(canvas);
    drawNewPath(canvas);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    float degree = getContext().getResources().getDisplayMetrics().density;
    int padding = w / 10;
    mSize.set(w, h);
    // Example: w=500 at density 2 gives max(33, 10), so the radius is 33 px and the cursor width
    // is 33/6 = 5 px.
    mRadius = (int) Math.max(w / 15, MIN_RADIUS * degree);
    mCursorWidth = mRadius / 6;
    mStrokeWidth = Math.max(mSize.y / 50.0f, MIN_STROKE_WIDTH * degree);
    mPaint.setStrokeWidth(mStrokeWidth);

    mStart.set(padding, h - padding);
    mEnd.set(w - padding, padding);
    // The extra 10 moves the center 5 px below the true midpoint; with h=400 and padding 50, y is
    // (350+10+50)/2 = 205.
    mCenter.set((mStart.x + mEnd.x) / 2.0f, (mStart.y + 10 + mEnd.y) / 2.0f);

    // Example: a width of 500 with padding 50 spans 400 px over 10000 time units, so 0.04 px per
    // unit; a height of 400 spans -300 px over 60 weight units, so -5 px per unit.
    mScaleX = (mEnd.x - mStart.x) / mTimeSpan;
    mScaleY = (mEnd.y - mStart.y) / mWeightSpan;

    // The cursor lines and the paths depend on mCenter, the scales and the view size, so they are
    // rebuilt whenever the size changes.
    buildCursorPath();
    updatePath();
  }

  public void setNewPourData(PourData pourData) {
    mNewPourData = pourData;
    // Skipping the rebuild leaves the old paths on screen until something else calls updatePath.
    if (mIsUpdate) {
      updatePath();
    }
  }

  public void setOriginalPourData(PourData pourData) {
    mOriPourData = pourData;
    // The cursor path is rebuilt because whether it has a horizontal line depends on mOriPourData
    // being non-null.
    buildCursorPath();
    updatePath();
  }

  public void setTargetWeight(float targetWeight) {
    // Only stored here; mTargetY picks up the new value on the next updatePath.
    mTargetWeight = targetWeight;
  }

  public void setUpdateEnable(boolean isUpdate) {
    mIsUpdate = isUpdate;
  }

  private void buildCursorPath() {
    mCursorPath.rewind();
    // The vertical line is always added, and the horizontal line only when original data exists.
    mCursorPath.moveTo(mCenter.x, 0);
    mCursorPath.lineTo(mCenter.x, getHeight());
    if (mOriPourData == null) {
      return;
    }
    mCursorPath.moveTo(0, mCenter.y);
    mCursorPath.lineTo(getWidth(), mCenter.y);
  }

  private void buildNewPath(long start, long end, float minVal, float maxVal, float centerX, float centerY) {
    LogUtils.debug(TAG, "start=" + start + "minVal=" + minVal + "start=" + start + "centerX="
                   + centerX + "centerY=" + centerY);

    mNewPath.rewind();

    if (mNewPourData == null) {
      // Returning here empties the new path but leaves mNewCursor, mCurrPosPath and mCurrentY as
      // the last call built them.
      return;
    }
    final float scaleX = mScaleX;
    final float scaleY = mScaleY;

    final ArrayList<WeightTimeRecord> records = (ArrayList<WeightTimeRecord>) mNewPourData.getRecordList();
    final int size = records.size();

    // Index of the first record later than start; if none is later, drawing starts at record 0.
    int startIndex = 0;
    for (int i = 0; i < size; i++) {
      if (records.get(i).timestamp > start) {
        startIndex = i;
        break;
      }
    }

    WeightTimeRecord start0 = records.get(startIndex);
    // Time maps relative to mCenterTime, so the last new record, whose time is mCenterTime, lands
    // exactly on centerX.
    float x = centerX + (start0.timestamp - mCenterTime) * scaleX;

    // Widens the clamp band by 10 weight units on each side, so off-window points are pinned just
    // past the visible range.
    minVal = minVal - 10;
    maxVal = maxVal + 10;

    float y = centerY + ((Math.max(minVal, Math.min(maxVal, start0.weight)) - mCenterWeight) * scaleY);

    mNewPath.moveTo(x, y);

    WeightTimeRecord record = null;

    for (int i = startIndex; i < size; i++) {
      record = records.get(i);
      x = centerX + (record.timestamp - mCenterTime) * scaleX;

      final float minV = Math.max(minVal, record.weight);
      // Same clamp as the first point: the weight is kept within [minVal, maxVal].
      final float maxV = Math.min(maxVal, minV);

      y = centerY + ((maxV - mCenterWeight) * scaleY);

      if (!mNewPath.isEmpty()) {
        mNewPath.lineTo(x, y);
      }
    }
    // With no original data, the center weight is the last new weight, so this equals centerY.
    mCurrentY = y;

    final int halfRadius = mRadius / 2;
    final float spinePixel = mRadius / 2.5f;
    mNewCursor.rewind();
    // Arch for a latest point at or above the center, narrowing from the radius at y to half the
    // radius at the center line. With a radius of 33, both arches are added when y is within 8 px
    // of the center.
    if (y <= mCenter.y + halfRadius / 2.0f) {
      mNewCursor.moveTo(mCenter.x + mRadius, y);
      mNewCursor.quadTo(mCenter.x, (mCenter.y + y) / 2, mCenter.x + halfRadius, mCenter.y);
      mNewCursor.lineTo(mCenter.x - halfRadius, mCenter.y);
      mNewCursor.quadTo(mCenter.x, (mCenter.y + y) / 2, mCenter.x - mRadius, y);
      mNewCursor.lineTo(mCenter.x - mRadius + spinePixel, y);
      mNewCursor.close();
    }

    // Arch for a latest point at or below the center; it mirrors the first arch.
    if (y >= mCenter.y - halfRadius / 2.0f) {
      mNewCursor.moveTo(mCenter.x - mRadius, y);
      mNewCursor.quadTo(mCenter.x, (mCenter.y + y) / 2, mCenter.x - halfRadius, mCenter.y);
      mNewCursor.lineTo(mCenter.x + halfRadius, mCenter.y);
      mNewCursor.quadTo(mCenter.x, (mCenter.y + y) / 2, mCenter.x + mRadius, y);
      mNewCursor.close();
    }

    mCurrPosPath.rewind();
    // With the default winding fill, the opposite directions of the two circles cancel inside the
    // inner one, so the filled result is a ring of radii R and R/2.5.
    mCurrPosPath.addCircle(x, y, mRadius, Path.Direction.CCW);
    mCurrPosPath.addCircle(x, y, mRadius / 2.5f, Path.Direction.CW);
  }

  private void buildOriPath(long start, long end, float minVal, float maxVal, float centerX, float centerY) {
    mOriPath.rewind();

    if (mOriPourData == null) {
      return;
    }

    final float scaleX = mScaleX;
    final float scaleY = mScaleY;

    ArrayList<WeightTimeRecord> records = (ArrayList<WeightTimeRecord>) mOriPourData.getRecordList();

    final int size = records.size();

    int startIndex = 0;
    for (int i = 0; i < size; i++) {
      if (records.get(i).timestamp > start) {
        startIndex = i;
        break;
      }
    }

    // Index of the first record later than end; 0 is read as no bound, and the loop then runs to
    // the end of the list.
    int stopIndex = 0;
    for (int i = 0; i < size; i++) {
      if (records.get(i).timestamp > end) {
        stopIndex = i;
        break;
      }
    }

    WeightTimeRecord start0 = records.get(startIndex);
    // X uses the new series' mCenterTime, so both series share one time axis.
    float x = centerX + (start0.timestamp - mCenterTime) * scaleX;

    minVal = minVal - 10;
    maxVal = maxVal + 10;

    float y = centerY + ((Math.max(minVal, Math.min(maxVal, start0.weight)) - mCenterWeight) * scaleY);

    mOriPath.moveTo(x, y);

    WeightTimeRecord record = null;
    if (stopIndex == 0) {
      stopIndex = records.size();
    }
    for (int i = startIndex; i < stopIndex; i++) {
      record = records.get(i);
      x = centerX + (record.timestamp - mCenterTime) * scaleX;

      final float minV = Math.max(minVal, record.weight);
      final float maxV = Math.min(maxVal, minV);

      y = centerY + ((maxV - mCenterWeight) * scaleY);

      if (!mOriPath.isEmpty()) {
        mOriPath.lineTo(x, y);
      }
    }

    // Adds a filled dot at the center, as wide as the original stroke.
    mOriPath.addCircle(centerX, centerY, mRadius * ORIGINAL_PATH_EXTEND / 2, Path.Direction.CCW);

    // Compute real bounds.
    RectF oriRect = new RectF();
    mOriPath.computeBounds(oriRect, true);

  }

  private void drawCursor(Canvas canvas) {

    mPaint.setColor(mCursorColor);
    mPaint.setStrokeWidth(mCursorWidth);
    mPaint.setStyle(Paint.Style.STROKE);

    // The vertical line is also part of mCursorPath, so it is stroked twice.
    canvas.drawLine(mCenter.x, 0, mCenter.x, getHeight(), mPaint);

    mPaint.setColor(mCursorColor);
    mPaint.setStrokeWidth(mCursorWidth);
    mPaint.setStyle(Paint.Style.STROKE);

    canvas.drawPath(mCursorPath, mPaint);

  }

  private void drawNewPath(Canvas canvas) {
    // 0. Draw line to current y position.
    // ------------------------------------------------------------

    mPaint.setStrokeWidth(mCursorWidth);
    mPaint.setStyle(Paint.Style.STROKE);

    // Horizontal guide at the latest new y, which is the thumb's end.
    if (!mIsCreate) {
      mPaint.setColor(mLightOrange);
      canvas.drawLine(0, mCurrentY, getWidth(), mCurrentY, mPaint);
    }

    // 1. Draw an enhanced path.
    // ------------------------------------------------------------
    mShadowPaint.setStrokeWidth(mRadius - 1);
    mShadowPaint.setStyle(Paint.Style.STROKE);

    mPaint.setStrokeWidth(mRadius);
    mPaint.setColor(mNewPathColor);
    // The shadow stroke is one pixel narrower than the main stroke, so only its blurred shadow
    // shows around the path.
    if (mIsCreate) {
      // 2. Draw shadowPath.
      // ------------------------------------------------------------
      canvas.drawPath(mNewPath, mShadowPaint);
    }
    canvas.drawPath(mNewPath, mPaint);

    mShadowPaint.setStyle(Paint.Style.FILL);
    mPaint.setStyle(Paint.Style.FILL);

    if (!mIsCreate) {
      // 3. Draw arch path.
      // ------------------------------------------------------------

      // Draw orange thumb
      // ------------------------------------------------------------
      mPaint.setColor(mOrange);
      // Partly transparent thumb; alpha is restored to 255 afterward because mPaint is shared by
      // later draws.
      mPaint.setAlpha(192);
      canvas.drawPath(mNewCursor, mShadowPaint);
      canvas.drawPath(mNewCursor, mPaint);
      mPaint.setAlpha(255);
    }

    // 4. Draw current position.
    // ------------------------------------------------------------
    mPaint.setColor(mOrange);
    mPaint.setColor(mNewPathColor);
    // Marks the center with a dot at 0.6 of the radius.
    canvas.drawCircle(mCenter.x, mCenter.y, mRadius * 0.6f, mShadowPaint);
    canvas.drawCircle(mCenter.x, mCenter.y, mRadius * 0.6f, mPaint);

    mPaint.setColor(mDarkOrange);
    // Ring drawn last so it sits over everything at the latest new point.
    canvas.drawPath(mCurrPosPath, mShadowPaint);
    canvas.drawPath(mCurrPosPath, mPaint);
  }

  private void drawOriPath(Canvas canvas) {
    // Skipped in create mode, where only the new series is drawn.
    if (mIsCreate) {
      return;
    }
    // 1. Draw an enhanced path.
    // ------------------------------------------------------------
    mShadowPaint.setStrokeWidth(mRadius - 1);
    mShadowPaint.setStyle(Paint.Style.STROKE);
    // Highlight original path accordingly.
    mPaint.setStrokeWidth(mRadius * ORIGINAL_PATH_EXTEND);
    mPaint.setColor(mBlue);
    mPaint.setStyle(Paint.Style.STROKE);

    // 2. Draw shadowPath.
    // ------------------------------------------------------------
    canvas.drawPath(mOriPath, mShadowPaint);
    canvas.drawPath(mOriPath, mPaint);
  }

  /**
   * Initialize building blocks.
   */
  private void init() {
    // 0. Obtain built-in colors.
    final Resources res = getResources();

    mBlue = res.getColor(android.R.color.holo_blue_light);
    mLightBlue = res.getColor(android.R.color.holo_blue_light);
    // Same hue as holo blue, with its alpha replaced by 128; mLightOrange below gets alpha 192 the
    // same way.
    mLightBlue = Color.argb(128, Color.red(mLightBlue), Color.green(mLightBlue), Color.blue(mLightBlue));

    mOrange = res.getColor(android.R.color.holo_red_light);
    mDarkOrange = Color.argb(255, 204, 64, 64);

    mLightOrange = res.getColor(android.R.color.holo_orange_light);
    mLightOrange = Color.argb(192, Color.red(mLightOrange), Color.green(mLightOrange), Color.blue(mLightOrange));

    mLightGray = res.getColor(android.R.color.darker_gray);

    mNewPathColor = Color.argb(192, Color.red(mOrange), Color.green(mOrange), Color.blue(mOrange));

    mCursorColor = res.getColor(R.color.cursor_color);

    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint.setTextAlign(Paint.Align.CENTER);
    mPaint.setStrokeJoin(Paint.Join.ROUND);
    mPaint.setStrokeCap(Paint.Cap.ROUND);

    mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mShadowPaint.setStyle(Paint.Style.STROKE);
    // Soft shadow with a 40 px blur, offset 20 px down, in a translucent black.
    mShadowPaint.setShadowLayer(40.0f, 0, 20, Color.argb(64, 0, 0, 0));
    mShadowPaint.setStrokeJoin(Paint.Join.ROUND);
    mShadowPaint.setStrokeCap(Paint.Cap.ROUND);

    mIsUpdate = true;
  }

  private void updatePath() {
    long lastTime = 0;
    float lastVal = 0;
    if (mNewPourData != null) {
      ArrayList<WeightTimeRecord> records = (ArrayList<WeightTimeRecord>) mNewPourData.getRecordList();
      // Requires a non-empty record list, because the last record defines the center.
      WeightTimeRecord lastRecord = records.get(records.size() - 1);
      lastTime = lastRecord.timestamp;
      lastVal = lastRecord.weight;
    }

    float centerWeight = lastVal;
    if (mOriPourData != null) {
      // When original data exists, its weight at the latest new time sets the vertical center
      // instead of the latest new weight.
      centerWeight = mOriPourData.getApproximateY(lastTime);
    }
    mCenterTime = lastTime;
    mCenterWeight = centerWeight;
    // The window reaches 0.7 of the span on each side of the center: with 10000, it covers center
    // ± 7000, beyond the ± 5000 that fits the plot, so lines run off the edges.
    final long start = mCenterTime - mTimeSpan / 2 - mTimeSpan / 5;
    final long end = mCenterTime + mTimeSpan / 2 + mTimeSpan / 5;

    // With a weight span of 60 this gives center ± 42, and the builders widen it to ± 52.
    final float minVal = mCenterWeight - mWeightSpan / 2 - mWeightSpan / 5;
    final float maxVal = mCenterWeight + mWeightSpan / 2 + mWeightSpan / 5;

    buildOriPath(start, end, minVal, maxVal, mCenter.x, mCenter.y);
    buildNewPath(start, end, minVal, maxVal, mCenter.x, mCenter.y);
    // When the target lies outside the window, mTargetY keeps its previous value, which is -1 if
    // it was never set.
    if (mTargetWeight > minVal && mTargetWeight < maxVal) {
      mTargetY = mCenter.y + ((mTargetWeight - mCenterWeight) * mScaleY);
    }
    invalidate();
  }
}
