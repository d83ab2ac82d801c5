/*
 * A view that paints its whole area in one colour and outlines it with a grey stroke one dp wide;
 * setColor stores the colour and asks for a redraw.
 */
package com.meltara.recentcontactswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Shows one colour filling its bounds, inside a thin grey border. */
public class ColorPickerPanelView extends View {
    public int color = Color.BLACK;
    public final Paint paint = new Paint();

    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One dp in pixels, used as the stroke width.
        float border = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(Color.GRAY);
        // A stroke straddles its path, so the rectangle is inset by half the width to keep the
        // whole line inside the view.
        canvas.drawRect(border / 2, border / 2, getWidth() - border / 2, getHeight() - border / 2, paint);
    }
}
