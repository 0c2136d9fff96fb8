/*
 * Shows a reward dialog that slides up from the bottom of the screen and reports which way it was
 * closed. The caller supplies texts, a reward number and a listener through setData and
 * setOnCallbackFunction before the view is created, because onCreateView reads them to build the
 * layout and to pick the reward image. The OK button, the cancel button and the back key each
 * slide the dialog down and then call callbackOK or callbackCANCEL. finishFlag is shared by all
 * exit paths and by callFinish, so only the first of them takes effect.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class DialogRewardFragment extends Fragment implements BaseFragment {

    /**
     * Picks the reward image in onCreateView: a value of 3 loads "present/get3.png", so it must be
     * set before the view is created.
     */
    int _id;

	/**
	 * Of these methods, this fragment calls only callbackOK, callbackCANCEL, callbackSound and
	 * callbackSoundNG.
	 */
	public interface CallbackFunction{
		void callbackStart();
		void callbackFinish();
		void callbackCANCEL();
		void callbackOK();
		void callbackSound();
		void callbackSoundNG();
		
	}


	private Handler mHandler;
	String ttl,txt,ok,cancel;
	/**
	 * Call before onCreateView, which reads these fields. A null cancel hides the cancel button
	 * and makes the back key act like OK.
	 */
	public void setData(String ttl,String txt,int id,String ok,String cancel) {
		this.ttl=ttl;
		this.txt=txt;
		this.ok=ok;
		this.cancel=cancel;
        this._id = id;
	}
	
	
	private CallbackFunction callback;
	/**
	 * Must be set before any button or back key press, since the handlers call it without a null
	 * check.
	 */
	public void setOnCallbackFunction(CallbackFunction call) {
		this.callback=call;
	}
	

	public DialogRewardFragment(){
		Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());
		// Initialising the Boolean here keeps the later unboxing checks of finishFlag from hitting
		// null.
		finishFlag=false;
	}

	private View rootView;
	int currentnum=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Util.callLog("CREATE:"+this.getClass().getCanonicalName());

		// Passing false leaves attaching the view to the fragment machinery, while container still
		// supplies the layout parameters.
		rootView = inflater.inflate(R.layout.fragment_dialog_present, container,
				false);

		// レイヤ下レイヤーを触らせないようにする
		rootView.setClickable(true);
		
		mHandler = new Handler();
        // Design sizes are scaled to the screen and truncated to int: 40 units at a scale of 1.5
        // give 60 px of padding.
        rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int)(40*WindowData.scale));
        rootView.findViewById(R.id.btn_container).setPadding((int)(40*WindowData.scale), 0, (int)(40*WindowData.scale), 0);
        
        Typeface tf = Typeface.createFromAsset(this.getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.head_ttl)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.txt_main)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.foot_cancel)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.foot_ok)).setTypeface(tf);
		
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl,42f*WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_main), txt,32f*WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel,32f*WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok,32f*WindowData.scale);
        ((TextView)rootView.findViewById(R.id.foot_ok)).setHeight((int)(88*WindowData.scale));
        ((TextView)rootView.findViewById(R.id.foot_cancel)).setHeight((int)(88*WindowData.scale));

        rootView.findViewById(R.id.foot_cancel).setPadding(0, (int)(15*WindowData.scale), 0, (int)(15*WindowData.scale));
        rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(15*WindowData.scale), 0, (int)(15*WindowData.scale));  
        // With no cancel text only the OK button stays, and setClickReturnBtn then takes the OK
        // path.
        if(cancel==null){
            rootView.findViewById(R.id.foot_cancel).setVisibility(View.GONE);
        }
        
        
        // The OK button background is this bitmap, and its size is fixed to the bitmap size a few
        // lines down.
        Bitmap closeBmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),
                "dialog/btn_close_bg.png");
        (rootView.findViewById(R.id.foot_ok)).setBackgroundDrawable(new BitmapDrawable(closeBmp));
        // This replaces the 15-unit vertical padding set on the OK button above, because the later
        // setPadding call wins.
        rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(10*WindowData.scale), 0, (int)(10*WindowData.scale));

        // Overrides the 88-unit height set earlier: with a 300x90 bitmap the button is 300x90 px
        // whatever the scale.
        rootView.findViewById(R.id.foot_ok).setLayoutParams(new LinearLayout.LayoutParams(closeBmp.getWidth(), closeBmp.getHeight()));

        rootView.findViewById(R.id.txt_main).setPadding((int)(40*WindowData.scale), (int)(20*WindowData.scale), (int)(40*WindowData.scale), (int)(40*WindowData.scale));
        
        
        Bitmap b = Util.loadBitmapFromAsset(getActivity()
                .getApplicationContext(), 
                "dialog/dialog_bg.png");
        ((ImageView)rootView
                .findViewById(R.id.head_bg))
                .setImageBitmap(b);
        
      b = Util.loadBitmapFromAsset(getActivity()
              .getApplicationContext(), 
              "dialog/present.png");
     ((ImageView)rootView
              .findViewById(R.id.head_img))
              .setImageBitmap(b);
        
      // The reward image path is built from _id, which is why setData must run before this method.
      b = Util.loadBitmapFromAsset(getActivity()
              .getApplicationContext(), 
              "present/get"+_id+".png");
      ((ImageView)rootView
              .findViewById(R.id.img_main))
              .setImageBitmap(b);            
        
  		rootView.findViewById(R.id.img_main).setPadding((int)(40*WindowData.scale), (int)(40*WindowData.scale), (int)(40*WindowData.scale), (int)(0*WindowData.scale));
  		rootView.findViewById(R.id.head_img).setPadding(0, 0, (int)(20*WindowData.scale),0);
		
		// finishFlag is set before the 300 ms slide-down starts, so a second tap during the
		// animation returns at once. fillAfter keeps the view off screen until callbackOK removes
		// or replaces it.
		rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(finishFlag)return;
				callback.callbackSound();
				finishFlag=true;
				TranslateAnimation ta=new TranslateAnimation(0,0,0,WindowData.height);
				AnimationSet as=new AnimationSet(true);as.addAnimation(ta);
				as.setDuration(300);as.setInterpolator(new DecelerateInterpolator());
				as.setAnimationListener(new SimpleAnimationListener(){
					public void onAnimationEnd(Animation animation) {
						callback.callbackOK();return;
					}
				});as.setFillAfter(true);
				rootView.startAnimation(as);			    			    
			}
		});

		// Mirrors the OK handler, but plays the NG sound and reports callbackCANCEL once the
		// slide-down ends.
		rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(finishFlag)return;
				callback.callbackSoundNG();
				finishFlag=true;
				TranslateAnimation ta=new TranslateAnimation(0,0,0,WindowData.height);
				AnimationSet as=new AnimationSet(true);as.addAnimation(ta);
				as.setDuration(300);as.setInterpolator(new DecelerateInterpolator());
				as.setAnimationListener(new SimpleAnimationListener(){
					public void onAnimationEnd(Animation animation) {
						callback.callbackCANCEL();return;
					}
				});as.setFillAfter(true);
				rootView.startAnimation(as);			    			    
			}
		});
		
		// Gives press feedback only. On DOWN the button shrinks to 98% and dims to 0.9 alpha, and
		// its bounds are recorded in parent coordinates. Returning false lets the click listener
		// still receive the events.
		rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
             
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { 
                    rootView.findViewById(R.id.foot_ok).setAlpha(0.9f); 
                    v.setScaleX(0.98f);
                    v.setScaleY(0.98f);
                    rect = new Rect(v.getLeft()  ,  
                                    v.getTop() ,   
                                    v.getRight() , 
                                    v.getBottom() );   
                }   
                if (event.getAction() == MotionEvent.ACTION_UP) {    
                    rootView.findViewById(R.id.foot_ok).setAlpha(1f); 
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }   
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Touch coordinates are relative to the view, so adding left and top moves
                    // them into parent coordinates. With left 100 and a finger at x = -5, x = 95
                    // falls outside the rect and the button is restored.
                    if (!rect.contains(v.getLeft() + (int)event.getX(),   
                                       v.getTop() + (int)event.getY())  ) {                        
                        rootView.findViewById(R.id.foot_ok).setAlpha(1f); 
                        v.setScaleX(1f);
                        v.setScaleY(1f);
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
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                    v.setScaleX(0.98f);
                    v.setScaleY(0.98f);
                    rootView.findViewById(R.id.foot_cancel).setAlpha(0.9f); 
                    rect = new Rect(v.getLeft()  ,  
                                    v.getTop() ,   
                                    v.getRight() , 
                                    v.getBottom() );   
                }   
                if (event.getAction() == MotionEvent.ACTION_UP) {    
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1f); 
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }   
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int)event.getX(),   
                                       v.getTop() + (int)event.getY())  ) {                        
                        rootView.findViewById(R.id.foot_cancel).setAlpha(1f); 
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }   
                }   
                return false;
            }   
        });
		
        // Entry animation: the view starts one window height below its place and rises over 800
        // ms. The overshoot interpolator with tension 0.8 makes it pass its spot slightly before
        // settling.
        TranslateAnimation ta=new TranslateAnimation(0,0,WindowData.height,0);
		AnimationSet as=new AnimationSet(true);as.addAnimation(ta);
		as.setDuration(800);as.setInterpolator(new OvershootInterpolator(0.8f));
		as.setFillAfter(true);
		rootView.startAnimation(as);			    			    

		return rootView;
	}

	@Override
	public Boolean setClickReturnBtn() {
		if(cancel==null){
			if(finishFlag)return false;
			callback.callbackSound();
			finishFlag=true;
			TranslateAnimation ta=new TranslateAnimation(0,0,0,WindowData.height);
			AnimationSet as=new AnimationSet(true);as.addAnimation(ta);
			as.setDuration(300);as.setInterpolator(new DecelerateInterpolator());
			as.setAnimationListener(new SimpleAnimationListener(){
				public void onAnimationEnd(Animation animation) {
					callback.callbackOK();return;
				}
			});as.setFillAfter(true);
			rootView.startAnimation(as);			    			    

		}else{

			if(finishFlag)return false;
			callback.callbackSoundNG();
			finishFlag=true;
			TranslateAnimation ta=new TranslateAnimation(0,0,0,WindowData.height);
			AnimationSet as=new AnimationSet(true);as.addAnimation(ta);
			as.setDuration(300);as.setInterpolator(new DecelerateInterpolator());
			as.setAnimationListener(new SimpleAnimationListener(){
				public void onAnimationEnd(Animation animation) {
					callback.callbackCANCEL();return;
				}
			});as.setFillAfter(true);
			rootView.startAnimation(as);			    			    
		}
		
		return false;
	}
	

	Boolean presentFlag=false;
	/**
	 * Shared by both buttons, the back key and callFinish, and set by whichever runs first, so
	 * that only one exit happens.
	 */
	private Boolean finishFlag;
	@Override
	public void callFinish(BaseCallback baseCallback) {
		Util.callLog("CALLFinish:"+this.getClass().getCanonicalName());
		// Once a button or the back key has started the exit, baseCallback is not called.
		if(finishFlag)return;
		// Set before the callback runs, so a repeated callFinish returns without calling
		// baseCallback a second time.
		finishFlag=true;
        baseCallback.callbackFunction();		
	}

	 @Override
	    public void onDestroy() {
	        Util.callLog("DESTROY:"+this.getClass().getCanonicalName());
	        // Drops the references to the view tree and the listener when the fragment is
	        // destroyed.
	        rootView=null;
	        callback=null;
	        super.onDestroy();
	    }	

	
}
