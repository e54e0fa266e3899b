// Stand-in for the com.zxing helper module's ViewfinderView: scan mask with a clear centred frame.
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF00C853;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a redraw; safe from any thread. */
    public void drawViewfinder() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame here is two thirds of the shorter side, centred: 1080x1920 gives a 720 px
        // square from (180,600); the helper module instead takes the camera manager's framing
        // rectangle.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;

        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top, left, bottom, mPaint);
        canvas.drawRect(right, top, width, bottom, mPaint);
        canvas.drawRect(0, bottom, width, height, mPaint);

        int len = side / 10;
        int thick = Math.max(4, side / 80);
        mPaint.setColor(CORNER_COLOR);
        canvas.drawRect(left, top, left + len, top + thick, mPaint);
        canvas.drawRect(left, top, left + thick, top + len, mPaint);
        canvas.drawRect(right - len, top, right, top + thick, mPaint);
        canvas.drawRect(right - thick, top, right, top + len, mPaint);
        canvas.drawRect(left, bottom - thick, left + len, bottom, mPaint);
        canvas.drawRect(left, bottom - len, left + thick, bottom, mPaint);
        canvas.drawRect(right - len, bottom - thick, right, bottom, mPaint);
        canvas.drawRect(right - thick, bottom - len, right, bottom, mPaint);
    }
}
