/*
 * Builds what a GLES 2.0 sprite renderer needs: a textured shader pair, a compile helper,
 * texture-unit and filter setup, and float arrays of vertex positions and texture coordinates.
 * Position arrays hold 3 floats per vertex and UV arrays hold 2. Both are laid out as two
 * triangles per quad in one corner order (first, second, third, then second, third, fourth), so a
 * position array and a UV array with the same number of quads line up vertex for vertex. The gauge
 * methods emit two quads, a full-size back and a value-scaled front. Methods reading WindowData
 * rely on its width, height and scale already being set, and the GLES20 calls act on the GL
 * context current on the calling thread.
 */
package tokyo.yaya.hiraganasenki.gl;

import android.opengl.GLES20;
import android.util.Log;

import tokyo.yaya.hiraganasenki.util.WindowData;

public class ShaderUtil {

    /**
     * Adds Brightness to each RGB channel of the sampled texel and multiplies its alpha by
     * Opacity; for example Brightness 0.2 turns rgb 0.5 into 0.7, and Opacity 0.5 halves the
     * alpha. ES 2.0 offers no explicit uniform locations, so Opacity, Brightness and s_texture are
     * reached by name, and renaming them here changes what callers must look up.
     */
    public static final String fragmentShaderCode =
            "precision mediump float;" +
                    "precision mediump float;" +
                    "varying vec2 v_texCoord;" +
                    "uniform sampler2D s_texture;" +
                    "uniform float Opacity;" +
                    "uniform float Brightness;" +
                    "void main() {" +
                    "lowp vec4 textureColor = texture2D( s_texture, v_texCoord );" +
                    "gl_FragColor = vec4((textureColor.rgb + vec3(Brightness)), textureColor.w*Opacity);" +
                    "}";

    /**
     * Multiplies each position by uMVPMatrix and passes a_texCoord through unchanged as
     * v_texCoord. vPosition is a vec4, so a 3-float position attribute gets w = 1 filled in by GL.
     */
    public static final String vertexShaderCode =
            "attribute vec4 vPosition;" +
                    "uniform mat4 uMVPMatrix;" +
                    "attribute vec2 a_texCoord;" +
                    "varying vec2 v_texCoord;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix*vPosition;" +
                    "  v_texCoord = a_texCoord;" +
                    "}";

    /**
     * Returns the new shader handle, or 0 when compilation fails. GL never uses 0 as a shader
     * name, so callers can test for it.
     */
    public static int loadShader(int type, String shaderCode) {

        // A one-element array because glGetShaderiv writes its result into an array at the given
        // offset.
        final int[] compileStatus = new int[1];

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // A status of 0 (GL_FALSE) means the source did not compile. The info log is read before
        // the delete, because it can no longer be read once the shader object is gone.
        if(compileStatus[0] == 0){
            Log.e("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
            // Frees the failed shader object so the handle is not leaked. The caller receives 0
            // instead.
            GLES20.glDeleteShader(shader);
            return 0;
        }

        return shader;
    }


    /**
     * Affects whichever texture is currently bound to GL_TEXTURE_2D, so call it after
     * glBindTexture. A non-mipmap min filter is needed because in ES 2.0 a texture without mipmaps
     * under the default min filter is incomplete. Clamp-to-edge on both axes also lets
     * non-power-of-two textures sample in ES 2.0.
     */
    public static void setBitmapShaderFilter() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // テクスチャの繰り返し方法の指定
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }


