/*
 * Runs a scripted, tap-driven reveal scene for one kata: the screen fades in, a sequence of
 * dialogue lines advances one per tap, a circle and crystal effect plays, a tap on the character
 * reveals the kata image with its name, description and percent, and two more taps show follow-up
 * messages before the scene fades out. The owner must call setData, setNew, setPlayTimes and
 * setOnCallbackFunction before the view is created, because onCreateView reads the data and later
 * stages call the callback. Each stage starts from an animation-end listener that installs a click
 * listener, and each handler removes its listener first, so one tap advances one stage. The
 * talknum, step and finishFlag fields carry progress between these handlers, and finishFlag makes
 * the final exit run only once, whether it comes from the last tap or from callFinish.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.BrightnessAnimation;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class GachaPlaySubFragment extends Fragment implements BaseFragment{
    /**
     * Inflated root of the scene. It also receives the click listeners for the dialogue stages and
     * the post-reveal stages, and onDestroy sets it to null.
     */
    private View rootView;
    private Handler mHandler;
    /**
     * Receives the sound cues and the final callbackStart. It is called without a check from the
     * first dialogue tap onward, so it must be set before the scene starts.
     */
    private CallbackFunction callback;

    private String[] talk1 = { "君にカタを伝授しよう", "カタを移すにはルーレットを回そう", "そう、このベルトのマークのところだ", "ベルトに触れて修得！" };

    String name;
    String description;
    /**
     * Chooses which of the two texts the first post-reveal tap in nextFunc shows.
     */
    Boolean newFlag = true;
    /**
     * Compared with 30 and 50 on the second post-reveal tap to build the progress text.
     */
    int playtime = 0;
    /**
     * Passed with width 4 to Util.numToString to build the kata image asset path.
     */
    int id = 0;
    /**
     * Appended after the description with a percent sign. Java float formatting makes 3 print as
     * "3.0%".
     */
    float percent = 0;

    /**
     * Index of the next talk1 line to show. showMessage increments it before installing its tap
     * listener, so at tap time it already points at the line that comes next.
     */
    private int talknum = 0;
    /**
     * Post-reveal progress. It is 0 before the first tap in nextFunc, 1 after that tap and 2 after
     * the second.
     */
    int step = 0;

    /**
     * Guard shared by the final tap handler and callFinish, so only one of them triggers an exit.
     */
    private Boolean finishFlag;

    /**
     * finishFlag is a Boolean object, so it is set here to keep the unboxing in callFinish and in
     * the final handler from meeting null.
     */
    public GachaPlaySubFragment() {
        Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());
        finishFlag=false;
    }

    /**
     * Always answers false to this BaseFragment query.
     */
    public Boolean setClickReturnBtn(){return false;}
    
    public void setNew(Boolean bool){newFlag=bool;}

    public void setPlayTimes(int pt){playtime=pt;}

    /**
     * Stores the kata shown by this scene. onCreateView reads these values, so this must be called
     * before the view is created.
     */
    public void setData(int i, float pe, String na, String desc)
    {
        id=i;
        percent=pe;
        name=na;
        description=desc;
    }

    public void setOnCallbackFunction(CallbackFunction func)
    {
        callback=func;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.callLog("CREATE:"+this.getClass().getCanonicalName());
        // Making the root clickable lets it consume taps anywhere on the screen, which the
        // dialogue and nextFunc listeners depend on.
        rootView = inflater.inflate(R.layout.fragment_gacha_play_sub, container, false);
        rootView.setClickable(true);

        mHandler = new Handler();

        // The same background asset goes to img_bg and img_bg2. img_bg fades out during the
        // reveal, while img_bg2 sits in layer_2, which stays hidden until the crystal animation
        // ends.
        Bitmap bgBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"gachaplaysub/bg.jpg");
        ((ImageView) rootView.findViewById(R.id.img_bg)).setImageBitmap(bgBitmap);

        Bitmap bg2Bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"gachaplaysub/bg.jpg");
        ((ImageView) rootView.findViewById(R.id.img_bg2)).setImageBitmap(bg2Bitmap);
        rootView.findViewById(R.id.layer_2).setVisibility(View.GONE);

        Bitmap charaBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"gachaplaysub/rider.png");
        ((ImageView) rootView.findViewById(R.id.img_chara)).setImageBitmap(charaBitmap);

        Bitmap kataBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"kata/white/i"+Util.numToString(id,4)+".png");
        ((ImageView) rootView.findViewById(R.id.img_kata)).setImageBitmap(kataBitmap);

        Bitmap word1Bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "intro/textarea.png");
        ((ImageView) rootView.findViewById(R.id.img_bg_no)).setImageBitmap(word1Bitmap);
        ((ImageView) rootView.findViewById(R.id.img_bg_no2)).setImageBitmap(word1Bitmap);
        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1),name, WindowData.scale*36);
        // The description and percent share the second text view. For example, percent 12.5
        // renders as a second line "12.5%".
        TextUtil.setText(rootView.findViewById(R.id.txt_word2_2),description+"\n"+percent+"%",WindowData.scale*36);
        ((TextView) rootView.findViewById(R.id.txt_word2_1)).setTextColor(Color.WHITE);
        ((TextView) rootView.findViewById(R.id.txt_word2_2)).setTextColor(Color.WHITE);

        // Builds a 10-frame loop at 100 ms per frame, which gives a one-second cycle. The zero
        // padding is done by hand: i=3 loads light_03.png and i=10 loads light_10.png.
        Bitmap bitmap = null;
        Drawable drawable = null;
        AnimationDrawable animation=new AnimationDrawable();
        for(int i=1;i<11;i++)
        {
            if(i<10) {
                bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"crystal2/light_0" + i + ".png");
            }else{
                bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"crystal2/light_" + i + ".png");
            }
            drawable = new BitmapDrawable(bitmap);
            animation.addFrame(drawable,100);
        }
        ((ImageView) rootView.findViewById(R.id.img_crystal)).setImageDrawable(animation);
        rootView.findViewById(R.id.img_crystal).setAlpha(0.9f);
        // The loop starts while the view is still GONE. It becomes visible when charaChange runs.
        animation.start();
        rootView.findViewById(R.id.img_crystal).setVisibility(View.GONE);

        rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.txt_word)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.txt_word2_1)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.txt_word2_2)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.txt_word)).setGravity( Gravity.CENTER);
        ((TextView) rootView.findViewById(R.id.txt_word2_1)).setGravity( Gravity.CENTER);
        ((TextView) rootView.findViewById(R.id.txt_word2_2)).setGravity( Gravity.CENTER);
        // Shows talk1[0] now, while talknum is still 0. The bubble itself stays hidden until
        // showMessage makes img_word visible.
        TextUtil.setText(rootView.findViewById(R.id.txt_word),talk1[talknum], WindowData.scale*36);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        float centerX=WindowData.width/2;
        float centerY=WindowData.height/2;
        ScaleAnimation scale= new ScaleAnimation(1.1f,1f,1.1f,1f,centerX,centerY);
        // Only the alpha animation is in this set, so the root fades from 0 to 1 over 600 ms. When
        // it ends, the dialogue starts.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);
        set.setDuration(600);
        // fillAfter keeps the root fully opaque after the fade ends instead of snapping back to
        // the start value.
        set.setFillAfter(true);
        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showMessage();
            }
        });
        rootView.startAnimation(set);


        return rootView;
    }

    private void showMessage()
    {
        rootView.findViewById(R.id.img_word).setVisibility(View.VISIBLE);
        talknum++;
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation anim =
                new TranslateAnimation(0.0f, 0.0f, WindowData.scale*10, 0.0f);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.addAnimation(anim);
        set.setDuration(400);
        set.setStartOffset(200);
        set.setFillAfter(true);
        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is installed only after the animation ends, so taps made during the
                // rise-in are ignored.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(talknum>talk1.length-1)
                        {
                            // The last dialogue tap plays no tap sound here, because charaChange
                            // starts with its own sound cue.
                            rootView.setOnClickListener(null);
                            rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
                            TextUtil.setText(rootView.findViewById(R.id.txt_word),"", WindowData.scale*36);
                            charaChange();

                        }else{
                            callback.callbackSound();
                            rootView.setOnClickListener(null);
                            rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
                            TextUtil.setText(rootView.findViewById(R.id.txt_word),talk1[talknum], WindowData.scale*36);
                            showMessage();
                        }
                    }
                });
            }
        });
        rootView.findViewById(R.id.img_word).startAnimation(set);
    }

    /**
     * Schedules overlapping effects on one timeline. The circle layer fades in and shrinks from
     * 2.4 to 1.2 over 0–2400 ms. The crystal fades in over 800–2000 ms. The bubble rises in over
     * 2400–3200 ms, and only then does the character become tappable.
     */
    public void charaChange()
    {
        callback.callbackFuSound();
        rootView.findViewById(R.id.layer_circle).setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        float centerX=WindowData.width/2;
        float centerY=WindowData.height/2;
        ScaleAnimation scale= new ScaleAnimation(2.4f,1.2f,2.4f,1.2f,centerX,centerY);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);
        set.addAnimation(scale);
        set.setDuration(2400);
        set.setFillAfter(true);
        // setAnimation attaches the set so that it runs when the view is next drawn, and the layer
        // has just been made visible.
        rootView.findViewById(R.id.layer_circle).setAnimation(set);

        rootView.findViewById(R.id.img_word).setVisibility(View.VISIBLE);
        AlphaAnimation alpha2 = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation anim =
                new TranslateAnimation(0.0f, 0.0f, WindowData.scale*10, 0.0f);
        AnimationSet set2 = new AnimationSet(false);
        set2.addAnimation(alpha2);
        set2.addAnimation(anim);
        set2.setDuration(800);
        // The 2400 ms offset holds the bubble back until the circle animation has finished.
        set2.setStartOffset(2400);
        set2.setFillAfter(true);
        set2.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // This listener goes on the character image, not the root, so only a tap on the
                // character starts the reveal.
                rootView.findViewById(R.id.img_chara).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the listener and clickability at once, so a second tap on the
                        // character cannot restart the sequence.
                        rootView.findViewById(R.id.img_chara).setOnClickListener(null);
                        rootView.findViewById(R.id.img_chara).setClickable(false);
                        // clearAnimation drops the filled-after state of the bubble before it is
                        // hidden.
                        rootView.findViewById(R.id.img_word).clearAnimation();
                        rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
                        callback.callbackStartSound();

                        // Reverses the circle entry: the circle grows from 1.2 to 2.4 while fading
                        // out over 2400 ms, and then the layer is hidden.
                        AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0.0f);
                        float centerX = WindowData.width / 2;
                        float centerY = WindowData.height / 2;
                        ScaleAnimation scale2 = new ScaleAnimation(1.2f, 2.4f, 1.2f, 2.4f, centerX, centerY);
                        AnimationSet set3 = new AnimationSet(true);
                        set3.addAnimation(alpha2);
                        set3.addAnimation(scale2);
                        set3.setDuration(2400);
                        set3.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rootView.findViewById(R.id.img_circle).clearAnimation();
                                rootView.findViewById(R.id.layer_circle).setVisibility(View.GONE);
                            }
                        });
                        set3.setFillAfter(true);
                        rootView.findViewById(R.id.layer_circle).setAnimation(set3);

                        // The character fades out over 0–1200 ms, and img_bg fades out over
                        // 1200–2400 ms, one after the other.
                        AlphaAnimation alpha4 = new AlphaAnimation(1.0f, 0.0f);
                        alpha4.setDuration(1200);
                        alpha4.setFillAfter(true);
                        rootView.findViewById(R.id.img_chara).setAnimation(alpha4);

                        AlphaAnimation alpha5 = new AlphaAnimation(1.0f, 0.0f);
                        alpha5.setDuration(1200);
                        alpha5.setStartOffset(1200);
                        alpha5.setFillAfter(true);
                        rootView.findViewById(R.id.img_bg).setAnimation(alpha5);

                        // The start values match the crystal's filled-after entry state (offset
                        // −40·scale, scale 3), so the crystal moves on without a jump. It rises to
                        // −140·scale and grows to scale 4 over 3200 ms.
                        TranslateAnimation anim4 =
                                new TranslateAnimation(0.0f, 0.0f, WindowData.scale * -40, WindowData.scale * -140);
                        ScaleAnimation scale3 = new ScaleAnimation(3f, 4f, 3f, 4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        AnimationSet set4 = new AnimationSet(false);
                        set4.addAnimation(anim4);
                        set4.addAnimation(scale3);
                        set4.setDuration(3200);
                        set4.setFillAfter(true);
                        set4.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Runs when the crystal animation ends. layer_2 fades in over 1200
                                // ms, img_bg2 gets a 0.8→0 BrightnessAnimation over 2400 ms, and
                                // img_kata gets a 1→0 BrightnessAnimation over 1200–2400 ms.
                                callback.callbackApSound();
                                rootView.findViewById(R.id.layer_2).setVisibility(View.VISIBLE);
                                AlphaAnimation alpha2 = new AlphaAnimation(0.0f, 1.0f);
                                ScaleAnimation scale2= new ScaleAnimation(1.2f,1f,1.2f,1f,WindowData.width/2,WindowData.height/2);
                                AnimationSet set3 = new AnimationSet(true);
                                set3.addAnimation(alpha2);
                                set3.addAnimation(scale2);
                                set3.setDuration(1200);
                                set3.setFillAfter(true);
                                rootView.findViewById(R.id.layer_2).startAnimation(set3);

                                BrightnessAnimation bright3 = new BrightnessAnimation(((ImageView) rootView.findViewById(R.id.img_bg2)), 0.8f,0.0f);
                                bright3.setDuration(2400);
                                rootView.findViewById(R.id.img_bg2).startAnimation(bright3);

                                BrightnessAnimation bright4 = new BrightnessAnimation(((ImageView) rootView.findViewById(R.id.img_kata)), 1.0f,0.0f);
                                bright4.setDuration(1200);
                                bright4.setStartOffset(1200);
                                rootView.findViewById(R.id.img_kata).startAnimation(bright4);

                                AlphaAnimation alpha5 = new AlphaAnimation(0.0f, 1.0f);
                                // The pivot for img_word2 is given in absolute pixels (320 and 160
                                // times scale). It pops in from 1.6 to 1 over 2400–3000 ms and
                                // then hands control to nextFunc.
                                ScaleAnimation scale5= new ScaleAnimation(1.6f,1f,1.6f,1f,WindowData.scale*320, WindowData.scale*160);
                                AnimationSet set35 = new AnimationSet(true);
                                set35.addAnimation(alpha5);
                                set35.addAnimation(scale5);
                                set35.setDuration(600);
                                set35.setStartOffset(2400);
                                set35.setFillAfter(true);
                                set35.setAnimationListener(new SimpleAnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        nextFunc();
                                    }
                                });
                                rootView.findViewById(R.id.img_word2).startAnimation(set35);
                            }
                        });
                        rootView.findViewById(R.id.img_crystal).startAnimation(set4);
                    }
                });
            }
        });
        rootView.findViewById(R.id.img_word).startAnimation(set2);

        // The crystal fades in while held at a fixed offset of −40·scale and scale 3 about its
        // center. fillAfter keeps that pose, and the crystal's later animation starts from it.
        rootView.findViewById(R.id.img_crystal).setVisibility(View.VISIBLE);
        AlphaAnimation alpha3 = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation anim3 =
                new TranslateAnimation(0.0f, 0.0f, WindowData.scale*-40, WindowData.scale*-40);
        ScaleAnimation scale2= new ScaleAnimation(3f,3f,3f,3f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AnimationSet set3 = new AnimationSet(true);
        set3.addAnimation(alpha3);
        set3.addAnimation(anim3);
        set3.addAnimation(scale2);
        set3.setDuration(1200);
        set3.setStartOffset(800);
        set3.setFillAfter(true);
        rootView.findViewById(R.id.img_crystal).startAnimation(set3);


    }

    /**
     * Installs a one-shot tap on the root. Each tap replays the img_word2 rise-in and rewrites its
     * text according to step. Tap one shows the newFlag text and tap two shows the playtime text.
     * After that, a final tap fades the scene out.
     */
    private void nextFunc()
    {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                rootView.setOnClickListener(null);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                TranslateAnimation anim =
                        new TranslateAnimation(0.0f, 0.0f, WindowData.scale*10, 0.0f);
                AnimationSet set = new AnimationSet(false);
                set.addAnimation(alpha);
                set.addAnimation(anim);
                set.setDuration(400);
                set.setStartOffset(200);
                set.setFillAfter(true);
                set.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The click handler runs and increments step synchronously right after
                        // startAnimation, so this check sees the new value. If step is 1, another
                        // message tap is allowed. If step is 2, the exit listener is installed.
                        if(step==1)
                        {
                            nextFunc();
                        }else{
                            rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Blocks a second exit once either this tap or callFinish has
                                    // set the flag.
                                    if(finishFlag) return;
                                    finishFlag=true;
                                    callback.callbackSound();

                                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                                    float centerX = WindowData.width / 2;
                                    float centerY = WindowData.height / 2;
                                    ScaleAnimation scale = new ScaleAnimation(1f, 0.96f, 1f, 0.96f,centerX,centerY);
                                    AnimationSet set = new AnimationSet(true);
                                    set.addAnimation(alpha);
                                    // Only the alpha fade is in this set. callbackStart fires
                                    // after the root has faded out over 800 ms.
                                    set.setDuration(800);
                                    set.setFillAfter(true);
                                    set.setAnimationListener(new SimpleAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            callback.callbackStart();
                                        }
                                    });
                                    rootView.startAnimation(set);
                                }
                            });
                        }
                    }
                });
                rootView.findViewById(R.id.img_word2).startAnimation(set);

                // The first tap picks one of two texts by newFlag and moves step to 1.
                if(step==0) {
                    if (newFlag == true) {
                        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), "早速、装備して\n使ってみてくれ", WindowData.scale * 36);
                    } else {
                        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), "習得済みのカタだったな\n技が研ぎ澄まされたようだ", WindowData.scale * 36);
                    }
                    step++;
                }else{
                    // Progress text on the second tap. For example, playtime 25 shows 30−25=5
                    // remaining, and playtime 40 shows 50−40=10. Exactly 30 or exactly 50 shows a
                    // reached message. Above 50, no branch runs and the previous text stays.
                    step++;
                    if(playtime<30){
                        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), "あと"+(30-playtime)+"回の修行で\n技のコツを取得", WindowData.scale * 36);
                    }else if(playtime==30){
                        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), "技のコツを取得した\n難しいカタも取得可能", WindowData.scale * 36);
                    }else if(playtime<50){
                        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), "あと"+(50-playtime)+"回の修行で\n奥義のコツを取得", WindowData.scale * 36);
                    }else if(playtime==50){
                        TextUtil.setText(rootView.findViewById(R.id.txt_word2_1), "奥義のコツを取得した\n究極のカタも取得可能", WindowData.scale * 36);
                    }
                }
                // After the first post-reveal tap, the description and percent text is cleared and
                // its view hidden, leaving only the name view for messages.
                TextUtil.setText(rootView.findViewById(R.id.txt_word2_2),"",WindowData.scale*90);

                rootView.findViewById(R.id.txt_word2_2).setVisibility(View.GONE);

            }
        });
    }

    /**
     * The BaseFragment exit path. If the final tap has already started finishing, it does nothing;
     * otherwise it marks the flag and calls the BaseCallback passed in, which shadows the field of
     * the same name.
     */
    @Override
    public void callFinish(BaseCallback callback) {
        Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());
        if(finishFlag)return;
        finishFlag=true;
        callback.callbackFunction();
    }

    /**
     * フラグメントが廃棄される時に呼び出される
     */
    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + this.getClass().getCanonicalName());
        // Drops the references to the root view and the owner's callback when the fragment is
        // destroyed.
        rootView=null;
        callback=null;
        super.onDestroy();
    }

    /**
     * Hooks the owner implements. callbackSound fires on dialogue and message taps,
     * callbackFuSound when charaChange starts, callbackStartSound on the character tap,
     * callbackApSound when the crystal animation ends, and callbackStart after the final fade.
     */
    public interface CallbackFunction{
        public void callbackApSound();
        public void callbackStart();
        public void callbackFinish();
        public void callbackSound();
        public void callbackFuSound();
        public void callbackStartSound();
    }
}
