/*
 * Draws an HSV colour picker and edits its colour by touch. hsv and alphaValue are the only colour
 * state: onDraw paints the areas and markers from them, onTouchEvent writes them, setColor
 * replaces them and getColor combines them back into ARGB. layoutAreas runs again before each draw
 * and each touch, so the areas always follow the view's current size. The listener hears every
 * change made by touch and, when asked, each change made by setColor.
 */
package com.meltara.recentcontactswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.contacts.ui.ColorPickerListener;

/**
 * Colour picker: a saturation (left to right) / value (top to bottom) square, a hue bar on the
 * right (0 at the top, 360 at the bottom) and, when shown, an alpha bar along the bottom
 * (transparent at the left). Touching an area moves its marker and tells the listener.
 */
public class ColorPickerView extends View {
    public ColorPickerListener listener;
    /** Hue (0-360), saturation and value (0-1) of the current colour. */
    public final float[] hsv = {0f, 0f, 0f};
    /**
     * Opaque until set, and kept apart from hsv because HSV has no alpha.
     */
    public int alphaValue = 0xff;
    public boolean alphaSliderVisible;
    /** The area the current touch began in: 0 none, 1 square, 2 hue bar, 3 alpha bar. */
    public int touchArea;
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF squareRect = new RectF();
    public final RectF hueRect = new RectF();
    public final RectF alphaRect = new RectF();

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public final boolean getAlphaSliderVisible() {
        return alphaSliderVisible;
    }

    public final void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        // Redraws because the layout of the bars depends on this flag.
        invalidate();
    }

    public final void setOnColorChangedListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public final int getColor() {
        // Combines the kept alpha with hsv.
        return Color.HSVToColor(alphaValue, hsv);
    }

    /** Moves the markers to the colour; with callback the listener is told the colour. */
    public final void setColor(int color, boolean callback) {
        alphaValue = Color.alpha(color);
        // colorToHSV fills the shared array in place.
        Color.colorToHSV(color, hsv);
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(color);
        }
    }

    /** Places the square, the hue bar and the alpha bar in the view's current size. */
    public final void layoutAreas() {
        // Eight dp of padding and 24 dp bars. For example, at density 2 in a 300 px wide view, pad
        // is 16 and bar is 48, so the hue bar spans x 236 to 284 and the square x 16 to 220.
        float pad = 8 * density;
        float bar = 24 * density;
        float right = getWidth() - pad;
        float bottom = getHeight() - pad;
        // When the alpha bar is shown, the square and the hue bar stop one bar and one pad above
        // the bottom to leave it room.
        float barsBottom = alphaSliderVisible ? bottom - bar - pad : bottom;
        hueRect.set(right - bar, pad, right, barsBottom);
        squareRect.set(pad, pad, right - bar - pad, barsBottom);
        // alphaRect is set even while hidden; drawing and touch check the flag instead.
        alphaRect.set(pad, bottom - bar, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutAreas();
        RectF sq = squareRect;
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        paint.setStyle(Paint.Style.FILL);
        // A gradient from white across to the pure hue gives saturation; the second gradient, from
        // clear down to black, is laid over it for value.
        paint.setShader(new LinearGradient(sq.left, 0, sq.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(sq, paint);
        paint.setShader(new LinearGradient(0, sq.top, 0, sq.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(sq, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 60° steps; the last stop, 360, is red again, so the bar wraps.
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);

        if (alphaSliderVisible) {
            int opaque = Color.HSVToColor(hsv);
            // The same colour runs from alpha 0 on the left to full alpha on the right.
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
        }
        paint.setShader(null);

        // Markers: a ring on the square, a bar across the hue and alpha sliders.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        // The ring contrasts with the square: black on light colours and white on dark ones.
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        // Saturation maps left to right and value maps upside down, so full value sits at the top.
        canvas.drawCircle(sq.left + hsv[1] * sq.width(), sq.top + (1f - hsv[2]) * sq.height(), 6 * density, paint);
        paint.setColor(Color.BLACK);
        float y = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawRect(hueRect.left - density, y - 2 * density, hueRect.right + density, y + 2 * density, paint);
        if (alphaSliderVisible) {
            // An alphaValue of 255 puts the marker at the right end.
            float x = alphaRect.left + alphaValue / 255f * alphaRect.width();
            canvas.drawRect(x - 2 * density, alphaRect.top - density, x + 2 * density, alphaRect.bottom + density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutAreas();
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The area is chosen only on down, so a drag that leaves it keeps steering the same
            // control, with the value held in range by fraction.
            touchArea = squareRect.contains(x, y) ? 1 : hueRect.contains(x, y) ? 2
                : alphaSliderVisible && alphaRect.contains(x, y) ? 3 : 0;
        }
        if (touchArea == 1) {
            hsv[1] = fraction(x - squareRect.left, squareRect.width());
            hsv[2] = 1f - fraction(y - squareRect.top, squareRect.height());
        } else if (touchArea == 2) {
            hsv[0] = fraction(y - hueRect.top, hueRect.height()) * 360f;
        } else if (touchArea == 3) {
            alphaValue = Math.round(fraction(x - alphaRect.left, alphaRect.width()) * 255f);
        } else {
            // A down outside every area returns false, so the view receives no further events of
            // that gesture.
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The up position is still applied before the area is cleared.
            touchArea = 0;
        }
        invalidate();
        if (listener != null) {
            // The listener is told on every move, not only when the touch ends.
            listener.onColorChanged(getColor());
        }
        return true;
    }

    /** The offset as a part of the length, kept within 0..1. */
    public static float fraction(float offset, float length) {
        // For example, an offset of 150 along a length of 100 gives 1, and an offset of -5 gives
        // 0.
        return Math.max(0f, Math.min(1f, offset / length));
    }
}
