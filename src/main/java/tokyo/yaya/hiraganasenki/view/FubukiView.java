/*
 * Animates 80 particles over a transparent view. A timer asks for a redraw about every 33 ms, and
 * each onDraw advances every FubukiData with update() and then draws it through a matrix built
 * from its position, scale and two rotations. onSizeChanged must run before the first onDraw,
 * because it creates the list and loads both bitmaps. The first 20 particles use kami.png and the
 * other 60 use kami2.png.
 */
package tokyo.yaya.hiraganasenki.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tokyo.yaya.hiraganasenki.data.FubukiData;
import tokyo.yaya.hiraganasenki.util.Util;

public class FubukiView extends View
{
	ArrayList<FubukiData>	fArray;
	
	Bitmap img;
	Bitmap img1;
	Paint 	paint1;
	
    private Handler 		mHandler = new Handler();
    private Timer 			mTimer;

	public FubukiView(Context context)
	{
		super(context);
		
		setBackgroundColor(Color.TRANSPARENT);
		
		paint1 = new Paint();
		paint1.setColor(Color.rgb(0xea, 0x0e, 0x32));
		paint1.setAntiAlias(true);
		paint1.setStrokeWidth(6);
		paint1.setStrokeCap(Paint.Cap.ROUND);
		
        //タイマーの初期化
        mTimer = new Timer();
        //タイマーの始動
        mTimer.schedule(new TimerTask() {
            @Override
            public void run()
            {
            	// TimerTask runs on the timer's own thread, so invalidate is posted to the handler
            	// and runs on the thread that created the view.
            	mHandler.post(new Runnable()
                {
                    public void run()
                    {
                    	invalidate();
                    }
                });
            }
        }, 33, 33);
	
	}
	
	// The timer ends with the view's window, so its thread no longer holds the view and its bitmaps.
	@Override
	protected void onDetachedFromWindow()
	{
		mTimer.cancel();
		super.onDetachedFromWindow();
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		fArray = new ArrayList<FubukiData>();
		
		for (int i = 0; i < 80; i++)
		{
			// y falls in [-h, 0), so every particle begins above the visible area; x falls
			// anywhere across the width.
			fArray.add(new FubukiData((float) (w * Math.random()), (float) (h * Math.random() - h)) );
		}
		
		img = Util.loadBitmapFromAsset(this.getContext(), "kami.png");
		img1 = Util.loadBitmapFromAsset(this.getContext(), "kami2.png");
	}
	
	protected void onDraw(Canvas canvas)
	{
		for (int i = 0; i < 80; i++)
		{
			fArray.get(i).update();
		}
		
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
		
		for (int i = 0; i < 80; i++)
		{
			FubukiData p = fArray.get(i);
			
			//投影変換行列を生成
			Matrix matrix = new Matrix();
			
			// Moves the bitmap's centre to the origin, so scale and rotation turn around the
			// centre; img1 is centred with img's size too.
			matrix.setTranslate((-img.getWidth() / 2), (-img.getHeight() / 2));
			// Scaling x by sin(rot2) makes the sprite narrow and widen as rot2 changes: at rot2 =
			// π/2 it has full width, at 0 it has none, and negative values mirror it.
			matrix.postScale(p.baseScale * (float) Math.sin(p.rot2), p.baseScale);
			matrix.postRotate(p.rot1);
			matrix.postTranslate(p.x, p.y);
			
			if (i < 20)
			{
				canvas.drawBitmap(img, matrix, null);
			}
			else
			{
				canvas.drawBitmap(img1, matrix, null);
			}
		}
	}
}
