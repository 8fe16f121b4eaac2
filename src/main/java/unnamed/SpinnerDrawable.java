/*
 * Draws a 270-degree arc whose start angle follows the clock, and keeps itself animating by
 * invalidating after each draw while running. start sets running and triggers the first draw; stop
 * only clears the flag, so the next draw is the last. Changing the color or stroke width redraws
 * at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning arc: one turn a second while started.
 */
public class SpinnerDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean running;

    public SpinnerDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Insetting by half the stroke keeps the thick line inside the bounds instead of clipped
        // at the edges.
        float inset = paint.getStrokeWidth() / 2;
        arc.set(getBounds());
        arc.inset(inset, inset);
        // At 0.36 degrees per millisecond the arc makes one turn per 1000 ms; e.g. at 2250 ms
        // uptime it starts at 250 * 0.36 = 90 degrees.
        canvas.drawArc(arc, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270, false, paint);
        if (running) invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the arc is painted and the rest stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
