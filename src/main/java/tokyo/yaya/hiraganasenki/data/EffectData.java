/*
 * Drives one animated sprite effect for the GL renderer through glData. update(time) advances a
 * frame counter, and every 8 calls that counter picks a new UV cell and lowers the opacity. The
 * same call eases scale, alpha, rotation and position from their old values toward their targets.
 * Each tween starter records the time from the last update as its start, so update must run every
 * frame for the tweens to progress. setPosition starts a pop-up sequence in which the sprite
 * grows, fades and rises.
 */
package tokyo.yaya.hiraganasenki.data;

import tokyo.yaya.hiraganasenki.gl.ShaderUtil;
import tokyo.yaya.hiraganasenki.gl.glData;
import tokyo.yaya.hiraganasenki.util.Easing;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class EffectData implements glData {
	
	/**
	 * Counts update calls. The constructor sets it to 100, and fireAnim resets it to 0 to replay
	 * the frame sequence.
	 */
	private int animCount = 0;

	//uvsの計算だけアニメーションごとに更新はこのデータがやる
	//あとは基本的に位置、アクションの情報を持つだけ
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
	
	private float oldX = 0;
	private float oldY = 0;
	private float targetX = 0;
	private float targetY = 0;
	
	float uvs[] = ShaderUtil.getUvs(16, 0, 0);
	int num = 0;
	Boolean smokemode = false;
	float smokenum = 0; 
	
	int oldNum = 0;
	
	public EffectData(float x, float y, float w,float h, int maxnum)
	{
		this.x = x;
		this.y = y;
		
		this.targetX = this.x;
		this.targetY = this.y;
		
		this.w = w;
		this.h = h;
		
		this.opacity = 1.0f;
		this.targetAlpha = 1;
		
		this.maxnum = maxnum;
		
		// At 100 the frame index is 12, so with maxnum below 12 nothing changes until fireAnim
		// runs.
		animCount = 100;

	}
	
	private int maxnum;
	/**
	 * Sets targetX as well, so a running position tween snaps to x instead of continuing.
	 */
	public void fireAnim(float x)
	{
		this.x = x;
		targetX = x;
		animCount = 0;
	}
	
	public void setScale(float s)
	{
		scale = s;
		targetScale = scale;
	}
	
	/**
	 * Captures the current value as the start point; the duration uses the same units as the time
	 * passed to update.
	 */
	public void tweenPosition(float x, float y, int duration)
	{
		oldtimePosition = currenttime;
		durationPosition = duration;
		
		oldX = this.x;
		oldY = this.y;
		
		targetX = x;
		targetY = y;
	}
	
	public void setPosition(float x, float y){
		this.x = x;
		this.y = y;
		
		targetX = this.x;
		targetY = this.y;
		
		// Starts at 1.6 and bounces down to 1.2 over 400, fades to 0 over 600 and rises 20 scaled
		// units over 1200.
		scale = 1.6f;
		tweenScale(1.2f, 400);
		opacity = 1;
		tweenAlpha(0,600);
		tweenPosition(this.x, this.y-WindowData.scale*20, 1200);
	}
	
	
	public void tweenScale(float s, int duration)
	{
		oldtimeScale = currenttime;
		durationScale = duration;
		
		oldScale = scale;
		targetScale = s;
	}
	
	
	
	public void tweenRotate(float r, int duration)
	{
		oldtimeRotate = currenttime;
		durationRotate = duration;
		
		oldRotate = rotate;
		targetRotate = r;
	}
	
	
	
	public void tweenAlpha(float a, int duration)
	{
		oldtimeAlpha = currenttime;
		durationAlpha = duration;
		
		oldAlpha = opacity;
		targetAlpha = a;
	}
	
	
	public void setUVS(int _num)
	{
		this.num = _num; 
		uvs = ShaderUtil.getUvs2(16,num,40);
	}
	
	
	
	/**
	 * Uses the unscaled w and h around the centre, with strict comparisons, so touches exactly on
	 * an edge miss.
	 */
	public Boolean touch(float touchX, float touchY)
	{
		if(x-w/2.0f <touchX && y-h/2.0f <touchY && x+w/2.0f >touchX && y+h/2.0f >touchY)
		{
			return true;
		}
			return false;
	}


	@Override
	public float[] GetUvs() {
		return uvs;
	}

	@Override
	public float[] GetVertices() {
		// Vertices use the scaled size, unlike touch.
		return ShaderUtil.getVertices(x, y, w*scale, h*scale, rotate);
	}

	@Override
	public int GetUniq() {
		return this.uniq;
	}

	@Override
	public float GetOpacity() {
		return this.opacity;
	}

	@Override
	public float GetBrightness() {
		return this.brightness;
	}

	@Override
	public void update(long time) {
		this.currenttime = time;

		
		animCount++;
		
		{

			// The frame index is floor(animCount/8). With animCount 24 and maxnum 6 the index is 3
			// and opacity becomes 1-3/6 = 0.5. UVs are rebuilt only when the index changes.
			if(Math.floor(animCount/8.0f)<=maxnum)
			{
	    		if(oldNum != (int)Math.floor(animCount/8.0f))
	    		{
	    			uvs = ShaderUtil.getUvs2(16,num,(int)(20+Math.floor(animCount/8.0f)));
	    			opacity = 1-((float)Math.floor(animCount/8.0f) / (float)maxnum);
	    			// The target is set to the same value, so the alpha easing below settles on
	    			// it, replacing any earlier tweenAlpha target.
	    			targetAlpha = opacity;
	    			
	    			oldNum = (int)Math.floor(animCount/8.0f);
	    		}

			}

		}
		


		
		// For each channel, values are eased while the elapsed time is below the duration and snap
		// to the target afterwards, so a duration of 0 applies the target at once.
		if(this.currenttime - this.oldtimeScale < this.durationScale)
		{
			scale = this.oldScale + (this.targetScale - this.oldScale) * Easing.easeOutBounce((float)(this.currenttime - this.oldtimeScale) / (float)this.durationScale);
		}
		else
		{
			scale = this.targetScale;
		}
		
		if(this.currenttime - this.oldtimeAlpha < this.durationAlpha)
		{
			opacity = this.oldAlpha + (this.targetAlpha - this.oldAlpha) * Easing.easeInQuint((float)(this.currenttime - this.oldtimeAlpha) / (float)this.durationAlpha);
		}
		else
		{
			opacity = this.targetAlpha;
		}

		if(this.currenttime - this.oldtimeRotate < this.durationRotate)
		{
			rotate = this.oldRotate + (this.targetRotate - this.oldRotate) * Easing.easeOutSine((float)(this.currenttime - this.oldtimeRotate) / (float)this.durationRotate);
		}
		else
		{
			rotate = this.targetRotate;
		}
		
		if(this.currenttime - this.oldtimePosition < this.durationPosition)
		{
			x = this.oldX + (this.targetX - this.oldX) * Easing.easeOutSine((float)(this.currenttime - this.oldtimePosition) / (float)this.durationPosition);
			// Y uses easeOutBack and x uses easeOutSine, so the vertical motion can overshoot
			// while the horizontal motion cannot.
			y = this.oldY + (this.targetY - this.oldY) * Easing.easeOutBack((float)(this.currenttime - this.oldtimePosition) / (float)this.durationPosition);
		}
		else
		{
			x = this.targetX;
			y = this.targetY;
		}

	}


	private float x = 400;
	private float y = 400;
	private float scale = 1;
	private float w = 100;
	private float h = 100;
	private int uniq = 1;
	private float opacity = 1;
	private float brightness = 0;
}
