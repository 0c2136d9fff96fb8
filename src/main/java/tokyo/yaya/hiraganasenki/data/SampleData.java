/*
 * Animates one card quad for glData rendering. update(t) eases the position, scale, rotation and
 * opacity tweens, then adds a random offset, breakX and breakY, that shrinks by a tenth each
 * frame, so a new card arrives from far off and settles. The two-argument setUVS also stores the
 * index in who, and the touch methods match that index and send the card off with a random spin.
 */
package tokyo.yaya.hiraganasenki.data;

import tokyo.yaya.hiraganasenki.gl.ShaderUtil;
import tokyo.yaya.hiraganasenki.gl.glData;
import tokyo.yaya.hiraganasenki.util.Easing;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class SampleData implements glData {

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
    private float targetAlpha = 1;

    private float rotate = 0;
    private float oldRotate = 0;
    private float targetRotate = 0;

    private float oldX = 0, oldY = 0;
    private float targetX = 0, targetY = 0;
    private Boolean used = false;
    float[] uvs = ShaderUtil.getUvs(16, 0 ,0);

    /**
     * Index stored by setUVS(int, int); the touch methods taking _who act only when it equals
     * their argument.
     */
    int who = 0;
    Boolean smokemode = false;
    float smokenum = 0;

    private float x = 400, y = 400;
    private float scale = 1;
    private float w = 100;
    private float h = 100;
    private int uniq = 1;
    private float opacity = 1;
    private float brightness = 0;

    /**
     * Added to x and y at the end of each update and decayed toward 0 by 10% per update. This
     * class does not reset it after construction.
     */
    public float breakX= 0;
    public float breakY= 0;

    /**
     * breakX starts in (-50, 50] and breakY in (-10400, -400]. With _used, the first update snaps
     * rotation to a random angle in (-30, 30], because durationRotate is still 0.
     */
    public  SampleData(float _x,float _y,float _w,float _h,float _rotate,boolean _used){
        x = _x;
        y = _y;
        targetX = x;
        targetY = y;
        w = _w;
        h = _h;

        breakX =(float) (50-Math.random()*100);
        breakY =(float) (-400-Math.random()*10000);
        if(_used) {
            targetRotate =(float) (30 - Math.random() * 60);
        }
    }
    public void setScale(float _s){
        scale =_s;
        targetScale = scale;
    }
    /**
     * oldX and oldY include the current break offset, so a tween started while that offset is
     * large takes the offset into its start point.
     */
    public void tweenPosition(float _x,float _y,int duration){
        oldtimePosition = currenttime;
        durationPosition = duration;
        oldX = x;
        oldY = y;
        targetX = _x;
        targetY = _y;
    }
    public void tweenLast(){
        // Only y gets a new target. Both start from where the card is, so x stays on its way to
        // targetX.
        oldtimePosition = currenttime;
        durationPosition = 600;
        oldX = x;
        oldY = y;
        targetY = WindowData.height+h*2;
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

    public void setUVS(int _gridCount,int _column,int _row){
        uvs =  ShaderUtil.getUvs(_gridCount,_column ,_row);
    }
    /**
     * Index i becomes second argument i % 5 and third floor(i / 5), so i = 7 gives 2 and 1.
     */
    public void setUVS(int _t,int _i){
        uvs =  ShaderUtil.getUvs(_t,_i%5 ,(float)Math.floor(_i/5f));
        who = _i;
    }


    public float getX(){
        return x;
    }
    public float getY(){
        return y;
    }

    /**
     * Hits only when who matches and the point is strictly inside the unscaled box. A hit marks
     * the card used, spins it to a random angle in [90, 270) and, over 800 ms, moves it to a
     * random x in [0, 160 * WindowData.scale).
     */
    public Boolean touch(float _x, float _y,int _who){
        if(who == _who) {
            if ((x - w / 2 < _x) && (y - h / 2 < _y)) {
                if ((x + w / 2 > _x) && (y + h / 2 > _y)) {
                    used = true;
                    tweenRotate((float)( 90+Math.random()*180),800);
                    tweenPosition((float)(WindowData.scale*160 * Math.random()),WindowData.height + h/2 - WindowData.scale*45,800);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same effect as the three-argument touch but without a hit test. Here the random x lies in
     * (width - 160 * scale, width].
     */
    public Boolean touch(int _who){
        if(who == _who) {
                    used = true;
                    tweenRotate((float)( 90+Math.random()*180),800);
                    tweenPosition((float)(WindowData.width - WindowData.scale*160 * Math.random()),WindowData.height + h/2 - WindowData.scale*45,800);
                    return true;
        }
        return false;
    }
    public Boolean touch(float _x, float _y){
            if ((x - w / 2 < _x) && (y - h / 2 < _y)) {
                if ((x + w / 2 > _x) && (y + h / 2 > _y)) {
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


    public void quake(){
        if(used){

        }
    }
    /**
     * The break offset is added after the tween or snap has set x and y, so it shifts the card
     * without building up. Example: with breakY = -1000, y sits 900 short of its base after the
     * first update and about 349 short after ten.
     */
    public void update(long t) {
        currenttime = t;

        if(currenttime - oldtimeAlpha < durationAlpha ){
            opacity = oldAlpha+ (targetAlpha-oldAlpha)*Easing.easeOutSine((float)(currenttime - oldtimeAlpha)/(float)durationAlpha);
        }else{
            opacity = targetAlpha;
        }

        if(currenttime - oldtimeScale < durationScale ){
            scale = oldScale+ (targetScale-oldScale)*Easing.easeOutSine((float)(currenttime - oldtimeScale)/(float)durationScale);
        }else{
            scale = targetScale;
        }

        if(currenttime - oldtimeRotate < durationRotate ){
            rotate = oldRotate+ (targetRotate-oldRotate)*Easing.easeOutQuint((float)(currenttime - oldtimeRotate)/(float)durationRotate);
        }else{
            rotate = targetRotate;
        }
        if(currenttime - oldtimePosition < durationPosition ){
            x = oldX+ (targetX-oldX)*Easing.easeOutQuart((float)(currenttime - oldtimePosition)/(float)durationPosition);
            y = oldY+ (targetY-oldY)*Easing.easeOutQuint((float)(currenttime - oldtimePosition)/(float)durationPosition);
        }else{
            x = targetX;
            y = targetY;
        }
        breakX += (0-breakX)*0.1;
        breakY += (0-breakY)*0.1;
        x+= breakX;
        y+= breakY;

    }

}
