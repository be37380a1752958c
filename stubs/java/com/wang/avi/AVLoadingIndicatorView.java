// Stand-in for AVLoadingIndicatorView: a loading spinner, a three-quarter ring in the indicator colour that
// turns while shown. Every indicator name is drawn as that ring ("BallClipRotateIndicator" is the one used).
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * Keeps one anti-aliased, round-capped stroke paint whose colour setIndicatorColor replaces;
 * onDraw sizes the ring from the smaller side and schedules the next frame only while the view is
 * VISIBLE.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private String indicator = "BallClipRotateIndicator";

    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setIndicator(String indicatorName) {
        // The name is only stored for toString and never changes what is drawn.
        indicator = indicatorName;
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2, size / 12);
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        ring.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        float angle = (SystemClock.uptimeMillis() * 360 / 1000) % 360;
        canvas.drawArc(ring, angle, 270, false, paint);
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }

    @Override
    public String toString() {
        return "AVLoadingIndicatorView{" + indicator + "}";
    }
}