    /**
     * Maps a zero-based index to the GL_TEXTUREn enum used by glActiveTexture. Indices 0 to 31 map
     * one to one, so 3 gives GL_TEXTURE3. The GL_TEXTUREn values are consecutive, so each of those
     * results equals GL_TEXTURE0 + pos.
     */
    public static int getTextureLocation(int pos) {
        // Indices above 4 only log a caution; they are still mapped below.
        if (pos > 4) {
            Log.e("CAUTION", "端末によっては表示がされない可能性があります。");
        }
        if (pos == 0) {
            return GLES20.GL_TEXTURE0;
        } else if (pos == 1) {
            return GLES20.GL_TEXTURE1;
        } else if (pos == 2) {
            return GLES20.GL_TEXTURE2;
        } else if (pos == 3) {
            return GLES20.GL_TEXTURE3;
        } else if (pos == 4) {
            return GLES20.GL_TEXTURE4;
        } else if (pos == 5) {
            return GLES20.GL_TEXTURE5;
        } else if (pos == 6) {
            return GLES20.GL_TEXTURE6;
        } else if (pos == 7) {
            return GLES20.GL_TEXTURE7;
        } else if (pos == 8) {
            return GLES20.GL_TEXTURE8;
        } else if (pos == 9) {
            return GLES20.GL_TEXTURE9;
        } else if (pos == 10) {
            return GLES20.GL_TEXTURE10;
        } else if (pos == 11) {
            return GLES20.GL_TEXTURE11;
        } else if (pos == 12) {
            return GLES20.GL_TEXTURE12;
        } else if (pos == 13) {
            return GLES20.GL_TEXTURE13;
        } else if (pos == 14) {
            return GLES20.GL_TEXTURE14;
        } else if (pos == 15) {
            return GLES20.GL_TEXTURE15;
        } else if (pos == 16) {
            return GLES20.GL_TEXTURE16;
        } else if (pos == 17) {
            return GLES20.GL_TEXTURE17;
        } else if (pos == 18) {
            return GLES20.GL_TEXTURE18;
        } else if (pos == 19) {
            return GLES20.GL_TEXTURE19;
        } else if (pos == 20) {
            return GLES20.GL_TEXTURE20;
        } else if (pos == 21) {
            return GLES20.GL_TEXTURE21;
        } else if (pos == 22) {
            return GLES20.GL_TEXTURE22;
        } else if (pos == 23) {
            return GLES20.GL_TEXTURE23;
        } else if (pos == 24) {
            return GLES20.GL_TEXTURE24;
        } else if (pos == 25) {
            return GLES20.GL_TEXTURE25;
        } else if (pos == 26) {
            return GLES20.GL_TEXTURE26;
        } else if (pos == 27) {
            return GLES20.GL_TEXTURE27;
        } else if (pos == 28) {
            return GLES20.GL_TEXTURE28;
        } else if (pos == 29) {
            return GLES20.GL_TEXTURE29;
        } else if (pos == 30) {
            return GLES20.GL_TEXTURE30;
        } else if (pos == 31) {
            return GLES20.GL_TEXTURE31;
        }
        // Any index outside 0..31, negatives included, falls back to unit 0.
        return GLES20.GL_TEXTURE0;
    }

    /**
     * Rotates the half-size point (x1/2, y1/2) by `around` degrees in the usual math sense and
     * returns its x. The halving lets getVertices pass full width and height and still get corners
     * at half extents.
     */
    private static float xRotate(float x1, float y1, float around){
        // Degrees to radians: 90 becomes pi/2.
        double r = around * (2 * Math.PI) / 360.0;
        return (x1)/2f * (float)Math.cos(r) - (y1)/2f * (float)Math.sin(r);
    }

    /**
     * Returns the y of the same rotation as xRotate. With x1 = 2, y1 = 0 and around 90, xRotate
     * gives 0 and this gives 1, so the point (1, 0) moves to (0, 1).
     */
    private static float yRotate(float x1, float y1, float around){
        double r = around * (2 * Math.PI) / 360.0;
        return (x1)/2f * (float)Math.sin(r) + (y1)/2f * (float)Math.cos(r);
    }

    /**
     * Builds one quad of width by height centred on (centerX, centerY), as 18 floats with z always
     * 0. Each corner is rotated before the centre is added, so the turn is about the centre, not
     * the origin. Example: centre (100, 50), width 40, height 20 and around 0 give x 80..120 and y
     * 40..60.
     */
    public static float[] getVertices(float centerX, float centerY, float width, float height, float around){
        return new float[]{
                centerX + xRotate(-width, -height, around),
                centerY + yRotate(-width, -height, around),
                0f,
                centerX + xRotate(-width, height, around),
                centerY + yRotate(-width, height, around),
                0f,
                centerX + xRotate(width, -height, around),
                centerY + yRotate(width, -height, around),
                0f,
                centerX + xRotate(-width, height, around),
                centerY + yRotate(-width, height, around),
                0f,
                centerX + xRotate(width, -height, around),
                centerY + yRotate(width, -height, around),
                0f,
                centerX + xRotate(width, height, around),
                centerY + yRotate(width, height, around),
                0f
        };
    }

