/*
 * A slide-in talk dialog that shows a title, a message, an image chosen by talkId and one or two
 * buttons, then reports the user's choice through CallbackFunction. setData, and presentFlag if
 * used, must be set before onCreateView, which reads them once to fill the layout and load assets.
 * The view slides up on creation. The OK click, the cancel click and setClickReturnBtn each slide
 * it back down and fire their callback when the animation ends. finishFlag is shared by those
 * three paths and by callFinish, so only the first of them to run takes effect.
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

public class DialogTalkFragment extends Fragment implements BaseFragment {

	private View rootView;
	private Handler mHandler;
	int currentnum = 1;
	/**
	 * Read only in onCreateView to pick the header image, present.png when true and basic.png
	 * otherwise, so changing it after the view exists has no effect.
	 */
	Boolean presentFlag = false;
	/**
	 * Set by the first exit path (OK, cancel, back or callFinish); every later exit call returns
	 * early, so repeated taps during the 300 ms slide-out cannot fire a second callback.
	 */
	private Boolean finishFlag = false;
	/**
	 * A null cancel hides the cancel button and makes the back button behave like OK instead of
	 * cancel.
	 */
	String ttl,txt,ok,cancel;
	/**
	 * Selects the image asset by name, e.g. talkId 3 loads talk/talk_3.png.
	 */
	int talkId;

	public DialogTalkFragment() {
		Util.callLog("CONSTRUCTOR:" + this.getClass().getCanonicalName());
	}

	/**
	 * Only stores the values; they reach the views when onCreateView runs, so call this before the
	 * fragment is shown.
	 */
	public void setData(String ttl,String txt,String ok,String cancel,int talkId){
		this.ttl = ttl;
		this.txt = txt;
		this.ok = ok;
		this.cancel = cancel;
		this.talkId = talkId;
	}

	private CallbackFunction callback;
	/**
	 * Must be set before the user can press a button or back, because the handlers call it without
	 * a null check.
	 */
	public void setOnCallbackFunction(CallbackFunction callback) {
		this.callback = callback;
    }

	/**
	 * This class calls only the OK, CANCEL, Sound and SoundNG methods; callbackStart and
	 * callbackFinish are left to other callers.
	 */
	public interface CallbackFunction {
		public void callbackStart();
		public void callbackFinish();
		public void callbackOK();
		public void callbackCANCEL();
		public void callbackSound();
		public void callbackSoundNG();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.callLog("CREATE:" + this.getClass().getCanonicalName());
		rootView = inflater.inflate(R.layout.fragment_talk_dialog, container, false);
		// A clickable root consumes touches so they do not fall through to views underneath the
		// dialog.
		rootView.setClickable(true);
		mHandler = new Handler();
		// Sizes and paddings are design values multiplied by WindowData.scale, e.g. 20 at scale
		// 1.5 gives 30.
		rootView.findViewById(R.id.container).setPadding(0, 0, 0,(int)(20*WindowData.scale));
		rootView.findViewById(R.id.btn_container).setPadding((int)(20*WindowData.scale),0,(int)(20*WindowData.scale),0);
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
		((TextView)rootView.findViewById(R.id.head_ttl)).setTypeface(typeface);
		((TextView)rootView.findViewById(R.id.txt_main)).setTypeface(typeface);
		((TextView)rootView.findViewById(R.id.foot_cancel)).setTypeface(typeface);
		((TextView)rootView.findViewById(R.id.foot_ok)).setTypeface(typeface);

		TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.txt_main), txt, 32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, 32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 32*WindowData.scale);


		((TextView) rootView.findViewById(R.id.foot_ok)).setHeight((int)(88*WindowData.scale));
		((TextView) rootView.findViewById(R.id.foot_cancel)).setHeight((int)(88*WindowData.scale));

		Bitmap bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "talk/talk_" + talkId + ".png");

		((ImageView)rootView.findViewById(R.id.img_main)).setImageBitmap(bmp);
		rootView.findViewById(R.id.img_main).setPadding((int)(40*WindowData.scale), (int)(40*WindowData.scale), (int)(40*WindowData.scale), (int)(10*WindowData.scale));
		rootView.findViewById(R.id.foot_cancel).setPadding(0, (int)(10*WindowData.scale),0,(int)(10*WindowData.scale));
		rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(10*WindowData.scale),0,(int)(10*WindowData.scale));
		rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/yes_bg.png")));
		rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/no_bg.png")));

		// With no cancel label the cancel button is removed from the layout (GONE), leaving only
		// OK.
		if( cancel == null){
			rootView.findViewById(R.id.foot_cancel).setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.txt_main).setPadding((int)(40*WindowData.scale), (int)(40*WindowData.scale), (int)(40*WindowData.scale), (int)(40*WindowData.scale));

		Bitmap bg_bmp =  Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
		((ImageView)rootView.findViewById(R.id.head_bg)).setImageBitmap(bg_bmp);

		// Either branch loads a bitmap; presentFlag only decides which asset name is used.
		Bitmap img_bmp = presentFlag ? Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/present.png"): Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/basic.png");
		((ImageView)rootView.findViewById(R.id.head_img)).setImageBitmap(img_bmp);
		rootView.findViewById(R.id.head_img).setPadding(0,0,(int)(20*WindowData.scale),0);

		rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener(){public void onClick(View v){

			// Ignore taps once any exit has begun.
			if( finishFlag ){ return; }
			// The sound callback fires immediately, while callbackOK waits for the slide-out to
			// finish.
			callback.callbackSound();

			finishFlag = true;
			// Moves the whole dialog from its place down by the full window height, taking it off
			// the bottom of the screen.
			TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0, WindowData.height);
			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(animation);
			animSet.setDuration(300);
			animSet.setInterpolator(new DecelerateInterpolator());
			// callbackOK runs only in onAnimationEnd, so the caller reacts after the dialog has
			// left the screen.
			animSet.setAnimationListener(new SimpleAnimationListener(){
				public void onAnimationEnd(Animation animation){
					callback.callbackOK();
				}
			});

			// Keeps the final offset so the dialog does not jump back into view between the
			// animation end and its removal.
			animSet.setFillAfter(true);
			rootView.startAnimation(animSet);

		}});


		rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener(){public void onClick(View v){
			// Same slide-out as OK, but with the NG sound and callbackCANCEL.
			if( finishFlag ){ return; }

			callback.callbackSoundNG();
			finishFlag = true;
			TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0,WindowData.height);
			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(animation);
			animSet.setDuration(300);
			animSet.setInterpolator(new DecelerateInterpolator());
			animSet.setAnimationListener(new SimpleAnimationListener(){
				public void onAnimationEnd(Animation animation){
					callback.callbackCANCEL();
				}
			});

			animSet.setFillAfter(true);
			rootView.startAnimation(animSet);
		}});


		// Gives press feedback only; returning false lets the click listener above still receive
		// the tap.
		rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On press, dim to 0.9 alpha, shrink to 98% and record the button bounds in parent
				// coordinates.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}

				if(event.getAction() == MotionEvent.ACTION_UP) {
					rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
					v.setScaleX(1.0F);
					v.setScaleY(1.0F);
				}

				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					// Event x and y are relative to the button, so adding its left and top gives
					// parent coordinates comparable with rect; once the finger leaves the bounds
					// the press look is reset.
					if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
						v.setScaleX(1.0F);
						v.setScaleY(1.0F);
					}
				}

				return false;
			}
		});

		// Same press feedback as the OK button, applied to the cancel button.
		rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
					rootView.findViewById(R.id.foot_cancel).setAlpha(0.9f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}

				if(event.getAction() == MotionEvent.ACTION_UP) {
					rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
					v.setScaleX(1.0F);
					v.setScaleY(1.0F);
				}

				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
						v.setScaleX(1.0F);
						v.setScaleY(1.0F);
					}
				}

				return false;
			}
		});


		// Entry animation: starts one window height below and slides up to place over 800 ms, with
		// a mild overshoot (tension 0.8) past the resting position before settling.
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, WindowData.height,0);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(animation);
		animSet.setDuration(800);
		animSet.setInterpolator(new OvershootInterpolator(0.8f));
		animSet.setFillAfter(true);
		rootView.startAnimation(animSet);

		return rootView;

	}

	/**
	 * Back-button handling: with no cancel label it runs the OK path (callbackSound then
	 * callbackOK), otherwise the cancel path (callbackSoundNG then callbackCANCEL). It returns
	 * false in every case, including when an exit is already in progress.
	 */
	@Override
	public Boolean setClickReturnBtn() {
		if(this.cancel == null ){
		if( finishFlag ){ return false; }
		callback.callbackSound();
		finishFlag = true;
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0,WindowData.height);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(animation);
		animSet.setDuration(300);
		animSet.setInterpolator(new DecelerateInterpolator());
		animSet.setAnimationListener(new SimpleAnimationListener(){
			public void onAnimationEnd(Animation animation){
				callback.callbackOK();
			}
		});

		animSet.setFillAfter(true);
		rootView.startAnimation(animSet);

		}else{
			if( finishFlag ){ return false; }

			callback.callbackSoundNG();
			finishFlag = true;
			TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0,WindowData.height);
			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(animation);
			animSet.setDuration(300);
			animSet.setInterpolator(new DecelerateInterpolator());
			animSet.setAnimationListener(new SimpleAnimationListener(){
				public void onAnimationEnd(Animation animation){
					callback.callbackCANCEL();
				}
			});

			animSet.setFillAfter(true);
			rootView.startAnimation(animSet);
		}
		return false;
	}

	/**
	 * Ends the dialog without an animation by marking it finished and invoking the given callback,
	 * unless an exit has already started, in which case the callback is not called.
	 */
	@Override
	public void callFinish(BaseFragment.BaseCallback callback) {
		Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());
		if( finishFlag ){ return; }
		finishFlag = true;
		callback.callbackFunction();
	}

	@Override
	public void onDestroy() {
		Util.callLog("DESTROY:" + this.getClass().getCanonicalName());
		// Dropping the view and callback references after destruction means later animation-end or
		// click events would find them null.
		rootView = null;
		callback = null;
		super.onDestroy();
	}

}
