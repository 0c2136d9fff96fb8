/*
 * Supplies a glData quad that covers the whole window at a fixed 0.8 opacity and never animates,
 * since update is empty.
 */
package tokyo.yaya.hiraganasenki.data;

import tokyo.yaya.hiraganasenki.gl.ShaderUtil;
import tokyo.yaya.hiraganasenki.gl.glData;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class PostEffectdata implements glData {
    float[] uvs = ShaderUtil.getUvs(1, 0 ,0);

    private int uniq = 2;
    private float opacity = 0.8f;
    private float brightness = 0;


    @Override
    public float[] GetUvs() {
        return uvs;
    }

    @Override
    public float[] GetVertices() {
        // Recomputed from WindowData on every call, so a window size change shows on the next draw
        // without any update. The height is passed negated.
        return  ShaderUtil.getVertices(WindowData.width/2,WindowData.height/2,(float)(WindowData.width* 1.0) ,(float)(-WindowData.height * 1.0),0);
    }

    @Override
    public int GetUniq() {
        return uniq;
    }

    @Override
    public float GetOpacity() {
        return opacity;
    }

    @Override
    public float GetBrightness() {
        return brightness;
    }

    @Override
    public void update(long t) {

    }
}
