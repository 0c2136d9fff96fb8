/*
 * Shows a pre-battle confirmation dialog for one enemy. It shows the enemy image, the friendship
 * rate and fatigue read from shared preferences, and OK/cancel buttons. setGlobalData, setData and
 * setOnCallbackFunction must run before onCreateView, because view creation reads gdata, gsData
 * and the texts, and the click handlers call the callback. The dialog slides up when created.
 * Closing through OK, cancel or the return button slides it back down and reports to
 * CallbackFunction when the animation ends. The shared finishFlag lets only the first closing
 * action, or callFinish, take effect.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class DialogBattleFragment extends Fragment implements BaseFragment{
	
	String ttl;
	String txt;
	String ok;
	/**
	 * When null, the cancel button is hidden and setClickReturnBtn behaves like the OK button
	 * instead of cancel.
	 */
	String cancel;
    GameStateData gsData;
    private CallbackFunction callback;

    private Handler mHandler;
    private GlobalData gdata;

    
    /**
     * Set to true by the first closing action and never reset, so a second tap, back press or
     * callFinish during the exit animation is ignored.
     */
    private Boolean finishFlag = false;
	private View rootView;
	/**
	 * Picks the image asset "enemy/e<enemyID>.png"; the friend-blocking check in onCreateView uses
	 * gsData.enemyid instead.
	 */
	int enemyID = 0;  
	int currentnum = 1;
	Boolean presentFlag = false; 
	
	public void setGlobalData(GlobalData gData) {
        gdata = gData;
	}
	
    /**
     * Only stores references; onCreateView later overwrites gsData.fatigue with the recomputed
     * value, so the caller sees that change on its own object.
     */
    public void setData(GameStateData gsData, int enemyID, String ttl, String txt, String ok, String cancel){
    	this.enemyID = enemyID;
    	this.ttl = ttl;
    	this.txt = txt;
    	this.ok = ok;
    	this.cancel = cancel;
    	this.gsData = gsData;
    }
	
	/**
	 * The OK, cancel and return-button paths all call this without a null check, so it must be set
	 * before the view can be tapped; onDestroy clears it.
	 */
	public void setOnCallbackFunction( CallbackFunction call ){	
		callback = call;
		}
    
	public DialogBattleFragment() {
		super();
		Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Util.callLog("CREATE:" + getClass().getCanonicalName());
		
        //レイアウトのルートID
        rootView  = inflater.inflate(R.layout.fragment_battle_dialog, container, false);
        // A clickable root consumes touches that land on empty dialog areas, so they do not fall
        // through to views beneath the fragment.
        rootView.setClickable(true);
        
        //ハンドラーを取得
        this.mHandler = new Handler();
        
        //RootViewのパディング設定
        rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int)(WindowData.scale * 20f));
        rootView.findViewById(R.id.btn_container).setPadding((int)(WindowData.scale * 20f), 0, (int)(WindowData.scale * 20f), 0);
        
        //フォント設定   
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView)rootView.findViewById(R.id.head_ttl)).setTypeface(tf);        
        ((TextView)rootView.findViewById(R.id.txt_main)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.txt_sub)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.txt_main_2)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.txt_main1)).setTypeface(tf);
        
        rootView.findViewById(R.id.txt_main).setPadding(0, (int)(WindowData.scale * 5f), 0, 0);
        rootView.findViewById(R.id.txt_main1).setPadding(0, (int)(WindowData.scale * 5f), 0, (int)(WindowData.scale * 5f));
        
        ((TextView)rootView.findViewById(R.id.foot_cancel)).setTypeface(tf);   
        ((TextView)rootView.findViewById(R.id.foot_ok)).setTypeface(tf);
        
        ((TextView)rootView.findViewById(R.id.txt_fatigue)).setTypeface(tf);   
        
        //ヘッダ設定
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42 * WindowData.scale);
        
		//ともだち度を取得
		int friendrate = gdata.spUtil.getInt("friend" + gsData.id);
		
		// Enemy 26 is tested first, so it always gets the "cannot befriend" message even when its
		// rate is 100; only an exact 100 counts as already friends, and every other rate is shown
		// as a percentage in txt_main with txt_sub hidden.
		if (gsData.enemyid == 26) {
	       	rootView.findViewById(R.id.txt_main).setVisibility(View.GONE);
	       	TextUtil.setText(rootView.findViewById(R.id.txt_sub), "仲間にできない", 32 * WindowData.scale);
	       	((TextView)rootView.findViewById(R.id.txt_sub)).setGravity(Gravity.CENTER);
		}else if (friendrate == 100) {
	       	rootView.findViewById(R.id.txt_main).setVisibility(View.GONE);
	       	TextUtil.setText(rootView.findViewById(R.id.txt_sub), "すでにともだち", 32 * WindowData.scale);
	       	((TextView)rootView.findViewById(R.id.txt_sub)).setGravity(Gravity.CENTER);
		} else { 	
	       	rootView.findViewById(R.id.txt_sub).setVisibility(View.GONE);
	    	TextUtil.setText(rootView.findViewById(R.id.txt_main), "ともだち度：" + friendrate + "%", 32 * WindowData.scale);
	       	((TextView)rootView.findViewById(R.id.txt_main)).setGravity(Gravity.CENTER);
		}

        //フッター設定
        ((TextView)rootView.findViewById(R.id.foot_ok)).setHeight((int)(88 * WindowData.scale));
        ((TextView)rootView.findViewById(R.id.foot_cancel)).setHeight((int) (88 * WindowData.scale));
        
        // One LayoutParams instance is shared by txt_main and txt_sub; whichever is visible gets
        // the same full width and 10*scale bottom margin.
        LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(
        	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l_params.setMargins(0, 0, 0, (int)(10 * WindowData.scale));
        rootView.findViewById(R.id.txt_main).setLayoutParams(l_params);
        rootView.findViewById(R.id.txt_main).setPadding((int)(10 * WindowData.scale), (int)(10 * WindowData.scale), (int)(10 * WindowData.scale), (int)(10 * WindowData.scale));
        rootView.findViewById(R.id.txt_sub).setLayoutParams(l_params);
        rootView.findViewById(R.id.txt_sub).setPadding((int)(10 * WindowData.scale), (int)(10 * WindowData.scale), (int)(10 * WindowData.scale), (int)(10 * WindowData.scale));
 
        //テキスト設定
        TextUtil.setText(rootView.findViewById(R.id.txt_main_2), txt, 32 * WindowData.scale);

        //////計算やり直し
		long prevtime = gdata.spUtil.getLong("fatigueTime" + gsData.id);
		long curtime = System.currentTimeMillis();
        int initfatigue = gdata.spUtil.getInt("fatigue" + gsData.id);
        
        //大きい＝時間経過してる
        //疲労度は一分で1回復
        gsData.fatigue = initfatigue - (curtime - prevtime) / 1000 / 60;
        // Clamped so a long absence yields 0, never a negative fatigue.
        if(gsData.fatigue < 0) gsData.fatigue = 0;
        
        // The cast drops any fraction so the label shows a whole number.
        TextUtil.setText(rootView.findViewById(R.id.txt_fatigue), Integer.toString((int)gsData.fatigue), 28 * WindowData.scale);
        ((TextView)rootView.findViewById(R.id.txt_fatigue)).setGravity(Gravity.CENTER);
        
        rootView.findViewById(R.id.txt_fatigue).setPadding((int)(15 * WindowData.scale), (int)(5 * WindowData.scale), (int)(0 * WindowData.scale), (int)(15 * WindowData.scale));

        // Fixed width of 130*scale, anchored bottom-right in its FrameLayout parent.
        FrameLayout.LayoutParams txfatigueparams = new FrameLayout.LayoutParams((int)(130 * WindowData.scale), FrameLayout.LayoutParams.WRAP_CONTENT);
        txfatigueparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        rootView.findViewById(R.id.txt_fatigue).setLayoutParams(txfatigueparams);
        
        //疲労による反応の遅れ（秒）
        float hesention =  gsData.fatigue * 0.01f;
        hesention *= gsData.fatigueRate;
        hesention *= 0.5f;
        
        // A zero fatigue or a non-positive fatigueRate makes the delay not positive, which selects
        // the "in full condition" text instead.
        if (hesention > 0) {
	        TextUtil.setText(rootView.findViewById(R.id.txt_main1),"" + String.format("つかれで反応速度が%1$.2f秒遅くなっている。チャンスだ。" ,hesention), 32 * WindowData.scale);
        }else {
	        TextUtil.setText(rootView.findViewById(R.id.txt_main1),"相手は体調万全だ。\nこちらも万全で対戦しよう", 32 * WindowData.scale);
        }
        	
        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 32 * WindowData.scale);
        
        //クリックイベント    
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
        	private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {  
					rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
			        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());  
				}  
				if (event.getAction() == MotionEvent.ACTION_UP) {  					
					rootView.findViewById(R.id.foot_ok).setAlpha(1);
					v.setScaleX(1);
					v.setScaleY(1);
				}  
				if (event.getAction() == MotionEvent.ACTION_MOVE) {  
					// event.getX/getY are relative to the view, so adding getLeft/getTop puts the
					// point in the same parent coordinates as rect.
					if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) { 
						rootView.findViewById(R.id.foot_ok).setAlpha(1);
						v.setScaleX(1);
						v.setScaleY(1);
					}
				} 
		        // Returning false leaves the event unconsumed so the OnClickListener set below
		        // still fires.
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
			        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());  
				}  
				if (event.getAction() == MotionEvent.ACTION_UP) {  
					rootView.findViewById(R.id.foot_cancel).setAlpha(1);
					v.setScaleX(1);
					v.setScaleY(1);
				}  
				if (event.getAction() == MotionEvent.ACTION_MOVE) {  
					if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) { 
						rootView.findViewById(R.id.foot_cancel).setAlpha(1);
						v.setScaleX(1);
						v.setScaleY(1);
					}
				} 
		        return false;
			}
        });
      
      //疲労度アイコン
        Bitmap icn_tire = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/tire.png");
        ((ImageView)rootView.findViewById(R.id.img_fatigue)).setImageBitmap(icn_tire);
        
        // Tapping the fatigue icon shows a short toast explaining that fatigue slows reactions and
        // recovers over time.
        rootView.findViewById(R.id.img_fatigue).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Toast.makeText(getActivity().getApplicationContext(),
                        "つかれると、反応速度が鈍くなります。時間が経つと回復しちゃうので、今がチャンス！", Toast.LENGTH_SHORT).show();
			}        	
        });  
        
        //画像設定
        Bitmap img_enemy = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"enemy/e" + enemyID + ".png") ;
        ((ImageView)rootView.findViewById(R.id.img_main)).setImageBitmap(img_enemy);


        //フッターポジション 
        rootView.findViewById(R.id.data_content).setPadding(0, 0, 0, (int) (WindowData.scale * 20f));
        rootView.findViewById(R.id.foot_cancel).setPadding(0, (int) (WindowData.scale * 10), 0, (int) (WindowData.scale * 10));
        rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(WindowData.scale * 10), 0, (int)(WindowData.scale * 10));
        
        	
        Bitmap okbtn_bg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/yes_bg.png");
        Bitmap nobtn_bg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/no_bg.png");
        rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(okbtn_bg));
        rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(nobtn_bg));       
        
        // With no cancel label the button is removed from layout entirely (GONE), leaving only OK.
        if(cancel == null){
            rootView.findViewById(R.id.foot_cancel).setVisibility(View.GONE);
        }
        
        rootView.findViewById(R.id.txt_container).setPadding(
                (int)(WindowData.scale * 40),
                (int)(WindowData.scale * 40),
                (int)(WindowData.scale * 40),
                (int)(WindowData.scale * 40)
        );
        rootView.findViewById(R.id.txt_container_in).setPadding(
                (int)(WindowData.scale * 40),
                (int)(WindowData.scale * 20),
                (int)(WindowData.scale * 40),
                (int) (WindowData.scale * 20));
        
        
        Bitmap bg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/dialog_bg.png");
        ((ImageView)rootView.findViewById(R.id.head_bg)).setImageBitmap(bg);
        
        Bitmap head_img = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/basic.png");
        ((ImageView)rootView.findViewById(R.id.head_img)).setImageBitmap(head_img);
        rootView.findViewById(R.id.head_img).setPadding(0, 0, (int)(WindowData.scale * 20), 0);
        
        // Order matters: the flag check blocks double taps, the sound plays at once, and
        // callbackOK is delayed until the 300 ms slide of the whole root down by the screen height
        // finishes. FillAfter keeps the dialog off-screen until the caller removes it.
        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if(finishFlag) return;
					
				callback.callbackSound();
				
				finishFlag = true;
				
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);
				AnimationSet mAnimationSet = new AnimationSet(true);
				mAnimationSet.addAnimation(animation);
				mAnimationSet.setDuration(300);
				mAnimationSet.setInterpolator(new DecelerateInterpolator());
				mAnimationSet.setAnimationListener(new SimpleAnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						 callback.callbackOK();
					}
				});
				mAnimationSet.setFillAfter(true);	
				rootView.startAnimation(mAnimationSet);				
			}        	
        });
        
        // Mirrors the OK handler but plays callbackSoundNG and reports callbackCANCEL after the
        // slide-out.
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if(finishFlag) return;
					
				callback.callbackSoundNG();
				
				finishFlag = true;
				
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);
				AnimationSet mAnimationSet = new AnimationSet(true);
				mAnimationSet.addAnimation(animation);
				mAnimationSet.setDuration(300);
				mAnimationSet.setInterpolator(new DecelerateInterpolator());
				mAnimationSet.setAnimationListener(new SimpleAnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						callback.callbackCANCEL();
					}
				});
				mAnimationSet.setFillAfter(true);	
				rootView.startAnimation(mAnimationSet);				
			}        	
        });      
        
        //BACKキーでのRESULT返し
        rootView.setFocusableInTouchMode(true);
        // Needs the focusable root set above to receive keys. BACK key-up is consumed with no
        // action, so the hardware back key does not close this dialog through this view; all other
        // keys return false and propagate.
        rootView.setOnKeyListener(new android.view.View.OnKeyListener() {
		    @Override
		    public boolean onKey(View view, int keyCode, KeyEvent event) {
		                //イベントを取得するタイミングには、ACTION_UPとACTION_DOWNの両方が発生するが、
		                //二重に呼び出されてしまうので、ACTION_UPのときのみ取得
		                if(android.view.KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == android.view.KeyEvent.ACTION_UP){
		                       //処理なし
		                	return true;
		                }else return false;
		            }
		        });
        
    	// Entrance slides the root from one screen height below into place over 800 ms, with a
    	// mild overshoot (tension 0.8) before settling.
    	TranslateAnimation animation = new TranslateAnimation(0, 0, WindowData.height, 0);
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.addAnimation(animation);
		mAnimationSet.setDuration(800);
		mAnimationSet.setInterpolator(new OvershootInterpolator(0.8f));
		mAnimationSet.setFillAfter(true);	
		rootView.startAnimation(mAnimationSet);	
		
        return rootView;

	}
	
	 /**
	  * Marks the dialog finished and calls the given callback synchronously, with no exit
	  * animation and no OK/cancel report. If a close is already under way it returns without
	  * invoking the callback at all.
	  */
	 @Override
	    public void callFinish(final BaseCallback callback){
	    	Util.callLog("CALLFinish:" + getClass().getCanonicalName());
	    	if(finishFlag) return;
	    	
	    	finishFlag = true;
	    	callback.callbackFunction();
	    }
	 
	 @Override
	    public void onDestroy(){   	
	    	Util.callLog("DESTROY:" + getClass().getCanonicalName());
	    	rootView = null;
	 		
	 		callback = null;

	 		
	 		super.onDestroy();
	 }
	
	/**
	 * The fragment itself calls only the sound methods, right on a close, and callbackOK or
	 * callbackCANCEL, after the exit animation.
	 */
	public interface CallbackFunction {
		public void callbackStart();
			
		public void callbackFinish();
			
		public void callbackSound();
		
		public void callbackSoundNG();
		
		public void callbackOK();
		
		public void callbackCANCEL();
	
	}
	
	/**
	 * Handles the app's return button by repeating the visible button's behaviour: without a
	 * cancel label it acts as OK, otherwise as cancel. Each path has the same finishFlag guard,
	 * sound and 300 ms slide-out as the matching click handler.
	 */
	@Override
	public Boolean setClickReturnBtn(){
    	
        if(cancel == null){
		    if(finishFlag) return false;
			
			callback.callbackSound();
			
			finishFlag = true;
			
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);
			AnimationSet mAnimationSet = new AnimationSet(true);
			mAnimationSet.addAnimation(animation);
			mAnimationSet.setDuration(300);
			mAnimationSet.setInterpolator(new DecelerateInterpolator());
			mAnimationSet.setAnimationListener(new SimpleAnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					 callback.callbackOK();
				}
			});
			mAnimationSet.setFillAfter(true);	
			rootView.startAnimation(mAnimationSet);
           
       }else {
		    if(finishFlag) return false;
			
			callback.callbackSoundNG();
			
			finishFlag = true;
			
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);
			AnimationSet mAnimationSet = new AnimationSet(true);
			mAnimationSet.addAnimation(animation);
			mAnimationSet.setDuration(300);
			mAnimationSet.setInterpolator(new DecelerateInterpolator());
			mAnimationSet.setAnimationListener(new SimpleAnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					 callback.callbackCANCEL();
				}
			});
			mAnimationSet.setFillAfter(true);	
			rootView.startAnimation(mAnimationSet);
       }
        // Returns false on every path, including when the dialog is already finishing, so the
        // result does not tell the caller whether a close was started.
        return false;
    }
	
}
