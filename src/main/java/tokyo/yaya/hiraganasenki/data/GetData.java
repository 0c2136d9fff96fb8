/*
 * Animates one textured quad for glData rendering. Callers start tweens on position, scale,
 * rotation and opacity, and each update(t) recomputes those values from the elapsed time, so
 * GetVertices and GetOpacity report the current frame. Each tween takes the time of the last
 * update as its start, so update should run before a tween begins. The constructor zeroes opacity,
 * and setPosition makes the quad flash at a spot: fully opaque, then growing, spinning and fading
 * out.
 */
package tokyo.yaya.hiraganasenki.data;

import tokyo.yaya.hiraganasenki.gl.ShaderUtil;
import tokyo.yaya.hiraganasenki.gl.glData;
import tokyo.yaya.hiraganasenki.util.Easing;

public class GetData implements glData {
    /**
     * Time passed to the latest update call; every tween method reads it as that tween's start.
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
     * The targets match the start point because all durations are still zero. That way the first
     * update snaps the quad to where it was placed rather than to 0,0.
     */
    public  GetData(float _x,float _y,float _w,float _h){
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
     * The targets move to the new point too. If a position tween is still running, update keeps
     * easing from that tween's old start toward this point. Three fixed 800 ms tweens then start:
     * scale 1 to 2.4, opacity 1 to 0 and rotation 0 to 180.
     */
    public void setPosition(float _x,float _y){
        x = _x;
        y = _y;
        targetX = x;
        targetY = y;

        scale = 1;
        tweenScale(2.4f,800);
        opacity = 1;
        tweenAlpha(0,800);
        rotate = 0;
        tweenRotate(180,800);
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

    public void setUVS(int _i){
        uvs =  ShaderUtil.getUvs(16,4 ,_i);
    }

    /**
     * Hit test against the unscaled w by h box centered on x,y. Scale and rotation are ignored,
     * and a point exactly on an edge is a miss.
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
     * Each channel uses old + (target - old) * ease(elapsed / duration) until elapsed reaches
     * duration, then snaps to its target; a zero duration snaps at once. Example: tweenScale(2.4f,
     * 800) started at t=1000 from scale 1 gives 1 + 1.4 * easeOutQuint(0.5) at t=1400, and exactly
     * 2.4 from t=1800 on.
     */
    public void update(long t) {
        currenttime = t;

        if(currenttime - oldtimeScale < durationScale ){
            scale = oldScale+ (targetScale-oldScale)*Easing.easeOutQuint((float)(currenttime - oldtimeScale)/(float)durationScale);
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
            // x and y use different easing curves, so a position tween can trace a bent path
            // rather than a straight line.
            x = oldX+ (targetX-oldX)*Easing.easeOutSine((float)(currenttime - oldtimePosition)/(float)durationPosition);
            y = oldY+ (targetY-oldY)*Easing.easeOutBack((float)(currenttime - oldtimePosition)/(float)durationPosition);
        }else{
            x = targetX;
            y = targetY;
        }
    }

}
