/*
 * Uploads bitmaps into GL textures and draws glData quads through one shader program, with window
 * pixels as coordinates. setupImage or setAfterImage0 binds a texture to the unit chosen by its
 * id, and draw, draw2 and drawAll later select that unit through each quad's GetUniq. So an id
 * used for loading must be the value the quad returns from GetUniq. The constructor and every
 * method issue GL calls, so they must run on the thread that owns the GL context.
 */
package tokyo.yaya.hiraganasenki.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import tokyo.yaya.hiraganasenki.util.WindowData;

// Draws glData quads in window pixels (origin top-left); GetUniq() is the texture unit to sample.
public class Sprite {
    private final int program;
    private final float[] mvp = new float[16];
    /**
     * Holds texture names indexed by id, so an id must lie in 0..31.
     */
    private final int[] textures = new int[32];

    public Sprite() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, ShaderUtil.loadShader(GLES20.GL_VERTEX_SHADER, ShaderUtil.vertexShaderCode));
        GLES20.glAttachShader(program, ShaderUtil.loadShader(GLES20.GL_FRAGMENT_SHADER, ShaderUtil.fragmentShaderCode));
        GLES20.glLinkProgram(program);
        // Maps x 0..width to left..right and y 0..height to top..bottom, so y grows downward.
        // WindowData must hold the window size before construction, because this projection is
        // never recomputed.
        Matrix.orthoM(mvp, 0, 0, WindowData.width, WindowData.height, 0, -1, 1);
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    /**
     * Uploads the whole bitmap as level 0 of a new texture that is left bound on unit id.
     */
    public void setupImage(Bitmap bmp, int id) {
        bindTexture(id);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
    }

    // Empty window-sized texture on unit id, for the after-image (PostEffectdata).
    public void setAfterImage0(int id) {
        bindTexture(id);
        // Passing null pixels allocates width×height RGBA storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, (int) WindowData.width, (int) WindowData.height,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    private void bindTexture(int id) {
        // Writes the new texture name into textures[id], replacing any name stored there before.
        GLES20.glGenTextures(1, textures, id);
        // Leaves this unit active and the texture bound to it, which is how GetUniq later selects
        // it when drawing.
        GLES20.glActiveTexture(ShaderUtil.getTextureLocation(id));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[id]);
        ShaderUtil.setBitmapShaderFilter();
    }

    public void drawAll(ArrayList<glData> list) {
        for (glData d : list) draw(d);
    }

    public void draw(glData d) {
        render(d, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    // Skill effects: additive blending.
    public void draw2(glData d) {
        render(d, GLES20.GL_ONE);
    }

    /**
     * GL_ONE_MINUS_SRC_ALPHA gives normal alpha blending, while GL_ONE (draw2) adds the source
     * colour onto what is already drawn.
     */
    private void render(glData d, int dstFactor) {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, dstFactor);
        GLES20.glUseProgram(program);
        setAttribute("vPosition", 3, d.GetVertices());
        setAttribute("a_texCoord", 2, d.GetUvs());
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s_texture"), d.GetUniq());
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "Opacity"), d.GetOpacity());
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "Brightness"), d.GetBrightness());
        // Six vertices make two triangles, so GetVertices must return 18 floats and GetUvs 12.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    private void setAttribute(String name, int size, float[] values) {
        // GL needs direct, native-order memory for client-side vertex arrays. The buffer is 4
        // bytes per float and is rebuilt on every draw.
        FloatBuffer buf = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds after put so GL reads from the first float.
        buf.put(values).position(0);
        int loc = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(loc);
        GLES20.glVertexAttribPointer(loc, size, GLES20.GL_FLOAT, false, 0, buf);
    }
}
