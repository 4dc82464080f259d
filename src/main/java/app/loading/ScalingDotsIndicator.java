/*
 * Draws three dots in a row that shrink and grow in turn as a loading animation. Each dot's
 * animator writes its scale into scaleFactors and asks for a redraw, and draw paints the dots at
 * those scales.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public final class ScalingDotsIndicator extends Indicator {
    private float[] scaleFactors = {1, 1, 1};

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Start delays 120 ms apart make the dots pulse one after another.
        int[] delays = {120, 240, 360};

        for (int i = 0; i < 3; i++) {
            // Each dot shrinks to 30% and back every 750 ms, repeating forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);

            final int index = i;
            ValueAnimator.AnimatorUpdateListener listener = animation -> {
                scaleFactors[index] = (float) animation.getAnimatedValue();
                invalidateSelf();
            };
            // The base Indicator attaches the listeners registered here to their animators.
            this.mUpdateListeners.put(scaleAnim, listener);
            animators.add(scaleAnim);
        }

        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // Three dots of diameter 2r and two 4 px gaps fill the shorter side: for 100x100, r = 92/6
        // ≈ 15.3 and the dot centres sit near 15.3, 50 and 84.7.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;

        for(int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            // Translating before scaling shrinks each dot about its own centre; restore clears
            // both before the next dot.
            canvas.translate(translateX, y);
            canvas.scale(scaleFactors[i], scaleFactors[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }
}
