/*
 * Shows a bottom-sheet style purchase panel: it slides up over 800 ms and lists four fixed silver
 * item rows with prices and a shared image. It slides back down over 300 ms before reporting the
 * user's choice to the host through CallbackFunction. The host must call setData and
 * setOnCallbackFunction before the view is created, because onCreateView reads the labels and
 * every listener calls the callback. finishFlag is shared by the back-key path, the two footer
 * buttons and callFinish, so only the first of them to run takes effect; the four row taps ignore
 * it. The ok footer is built but hidden, leaving cancel as the only visible footer button.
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

public class HeadSilverFragment extends Fragment implements BaseFragment{
	/**
	 * Host hooks; callbackSound is invoked just before each action so the host can play feedback,
	 * while this fragment calls neither callbackStart nor callbackFinish.
	 */
	public interface CallbackFunction {
		public void callbackOK();
		public void callbackCANCEL();
		public void callbackMenu1();
		public void callbackMenu2();
		public void callbackMenu3();
		public void callbackMenu4();
		public void callbackStart();
		public void callbackSound();
		public void callbackFinish();
	}
	private Handler mHandler;
	private View rootView;
	/**
	 * Boxed Boolean, so the constructor must set it to false before any check unboxes it; once
	 * true it is never reset here, so each instance handles a single exit.
	 */
	private Boolean finishFlag;
	private CallbackFunction callback;
	/**
	 * Title and footer labels from setData, read only in onCreateView, so later setData calls do
	 * not change the text already shown.
	 */
	String ttl;
	String txt;
	String ok;
	String cancel;
	int currentnum=1;
	@Override
	public Boolean setClickReturnBtn(){
		if(cancel!=null){
			if (finishFlag) return false;
			callback.callbackSound();
			finishFlag=true;
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, WindowData.height);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(anim);
			set.setDuration(300);
			set.setInterpolator(new DecelerateInterpolator());
			set.setAnimationListener(new SimpleAnimationListener() {
				public void onAnimationEnd(Animation animation) {
					callback.callbackCANCEL();
				}
			});
			// Keeps the view at its end position, so it does not snap back on screen while the
			// host removes the fragment.
			set.setFillAfter(true);
			rootView.startAnimation(set);
		}else{
			if (finishFlag) return false;
			callback.callbackSound();
			finishFlag=true;
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, WindowData.height);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(anim);
			set.setDuration(300);
			set.setInterpolator(new DecelerateInterpolator());
			set.setAnimationListener(new SimpleAnimationListener() {
				public void onAnimationEnd(Animation animation) {
					callback.callbackOK();
				}
			});
			set.setFillAfter(true);
			rootView.startAnimation(set);
		}
		return false;
	}

	/**
	 * Initialises finishFlag so later checks on it do not unbox null.
	 */
	public HeadSilverFragment() {
		Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());
		finishFlag=false;
	}

	public void setData(String title,String text,String okLabel,String cancelLabel ) {
		ttl=title;
		txt=text;
		ok=okLabel;
		cancel=cancelLabel;
	}
	public void setOnCallbackFunction(CallbackFunction c ) {
		callback=c;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Util.callLog("CREATE:"+this.getClass().getCanonicalName());
		// Clickable root consumes touches on empty panel areas, so they do not reach views
		// underneath.
		rootView = inflater.inflate(R.layout.fragment_store, container, false);
		rootView.setClickable(true);
		mHandler=new Handler();
		// Sizes are design units times WindowData.scale, truncated by the int cast; for example,
		// scale 1.5 gives 20 * 1.5 = 30 px.
		rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int)(20*WindowData.scale));
		rootView.findViewById(R.id.btn_container).setPadding((int)(20*WindowData.scale), 0,(int)(20*WindowData.scale),0);
		// The font is loaded from assets each time the view is created and applied to every text
		// view in the panel.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
		((TextView)rootView.findViewById(R.id.head_ttl)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.txt_1)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.val_1)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.txt_2)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.val_2)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.txt_3)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.val_3)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.txt_4)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.val_4)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.foot_cancel)).setTypeface(tf);
		((TextView)rootView.findViewById(R.id.foot_ok)).setTypeface(tf);
		
		// Text sizes are title 42, row names 32, prices 28 and footer 36, each multiplied by
		// scale.
		TextUtil.setText(rootView.findViewById(R.id.head_ttl),ttl,42*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.txt_1),"銀のまねき猫 1個",32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.val_1),"100円",28*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.txt_2),"銀のまねき猫 3個",32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.val_2),"300円",28*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.txt_3),"銀のまねき猫 9個",32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.val_3),"800円",28*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.txt_4),"銀のまねき猫 15個",32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.val_4),"1300円",28*WindowData.scale);

		TextUtil.setText(rootView.findViewById(R.id.foot_cancel),cancel,36*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.foot_ok),ok,36*WindowData.scale);
		rootView.findViewById(R.id.foot_cancel).setPadding(0,(int)(20*WindowData.scale),0,(int)(20*WindowData.scale));
        rootView.findViewById(R.id.foot_ok).setPadding(0,(int)(20*WindowData.scale),0,(int)(20*WindowData.scale));
        // The ok footer is hidden, so its click and touch listeners below only matter if it is
        // made visible.
        rootView.findViewById(R.id.foot_ok).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.foot_ok)).setHeight((int) (88 * WindowData.scale));
		((TextView) rootView.findViewById(R.id.foot_cancel)).setHeight((int) (88 * WindowData.scale));

		// Each row pads its name 20 on the left and 40 elsewhere, pads its price 40 except on the
		// left, and indents its image 40 on the left, all times scale.
		rootView.findViewById(R.id.txt_1).setPadding((int)(20*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale));
		rootView.findViewById(R.id.val_1).setPadding((int)(0*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale));
		rootView.findViewById(R.id.img_1).setPadding((int)(40*WindowData.scale),(int)(0*WindowData.scale),(int)(0*WindowData.scale),(int)(0*WindowData.scale));
		rootView.findViewById(R.id.txt_2).setPadding((int)(20*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale));
		rootView.findViewById(R.id.val_2).setPadding((int)(0*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale));
		rootView.findViewById(R.id.img_2).setPadding((int)(40*WindowData.scale),(int)(0*WindowData.scale),(int)(0*WindowData.scale),(int)(0*WindowData.scale));
		rootView.findViewById(R.id.txt_3).setPadding((int)(20*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale));
		rootView.findViewById(R.id.val_3).setPadding((int)(0*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale));
		rootView.findViewById(R.id.img_3).setPadding((int)(40*WindowData.scale),(int)(0*WindowData.scale),(int)(0*WindowData.scale),(int)(0*WindowData.scale));
		rootView.findViewById(R.id.txt_4).setPadding((int)(20*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale));
		rootView.findViewById(R.id.val_4).setPadding((int)(0*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale),(int)(40*WindowData.scale));
		rootView.findViewById(R.id.img_4).setPadding((int)(40*WindowData.scale),(int)(0*WindowData.scale),(int)(0*WindowData.scale),(int)(0*WindowData.scale));
		
		Bitmap imgBgTemp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
		((ImageView) rootView.findViewById(R.id.head_bg)).setImageBitmap(imgBgTemp);
		// One decoded bitmap is shared by all four row images rather than loaded per row.
		Bitmap imgItem = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/silver.png");
		((ImageView) rootView.findViewById(R.id.img_1)).setImageBitmap(imgItem);
		((ImageView) rootView.findViewById(R.id.img_2)).setImageBitmap(imgItem);
		((ImageView) rootView.findViewById(R.id.img_3)).setImageBitmap(imgItem);
		((ImageView) rootView.findViewById(R.id.img_4)).setImageBitmap(imgItem);
		Bitmap imgFootBg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/btn_close_bg.png");
		// Only the cancel footer gets the close-button background image; ok keeps its layout
		// background.
		rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(imgFootBg));
		rootView.findViewById(R.id.head_img).setPadding(0,0,(int)(20*WindowData.scale),0);
				
		// Same one-shot guard and 300 ms slide-out as the back key, ending in callbackOK.
		rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        if (finishFlag) return;
		        callback.callbackSound();
		        finishFlag=true;
				TranslateAnimation anim = new TranslateAnimation( 0, 0,0, WindowData.height);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(anim);
				set.setDuration(300);
				set.setInterpolator(new DecelerateInterpolator());
				set.setAnimationListener(new SimpleAnimationListener() {
					public void onAnimationEnd(Animation animation) {
						callback.callbackOK();
					}
				});
				set.setFillAfter(true);
				rootView.startAnimation(set);
			}
		});
		// Mirrors the ok handler, but reports callbackCANCEL at animation end.
		rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        if (finishFlag) return;
		        callback.callbackSound();
		        finishFlag=true;
				TranslateAnimation anim = new TranslateAnimation( 0, 0,0, WindowData.height);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(anim);
				set.setDuration(300);
				set.setInterpolator(new DecelerateInterpolator());
				set.setAnimationListener(new SimpleAnimationListener() {
					public void onAnimationEnd(Animation animation) {
						callback.callbackCANCEL();
					}
				});
				set.setFillAfter(true);
				rootView.startAnimation(set);
			}
		});
		// Press feedback: DOWN dims to 0.9 alpha and records the button bounds in parent
		// coordinates. MOVE converts the touch back to parent coordinates by adding left and top.
		// For example, with left 100 and x 30 the test point is 130, and leaving the bounds
		// restores full alpha. Returning false lets the click listener still receive the gesture.
		rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
					}
				}
				return false;
			}
		});
		// Cancel uses a 0.99 scale-down instead of dimming, with the same parent-coordinate bounds
		// test to undo it when the finger slides off.
		rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setScaleX(0.99f);
					v.setScaleY(0.99f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
						v.setScaleX(1.0f);
						v.setScaleY(1.0f);
					}
				}
				return false;
			}
		});		
		
		// Entry slides from WindowData.height to 0 over 800 ms; the overshoot tension 0.8 carries
		// the panel slightly past its resting place before it settles.
		TranslateAnimation anim = new TranslateAnimation( 0, 0,WindowData.height,0);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);
		set.setDuration(800);
		set.setInterpolator(new OvershootInterpolator(0.8f));
		set.setFillAfter(true);
		rootView.startAnimation(set);
		// Row listeners are attached last, once rootView is fully set up.
		setEventFunc();
		return rootView;
	}
	/**
	 * Wires the four row containers to play the sound and then call callbackMenu1 to
	 * callbackMenu4. These taps do not check or set finishFlag, so they can fire any number of
	 * times, including while an exit animation is running.
	 */
	private void setEventFunc(){
		rootView.findViewById(R.id.layout_1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				callback.callbackSound();
				callback.callbackMenu1();
			}
		});
		rootView.findViewById(R.id.layout_2).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				callback.callbackSound();
				callback.callbackMenu2();
			}
		});
		rootView.findViewById(R.id.layout_3).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				callback.callbackSound();
				callback.callbackMenu3();
			}
		});
		rootView.findViewById(R.id.layout_4).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				callback.callbackSound();
				callback.callbackMenu4();
			}
		});
	}
	@Override
	public void callFinish(final BaseCallback b){
		Util.callLog( "CALLFinish:" + this.getClass().getCanonicalName());
		if (finishFlag) return;

        finishFlag=true;
        b.callbackFunction();
	}
	@Override
	public void onDestroy() {
		Util.callLog( "DESTROY:"+this.getClass().getCanonicalName());
		rootView = null;
		callback = null;
		super.onDestroy();
	}
}
