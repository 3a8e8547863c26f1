/*
 * Drawable that paints a numeric badge: setCount stores the number and requests a redraw, and draw
 * sizes a circle from the current bounds and centres the digits in it. The two paints are built
 * once in the constructor and shared by draw, setAlpha and setColorFilter, so alpha and filter
 * changes apply to both circle and text.
 */
package com.lorratra.supermarket.Notification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The cart count drawn over the cart icon: a small red circle at the top right of the bounds
 * with the count in white bold text. Nothing is drawn for 0.
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();
    private int mCount = 0;

    public BadgeDrawable(Context context) {
        // 10sp turned into pixels with the display metrics, so the digits follow the device's font
        // scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());

        mBadgePaint = new Paint();
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Stores the count and redraws.
     */
    public void setCount(int count) {
        mCount = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Negative counts are hidden too, not only zero.
        if (mCount <= 0) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The circle's diameter is half the smaller side, placed in the top right corner.
        float radius = Math.min(width, height) / 4f;
        // For 48 by 48 bounds the radius is 12, so the centre sits 12 px left of the right edge
        // and 12 px below the top, and the circle touches both edges.
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        String text = String.valueOf(mCount);
        mTextPaint.getTextBounds(text, 0, text.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // drawText's y is the baseline; moving it half the text height below the centre puts the
        // glyphs roughly in the middle of the circle.
        canvas.drawText(text, centerX, centerY + textHeight / 2f, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBadgePaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
