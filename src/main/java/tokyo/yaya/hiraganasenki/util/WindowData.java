package tokyo.yaya.hiraganasenki.util;

import android.content.res.AssetManager;
import android.graphics.Matrix;

// Screen metrics set at start-up: window size in px, px per design unit, asset scaling matrix.
public class WindowData {
    public static float scale, width, height;
    public static Matrix matrix;
    public static AssetManager amanager;
}
