/*
 * Builds the result screen shown after a run. It inflates a layout, adds a StreamView background
 * marked with an asset bitmap, and styles text and rank views with one font and padding scaled by
 * WindowData.scale. It then shows the time held in the time field, beside fixed rank texts. A 1200
 * ms animation that leaves the view unchanged delays enabling the tap; the first tap after that
 * fades the view out over 600 ms and then calls callbackStart. Because time is read only in
 * onCreateView, setTime must be called before the view is created, and setOnCallbackFunction
 * before the fade ends.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

public class ResultFragment extends Fragment implements BaseFragment {

	/**
	 * Set through setOnCallbackFunction; this class calls only callbackStart on it, when the
	 * fade-out finishes.
	 */
	private CallbackFunction callback;
	private View rootView;
	private Handler mHandler;
	StreamView sView;
	/**
	 * Only callbackStart of these three methods is invoked in this class.
	 */
	public interface CallbackFunction {
		public void callbackFinish();
		public void callbackStart();
		public void callbackSound();

	}
	public ResultFragment() {
		
		Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());

		// Starts false so that the first callFinish call runs its callback.
		finishFlag=false;
	}

    /**
     * Read once in onCreateView and turned into the result text, so later changes do not update a
     * view that already exists.
     */
    public long time;

	public void setTime(long time) {
		this.time = time;
	}
	public void setOnCallbackFunction(CallbackFunction callback) {
		this.callback = callback;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Util.callLog("CREATE:"+this.getClass().getCanonicalName());
		
		// The root is made clickable so it consumes touches even before its click listener is set,
		// which keeps taps from reaching views underneath.
		rootView = inflater.inflate(R.layout.fragment_result, container, false);
		rootView.setClickable(true);
		mHandler = new Handler();
		
		// The StreamView is added into bg_container, so it sits inside the inflated layout, with
		// result/bg.png as its mark.
		sView = new StreamView(getActivity().getApplicationContext());
		  sView
		   .setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "result/bg.png"));
		  FrameLayout bgContainer = (FrameLayout) rootView
		    .findViewById(R.id.bg_container);
		 bgContainer.addView(sView);
         // One typeface loaded from the nico.ttf asset is shared by every text view on the screen.
         Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
					"nico.ttf");
			((TextView) rootView.findViewById(R.id.txt_main))
			.setTypeface(tf);					
			((TextView) rootView.findViewById(R.id.txt_result))
			.setTypeface(tf);					
			((TextView) rootView.findViewById(R.id.txt_main0))
			.setTypeface(tf);					
			((TextView) rootView.findViewById(R.id.txt_main1))
			.setTypeface(tf);					
			((TextView) rootView.findViewById(R.id.txt_main2))
			.setTypeface(tf);					
			((TextView) rootView.findViewById(R.id.txt_main3))
			.setTypeface(tf);					
			((TextView) rootView.findViewById(R.id.txt_main4))
			.setTypeface(tf);					
			((TextView) rootView.findViewById(R.id.txt_main5))
			.setTypeface(tf);	
			
			// Paddings are scaled density units truncated to int: with scale 1.5, a padding of 5
			// becomes 7 px and a padding of 10 becomes 15 px.
			rootView.findViewById(R.id.txt_main).setPadding(0, (int)(5*WindowData.scale), 0, 0);
			rootView.findViewById(R.id.txt_main0).setPadding(0, (int)(5*WindowData.scale), 0, 0);
			rootView.findViewById(R.id.txt_result).setPadding(0, 0, 0, (int)(10*WindowData.scale));
			rootView.findViewById(R.id.txt_main1).setPadding(0, (int)(5*WindowData.scale), 0, (int)(5*WindowData.scale));
			rootView.findViewById(R.id.txt_main2).setPadding(0, (int)(5*WindowData.scale), 0, (int)(5*WindowData.scale));
			rootView.findViewById(R.id.txt_main3).setPadding(0, (int)(5*WindowData.scale), 0, (int)(5*WindowData.scale));
			rootView.findViewById(R.id.txt_main4).setPadding(0, (int)(5*WindowData.scale), 0, (int)(5*WindowData.scale));
			rootView.findViewById(R.id.txt_main5).setPadding(0, (int)(5*WindowData.scale), 0, (int)(5*WindowData.scale));


      // The money and item lines are fixed: 0 money and no items.
      String txt1st = "獲得したお金\n0\n獲得したアイテム\nなし";

		TextUtil.setText(
			          rootView.findViewById(R.id.txt_main),
			          txt1st, WindowData.scale * 32);
		TextUtil.setText(
		          rootView.findViewById(R.id.txt_main0),
		          "結果", WindowData.scale * 32);

		// Worked example: time 12345 has 5 digits, so it becomes "12:345". A time of 999 has only
		// 3 digits and is shown unchanged, as is any value of 8 or more digits. point_1 is updated
		// only when the separator is inserted.
		String timeText = Long.toString(time);

		// Insert a separator before the last three digits
		if(timeText.length()>3&&timeText.length()<8) {

			timeText = timeText.substring(0,timeText.length()-3)+":"+timeText.substring(timeText.length()-3);

			// Any exception from looking up or casting point_1 is swallowed, so txt_result below
			// still gets timeText.
			try{
				((TextView) rootView.findViewById(R.id.point_1)).setText(timeText);
			}catch(Exception e){
				
			}
		}  
		
		// The result line uses size 48 × scale, larger than the 32 × scale used for the other
		// lines, and has a seconds suffix added.
		TextUtil.setText(
		          rootView.findViewById(R.id.txt_result),
		         timeText+"秒", WindowData.scale * 48);
		
		// The five rank lines show fixed zero times; no stored ranking is read here.
		TextUtil.setText(
		          rootView.findViewById(R.id.txt_main1),
		         "1位:00.000秒", WindowData.scale * 32);
		TextUtil.setText(
		          rootView.findViewById(R.id.txt_main2),
		         "2位:00.000秒", WindowData.scale * 32);
		TextUtil.setText(
		          rootView.findViewById(R.id.txt_main3),
		         "3位:00.000秒", WindowData.scale * 32);
		TextUtil.setText(
		          rootView.findViewById(R.id.txt_main4),
		         "4位:00.000秒", WindowData.scale * 32);
		TextUtil.setText(
		          rootView.findViewById(R.id.txt_main5),
		         "5位:00.000秒", WindowData.scale * 32);
		


		// Both containers get 40 scaled units of padding on every side.
		rootView.findViewById(R.id.txt_container).setPadding((int) (40*WindowData.scale),
				 (int) (40*WindowData.scale),
				 (int) (40*WindowData.scale),
				 (int) (40*WindowData.scale));
		rootView.findViewById(R.id.txt_container_in).setPadding((int) (40*WindowData.scale),
				 (int) (40*WindowData.scale),
				 (int) (40*WindowData.scale),
				 (int) (40*WindowData.scale));
		  
		  
			 // Each rank badge from rank1.png to rank5.png goes into its matching ImageView, with
			 // 10 scaled units of right padding to separate it from the text.
			 Bitmap rankBitmap1 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank1.png");
			 	   ((ImageView)rootView.findViewById(R.id.rank_main1)).setImageBitmap(rankBitmap1);
			 	   
				   Bitmap rankBitmap2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank2.png");
				   ((ImageView)rootView.findViewById(R.id.rank_main2)).setImageBitmap(rankBitmap2);

				   Bitmap rankBitmap3 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank3.png");
				   ((ImageView)rootView.findViewById(R.id.rank_main3)).setImageBitmap(rankBitmap3);

				   Bitmap rankBitmap4 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank4.png");
				   ((ImageView)rootView.findViewById(R.id.rank_main4)).setImageBitmap(rankBitmap4);

				   Bitmap rankBitmap5 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank5.png");
				   ((ImageView)rootView.findViewById(R.id.rank_main5)).setImageBitmap(rankBitmap5);
			   rootView.findViewById(R.id.rank_main1).setPadding(0,0,(int) (10*WindowData.scale), 0);
			   rootView.findViewById(R.id.rank_main2).setPadding(0,0,(int) (10*WindowData.scale), 0);
			   rootView.findViewById(R.id.rank_main3).setPadding(0,0,(int) (10*WindowData.scale), 0);
			   rootView.findViewById(R.id.rank_main4).setPadding(0,0,(int) (10*WindowData.scale), 0);
			   rootView.findViewById(R.id.rank_main5).setPadding(0,0,(int) (10*WindowData.scale), 0);

	     // Wait before accepting the tap that fades out and restarts
	     AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
	     // The alpha goes from 1.0 to 1.0, so nothing visibly changes; the set only acts as a 1200
	     // ms timer whose end installs the tap listener.
	     AnimationSet mAnimationSet = new AnimationSet(true);

	     mAnimationSet.addAnimation(animation);
	     mAnimationSet.setDuration(1200);
	     mAnimationSet.setAnimationListener(new SimpleAnimationListener(){
	    	 @Override
	    	public void onAnimationEnd(Animation animation) {
	    		
	    		rootView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        
						// Removing the listener first means further taps during the 600 ms fade
						// cannot start a second fade or a second callbackStart.
						rootView.setOnClickListener(null);

					     AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					     AnimationSet mAnimationSet = new AnimationSet(true);

					     mAnimationSet.addAnimation(animation);
					     mAnimationSet.setDuration(600);

					     // Fill-after keeps the alpha at 0 after the fade, so the view stays
					     // hidden while callbackStart runs.
					     mAnimationSet.setFillAfter(true);
					     mAnimationSet.setAnimationListener(new SimpleAnimationListener(){
					    	 @Override
					    	public void onAnimationEnd(Animation animation) {
					    		 callback.callbackStart();
					    	 }

						});

					     rootView.startAnimation(mAnimationSet);
					}
				});
	    	}

		});
	     // Set before startAnimation so that it applies to this run.
	     mAnimationSet.setFillAfter(true);
	     rootView.startAnimation(mAnimationSet);
	     	
		return rootView;
	}
	/**
	 * A boxed Boolean that is set in the constructor, which ensures the unboxing in callFinish
	 * finds a value.
	 */
	private Boolean finishFlag;
	@Override
	public void callFinish(BaseCallback callback) {
		Util.callLog("CALLFinish:"+this.getClass().getCanonicalName());
		// Only the first call runs the supplied callback; every later call on this instance
		// returns at once.
		if (this.finishFlag) {
			return;
		}
		this.finishFlag = true;

		callback.callbackFunction();
	}
	@Override
	public Boolean setClickReturnBtn() {
		return false;
	}

	@Override
	public void onDestroy() {
		
		Util.callLog("DESTROY:"+this.getClass().getCanonicalName());
		
		// The StreamView's drawing cache and its own resources are released, then the root and
		// callback references are dropped before the superclass call.
		sView.destroyDrawingCache();
    	sView.destroy();
    	  rootView = null;
    	  callback = null;
    	  
    	  
		super.onDestroy();
	}
	
}