    /**
     * Emits two quads sharing the left-top (gaugeLeftTopX, gaugeLeftTopY); as used here, height
     * extends x and width extends y. The back quad spans the full height, and the front spans
     * height * value. Example: left-top (10, 20), height 100, width 8, value 0.25 give a back of x
     * 10..110, a front of x 10..35, both at y 20..28. Value is not clamped, so values outside 0..1
     * push the front past either end of the back.
     */
    public static float[] getVerticesHP(float gaugeLeftTopX, float gaugeLeftTopY, float height, float width, float value){
        return new float[]{
                gaugeLeftTopX,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX  + height,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX ,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX ,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY + width,
                0f
        };
    }

    /**
     * Produces the same 36 floats as getVerticesHP for the same arguments, so the example there
     * holds here.
     */
    public static float[] getVerticesSKILGAUGE(float gaugeLeftTopX, float gaugeLeftTopY, float height, float width, float value){
        return new float[]{
                gaugeLeftTopX,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX  + height,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX ,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX ,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY + width,
                0f
        };
    }

    /**
     * Also identical to getVerticesHP for the same arguments.
     */
    public static float[] getVerticesENEMYGAUGE(float gaugeLeftTopX, float gaugeLeftTopY, float height, float width, float value){
        return new float[]{
                gaugeLeftTopX,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX  + height,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX ,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX ,
                gaugeLeftTopY + width,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY,
                0f,
                gaugeLeftTopX + height * value,
                gaugeLeftTopY + width,
                0f
        };
    }

    /**
     * Uses (centerX, centerY) as a corner, not a centre, and extends width along +x and height
     * along +y with no rotation. Example: (10, 20), width 30, height 40 give x 10..40 and y
     * 20..60.
     */
    public static float[] getVerticesMember(float centerX, float centerY, float width, float height){
        return new float[]{
                centerX,
                centerY,
                0f,
                centerX,
                centerY + height,
                0f,
                centerX + width,
                centerY,
                0f,
                centerX,
                centerY + height,
                0f,
                centerX + width,
                centerY,
                0f,
                centerX + width,
                centerY + height,
                0f
        };
    }

    /**
     * Returns the same array as getVerticesMember for the same arguments.
     */
    public static float[] getVerticesEnemy(float centerX, float centerY, float width, float height){
        return new float[]{
                centerX,
                centerY,
                0f,
                centerX,
                centerY + height,
                0f,
                centerX + width,
                centerY,
                0f,
                centerX,
                centerY + height,
                0f,
                centerX + width,
                centerY,
                0f,
                centerX + width,
                centerY + height,
                0f
        };
    }

    public static float[] getVerticesBG(){
        float space = WindowData.height - WindowData.scale * 576f - WindowData.scale * 560f;
        int spaceSign = space > 0 ? 1 : space == 0 ? 0 : -1;

        // the background always starts at the top edge
        float y = 0f;

        // Spans x from 0 to WindowData.width and y from 0 to scale * 576, so the height follows
        // scale while the width follows the window. For example, scale 2 and width 1080 give a
        // quad 1080 by 1152.
        return new float[]{
                0f,
                0f,
                0f,
                0f,
                WindowData.scale * 576f + y,
                0f,
                WindowData.width,
                0f,
                0f,
                0f,
                WindowData.scale * 576f + y,
                0f,
                WindowData.width,
                0f,
                0f,
                WindowData.width,
                WindowData.scale * 576f + y,
                0f
        };
    }

    public static float[] getVerticesMASK(){

        // The quad covers y from 0 to this value. Example: height 2000 and scale 2 give 2000 -
        // 1120 = 880. If scale * 560 exceeds the height, maskTop is negative and the quad runs the
        // other way from 0.
        float maskTop = WindowData.height - WindowData.scale * 560f;

        return new float[]{
                0f,
                0f,
                0f,
                0f,
                maskTop,
                0f,
                WindowData.width,
                0f,
                0f,
                0f,
                maskTop,
                0f,
                WindowData.width,
                0f,
                0f,
                WindowData.width,
                maskTop,
                0f
        };
    }

    /**
     * Picks a cell from a gridCount x gridCount grid by column and row.
     * Example: count 4, column 1, row 2 gives u 0.25..0.5 and v 0.5..0.75. A gridCount of 0
     * makes every coordinate infinite or NaN.
     */
    public static float[] getUvs(float gridCount, float column, float row){
        // Each cell is 1/gridCount wide in both u and v, so the cells are square in texture space.
        float singleLenUV = 1.0f / gridCount;

        // Twelve floats: six vertices in the shared corner order, two floats each.
        float[] uvs = new float[12];
        uvs[ 0] = column * singleLenUV; uvs[1] = row * singleLenUV;
        uvs[ 2] = column * singleLenUV; uvs[3] = row * singleLenUV + singleLenUV;
        uvs[ 4] = column * singleLenUV + singleLenUV; uvs[5] = row * singleLenUV;
        uvs[ 6] = column * singleLenUV; uvs[7] = row * singleLenUV + singleLenUV;
        uvs[ 8] = column * singleLenUV + singleLenUV; uvs[9] = row * singleLenUV;
        uvs[10] = column * singleLenUV + singleLenUV; uvs[11] = row * singleLenUV + singleLenUV;

        return uvs;
    }

