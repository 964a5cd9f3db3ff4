/*
 * Animates three bars by drawing new random heights on each frame and asking for another frame 150
 * ms later while the view is visible.
 */
package com.pelnotra.anunay.winbow.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Three bars that jump to new heights while the view is shown, drawn in the colour set with
 * setColor.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 3;
    private final Paint paint = new Paint();
    private final Random random = new Random();

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Three bars and two gaps of equal width, so each is width / 5: a 100-pixel view gets
        // 20-pixel bars at 0, 40 and 80.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float left = i * 2 * barWidth;
            // top falls between 0 and 80% of the height, so every bar keeps at least 20% of the
            // height.
            float top = getHeight() * random.nextFloat() * 0.8f;
            canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
        }
        // The redraw loop stops once the view is not VISIBLE; setColor calls invalidate, which
        // draws again.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(150);
        }
    }
}
