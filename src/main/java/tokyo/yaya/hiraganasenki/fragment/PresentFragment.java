/*
 * Shows a present image over a StreamView background and waits for the user to tap it. On creation
 * the image drops in from above with a bounce while the whole view fades in. A tap plays a sound,
 * fades the view out over 600 ms and then calls callbackStart. finishFlag lets only the first of
 * that tap and callFinish run, and onDestroy releases the StreamView.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

public class PresentFragment extends Fragment implements BaseFragment {

	private CallbackFunction callback;
	private Handler mHandler;
	private View rootView;
	private Boolean finishFlag;

	/**
	 * Routes a return press to the same handler as tapping the image, and always returns false.
	 */
	@Override
	public Boolean setClickReturnBtn() {
		rootView.findViewById(R.id.img_present).performClick();
		return false;
	}

	public PresentFragment(){
		Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
		finishFlag = false;
	}

	public void setOnCallbackFunction(CallbackFunction callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Util.callLog("CREATE:" + getClass().getCanonicalName());

		rootView = inflater.inflate(R.layout.fragment_present, container, false);
		rootView.setClickable(true);
		mHandler = new Handler();
		
		//ストリームセット
		sView = new StreamView(getActivity().getApplicationContext());
		// The StreamView gets the asset bitmap as its mark and is drawn behind the content at 90
		// percent opacity.
		sView.setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "present/bg.png"));
		((FrameLayout)rootView.findViewById(R.id.bg_container)).addView(sView);
		rootView.findViewById(R.id.bg_container).setAlpha(0.9f);

		//-----------------------
		Bitmap B_present = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "present/present.png");
		((ImageView)rootView.findViewById(R.id.img_present)).setImageBitmap(B_present);

		rootView.findViewById(R.id.img_present).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(finishFlag){
					return;
				}
				// The flag is shared with callFinish, and the listener is also removed, so
				// repeated taps cannot start a second fade-out.
				finishFlag = true;
				//終了
				//AlphaAnimation
        		rootView.findViewById(R.id.img_present).setOnClickListener(null);
        		AlphaAnimation al = new AlphaAnimation(1, 0);
        		AnimationSet as = new AnimationSet(true);
        		as.addAnimation(al);

				as.setDuration(600);
				as.setAnimationListener(new SimpleAnimationListener(){
	            	@Override
	            	public void onAnimationEnd(Animation animation) {
	            		//アニメーションが終わったら、終了処理
	            		callback.callbackStart();
	            	}});
				as.setFillAfter(true);
				rootView.startAnimation(as);
				
				// The sound plays immediately, while callbackStart waits for the 600 ms fade-out
				// to end.
				callback.callbackSound();
				
			}});
		
		//アニメーション--------------------
		TranslateAnimation ta_tr = new TranslateAnimation(0,0,-WindowData.height/8,0);
		// The image starts WindowData.height/8 above its place, which is 240 for a height of 1920,
		// and bounces down over 1600 ms while fading in.
		AlphaAnimation ta_al = new AlphaAnimation(0,2);
		AnimationSet ta_as = new AnimationSet(true);
		ta_as.setDuration(1600);
		ta_as.setInterpolator(new BounceInterpolator());
		ta_as.addAnimation(ta_tr);
		ta_as.addAnimation(ta_al);
		rootView.findViewById(R.id.img_present).startAnimation(ta_as);
		
		// The root fades in over 600 ms and stays visible because fill-after is set.
		AlphaAnimation al = new AlphaAnimation(0, 1);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(al);
		as.setDuration(1200/2);
		as.setFillAfter(true);
		rootView.startAnimation(as);
		
		
		return rootView;
	}
	
	StreamView sView;


	/**
	 * Calls the given callback at most once, and not at all after the image tap has finished this
	 * fragment.
	 */
	@Override
	public void callFinish(BaseCallback callback) {
		Util.callLog("CALLFinish:" + getClass().getCanonicalName());

		if(finishFlag){
			return;
		}
		finishFlag = true;
		//終了処理
		callback.callbackFunction();
	}
	/*************************************************************
	 * DESTRUCTION PROCRSS ***********************************************************
	 */
	@Override
	public void onDestroy() {
		Util.callLog("DESTROY:" + getClass().getCanonicalName());
		// Releases the StreamView created in onCreateView before dropping the view and callback
		// references.
		sView.destroyDrawingCache();
		sView.destroy();
		rootView = null;
		callback = null;

		super.onDestroy();
	}

	/******************************************************************
	 * Callback Interface
	 ********************************************************************/
	public interface CallbackFunction {
		public abstract void callbackFinish();
		public abstract void callbackStart();
		public abstract void callbackSound();
	}

}