    /**
     * Works like getUvs, but every v is halved, so rows 0 to gridCount - 1 fill only v 0..0.5 and
     * each cell is half as tall as it is wide. Example: count 4, column 1, row 2 give u 0.25..0.5
     * and v 0.25..0.375.
     */
    public static float[] getUvs2(float gridCount, float column, float row){
        float singleLenUV = 1.0f / gridCount;

        float[] uvs = new float[12];
        uvs[ 0] = column * singleLenUV; uvs[1] = row * singleLenUV / 2f;
        uvs[ 2] = column * singleLenUV; uvs[3] = row * singleLenUV / 2f + singleLenUV / 2f;
        uvs[ 4] = column * singleLenUV + singleLenUV; uvs[5] = row * singleLenUV / 2f;
        uvs[ 6] = column * singleLenUV; uvs[7] = row * singleLenUV / 2f + singleLenUV / 2f;
        uvs[ 8] = column * singleLenUV + singleLenUV; uvs[9] = row * singleLenUV / 2f;
        uvs[10] = column * singleLenUV + singleLenUV; uvs[11] = row * singleLenUV / 2f + singleLenUV / 2f;

        return uvs;
    }

    /**
     * The first six vertices take the band u 0.375..1, v 0.0625..0.125. The last six take v
     * 0..0.0625, cut at u = 0.375 + 0.625 * value. When the same value also scales the front quad
     * of a gauge vertex array, the quad's width and its u span shrink together, so the image is
     * cropped rather than squeezed. Example: value 0.4 puts the right edge at u 0.625.
     */
    public static float[] getUvsHP(float value){
        float[] uvs = new float[24];


        uvs[ 0] = 0.375f; uvs[1] = 0.0625f;
        uvs[ 2] = 0.375f; uvs[3] = 0.125f;

        uvs[ 4] = 1f; uvs[5] = 0.0625f;

        uvs[ 6] = 0.375f; uvs[7] = 0.125f;

        uvs[ 8] = 1f; uvs[9] = 0.0625f;

        uvs[10] = 1f; uvs[11] = 0.125f;

        uvs[12] = 0.375f; uvs[13] = 0;
        uvs[14] = 0.375f; uvs[15] = 0.0625f;

        uvs[16] = 0.375f + 0.625f * value; uvs[17] = 0f;

        uvs[18] = 0.375f; uvs[19] = 0.0625f;

        uvs[20] = 0.375f + 0.625f * value; uvs[21] = 0f;

        uvs[22] = 0.375f + 0.625f * value; uvs[23] = 0.0625f;

        return uvs;
    }

    /**
     * Returns the same coordinates as getUvsHP for the same value.
     */
    public static float[] getUvsSKILLGAUGE(float value){
        float[] uvs = new float[24];


        uvs[ 0] = 0.375f; uvs[1] = 0.0625f;
        uvs[ 2] = 0.375f; uvs[3] = 0.125f;

        uvs[ 4] = 1f; uvs[5] = 0.0625f;

        uvs[ 6] = 0.375f; uvs[7] = 0.125f;

        uvs[ 8] = 1f; uvs[9] = 0.0625f;

        uvs[10] = 1f; uvs[11] = 0.125f;

        uvs[12] = 0.375f; uvs[13] = 0;
        uvs[14] = 0.375f; uvs[15] = 0.0625f;

        uvs[16] = 0.375f + 0.625f * value; uvs[17] = 0f;

        uvs[18] = 0.375f; uvs[19] = 0.0625f;

        uvs[20] = 0.375f + 0.625f * value; uvs[21] = 0f;

        uvs[22] = 0.375f + 0.625f * value; uvs[23] = 0.0625f;

        return uvs;
    }

