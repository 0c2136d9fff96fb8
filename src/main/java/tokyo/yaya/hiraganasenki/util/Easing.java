/*
 * Static easing functions that map progress t to an eased value.
 */
package tokyo.yaya.hiraganasenki.util;

// Normalised easing curves: t in [0,1], f(0) = 0, f(1) = 1.
public class Easing {
    public static float easeOutSine(float t) {
        return (float) Math.sin(t * Math.PI / 2);
    }

    public static float easeOutQuint(float t) {
        return 1 - (float) Math.pow(1 - t, 5);
    }

    public static float easeInQuint(float t) {
        return t * t * t * t * t;
    }

    public static float easeOutQuart(float t) {
        return 1 - (float) Math.pow(1 - t, 4);
    }

    public static float easeOutBack(float t) {
        // u = t − 1. At t = 0.9 this gives 1 − 0.0027 + 0.0170 ≈ 1.014, so the curve overshoots 1
        // before settling at 1.
        float c1 = 1.70158f, u = t - 1;
        return 1 + (c1 + 1) * u * u * u + c1 * u * u;
    }

    /**
     * Four parabolas meet at 1/d1, 2/d1 and 2.5/d1. At t = 1 the last gives 7.5625·(1/22)² +
     * 0.984375 = 1.
     */
    public static float easeOutBounce(float t) {
        float n1 = 7.5625f, d1 = 2.75f;
        if (t < 1 / d1) return n1 * t * t;
        if (t < 2 / d1) { t -= 1.5f / d1; return n1 * t * t + 0.75f; }
        if (t < 2.5f / d1) { t -= 2.25f / d1; return n1 * t * t + 0.9375f; }
        t -= 2.625f / d1;
        return n1 * t * t + 0.984375f;
    }
}
