/*
 * Holds the animated state of one star sprite, whose vertices, UVs and opacity a renderer reads
 * through the glData getters. Callers start tweens directly or through setPosition, and
 * update(time) then eases scale, opacity, rotation and position from their old values toward their
 * targets. Each tween takes the time of the most recent update as its start, so update has to run
 * regularly for the timings to line up.
 */
package tokyo.yaya.hiraganasenki.data;

import tokyo.yaya.hiraganasenki.gl.ShaderUtil;
import tokyo.yaya.hiraganasenki.gl.glData;
import tokyo.yaya.hiraganasenki.util.Easing;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class StarData implements glData {

    /**
     * Time passed to the last update call; a tween started between updates uses it as its start
     * time.
     */
    private long currenttime= 0;

    /**
     * Start time and length of each of the four tweens; a duration of 0 makes update jump straight
     * to the target.
     */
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

    /**
     * Angle passed to Math.cos and Math.sin in setPosition, so it is in radians and must be set
     * with setRad before setPosition.
     */
    float rad = 0.0f;

    float[] uvs = ShaderUtil.getUvs(16, 0, 0);
    /**
     * Which UV set setUVS chose last: 0 before the first call, then 1 or 2.
     */
    private int modeUVS = 0;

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
     * The star starts invisible, with targets equal to the start values, so update keeps it still
     * instead of easing toward the zero defaults.
     */
    public StarData(float _x,float _y,float _w,float _h) {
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
     * targetScale is set too, because update copies targetScale into scale whenever no scale tween
     * is running.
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
    public void setRad(float _rad){
        this.rad = _rad;
    }


    /**
     * Spawns the star at a point and starts three 1200-long tweens together: scale 0.7 to 0,
     * opacity 1 to 0, and a move of 160*WindowData.scale along rad. With rad 0 and
     * WindowData.scale 1, a star at (100, 50) drifts to (260, 50).
     */
    public void setPosition(float _x,float _y) {
        setUVS();
        this.x =  _x;
        this.y = _y;
        targetX = x;
        targetY = y;
        scale = 0.7f;
        tweenScale(0.0f,1200);
        opacity = 1.0f;
        tweenAlpha(0.0f,1200);
        tweenPosition((float)(_x + (WindowData.scale*160.0f)*Math.cos(rad)),(float)(_y + (WindowData.scale*160.0f)*Math.sin(rad)),1200);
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

        int mode=0;
        // About 3 calls in 100 pick ShaderUtil.getUvs(16, 4, 9) and the rest pick (16, 5, 9); the
        // array is rebuilt only when the pick differs from the last one.
        if(Math.random() < 0.03){
            mode=1;
        }
        else{
            mode = 2;
        }
        if(modeUVS != mode){
            modeUVS = mode;
            if(mode == 1)
                uvs = ShaderUtil.getUvs(16, 4, 9);
            else
                uvs = ShaderUtil.getUvs(16, 5, 9);
        }
    }

    public Boolean touch(float _x,float _y){
        // The hit test uses the unscaled w and h with strict bounds, so a 100-wide star at x 400
        // accepts only 350 < _x < 450, with the edges excluded.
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

        if(this.currenttime - oldtimeScale < durationScale){
            // Progress is elapsed time divided by duration and stays below 1 inside this branch;
            // for example, 600 into a 1200 tween passes 0.5 to the curve.
            this.scale = oldScale + (targetScale - oldScale) * Easing.easeOutSine((float)(this.currenttime - oldtimeScale) / (float)durationScale);

        }
        else {
            this.scale = targetScale;
        }

        if(this.currenttime - oldtimeAlpha < durationAlpha){
            this.opacity = oldAlpha + (targetAlpha -  oldAlpha)* Easing.easeInQuint((float)(this.currenttime - oldtimeAlpha) / (float)durationAlpha);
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

        // Both axes use the same eased factor, so the star travels in a straight line toward its
        // target.
        if(this.currenttime - oldtimePosition  < durationPosition){
            this.x = oldX + (targetX - oldX) * Easing.easeOutQuint((float)(this.currenttime - oldtimePosition) / (float)durationPosition);
            this.y = oldY + (targetY - oldY) * Easing.easeOutQuint((float)(this.currenttime - oldtimePosition) / (float)durationPosition);
        }
        else {
            this.x = targetX;
            this.y = targetY;
        }

    }
}
