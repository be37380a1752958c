// Stand-in for apptik's MultiSlider: a range slider whose thumbs keep values between min and max, a set
// number of steps apart; a value change (by code or by dragging the nearest thumb) calls the listener.
// Drawn plainly: a grey track, the span between first and last thumb in dark grey, white thumbs.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumb.setValue bounds each thumb by its neighbours' current values, which is why setMin
 * re-clamps the thumbs from the first one up and setMax from the last one down. setNumberOfThumbs
 * writes the values directly, so it neither clamps them nor calls the listener. On a press, the
 * touch handler picks the thumb drawn nearest the finger and moves it until the finger is lifted.
 */
public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        public Thumb setValue(int value) {
            int i = thumbs.indexOf(this);
            int low = i == 0 ? min : thumbs.get(i - 1).value + stepsApart;
            int high = i == thumbs.size() - 1 ? max : thumbs.get(i + 1).value - stepsApart;
            int clamped = Math.max(low, Math.min(high, value));
            if (clamped != this.value) {
                this.value = clamped;
                invalidate();
                if (listener != null) listener.onValueChanged(MultiSlider.this, this, i, clamped);
            }
            return this;
        }
    }

    private final List<Thumb> thumbs = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int min = 0;
    private int max = 100;
    private int stepsApart = 0;
    private OnThumbValueChangeListener listener;
    private Thumb dragged;

    public MultiSlider(Context context) {
        super(context);
        setNumberOfThumbs(2);
    }

    // Thumbs start spread evenly from min to max.
    public void setNumberOfThumbs(int count) {
        thumbs.clear();
        for (int i = 0; i < count; i++) {
            Thumb thumb = new Thumb();
            thumb.value = count == 1 ? min : min + (max - min) * i / (count - 1);
            thumbs.add(thumb);
        }
        invalidate();
    }

    public void setStepsThumbsApart(int steps) {
        stepsApart = steps;
    }

    public void setMin(int min) {
        this.min = min;
        for (Thumb thumb : thumbs) thumb.setValue(thumb.value);
    }

    public void setMax(int max) {
        this.max = max;
        for (int i = thumbs.size() - 1; i >= 0; i--) thumbs.get(i).setValue(thumbs.get(i).value);
    }

    // Thumbs are always drawn at their own values.
    public void setDrawThumbsApart(boolean drawThumbsApart) {
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    private float radius() {
        return Math.min(getHeight() / 2f, 12 * getResources().getDisplayMetrics().density);
    }

    private float xOf(int value) {
        float r = radius();
        return r + (getWidth() - 2 * r) * (value - min) / Math.max(1, max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (thumbs.isEmpty()) return;
        float r = radius();
        float y = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(r / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, y, getWidth() - r, y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(xOf(thumbs.get(0).value), y, xOf(thumbs.get(thumbs.size() - 1).value), y, paint);
        for (Thumb thumb : thumbs) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(xOf(thumb.value), y, r * 0.8f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(xOf(thumb.value), y, r * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || thumbs.isEmpty()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = thumbs.get(0);
                for (Thumb thumb : thumbs) {
                    if (Math.abs(xOf(thumb.value) - x) < Math.abs(xOf(dragged.value) - x)) dragged = thumb;
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the pressed thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    float r = radius();
                    float f = (x - r) / Math.max(1, getWidth() - 2 * r);
                    dragged.setValue(min + Math.round(f * (max - min)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
            default:
                return true;
        }
    }
}
