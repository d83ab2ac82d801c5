/*
 * Draws a slowly drifting grid of tinted contact icons behind the children of a LinearLayout.
 * onSizeChanged records the view size, fills the particles array with a grid a little larger than
 * the view, and works out wrapOffset. dispatchDraw then runs once per frame. Under a swaying
 * rotation and scale it draws every particle, fades it in, moves it up by a distance based on
 * elapsed time, and wraps it to the bottom. It then calls invalidate so the next frame follows.
 * frame, lastFrameTime and the particle fields carry the animation state from one frame to the
 * next.
 */
package com.meltara.recentcontactswidget;

import app.contacts.ui.Particle;
import app.contacts.ui.WidgetUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// Background layout that draws an animated field of contact icons behind its children.
public class EffectsLinearLayout extends LinearLayout {
	
	// Reused for every particle drawn in a frame.
	public final Rect bounds = new Rect();
	public final Paint paint;
	public final Bitmap icon;
	public final Rect iconBounds;
	
	public boolean darkTheme;
	
	public int frame=0;
	public int height, width, columns, wrapOffset;
    public Particle[] particles;
    public long lastFrameTime;
    
	public EffectsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		WidgetUtils.dpToPx(context, 1.0f);
		paint = new Paint();
		// The palette flag is MainWidgetProvider.itemClickInitialized, and dispatchDraw reads it
		// again every frame, so a change shows without recreating the view.
		darkTheme = MainWidgetProvider.itemClickInitialized;
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture);
		iconBounds = new Rect(0, 0, icon.getWidth(), icon.getHeight());
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		if (particles != null) {
			darkTheme = MainWidgetProvider.itemClickInitialized;
			long now = System.currentTimeMillis();
			// Restart the timing on the first frame or after a long pause.
			if (lastFrameTime == 0 || now - lastFrameTime > 1000) {
				// Treating the frame as 20 ms after the previous one gives a first step of
				// round(20 / 20 * 10) = 10 px and an alpha gain of 0.5, so nothing jumps after a
				// pause.
				lastFrameTime = now - 20;
			}

			canvas.save();
			// Sway and zoom the whole field over a 720 frame cycle.
			canvas.rotate((float) Math.sin(frame / 720f * 6.28f - 3.14f) * 10f, width / 2, height / 2);
			// Both axes use the same factor, from about 1.41 when sin is -1 to about 1.78 when sin
			// is 1. The scale is applied about the canvas origin, not the centre.
			canvas.scale((float) (Math.sin(frame / 720f * 6.28f - 3.14f) + 3.14f) / 5.28f + 1f,
					(float) (Math.sin(frame / 720f * 6.28f - 3.14f) + 3.14f) / 5.28f + 1f);
			// Distance to move the particles up, based on the elapsed time.
			int step = Math.round((now - lastFrameTime) / 20f * 10f);
			// step grows with elapsed time, for example 40 ms gives round(40 / 20 * 10) = 20 px,
			// so the speed does not depend on the frame rate.
			for (int i = 0; i < particles.length; i++) {
				Particle particle = particles[i];
				if (particle == null) {
					// A null entry marks the end of the used particles; onSizeChanged leaves it
					// there when the grid passes the bottom.
					break;
				}
				int color = darkTheme ? particle.brightColor : particle.greyColor;
				int size = particle.size;
				if (particle.y < height) {
					int alphaColor = color;
					if (particle.alpha < 255) {
						// Scale the color's own alpha by the particle's fade-in level.
						int alpha = Math.round(particle.alpha);
						// Example: a color alpha of 80 with particle.alpha 127.5 gives alpha 128,
						// so the result is round((1 - 127 / 255) * 80) = 40, and the RGB part is
						// kept.
						alphaColor = color & 0x00ffffff | Math.round((1f - (255 - alpha) / 255f) * ((color & 0xff000000) >>> 24)) << 24;
					}
					paint.setColor(alphaColor);
					// The icon fills 95% of the cell and is centred in it. For size 100, sizediff
					// is 95 and the offset is (100 - 95) / 2 = 2.
					int sizediff = (int) (size * .95f);
					int left = particle.x + ((particle.size - sizediff) / 2);
					int top = particle.y + ((particle.size - sizediff) / 2);
					int right = left + sizediff;
					int bottom = top + sizediff;
					canvas.drawRect(left, top, right, bottom, paint);
					bounds.set(left, top, right, bottom);
					// The same paint is used for the filled square and for the bitmap, so the
					// faded alpha applies to both.
					canvas.drawBitmap(icon, iconBounds, bounds, paint);
				}
				// Wrap particles that left the top back to the bottom.
				if (particle.y + size < 0) {
					// wrapOffset is the y just past the last grid row, so adding size + wrapOffset
					// puts the particle below every other one.
					particle.y = particle.y + size + wrapOffset;
				}
				if (particle.alpha < 255) {
					// Alpha rises by 0.5 per 20 ms, so a particle needs about 10.2 s to go from 0
					// to fully opaque.
					particle.alpha = particle.alpha + ((now - lastFrameTime) / 20f * .5f);
					if (particle.alpha > 255) {
						particle.alpha = 255;
					}
				}
				particle.y = particle.y - step;
			}
			canvas.restore();
			// frame runs through 0..720 and then restarts, which matches the period of the sine in
			// the transforms above.
			if (++frame > 720) {
				frame = 0;
			}
			lastFrameTime = now;
		}
		// invalidate runs even when particles is null, so drawing keeps repeating until a size
		// arrives.
		invalidate();
		super.dispatchDraw(canvas);
	}
	
	// Lays out a grid of particles that scroll upwards
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;
		if (particles == null) {
		    particles = new Particle[150];
		}
		// Portrait gets 4 columns, and landscape or square gets 8. For w = 1080 in portrait, each
		// cell is 1080 / 4 = 270 px.
		int partWH = h > w ? 4 : 8;
		columns = partWH; 
		partWH = w / partWH;
		int x = -partWH;
		int y = 0;
		wrapOffset=0;
		for (int in = 0; in < particles.length; ++in) {
			Particle particle = new Particle();
			particle.x = x;
			particle.y = y;
			int angle = randomInt(360);
			particle.size = partWH;
			particle.alpha = 0f;
			particle.brightColor = randomColor(true);
			particle.greyColor = randomColor(false);
			x = x + partWH;
			// A row begins one cell left of the view and ends once x passes (columns + 1) *
			// partWH. With 4 columns of 270 px, the cells sit at -270, 0, ..., 1350, which is
			// columns + 3 cells per row.
			if (x > ((columns + 1) * partWH)) {
				y = y + partWH;
				x = - partWH;
			}
			// Filling stops two cells below the bottom, and that slot is set to null as the end
			// marker. If all 150 slots fill first, there is no marker and wrapOffset stays 0.
			if (y > (h + (partWH * 2))) {
			    wrapOffset=Math.round(y-partWH);
				particles[in] = null;
				break; 
			}
			particles[in] = particle;
		}
		// Resetting lastFrameTime makes the next dispatchDraw restart its timing from a 20 ms
		// step.
		lastFrameTime = 0;
	}

	public static int randomColor(boolean isBright) {
		// The color alpha is between 30 and 100, so every particle stays faint. Grey particles
		// share one value across R, G and B.
		int colors = randomInt(70) + 30;
		if (!isBright) {
			int grey = randomInt(255);
			return Color.argb(colors, grey, grey, grey);
		}
		return Color.argb(colors, randomInt(255), randomInt(255), randomInt(255));
	}

	public static int randomInt(int maxValue) {
		// Rounding a value scaled from [0, 1) returns an int from 0 to maxValue inclusive, and the
		// two end values are half as likely as the others.
		return Math.round(((float) Math.random()) * maxValue);
	}
}