    /**
     * Each value selects a row 64/1024 = 0.0625 tall in v. The back quad takes the row's second
     * half (offset 0.03125) and the front quad its first half. Example: maxHPGauge 150 and value 1
     * give a row start of (1 - 1 + 10) * 0.0625 = 0.625, a back at v 0.65625..0.6875 and a front
     * at v 0.625..0.65625.
     */
    public static float[] getUvsENEMYGAUGE(float maxHP, int value, int maxHPGauge){
        float[] uvs = new float[24];

        // In every branch the front's right edge is the back's left edge plus maxHP times the
        // back's width, so maxHP 1 meets the back's right edge. For 150 the back is u 0..0.125 and
        // maxHP 1 gives 1/8 = 0.125.
        if (maxHPGauge == 150){
            uvs[ 0] = 0f; uvs[1] = (value - 1 + 10) * 64f / 1024f + 0.03125f;
            uvs[ 2] = 0f; uvs[3] = (value - 1 + 10) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[ 4] = 0.125f; uvs[5] = (value - 1 + 10) * 64f / 1024f + 0.03125f;

            uvs[ 6] = 0f; uvs[7] = (value - 1 + 10) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[ 8] = 0.125f; uvs[9] = (value - 1 + 10) * 64f / 1024f + 0.03125f;

            uvs[10] = 0.125f; uvs[11] = (value - 1 + 10) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[12] = 0f; uvs[13] = (value - 1 + 10) * 64f / 1024f + 0f;
            uvs[14] = 0f; uvs[15] = (value - 1 + 10) * 64f / 1024f + 0.03125f;

            uvs[16] = 1f * (maxHP) / 8f; uvs[17] = (value - 1 + 10) * 64f / 1024f + 0f;

            uvs[18] = 0f; uvs[19] = (value - 1 + 10) * 64f / 1024f + 0.03125f;

            uvs[20] = 1f * (maxHP) / 8f; uvs[21] = (value - 1 + 10) * 64f / 1024f + 0f;

            uvs[22] = 1f * (maxHP) / 8f; uvs[23] = (value - 1 + 10) * 64f / 1024f + 0.03125f;
        }else if (maxHPGauge == 200){
            uvs[ 0] = 0.125f; uvs[1] = (value - 1 + 10) * 64f / 1024f + 0.03125f;
            uvs[ 2] = 0.125f; uvs[3] = (value - 1 + 10) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[ 4] = 0.25f; uvs[5] = (value - 1 + 10) * 64f / 1024f + 0.03125f;

            uvs[ 6] = 0.125f; uvs[7] = (value - 1 + 10) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[ 8] = 0.25f; uvs[9] = (value - 1 + 10) * 64f / 1024f + 0.03125f;

            uvs[10] = 0.25f; uvs[11] = (value - 1 + 10) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[12] = 0.125f; uvs[13] = (value - 1 + 10) * 64f / 1024f + 0f;
            uvs[14] = 0.125f; uvs[15] = (value - 1 + 10) * 64f / 1024f + 0.03125f;

            uvs[16] = 1f * (maxHP) / 8f + 0.125f; uvs[17] = (value - 1 + 10) * 64f / 1024f + 0f;

            uvs[18] = 0.125f; uvs[19] = (value - 1 + 10) * 64f / 1024f + 0.03125f;

            uvs[20] = 1f * (maxHP) / 8f + 0.125f; uvs[21] = (value - 1 + 10) * 64f / 1024f + 0f;

            uvs[22] = 1f * (maxHP) / 8f + 0.125f; uvs[23] = (value - 1 + 10) * 64f / 1024f + 0.03125f;
        }else if (maxHPGauge == 300){

            uvs[ 0] = 0f; uvs[1] = (value - 1 + 5) * 64f / 1024f + 0.03125f;
            uvs[ 2] = 0f; uvs[3] = (value - 1 + 5) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[ 4] = 0.25f; uvs[5] = (value - 1 + 5) * 64f / 1024f + 0.03125f;

            uvs[ 6] = 0f; uvs[7] = (value - 1 + 5) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[ 8] = 0.25f; uvs[9] = (value - 1 + 5) * 64f / 1024f + 0.03125f;

            uvs[10] = 0.25f; uvs[11] = (value - 1 + 5) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[12] = 0f; uvs[13] = (value - 1 + 5) * 64f / 1024f + 0f;
            uvs[14] = 0f; uvs[15] = (value - 1 + 5) * 64f / 1024f + 0.03125f;

            uvs[16] = 2f * (maxHP) / 8f; uvs[17] = (value - 1 + 5) * 64f / 1024f + 0f;

            uvs[18] = 0f; uvs[19] = (value - 1 + 5) * 64f / 1024f + 0.03125f;

            uvs[20] = 2f * (maxHP) / 8f; uvs[21] = (value - 1 + 5) * 64f / 1024f + 0f;

            uvs[22] = 2f * (maxHP) / 8f; uvs[23] = (value - 1 + 5) * 64f / 1024f + 0.03125f;
        }else{
            uvs[ 0] = 0f; uvs[1] = (value - 1) * 64f / 1024f + 0.03125f;
            uvs[ 2] = 0f; uvs[3] = (value - 1) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[ 4] = 0.375f; uvs[5] = (value - 1) * 64f / 1024f + 0.03125f;

            uvs[ 6] = 0f; uvs[7] = (value - 1) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[ 8] = 0.375f; uvs[9] = (value - 1) * 64f / 1024f + 0.03125f;

            uvs[10] = 0.375f; uvs[11] = (value - 1) * 64f / 1024f + 0.03125f + 0.03125f;

            uvs[12] = 0f; uvs[13] = (value - 1) * 64f / 1024f + 0f;
            uvs[14] = 0f; uvs[15] = (value - 1) * 64f / 1024f + 0.03125f;

            uvs[16] = 3f * (maxHP) / 8f; uvs[17] = (value - 1) * 64f / 1024f + 0f;

            uvs[18] = 0f; uvs[19] = (value - 1) * 64f / 1024f + 0.03125f;

            uvs[20] = 3f * (maxHP) / 8f; uvs[21] = (value - 1) * 64f / 1024f + 0f;

            uvs[22] = 3f * (maxHP) / 8f; uvs[23] = (value - 1) * 64f / 1024f + 0.03125f;
        }

        return uvs;
    }

