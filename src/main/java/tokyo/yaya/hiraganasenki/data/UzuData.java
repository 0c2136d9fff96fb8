/*
 * Holds the animated state of one swirl sprite, which the renderer reads through glData, using the
 * same tween-and-update scheme as the star data. setPosition plays a single burst from the given
 * point: the quad grows, fades out and turns. update eases each of these values from the time its
 * tween began toward its target.
 */
package tokyo.yaya.hiraganasenki.data;

import tokyo.yaya.hiraganasenki.gl.ShaderUtil;
import tokyo.yaya.hiraganasenki.gl.glData;
import tokyo.yaya.hiraganasenki.util.Easing;

public class UzuData  implements glData {

    /**
     * Time passed to the last update call, used as the start time for any tween begun after it.
     */
    private long currenttime= 0;

    private long oldtimePosition =0;
    private long durationPosition = 0;
    private long oldtimeScale =0;
    private long durationScale = 0;
    private long oldtimeRotate =0;
    private long durationRotate = 0;
    private long oldtimeAlpha =0;
    private long durationAlpha = 0;


    //single value tween
    private float oldScale = 1.0f;
    private float targetScale = 1.0f;
    private float oldAlpha = 0.0f;
    private float targetAlpha = 0.0f;
    private float rotate = 0.0f;
    private float oldRotate = 0.0f;
    private float targetRotate = 0.0f;

    private float oldX = 0.0f;
    private float oldY = 0.0f;
    private float targetX = 0.0f;
    private float targetY = 0.0f;

    float[] uvs = ShaderUtil.getUvs(16, 0, 0);

    Boolean smokemode = false;
    float smokenum = 0;

    private  float x = 400.0f;
    private  float y = 400.0f;
    private  float scale = 1.0f;
    private  float w = 100.0f;
    private  float h = 100.0f;
    private  int uniq = 1;
    private float opacity = 1.0f;
    private float brightness = 0.0f;


    /**
     * The sprite starts invisible, and its position targets equal the start point so that update
     * does not pull it to (0, 0).
     */
    public UzuData(float _x,float _y,float _w,float _h) {
        x = _x;
        y = _y;
        targetX = x;
        targetY = y;
        w = _w;
        h = _h;
        opacity = 0.0f;
        targetAlpha = opacity;

    }

    /**
     * targetScale is set too, because update copies it into scale once no scale tween is running.
     */
    public void setScale(float _scale){
        this.scale = _scale;
        this.targetScale = this.scale;
    }

    //trancition
    public void tweenPosition(float _x,float _y,int _time) {
        oldtimePosition = this.currenttime;
        durationPosition = _time;
        oldX = x;
        oldY = y;
        targetX = _x;
        targetY = _y;
    }


    /**
     * Resets scale, opacity and rotation, then over 600 time units tweens scale from 1 to 4.8,
     * opacity from 1 to 0 and rotation from 0 to 180; the position itself does not move.
     */
    public void setPosition(float _x,float _y) {
        this.x =  _x;
        this.y = _y;
        targetX = x;
        targetY = y;
        scale = 1.0f;
        tweenScale(4.8f,600);
        opacity = 1.0f;
        tweenAlpha(0.0f,600);
        rotate = 0.0f;
        tweenRotate(180.0f,600);
    }

    public void tweenScale(float _scale,int _time) {
        oldtimeScale = this.currenttime;
        durationScale = _time;
        oldScale = scale;
        targetScale = _scale;
    }

    public void tweenRotate(float _rotate,int _time) {
        oldtimeRotate = this.currenttime;
        durationRotate = _time;
        oldRotate = rotate;
        targetRotate = _rotate;
    }

    public void tweenAlpha(float _alpha,int _time) {
        oldtimeAlpha = this.currenttime;
        durationAlpha= _time;
        oldAlpha = opacity;
        targetAlpha = _alpha;
    }

    public void setUVS(){
        // Always selects the same cell, ShaderUtil.getUvs(16, 4, 15), so repeated calls only
        // rebuild the same array.
        uvs = ShaderUtil.getUvs(16, 4, 15);
    }

    public Boolean touch(float _x,float _y){
        // The bounds use the unscaled w and h, so the burst's growth to 4.8 does not enlarge the
        // hit area.
        if(x - w/2 < _x && y - h/2 < _y
                && x + w/2 > _x && y + h/2 > _y
                ){
            return true;
        }
        return false;
    }
    public float[] GetUvs() {
        return uvs;
    }
    public float[] GetVertices() {
        return ShaderUtil.getVertices(x,y, this.w*scale,this.h*scale,rotate);
    }

    public int GetUniq(){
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


    public void update(long _time) {
        this.currenttime = _time;

        // Elapsed time below the duration means the tween is still running; halfway through a
        // 600-long tween, progress 0.5 feeds the curve.
        if(this.currenttime - oldtimeScale < durationScale){
            this.scale = oldScale + (targetScale - oldScale) * Easing.easeOutQuint((float)(this.currenttime - oldtimeScale) / (float)durationScale);

        }
        else {
            this.scale = targetScale;
        }

        if(this.currenttime - oldtimeAlpha < durationAlpha){
            this.opacity = oldAlpha + (targetAlpha -  oldAlpha)* Easing.easeOutSine((float)(this.currenttime - oldtimeAlpha) / (float)durationAlpha);
        }
        else {

            this.opacity = targetAlpha;
        }

        if(this.currenttime - oldtimeRotate < durationRotate){
            this.rotate = oldRotate + (targetRotate -  oldRotate) * Easing.easeOutSine((float)(this.currenttime - oldtimeRotate) / (float)durationRotate);
        }
        else {

            this.rotate = targetRotate;
        }

        // x and y use different curves, easeOutSine and easeOutBack, so a diagonal move need not
        // follow a straight line.
        if(this.currenttime - oldtimePosition  < durationPosition){
            this.x = oldX + (targetX - oldX) * Easing.easeOutSine((float)(this.currenttime - oldtimePosition) / (float)durationPosition);
            this.y = oldY + (targetY - oldY) * Easing.easeOutBack((float)(this.currenttime - oldtimePosition) / (float)durationPosition);
        }
        else {
            this.x = targetX;
            this.y = targetY;
        }

    }
}
