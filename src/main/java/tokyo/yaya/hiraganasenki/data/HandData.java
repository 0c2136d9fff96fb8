/*
 * Animates one textured quad for glData rendering. Tween methods record a start time, a start
 * value and a target, and update(t) eases scale, opacity, rotation and position toward those
 * targets, snapping to each target once its duration has passed. Tweens start from the time of the
 * last update, so update must have run before a tween begins for its timing to be current.
 * setPosition moves the quad and plays a fixed shrink-and-fade, and the two setUVS methods choose
 * which texture region it shows.
 */
package tokyo.yaya.hiraganasenki.data;

import tokyo.yaya.hiraganasenki.gl.ShaderUtil;
import tokyo.yaya.hiraganasenki.gl.glData;
import tokyo.yaya.hiraganasenki.util.Easing;

public class HandData implements glData {
    /**
     * Time of the latest update; each tween method copies it as its own start time.
     */
    private long currenttime = 0;
    private long oldtimePosition = 0;
    private long durationPosition = 0;
    private long oldtimeScale = 0;
    private long durationScale = 0;
    private long oldtimeRotate = 0;
    private long durationRotate = 0;
    private long oldtimeAlpha = 0;
    private long durationAlpha = 0;

    private float oldScale = 1;
    private float targetScale = 1;
    private float oldAlpha = 0;
    private float targetAlpha = 0;

    private float rotate = 0;
    private float oldRotate = 0;
    private float targetRotate = 0;

    private float oldX = 0, oldY = 0;
    private float targetX = 0, targetY = 0;
    float[] uvs = ShaderUtil.getUvs(16, 0 ,0);

    Boolean smokemode = false;
    float smokenum = 0;

    private float x=400,y=400;
    private float scale = 1;
    private float w = 100;
    private float h = 100;
    private int uniq = 1;
    private float opacity = 1;
    private float brightness = 0;

    /**
     * Setting the targets equal to the start point keeps the first update, with zero durations,
     * from snapping the quad to 0,0. Opacity starts at 0, so nothing shows until setPosition or
     * tweenAlpha raises it.
     */
    public  HandData(float _x,float _y,float _w,float _h){
        x = _x;
        y = _y;
        targetX = x;
        targetY = y;
        w = _w;
        h = _h;
        opacity = 0;
        targetAlpha = 0;
    }
    public void setScale(float _s){
        scale =_s;
        targetScale = scale;
    }
    public void tweenPosition(float _x,float _y,int duration){
        oldtimePosition = currenttime;
        durationPosition = duration;
        oldX = x;
        oldY = y;
        targetX = _x;
        targetY = _y;
    }

    /**
     * The quad starts large and opaque, shrinks from 3.2 to 1.2 in 400 ms and fades to 0 in 600
     * ms, so its size settles 200 ms before it is gone. Rotation is left as it is.
     */
    public void setPosition(float _x,float _y){
        x = _x;
        y = _y;
        targetX = x;
        targetY = y;

        scale = 3.2f;
        tweenScale(1.2f,400);
        opacity = 1;
        tweenAlpha(0,600);

    }


    public void tweenScale(float _s,int duration){
        oldtimeScale = currenttime;
        durationScale = duration;
        oldScale = scale;
        targetScale = _s;
    }
    public void tweenRotate(float _r,int duration){
        oldtimeRotate = currenttime;
        durationRotate = duration;
        oldRotate = rotate;
        targetRotate = _r;
    }

    public void tweenAlpha(float _a,int duration){
        oldtimeAlpha = currenttime;
        durationAlpha = duration;
        oldAlpha = opacity;
        targetAlpha = _a;
    }

    /**
     * Zero maps to one fixed region. Any other i gives second argument 6 + (i-1) % 10 and third
     * floor((i-1) / 10): i = 13 gives 8 and 1, and i = 10 gives 15 and 0. A negative i gets a
     * negative remainder from Java's %, so i = -5 gives 0 and -1.
     */
    public void setUVSYOU(int _i){
        if(_i==0){
            uvs =  ShaderUtil.getUvs(16,5 ,0);
        }else{
            uvs =  ShaderUtil.getUvs(16,(6 + ((_i-1)%10)) ,(float)Math.floor((_i-1)/10f));
        }
    }
    /**
     * Same second argument as setUVSYOU(0), but third argument 1.
     */
    public void setUVSENEMY(){
        uvs =  ShaderUtil.getUvs(16,5 ,1);
    }



    /**
     * Strict test against the unscaled w by h box around x,y; scale and rotation are not taken
     * into account.
     */
    public Boolean touch(float _x, float _y){
        if ((x-w/2 < _x) && (y-h/2 < _y)){
            if ((x+w/2 > _x) && (y+h/2 > _y)){
                return true;
            }
        }
        return false;
    }

    @Override
    public float[] GetUvs() {
        return uvs;
    }

    @Override
    public float[] GetVertices() {
        return  ShaderUtil.getVertices(x,y,w * scale ,h * scale,rotate);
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


    /**
     * Scale uses easeOutBounce and both x and y use easeOutSine, so position tweens move in a
     * straight line. After setPosition, scale reaches exactly 1.2 from 400 ms on, while opacity
     * keeps easing down until 600 ms.
     */
    public void update(long t) {
        currenttime = t;

        if(currenttime - oldtimeScale < durationScale ){
            scale = oldScale+ (targetScale-oldScale)*Easing.easeOutBounce((float)(currenttime - oldtimeScale)/(float)durationScale);
        }else{
            scale = targetScale;
        }
        if(currenttime - oldtimeAlpha < durationAlpha ){
            opacity = oldAlpha+ (targetAlpha-oldAlpha)*Easing.easeInQuint((float)(currenttime - oldtimeAlpha)/(float)durationAlpha);
        }else{
            opacity = targetAlpha;
        }
        if(currenttime - oldtimeRotate < durationRotate ){
            rotate = oldRotate+ (targetRotate-oldRotate)*Easing.easeOutSine((float)(currenttime - oldtimeRotate)/(float)durationRotate);
        }else{
            rotate = targetRotate;
        }
        if(currenttime - oldtimePosition < durationPosition ){
            x = oldX+ (targetX-oldX)*Easing.easeOutSine((float)(currenttime - oldtimePosition)/(float)durationPosition);
            y = oldY+ (targetY-oldY)*Easing.easeOutSine((float)(currenttime - oldtimePosition)/(float)durationPosition);
        }else{
            x = targetX;
            y = targetY;
        }
    }

}
