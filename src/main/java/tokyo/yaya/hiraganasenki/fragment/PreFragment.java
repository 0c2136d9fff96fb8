/*
 * Runs an intro that shows a fixed list of text lines one at a time, each advanced by a tap on the
 * root view, and then asks the user to type a single character. onCreateView fades the root view
 * in, and the end of that fade calls showMessage. showMessage fades in the current line and only
 * then installs the tap listener; each tap loads the next line and calls showMessage again until
 * the list runs out, and then the input container fades in. Tapping OK with exactly one character
 * saves it through gdata, fades the view out and calls callbackStart, while finishFlag lets only
 * the first of that path and callFinish run.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class PreFragment extends Fragment implements BaseFragment {

	/**
	 * Set by the host through setOnCallbackFunction; it must be set before the first tap, since
	 * the tap handlers call it directly.
	 */
	private CallbackFunction callback;
	private Handler mHandler;
	private View rootView;
	/**
	 * Starts false; whichever of the OK handler or callFinish runs first sets it true, and both
	 * return early once it is set.
	 */
	private Boolean finishFlag;

	/**
	 * Simulates a tap on the root view, which advances the text or opens the input only while a
	 * tap listener is installed; it always returns false.
	 */
	@Override
	public Boolean setClickReturnBtn() {
		rootView.performClick();
		return false;
	}

	/**
	 * Must be called before OK is accepted, because that handler saves the entered character
	 * through gdata.
	 */
	public void setGlobalData(GlobalData gdata) {
        this.gdata = gdata;
        
    }
    private GlobalData gdata;
    
	public PreFragment(){
		Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
		finishFlag = false;
	}

	public void setOnCallbackFunction(CallbackFunction callback) {
		this.callback = callback;
	}

	//TALK-----------------------------------------------------------------------------------------
	private String[] talk1 = { 
			"言霊が\nこの世界には\n存在し",
			"言葉は\n言霊になる",
			"ひとつひとつの\n言霊が",
			"つながるように\n言葉を作る",
			"この世界では\n言葉をみつける",
			"君もこの世界では\n１文字だけになります",
			"君を表す文字を\n教えてください",
		};
	/**
	 * Index of the next line to load; showMessage increments it right after making the current
	 * line visible, so it runs one ahead of the displayed text.
	 */
	private int talknum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Util.callLog("CREATE:" + getClass().getCanonicalName());

		rootView = inflater.inflate(R.layout.fragment_pre, container, false);
		rootView.setClickable(true);
		mHandler = new Handler();
		// Loads the font from the asset file each time the view is created and applies it to the
		// message text and the three input views.
		Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Hannari.otf");
		((TextView)rootView.findViewById(R.id.txt_word)).setTypeface(mTypeface);
		((TextView)rootView.findViewById(R.id.edit_ttl)).setTypeface(mTypeface);
		((TextView)rootView.findViewById(R.id.edit_word)).setTypeface(mTypeface);
		((TextView)rootView.findViewById(R.id.edit_ok)).setTypeface(mTypeface);
		((TextView)rootView.findViewById(R.id.edit_word)).setGravity(Gravity.CENTER);
		
		((TextView)rootView.findViewById(R.id.edit_ttl)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * WindowData.scale);
		((TextView)rootView.findViewById(R.id.edit_ok)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * WindowData.scale);
		((TextView)rootView.findViewById(R.id.edit_word)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * WindowData.scale);
		
		
		// Sizes are multiplied by WindowData.scale; for example, at a scale of 2 the margins
		// become 60 px and the paddings 20 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(0, (int)(30 * WindowData.scale), 0, (int)(30 * WindowData.scale));
		rootView.findViewById(R.id.edit_word).setLayoutParams(params);
		rootView.findViewById(R.id.edit_word).setPadding((int)(10 * WindowData.scale), (int)(10 * WindowData.scale), (int)(10 * WindowData.scale), (int)(10 * WindowData.scale));
		rootView.findViewById(R.id.edit_ok).setPadding((int)(10 * WindowData.scale), (int)(10 * WindowData.scale), (int)(10 * WindowData.scale), (int)(10 * WindowData.scale));
				
		//-----------------------
		((TextView)rootView.findViewById(R.id.txt_word)).setGravity(Gravity.CENTER);
		// Preloads the first line but keeps it hidden; showMessage makes it visible once the root
		// fade-in ends.
		TextUtil.setText(rootView.findViewById(R.id.txt_word), talk1[talknum], 36 * WindowData.scale);
		((TextView)rootView.findViewById(R.id.txt_word)).setLineSpacing(60 * WindowData.scale, 0);
		rootView.findViewById(R.id.txt_word).setVisibility(View.GONE);

		// Only the alpha part is added to the set, so the root fades in over 100 ms without
		// scaling, and the end of that fade starts the message sequence.
		AlphaAnimation ta_al = new AlphaAnimation(0,1);
		ScaleAnimation ts_ta = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet ta_as = new AnimationSet(true);
		ta_as.addAnimation(ta_al);
		ta_as.setDuration(100);
		ta_as.setFillAfter(true);
		ta_as.setAnimationListener(new SimpleAnimationListener(){
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		showMessage();
        	}
        });
        rootView.startAnimation(ta_as);
		
		return rootView;
	}
	
	
	
	
	
	/**
	 * Shows the line already placed in txt_word with a fade and a shrink from 108 percent. It arms
	 * the root tap listener only when that animation ends, so taps during the 400 ms delay and the
	 * 1200 ms animation do nothing.
	 */
	private void showMessage(){
		// rootView is nulled in onDestroy, and this method can still be reached from an animation
		// end after that.
		if(rootView==null){
			return;
		}
		rootView.findViewById(R.id.txt_word).setVisibility(View.VISIBLE);
		talknum ++;

		AlphaAnimation ta_al = new AlphaAnimation(0,1);
		ScaleAnimation ta_ta = new ScaleAnimation(1.08f, 1.0f, 1.08f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		
		AnimationSet ta_as = new AnimationSet(false);
		ta_as.addAnimation(ta_al);
		ta_as.addAnimation(ta_ta);
		ta_as.setDuration(1200);
		ta_as.setStartOffset(400);
		ta_as.setFillAfter(true);
		ta_as.setAnimationListener(new SimpleAnimationListener(){
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		rootView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						callback.callbackSound();
						// With seven lines, talknum reaches 7 once the last line is shown, so 7 >
						// 6 switches to the input; for talknum 1 to 6 the else branch shows
						// talk1[talknum].
						if(talknum>talk1.length-1){
							rootView.findViewById(R.id.txt_word).clearAnimation();
							rootView.findViewById(R.id.txt_word).setVisibility(View.GONE);
							rootView.findViewById(R.id.edit_word_container).setVisibility(View.VISIBLE);
							
							AlphaAnimation ta_al = new AlphaAnimation(0,1);
							ScaleAnimation ta_ta = new ScaleAnimation(1.08f, 1.0f, 1.08f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
							AnimationSet ta_as = new AnimationSet(false);
							ta_as.addAnimation(ta_al);
							ta_as.addAnimation(ta_ta);
							ta_as.setDuration(1200);
							ta_as.setStartOffset(400);
							ta_as.setFillAfter(true);
							ta_as.setAnimationListener(new SimpleAnimationListener(){
					        	@Override
					        	public void onAnimationEnd(Animation animation) {
					        		
					        		// The OK listener is attached only after the input container
					        		// has finished fading in.
					        		rootView.findViewById(R.id.edit_ok).setOnClickListener(new View.OnClickListener(){
					        			@Override
										public void onClick(View v) {
					        				// Exactly one character is accepted; an empty field or
					        				// longer text only shows a short toast and leaves the
					        				// flow open.
					        				if(((TextView)rootView.findViewById(R.id.edit_word)).getText().toString().length()==1){
							        			//終了
							        			//AlphaAnimation
							        			if(finishFlag){
													return;
												}
												finishFlag = true;
												//キーボードを隠す
												try{
													// Hiding the keyboard is best effort; any exception
													// is swallowed, so the character is still saved and
													// the fade-out still runs.
													InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
													inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
												}catch(Exception e){
													;
												}
							            		//gdata保存
												gdata.spUtil.setString("USER_NAME", ((TextView)rootView.findViewById(R.id.edit_word)).getText().toString());
												
												callback.callbackSound();
												
							            		AlphaAnimation ta_al = new AlphaAnimation(1, 0);
							            		AnimationSet ta_as = new AnimationSet(true);
							            		ta_as.addAnimation(ta_al);

												ta_as.setDuration(800);

												ta_as.setFillAfter(true);
												// callbackStart runs only after the 800 ms fade-out
												// ends, while the sound above plays at once.
												ta_as.setAnimationListener(new SimpleAnimationListener(){
									            	@Override
									            	public void onAnimationEnd(Animation animation) {
									            		//アニメーションが終わったら、終了処理
									            		callback.callbackStart();
									            	}});
							            		rootView.startAnimation(ta_as);
					        			
					        			
					        				}else{
					        					android.widget.Toast.makeText(getActivity().getApplicationContext(), "入力してください", android.widget.Toast.LENGTH_SHORT).show();
					        				}
									}});
					        		
					        	}
					        });
							         
							rootView.findViewById(R.id.edit_word_container).startAnimation(ta_as);
							
							
							// Cleared so that further taps on the root cannot restart the flow
							// while the input is shown.
							rootView.setOnClickListener(null);
							
						}else{
							// Cleared before showMessage so the next line cannot be skipped until
							// its animation ends and a new listener is set.
							rootView.setOnClickListener(null);
							rootView.findViewById(R.id.txt_word).setVisibility(View.GONE);
							TextUtil.setText(rootView.findViewById(R.id.txt_word), talk1[talknum], 36 * WindowData.scale);

							showMessage();
						}
					}});
        	}
        });
        rootView.findViewById(R.id.txt_word).startAnimation(ta_as);
	}
	

	/**
	 * Calls the given callback at most once, and not at all if the OK handler has already finished
	 * this fragment.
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
		// Nulling rootView makes any later showMessage call return early.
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
