/*
 * Draws a backdrop that scrolls sideways. onSizeChanged paints a white bitmap one tile (120 *
 * scale) wider than the view and stamps mark over it in a staggered 20 by 20 grid; setMark must
 * come before that call, or the bitmap stays plain. A 16 ms timer triggers redraws, and each
 * onDraw moves the bitmap one pixel right, wrapping back by one tile. destroy stops the timer and
 * releases the bitmap.
 */
package tokyo.yaya.hiraganasenki.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class StreamView extends View
{
	Canvas 			_canvas;
	Bitmap 			_bitmap;
	Bitmap 			mark;
	float			_offsetX = 0;
	
	Timer 			mTimer;
    private Handler mHandler = new Handler();
	
	public StreamView(Context context)
	{
		super(context);
		
		Util.callLog("StreamView:CONST");
		
		//タイマーの初期化
        mTimer = new Timer();
        //タイマーの始動
        mTimer.schedule(new TimerTask() {
            @Override
            public void run()
            {
            	mHandler.post(new Runnable()
                {
                    public void run()
                    {
                    	invalidate();
                    }
                });
            }
        }, 16, 16);
	}
	
	public void setMark(Bitmap mark)
	{
		this.mark = mark;
		
		Util.callLog("StreamView:MARK");
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The extra tile of width covers the largest shift the offset can reach, so the right edge
		// never shows a gap.
		_bitmap = Bitmap.createBitmap((int) (w + 120 * WindowData.scale), h, Bitmap.Config.ARGB_4444);
		_canvas = new Canvas(_bitmap);
		_canvas.drawColor(Color.WHITE);
		
		if (mark != null)
		{
			for (int i = 0; i < 20; i++)
			{
				for (int j = 0; j < 20; j++)
				{
					// Odd rows move left by 60 * scale, half the 120 * scale spacing, which
					// staggers the pattern.
					if (j % 2 != 0)
					{
						_canvas.drawBitmap(mark, i * 120 * WindowData.scale - 60 * WindowData.scale, j * 120 * WindowData.scale, null);
					}
					else
					{
						_canvas.drawBitmap(mark, i * 120 * WindowData.scale, j * 120 * WindowData.scale, null);
					}
				}
			}
			
			// mark is recycled once it has been drawn into _bitmap, so a later size change gives a
			// white bitmap with no pattern.
			mark.recycle();
			mark = null;
		}
	}
	
	protected void onDraw(Canvas canvas)
	{
		_offsetX++;
		
		// With scale 1, the offset climbs from -119 to 0, then 1 becomes -119. The jump is one
		// whole tile, so the repeating pattern looks continuous.
		if (_offsetX > 0)
		{
			_offsetX = _offsetX - (120 * WindowData.scale);
		}
		
		if (_bitmap != null)
		{
			canvas.drawBitmap(_bitmap, _offsetX, 0, null);
			
			Util.callLog("DRAW");
		}
		
		Util.callLog("AAA:" + _offsetX);
	}
	
	public void destroy()
	{
		mTimer.cancel();
		
		_bitmap.recycle();
		// Once _bitmap is null, onDraw draws nothing.
		_bitmap = null;
		
		mark = null;
		_canvas = null;
	}
}
