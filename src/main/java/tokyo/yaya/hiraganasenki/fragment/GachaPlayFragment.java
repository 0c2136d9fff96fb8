/*
 * Plays a timed summon sequence on one screen, driven by taps and by chained animation-end
 * listeners. The host first calls setID, then setNum and setNew, before the view is created,
 * because onCreateView reads the character id, name and title. The host must also register
 * CallbackFunction before the first tap. The flow is: three intro lines, one per tap
 * (showMessage). Then charaChange brings in the circle, the character and the crystal. A tap on
 * the character runs the reveal, which ends in nextFunc. nextFunc shows a result message and, on a
 * further tap, fades out and reports back. talknum tracks the intro progress. finishFlag is a
 * one-shot guard shared by the final tap and callFinish.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.BrightnessAnimation;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

/**
 * As a BaseFragment it also answers the host's finish request (callFinish) and back-button request
 * (setClickReturnBtn), both of which tie into the tap flow below.
 */
public class GachaPlayFragment extends Fragment implements BaseFragment {
	
    /**
     * Hooks the host supplies so it can play sounds and react to phases. Each intro advance and
     * each result-panel tap calls callbackSound. The crystal phase start calls callbackFuSound,
     * the character tap calls callbackStartSound, and the card reveal calls callbackApSound.
     * callbackStart is called only after the final fade-out completes.
     */
    public interface CallbackFunction {
    	// 演出スタート
        public void callbackStart();
    	
        // スタート時SE
        public void callbackStartSound();
        
        // SEを鳴らす
        public void callbackSound();
    	
        // フワッとSEを鳴らす
        public void callbackFuSound();
    	
        // AP表示時SE
        public void callbackApSound();
        
        // 終了
        public void callbackFinish();
    }
	
    private View rootView;
    private Handler mHandler;
	/**
	 * One-shot guard, false from the constructor. Whichever of the final tap or callFinish sets it
	 * first does its work, and any later call returns at once.
	 */
	private Boolean finishFlag;
    private CallbackFunction callback;
	
	/**
	 * Chooses the greeting text in nextFunc; it stays true unless the host calls setNew(false).
	 */
	Boolean newFlag = true;
	/**
	 * Selects both the chara.json entry in setNum and the image talk/chara<id>.png in
	 * onCreateView, so it must be set before either runs.
	 */
	int charaid = 0;
	/**
	 * ttl, rankcondition and name stay empty strings if setNum never finds a matching id.
	 */
	String ttl = "";
	String rankcondition = "";
	String name = "";
	/**
	 * Starts true, but setNum resets it to false on entry and sets it true only when the count
	 * lands exactly on an evolution threshold.
	 */
	Boolean evo = true;
	
	/**
	 * Intro lines shown one per tap. talknum is the index of the line most recently queued, and
	 * showMessage increments it.
	 */
	private String[] talk1 = new String[3];
	private int talknum = 0;
	
	public GachaPlayFragment()
	{
        Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());
        
        talk1[0] = "召喚...ようこそ";
        talk1[1] = "早速...\n召喚を...はじめる";
        talk1[2] = "精神...集中...";
        
