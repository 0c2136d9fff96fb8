/*
 * Animates a brightening or darkening colour filter on an ImageView. On each frame it interpolates
 * b between from and to and adds b×255 to each colour channel while leaving alpha alone. For
 * example, b = 0.5 adds 127.5, and a negative b darkens the image.
 */
package tokyo.yaya.hiraganasenki.util;

import android.graphics.ColorMatrixColorFilter;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

// Adds brightness b*255 to r,g,b of the target (0 = unchanged, 1 = white), b going from -> to.
public class BrightnessAnimation extends Animation {
    private final ImageView target;
    private final float from, to;

    public BrightnessAnimation(ImageView target, float from, float to) {
        this.target = target;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime has already passed through the animation's interpolator, so any
        // non-linear curve applies to b.
        float b = (from + (to - from) * interpolatedTime) * 255f;
        // The fifth column of this 4×5 matrix is a constant offset in 0..255 units. Each frame
        // installs a new filter on the target.
        target.setColorFilter(new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, b,
                0, 1, 0, 0, b,
                0, 0, 1, 0, b,
                0, 0, 0, 1, 0}));
    }
}