    /**
     * Maps the whole texture, 0..1 on both axes, onto one quad in the shared corner order.
     * getUvsBG and getUvsEnemy return identical arrays.
     */
    public static float[] getUvsMember(){
        float[] uvs = new float[12];
        uvs[ 0] = 0f; uvs[1] = 0f;
        uvs[ 2] = 0f; uvs[3] = 1f;
        uvs[ 4] = 1f; uvs[5] = 0f;
        uvs[ 6] = 0f; uvs[7] = 1f;
        uvs[ 8] = 1f; uvs[9] = 0f;
        uvs[10] = 1f; uvs[11] = 1f;
        return uvs;
    }

    /**
     * A new array is built on each call, so a caller may modify the result without affecting later
     * calls.
     */
    public static float[] getUvsBG(){
        float[] uvs = new float[12];
        uvs[ 0] = 0f; uvs[1] = 0f;
        uvs[ 2] = 0f; uvs[3] = 1f;
        uvs[ 4] = 1f; uvs[5] = 0f;
        uvs[ 6] = 0f; uvs[7] = 1f;
        uvs[ 8] = 1f; uvs[9] = 0f;
        uvs[10] = 1f; uvs[11] = 1f;
        return uvs;
    }

    public static float[] getUvsEnemy(){
        float[] uvs = new float[12];
        uvs[ 0] = 0f; uvs[1] = 0f;
        uvs[ 2] = 0f; uvs[3] = 1f;
        uvs[ 4] = 1f; uvs[5] = 0f;
        uvs[ 6] = 0f; uvs[7] = 1f;
        uvs[ 8] = 1f; uvs[9] = 0f;
        uvs[10] = 1f; uvs[11] = 1f;
        return uvs;
    }



    /**
     * Crops v to maskTop / (scale * 576), the share of getVerticesBG's height that the mask quad
     * covers. Each unit of v then spans the same screen height as in the full background. Example:
     * height 2000 and scale 2 give 880 / 1152 ≈ 0.764. A scale of 0 makes the divisor 0, so maskUV
     * becomes infinite or NaN.
     */
    public static float[] getUvsMASK(){
        float[] uvs = new float[12];

        // Uses the same formula as getVerticesMASK; the two must change together to keep the crop
        // aligned with the quad.
        float maskTop = WindowData.height - WindowData.scale * 560f;
        float maskUV = maskTop / (WindowData.scale * 576f);

        uvs[ 0] = 0f; uvs[1] = 0f;
        uvs[ 2] = 0f; uvs[3] = maskUV;
        uvs[ 4] = 1f; uvs[5] = 0f;
        uvs[ 6] = 0f; uvs[7] = maskUV;
        uvs[ 8] = 1f; uvs[9] = 0f;
        uvs[10] = 1f; uvs[11] = maskUV;

        return uvs;
    }

}