        finishFlag = false;
	}
    public void setNew(Boolean b)
    {
    	newFlag = b;
    }
    
    public void setID(int n)
    {
        charaid = n;
    }
    
    /**
     * Derives the displayed name, the remaining-summons text and the evolution flag from n, the
     * summon count for charaid. It reads json/chara.json and scans list for the entry whose id
     * equals charaid. For that entry it walks the thresholds rank1 to rank5 in order, so each
     * block that n reaches overwrites the results of the block before it. Call it after setID and
     * before the view is created.
     */
    public void setNum(int n, AssetManager man)
    {
    	evo = false;
    	
    	// JSON読みとり
        String result = null;
        // On an IOException the catch is empty and result stays null.
        try {
			InputStream is = man.open("json/chara.json");
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder builder = new StringBuilder();
	        String line;
	        // Lines are joined without separators. JSON keeps line breaks only as whitespace
	        // between tokens, so the parsed content is unchanged.
	        while ((line = reader.readLine()) != null) {
	            builder.append(line);
	        }
	        reader.close();
	        result = builder.toString();
		} catch (IOException e) {
		}
        JSONObject jsonObject = JsonUtil.toJsonObject(result);
        
        // キャラ一覧
        JSONArray charaArray = JsonUtil.getJsonArray(jsonObject, "list");
        // Every entry is checked. If two entries share the id, the later one's values overwrite
        // the earlier's.
        for (int i=0; i<charaArray.length(); i++)
        {
        	JSONObject obj = JsonUtil.getJsonObject(charaArray, i);
        	if (JsonUtil.getInt(obj, "id") == charaid)
        	{
            	// MAxレベルとする
            	name = JsonUtil.getString(obj, "name1");
            	// These are the values kept when n is below rank1, since none of the rank blocks
            	// below then run.
            	rankcondition = "これ以上進化できません。";

            	// Worked example with rank1=1, rank2=5, rank3=20 and n=7. Here, rest=5-7=-2, which
            	// first writes the next-stage text and then the no-further text. The rank2 block
            	// then sets name2 and rest=20-7=13, giving "あと13回召喚で「name3」に進化". The rank3 block
            	// is skipped, so the result is name2 with 13 to go.
            	if (n >= JsonUtil.getInt(obj, "rank1"))
            	{
                	name = JsonUtil.getString(obj, "name1");
                	int rest = JsonUtil.getInt(obj, "rank2") - n;
                	// The countdown text is written only when fewer than 100 summons remain. With
                	// 100 or more, the text from the previous step stays, and by then that is the
                	// no-further-evolution text, since the earlier block's rest was zero or
                	// negative.
                	if (rest < 100)
                	{
                		rankcondition = "あと" + rest + "回召喚で「" + JsonUtil.getString(obj, "name2") + "」に進化";
                	}
                	// A zero or negative rest means the next threshold is already reached. That
                	// next block will run and overwrite this text anyway, unless this is the last
                	// threshold in the data.
                	if (rest <= 0)
                	{
                		rankcondition = "これ以上進化できません。";
                	}
            	}
            	if (n >= JsonUtil.getInt(obj, "rank2"))
            	{
                	name = JsonUtil.getString(obj, "name2");
                	int rest = JsonUtil.getInt(obj, "rank3") - n;
                	if (rest < 100)
                	{
                		rankcondition = "あと" + rest + "回召喚で「" + JsonUtil.getString(obj, "name3") + "」に進化";
                	}
                	if (rest <= 0)
                	{
                		rankcondition = "これ以上進化できません。";
                	}
            	}
            	if (n >= JsonUtil.getInt(obj, "rank3"))
            	{
                	name = JsonUtil.getString(obj, "name3");
                	int rest = JsonUtil.getInt(obj, "rank4") - n;
                	if (rest < 100)
                	{
                		rankcondition = "あと" + rest + "回召喚で「" + JsonUtil.getString(obj, "name4") + "」に進化";
                	}
                	if (rest <= 0)
                	{
                		rankcondition = "これ以上進化できません。";
                	}
            	}
            	if (n >= JsonUtil.getInt(obj, "rank4"))
            	{
                	name = JsonUtil.getString(obj, "name4");
                	int rest = JsonUtil.getInt(obj, "rank5") - n;
                	if (rest < 100)
                	{
                		rankcondition = "あと" + rest + "回召喚で「" + JsonUtil.getString(obj, "name5") + "」に進化";
                	}
                	if (rest <= 0)
                	{
                		rankcondition = "これ以上進化できません。";
                	}
            	}
            	// rank5 is the top stage, so only the name changes and no countdown is built.
            	if (n >= JsonUtil.getInt(obj, "rank5"))
            	{
                	name = JsonUtil.getString(obj, "name5");
            	}
            	
            	ttl = JsonUtil.getString(obj, "ttl");
            	
            	// The first summon never counts as an evolution. Otherwise evo is set only when n
            	// equals rank2 to rank5 exactly; rank1 is not checked. For example, rank2=5 and
            	// n=5 gives evo true with name already set to name2.
            	if (n == 1)
            	{
            		evo = false;
            	}
            	else
            	{
	            	if (n == JsonUtil.getInt(obj, "rank2"))
	            	{
	            		evo = true;
	            	}
	            	else if (n == JsonUtil.getInt(obj, "rank3"))
	            	{
	            		evo = true;
	            	}
	            	else if (n == JsonUtil.getInt(obj, "rank4"))
	            	{
	            		evo = true;
	            	}
	            	else if (n == JsonUtil.getInt(obj, "rank5"))
	            	{
	            		evo = true;
	            	}
            	}
        	}
        }
    }

    /**
     * The tap and animation handlers call this callback without a null check, so it must be
     * registered before the first tap advances the intro.
     */
    public void setOnCallbackFunction(CallbackFunction callback) {
        this.callback = callback;
    }
    
	/**
	 * Builds every layer up front. The card layer, circle layer, crystal and speech bubble start
	 * hidden, while the circle rotation and crystal frame loop start now. The whole root then
	 * fades in over 600 ms, and at its end showMessage begins the intro.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Util.callLog("CREATE:"+this.getClass().getCanonicalName());
		
		// Making the root clickable lets it receive the taps that the later root click listeners
		// handle.
		rootView = inflater.inflate(R.layout.fragment_gacha_play, container, false);
        // クリックを可能にする
        rootView.setClickable(true);
        
        mHandler = new Handler();
        
		// 背景
        Bitmap bg;
        bg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "gachaplay/bg.jpg");
        ((ImageView)rootView.findViewById(R.id.img_bg)).setImageBitmap(bg);
        
        Bitmap bg2;
        bg2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "gachaplay/bg2.jpg");
        ((ImageView)rootView.findViewById(R.id.img_bg2)).setImageBitmap(bg2);
        
        // layer_2 holds the reveal card (bg2, chara2 and the word2 panel). It stays hidden until
        // the crystal finishes rising in charaChange.
        rootView.findViewById(R.id.layer_2).setVisibility(View.GONE);
        
        // 中央絵
        Bitmap chara;
        chara = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "gachaplay/kyo1.png");
        ((ImageView)rootView.findViewById(R.id.img_chara)).setImageBitmap(chara);

        // 絵柄
        Bitmap chara2;
        // Uses charaid as already set, so setID must run before the view is created.
        chara2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "talk/chara" + charaid + ".png");
        ((ImageView)rootView.findViewById(R.id.img_chara2)).setImageBitmap(chara2);
        
        // ぐるぐる
        Bitmap circle;
        circle = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "gachaplay/circle.png");
        ((ImageView)rootView.findViewById(R.id.img_circle)).setImageBitmap(circle);
        
        // Pivots on the image's own centre and turns 360 degrees every 24 s at constant speed.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 線形的に(一定の速度で)　
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(24000);
        // 繰り返し
        anim.setRepeatCount(Animation.INFINITE);
        rootView.findViewById(R.id.img_circle).startAnimation(anim);
        
        // The layer is hidden until charaChange fades it in.
        rootView.findViewById(R.id.layer_circle).setVisibility(View.GONE);

        Bitmap no;
        no = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "intro/textarea.png");
        ((ImageView)rootView.findViewById(R.id.img_bg_no)).setImageBitmap(no);
        
        ((ImageView)rootView.findViewById(R.id.img_bg_no2)).setImageBitmap(no);
        
        // The title and name are written into the card now, which is why setNum must run before
        // onCreateView.
        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), ttl, (WindowData.scale * 36.0f));
        
        TextUtil.setText(rootView.findViewById(R.id.txt_word2_2), name, (WindowData.scale * 90.0f));
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // マージン設定
        layoutParams.setMargins(0, (int)(-36.0f * WindowData.scale), 0, 0);
        
        

        rootView.findViewById(R.id.txt_word2_2).setLayoutParams(layoutParams);

        AnimationDrawable anime = new AnimationDrawable();
        // Loads 20 frames, crystal_00 to crystal_19, with a leading zero below 10. At 100 ms each,
        // the loop takes 2 s and repeats, since an AnimationDrawable is not one-shot by default.
        for (int i=0; i<20; i++)
        {
        	Bitmap crystal;
        	if (i < 10)
        	{
        		crystal = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "crystal/crystal_0" + i + ".png");
        	}
        	else
        	{
        		crystal = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "crystal/crystal_" + i + ".png");
        	}
        	anime.addFrame(new BitmapDrawable(crystal), 100);
        }
        
        ((ImageView)rootView.findViewById(R.id.img_crystal)).setImageDrawable(anime);
        // アニメーション開始
        anime.start();
        
        
        // The crystal keeps animating its frames but stays hidden until charaChange shows it.
        rootView.findViewById(R.id.img_crystal).setVisibility(View.GONE);
        
        rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
        
        Typeface ttf = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView)rootView.findViewById(R.id.txt_word)).setTypeface(ttf);
        ((TextView)rootView.findViewById(R.id.txt_word2_1)).setTypeface(ttf);
        ((TextView)rootView.findViewById(R.id.txt_word2_2)).setTypeface(ttf);
        
        ((TextView)rootView.findViewById(R.id.txt_word)).setGravity(Gravity.CENTER);
        ((TextView)rootView.findViewById(R.id.txt_word2_1)).setGravity(Gravity.CENTER);
        ((TextView)rootView.findViewById(R.id.txt_word2_2)).setGravity(Gravity.CENTER);
        
        // Shows talk1[0] while talknum is still 0. showMessage raises it to 1 once this fade
        // finishes.
        TextUtil.setText(rootView.findViewById(R.id.txt_word), talk1[talknum], (WindowData.scale * 36.0f));
        
    	// setFillAfter keeps the root fully opaque once the 600 ms fade-in ends, instead of
    	// snapping back to the pre-animation state.
    	AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        AnimationSet aniSet = new AnimationSet(true);
        aniSet.addAnimation(alpha);
        aniSet.setDuration(600);
        // 終了時の状態を保持する
        aniSet.setFillAfter(true);
        aniSet.setAnimationListener(new SimpleAnimationListener()
        {
        	// アニメーションが終わった時に呼び出される
            @Override
            public void onAnimationEnd(Animation animation) {
            	showMessage();
            }
        });
        
        rootView.startAnimation(aniSet);
        
		return rootView;
	}
	
	// メッセージ
	private void showMessage()
	{
    	// Shows the speech-bubble graphic, then animates it in, and arms a one-shot root tap that
    	// either queues the next intro line or moves to charaChange.
    	rootView.findViewById(R.id.img_word).setVisibility(View.VISIBLE);
    	
    	talknum++;
    	
    	// The bubble fades in and rises 10 scaled px over 400 ms, after a 200 ms delay.
    	AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
    	TranslateAnimation trans;
	    trans = new TranslateAnimation(0, 0, WindowData.scale * 10.0f, 0);
    	
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.addAnimation(alpha);
        aniSet.addAnimation(trans);
        aniSet.setDuration(400);
        aniSet.setStartOffset(200);
        // 終了時の状態を保持する
        aniSet.setFillAfter(true);
        aniSet.setAnimationListener(new SimpleAnimationListener()
        {
        	// アニメーションが終わった時に呼び出される
            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is installed only when the bubble animation ends, so taps during
                // the fade land on a clickable root with no listener and are ignored.
                rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	
                    	// Both branches clear the listener before doing anything else, so each
                    	// arming accepts exactly one tap.
                    	if (talknum > talk1.length-1)
                    	{
                    		rootView.setOnClickListener(null);
                    		
                        	rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
                    		
                            TextUtil.setText(rootView.findViewById(R.id.txt_word), "クリスタルを...", WindowData.scale * 36.0f);
                    	
                            charaChange();
                            
                    	}
                    	else
                    	{
                            // The sound plays only on a line advance. The tap that ends the intro
                            // gets its sound from callbackFuSound in charaChange instead.
                            callback.callbackSound();

                    		rootView.setOnClickListener(null);
                            
                        	rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
                    		
                            TextUtil.setText(rootView.findViewById(R.id.txt_word), talk1[talknum], WindowData.scale * 36.0f);
                    	
                    		showMessage();
                    	}
                    }
                });
            }
        });
        rootView.findViewById(R.id.img_word).startAnimation(aniSet);
        
	}
	
	/**
	 * Runs the crystal phase on one timeline measured from the call. From 0 to 2.4 s the circle
	 * layer fades in and shrinks from 2.4x to 1.2x around the screen centre. The new character
	 * image fades in from 0.8 s to 2.0 s and then loops a brightness pulse. From 2.4 s to 4.8 s
	 * the crystal rises into view at 3x. From 4.8 s to 5.6 s the bubble returns, and only then
	 * does a tap on the character start the reveal.
	 */
	public void charaChange()
	{
        // フワっとな音を鳴らす
		callback.callbackFuSound();
		
        rootView.findViewById(R.id.layer_circle).setVisibility(View.VISIBLE);
    	AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
    	ScaleAnimation scale;
		scale = new ScaleAnimation(2.4f, 1.2f, 2.4f, 1.2f, WindowData.width / 2, WindowData.height / 2);
        AnimationSet aniSet = new AnimationSet(true);
        aniSet.addAnimation(alpha);
        aniSet.addAnimation(scale);
        aniSet.setDuration(2400);
        aniSet.setFillAfter(true);
        // setAnimation only attaches the animation, and it begins when the view next draws. The
        // visibility change just above triggers that draw.
        rootView.findViewById(R.id.layer_circle).setAnimation(aniSet);

        Bitmap chara;
        chara = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "gachaplay/kyo2.png");
        ((ImageView)rootView.findViewById(R.id.img_chara)).setImageBitmap(chara);

    	AlphaAnimation alpha2 = new AlphaAnimation(0f, 1f);
        alpha2.setStartOffset(800);
        alpha2.setDuration(1200);
        alpha2.setAnimationListener(new SimpleAnimationListener() {
        	// アニメーションが終わった時に呼び出される
            @Override
            public void onAnimationEnd(Animation animation) {
            	
            	BrightnessAnimation anim = new BrightnessAnimation((ImageView)rootView.findViewById(R.id.img_chara), 0.0f, 0.1f);
            	// 呼吸してる感じ
            	anim.setDuration(1000);
            	// INFINITE repeats without end and REVERSE runs the brightness back and forth, one
            	// second each way, until the view's animation is replaced.
            	anim.setRepeatCount(Animation.INFINITE);
            	anim.setRepeatMode(BrightnessAnimation.REVERSE);
            	rootView.findViewById(R.id.img_chara).startAnimation(anim);
            	
            }
        });
    	rootView.findViewById(R.id.img_chara).setAnimation(alpha2);

    	// The bubble now carries the "クリスタルを..." text set by the last intro tap.
    	rootView.findViewById(R.id.img_word).setVisibility(View.VISIBLE);
    	
    	AlphaAnimation alpha3 = new AlphaAnimation(0f, 1f);
    	TranslateAnimation trans;
	    trans = new TranslateAnimation(0, 0, WindowData.scale * 10.0f, 0);
    	
        AnimationSet aniSet2 = new AnimationSet(false);
        aniSet2.addAnimation(alpha3);
        aniSet2.addAnimation(trans);
        aniSet2.setDuration(800);
        // The 4800 ms offset equals the crystal's own offset plus its duration (2400 + 2400). The
        // prompt therefore appears, and the character becomes tappable, only once the crystal has
        // settled.
        aniSet2.setStartOffset(4800);
        // 終了時の状態を保持する
        aniSet2.setFillAfter(true);
        aniSet2.setAnimationListener(new SimpleAnimationListener()
        {
        	// アニメーションが終わった時に呼び出される
            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener goes on the character image, not the root. The root listener was
                // cleared on the last intro tap, so taps elsewhere do nothing in this phase.
                rootView.findViewById(R.id.img_chara).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	
                    	// Clearing the listener and the clickable state makes the reveal start
                    	// only once, even under repeated taps.
                    	rootView.findViewById(R.id.img_chara).setOnClickListener(null);
                    	
                    	// クリックを不可にする
                    	rootView.findViewById(R.id.img_chara).setClickable(false);
                    	
                    	rootView.findViewById(R.id.img_word).clearAnimation();
                    	rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
                    	
                    	callback.callbackStartSound();
                    	
                    	AlphaAnimation alpha4 = new AlphaAnimation(1f, 0f);
                    	ScaleAnimation scale2;
                		// Reverses the circle's entry by growing from 1.2x back to 2.4x while
                		// fading out. At its end the rotation is stopped and the layer removed.
                		scale2 = new ScaleAnimation(1.2f, 2.4f, 1.2f, 2.4f, WindowData.width / 2, WindowData.height / 2);
                        AnimationSet aniSet4 = new AnimationSet(true);
                        aniSet4.addAnimation(alpha4);
                        aniSet4.addAnimation(scale2);
                        aniSet4.setDuration(2400);
                        aniSet4.setAnimationListener(new SimpleAnimationListener()
                        {
                        	// アニメーションが終わった時に呼び出される
                            @Override
                            public void onAnimationEnd(Animation animation) {
                            	rootView.findViewById(R.id.img_circle).clearAnimation();
                                rootView.findViewById(R.id.layer_circle).setVisibility(View.GONE);
                            }
                        });
                        aniSet4.setFillAfter(true);
                        rootView.findViewById(R.id.layer_circle).setAnimation(aniSet4);

                    	// The character fades out over the first 1.2 s after the tap, then the
                    	// background fades over the next 1.2 s.
                    	AlphaAnimation alpha7 = new AlphaAnimation(1f, 0f);
                        alpha7.setDuration(1200);
                        alpha7.setFillAfter(true);
                    	rootView.findViewById(R.id.img_chara).setAnimation(alpha7);

                    	AlphaAnimation alpha8 = new AlphaAnimation(1f, 0f);
                        alpha8.setDuration(1200);
                        alpha8.setStartOffset(1200);
                        alpha8.setFillAfter(true);
                    	rootView.findViewById(R.id.img_bg).setAnimation(alpha8);
                    	TranslateAnimation trans2;
                	    // This replaces the crystal's rise animation. It starts at the end values
                	    // that the rise held with fillAfter (80 px offset, constant 3x scale), so
                	    // the crystal continues without a jump. It then moves up to 0 over 3.2 s.
                	    trans2 = new TranslateAnimation(0, 0, WindowData.scale * 80.0f, WindowData.scale * 0.0f);
                		ScaleAnimation scale3 = new ScaleAnimation(3, 3, 3, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        AnimationSet aniSet5 = new AnimationSet(false);
                        aniSet5.addAnimation(trans2);
                        aniSet5.addAnimation(scale3);
                        aniSet5.setDuration(3200);
                        aniSet5.setFillAfter(true);
                        aniSet5.setAnimationListener(new SimpleAnimationListener()
                        {
                        	// アニメーションが終わった時に呼び出される
                            @Override
                            public void onAnimationEnd(Animation animation) {
                            	
                                // Runs when the crystal reaches the top, 3.2 s after the tap. The
                                // card layer then fades in while shrinking from 1.2x to 1x over
                                // 1.2 s.
                                callback.callbackApSound();

                                rootView.findViewById(R.id.layer_2).setVisibility(View.VISIBLE);
                            	AlphaAnimation alpha9 = new AlphaAnimation(0f, 1f);
                            	ScaleAnimation scale4;
                        		scale4 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, WindowData.width / 2, WindowData.height / 2);
                                AnimationSet aniSet6 = new AnimationSet(true);
                                aniSet6.addAnimation(alpha9);
                                aniSet6.addAnimation(scale4);
                                aniSet6.setDuration(1200);
                                aniSet6.setFillAfter(true);
                                rootView.findViewById(R.id.layer_2).startAnimation(aniSet6);

                                // The card background brightness runs from 0.8 to 0 over 2.4 s.
                                // The card character runs from 1 to 0 between 1.2 s and 2.4 s, so
                                // both settle just as the word2 panel appears.
                                BrightnessAnimation anim = new BrightnessAnimation((ImageView)rootView.findViewById(R.id.img_bg2), 0.8f, 0.0f);
                            	anim.setDuration(2400);
                            	rootView.findViewById(R.id.img_bg2).startAnimation(anim);
                                
                            	BrightnessAnimation anim2 = new BrightnessAnimation((ImageView)rootView.findViewById(R.id.img_chara2), 1f, 0.0f);
                            	anim2.setDuration(1200);
                            	anim2.setStartOffset(1200);
                            	rootView.findViewById(R.id.img_chara2).startAnimation(anim2);
                                
                                
                            	AlphaAnimation alpha9_2 = new AlphaAnimation(0f, 1f);
                            	ScaleAnimation scale9_2;
                        		// Unlike the other scale effects, which pivot on the screen
                        		// centre, the panel scale pivots on a fixed point given in scaled
                        		// units.
                        		scale9_2 = new ScaleAnimation(1.6f, 1f, 1.6f, 1f, WindowData.scale * 320f, WindowData.scale * 160f);
                                AnimationSet aniSet9_2 = new AnimationSet(true);
                                aniSet9_2.addAnimation(alpha9_2);
                                aniSet9_2.addAnimation(scale9_2);
                                aniSet9_2.setDuration(600);
                                // The panel begins after the 2.4 s brightness effects and lasts
                                // 600 ms, and only its end enables the next tap through nextFunc.
                                aniSet9_2.setStartOffset(2400);
                                aniSet9_2.setFillAfter(true);
                                aniSet9_2.setAnimationListener(new SimpleAnimationListener()
                                {
                                	// アニメーションが終わった時に呼び出される
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    	// クリックを可能にする
                                        nextFunc();
                                    }
                                });
                                rootView.findViewById(R.id.img_word2).startAnimation(aniSet9_2);
                            }
                        });
                    	rootView.findViewById(R.id.img_crystal).startAnimation(aniSet5);
                    }
                });
            }
        });
        rootView.findViewById(R.id.img_word).startAnimation(aniSet2);
        
        rootView.findViewById(R.id.img_crystal).setVisibility(View.VISIBLE);
        
    	AlphaAnimation alpha5 = new AlphaAnimation(0f, 1f);
    	TranslateAnimation trans3;
	    trans3 = new TranslateAnimation(0, 0, WindowData.scale * 100.0f, WindowData.scale * 80.0f);
		ScaleAnimation scale5 = new ScaleAnimation(3, 3, 3, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet aniSet3 = new AnimationSet(false);
        aniSet3.addAnimation(alpha5);
        aniSet3.addAnimation(trans3);
        aniSet3.addAnimation(scale5);
        aniSet3.setDuration(2400);
        aniSet3.setStartOffset(2400);
        aniSet3.setFillAfter(true);

        rootView.findViewById(R.id.img_crystal).startAnimation(aniSet3);
	}
	
	private void nextFunc()
	{
    	// Arms a two-step ending on the root. The first tap replays the word2 panel with the
    	// result message. The second tap, after that panel animation, fades the whole view and
    	// calls callbackStart.
    	rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	callback.callbackSound();
            	
            	// Clearing the listener here means taps during the 200 + 400 ms panel animation
            	// are ignored until the final listener is installed.
            	rootView.setOnClickListener(null);
            	
            	AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            	TranslateAnimation trans;
        	    trans = new TranslateAnimation(0, 0, WindowData.scale * 10.0f, 0);
            	
                AnimationSet aniSet = new AnimationSet(false);
                aniSet.addAnimation(alpha);
                aniSet.addAnimation(trans);
                aniSet.setDuration(400);
                aniSet.setStartOffset(200);
                // 終了時の状態を保持する
                aniSet.setFillAfter(true);
                aniSet.setAnimationListener(new SimpleAnimationListener()
                {
                	// アニメーションが終わった時に呼び出される
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    	rootView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            	
                            	// Shares the guard with callFinish, so the final fade and
                            	// callbackStart run at most once, and not at all if callFinish ran
                            	// first.
                            	if (finishFlag)
                            	{
                            		return;
                            	}
                            	finishFlag = true;
                            	
                            	callback.callbackSound();
                            	
                            	AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
                            	ScaleAnimation scale;
                        		scale = new ScaleAnimation(1.0f, 0.96f, 1.0f, 0.96f, WindowData.width / 2, WindowData.height / 2);
                                AnimationSet aniSet = new AnimationSet(true);
                                aniSet.addAnimation(alpha);
                                aniSet.setDuration(800);
                                aniSet.setFillAfter(true);
                                aniSet.setAnimationListener(new SimpleAnimationListener()
                                {
                                	// アニメーションが終わった時に呼び出される
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    	// Called only after the 800 ms fade. fillAfter keeps the
                                    	// root transparent from then on.
                                    	callback.callbackStart();
                                    }
                                });
                                rootView.startAnimation(aniSet);
                            	
                            	
                            }
                    	});
                    }
                });
                rootView.findViewById(R.id.img_word2).startAnimation(aniSet);
                
                // Chooses the message. A first-time character gets the greeting, and an exact
                // threshold hit gets the congratulation with the newly reached name. Any other
                // count gets the countdown or no-further text that setNum built. The text is set
                // in the same tap that restarts the panel fade, so it appears as the panel fades
                // in.
                if (newFlag == true)
                {
                    TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), "はじめまして\nこれからよろしくね", WindowData.scale * 36.0f);
                }
                else
                {
                	if (evo == true)
                	{
                        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), "おめでとう\n「" + name + "」に進化した！", WindowData.scale * 36.0f);
                	}
                	else
                	{
                        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), rankcondition, WindowData.scale * 36.0f);
                	}
                }
                
                // Clears and removes the name line so the result message stands alone in the
                // panel.
                TextUtil.setText(rootView.findViewById(R.id.txt_word2_2), "", WindowData.scale * 90.0f);
                rootView.findViewById(R.id.txt_word2_2).setVisibility(View.GONE);
                
            }
    	});
	}

	@Override
	public void callFinish(final BaseCallback callback) {
        // Runs the host's finish callback at most once. If the final tap already set finishFlag,
        // the host callback is skipped; once this call sets it, a later final tap does nothing.
        Util.callLog("CALLFinish:"+this.getClass().getCanonicalName());
		if (finishFlag == true)
		{
			return;
		}
		finishFlag = true;
		callback.callbackFunction();
	}

	@Override
	public void onDestroy() {
        Util.callLog("DESTROY:"+this.getClass().getCanonicalName());
        
        // 破棄
        rootView = null;
        // Dropping the view and host-callback references releases them when the fragment is
        // destroyed.
        callback = null;
        
		super.onDestroy();
	}

	@Override
	public Boolean setClickReturnBtn()
	{
		// 戻るボタンが押された際
		rootView.performClick();
		// The back press is handled by performClick above. It runs whatever listener the root
		// holds at that moment: an intro advance, the result-panel step or the final fade. It does
		// nothing in phases where the root listener is null. false is returned in every case.
		return false;
	}
	
}
