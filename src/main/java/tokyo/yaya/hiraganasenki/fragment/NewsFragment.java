/*
 * Shows a dialog-style news panel that slides up from below the screen. setData must run before
 * onCreateView, which uses the title and button labels together with a fixed news image. The OK
 * and cancel buttons and the back button share one path: check and set finishFlag, play the sound
 * callback, slide the panel down over 300 ms, and only then report callbackOK or callbackCANCEL.
 * This gives the host at most one answer per instance. The OK button is set to GONE, so only
 * cancel and the back button (which reports OK) can be used.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class NewsFragment extends Fragment implements BaseFragment {
	int currentnum = 1;
	private CallbackFunction callback;
	private View rootView;
	private Handler mHandler;
	
	/**
	 * Shared by the OK, cancel and back-button paths and by callFinish; once any of them sets it,
	 * the others return early.
	 */
	private Boolean finishFlag;
	
	public interface CallbackFunction {
		public void callbackFinish();
		public void callbackStart();
		public void callbackSound();
		public void callbackOK();
		public void callbackCANCEL();
	}

	/**
	 * Android requires a public no-argument constructor for fragments; finishFlag starts false
	 * here.
	 */
	public NewsFragment(){
		Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
		finishFlag = false;
	}
	
	String ttl,txt,ok,cancel;
	/**
	 * onCreateView reads ttl, ok and cancel, so this must be called before the view is created.
	 */
	public void setData(String ttl,String txt,String ok,String cancel){
		this.ttl = ttl;
		this.txt = txt;
		this.ok = ok;
		this.cancel = cancel;
	}

	public void setOnCallbackFunction(CallbackFunction func) {
		callback = func;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.callLog("CREATE:" + getClass().getCanonicalName());
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		rootView.setClickable(true);
		mHandler = new Handler();
		
		rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int)(20*WindowData.scale));
		rootView.findViewById(R.id.btn_container).setPadding((int)(20*WindowData.scale), (int)(20*WindowData.scale), (int)(20*WindowData.scale), 0);
		
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
		((TextView)rootView.findViewById(R.id.head_ttl)).setTypeface(typeface);
		((TextView)rootView.findViewById(R.id.foot_cancel)).setTypeface(typeface);
		((TextView)rootView.findViewById(R.id.foot_ok)).setTypeface(typeface);
		// The title is 42 scaled pixels, so 84 at a scale of 2; the button labels use 36.
		TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, WindowData.scale*42);
		
		TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, WindowData.scale*36);
		TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, WindowData.scale*36);
		rootView.findViewById(R.id.foot_cancel).setPadding(0, (int)(20*WindowData.scale), 0, (int)(20*WindowData.scale));
		rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(20*WindowData.scale), 0, (int)(20*WindowData.scale));
		// While GONE, the OK button cannot be tapped, but its listeners remain attached.
		rootView.findViewById(R.id.foot_ok).setVisibility(View.GONE);
		
		Bitmap dialogBg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
		((ImageView)rootView.findViewById(R.id.head_bg)).setImageBitmap(dialogBg);
		Bitmap web = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "newspic1.jpg");
		((ImageView)rootView.findViewById(R.id.web_area)).setImageBitmap(web);
		
		rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/btn_close_bg.png")));
		rootView.findViewById(R.id.head_img).setPadding(0, 0, (int)(20*WindowData.scale), 0);
		
		rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns at once if an exit has already started, so a second tap during the
				// slide-out starts no second animation or callback.
				if(finishFlag) return;
				
				callback.callbackSound();
				finishFlag = true;
				
				// The panel moves from its place down by the full window height; fillAfter keeps
				// it off-screen after the animation instead of snapping back.
				TranslateAnimation tAnimOut = new TranslateAnimation(0, 0, 0, WindowData.height);
		        AnimationSet outAnim = new AnimationSet(true);
		        outAnim.addAnimation(tAnimOut);
		        outAnim.setDuration(300);
		        outAnim.setInterpolator(new DecelerateInterpolator());
		        outAnim.setAnimationListener(new SimpleAnimationListener() {
		        	@Override
		        	public void onAnimationEnd(Animation animation) {
		        		// The host hears the result only after the panel has left the screen.
		        		callback.callbackOK();
		        	}
				});
		        outAnim.setFillAfter(true);
		        rootView.startAnimation(outAnim);
			}
		});
		
		rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the OK button, so OK, cancel and back cannot both fire.
				if(finishFlag) return;
				
				callback.callbackSound();
				finishFlag = true;
				
				TranslateAnimation tAnimOut = new TranslateAnimation(0, 0, 0, WindowData.height);
		        AnimationSet outAnim = new AnimationSet(true);
		        outAnim.addAnimation(tAnimOut);
		        outAnim.setDuration(300);
		        outAnim.setInterpolator(new DecelerateInterpolator());
		        outAnim.setAnimationListener(new SimpleAnimationListener() {
		        	@Override
		        	public void onAnimationEnd(Animation animation) {
		        		// Reported only once the slide-out animation has finished.
		        		callback.callbackCANCEL();
		        	}
				});
		        outAnim.setFillAfter(true);
		        rootView.startAnimation(outAnim);
			}
		});
		
		rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
			// Holds the button's bounds in parent coordinates, captured on ACTION_DOWN.
			private Rect rect;
			@Override
			public boolean onTouch(View iview, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);
					iview.setScaleX(0.98f);
					iview.setScaleY(0.98f);
		            rect = new Rect(iview.getLeft(), iview.getTop(), iview.getRight(), iview.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					rootView.findViewById(R.id.foot_ok).setAlpha(1f);
					iview.setScaleX(1f);
					iview.setScaleY(1f);
		        }
				// Event coordinates are relative to the button, so adding its left and top
				// converts them to parent coordinates. With left 100 and right 300, a finger at x
				// 250 gives 350, which is outside the rect, so the pressed look is removed.
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
		            if (!rect.contains(
		              iview.getLeft() + (int) event.getX(),
		              iview.getTop() + (int) event.getY())) {
		            	rootView.findViewById(R.id.foot_ok).setAlpha(1f);
		            	iview.setScaleX(1f);
						iview.setScaleY(1f);
		            }
		        }
				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap.
				return false;
			}
		});
		
		// Same pressed-look handling as the OK button, applied to the cancel button.
		rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View iview, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					iview.setScaleX(0.98f);
					iview.setScaleY(0.98f);
					rootView.findViewById(R.id.foot_cancel).setAlpha(0.9f);
		            rect = new Rect(iview.getLeft(), iview.getTop(), iview.getRight(), iview.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
					iview.setScaleX(1f);
					iview.setScaleY(1f);
		        }
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
		            if (!rect.contains(
		              iview.getLeft() + (int) event.getX(),
		              iview.getTop() + (int) event.getY())) {
		            	rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
		            	iview.setScaleX(1f);
						iview.setScaleY(1f);
		            }
		        }
				return false;
			}
		});
		
		// Slides in from one window height below to the resting place over 800 ms; the overshoot
		// interpolator with tension 0.8 lets it go slightly past the end before settling.
		TranslateAnimation tAnimIn = new TranslateAnimation(0, 0, WindowData.height, 0);
        AnimationSet inAnim = new AnimationSet(true);
        inAnim.addAnimation(tAnimIn);
        inAnim.setDuration(800);
        inAnim.setInterpolator(new OvershootInterpolator(0.8f));
        inAnim.setFillAfter(true);
        rootView.startAnimation(inAnim);
		
		return rootView;
	}
	public void callFinish(BaseCallback callback){
		Util.callLog("CALLFinish:" + getClass().getCanonicalName());
		if(finishFlag) return;
		// The flag is set before the callback, matching the guard the button paths check.
		finishFlag = true; // 実処理の前に必ずboolean値を入れる事！！！
		callback.callbackFunction();
	}

	@Override
	public void onDestroy() {
		Util.callLog("DESTROY:" + getClass().getCanonicalName());
		rootView = null;
		callback = null;
		super.onDestroy();
	}
	@Override
	public Boolean setClickReturnBtn() {
		if(finishFlag) return false; // 実処理の前にチェック！
		
		callback.callbackSound();
		finishFlag = true;
		
		TranslateAnimation tAnimOut = new TranslateAnimation(0, 0, 0, WindowData.height);
        AnimationSet outAnim = new AnimationSet(true);
        outAnim.addAnimation(tAnimOut);
        outAnim.setDuration(300);
        outAnim.setInterpolator(new DecelerateInterpolator());
        outAnim.setAnimationListener(new SimpleAnimationListener() {
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		callback.callbackOK();
        	}
		});
        outAnim.setFillAfter(true);
        // Returns only after the animation is started; callbackOK follows when it ends.
        rootView.startAnimation(outAnim);
		return false;
	}
}
