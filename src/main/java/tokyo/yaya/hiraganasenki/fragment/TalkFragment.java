/*
 * Shows a scripted conversation screen: a background, a character image and a
 * one-character-per-line title, then talk lines shown one at a time as the user taps. setData must
 * run before onCreateView, which reads the title, the id and the first line; setFuture must also
 * run before it to pick the other background. The root fade-in ends by calling showMessage, which
 * fades in the current line and only then installs a tap listener. Each tap plays a sound, then
 * shows the next line or, after the last one, fades out and calls callbackStart then
 * callbackFinish. finishFlag is shared with callFinish, so whichever finish path runs first blocks
 * the other.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class TalkFragment extends Fragment implements BaseFragment {
    private View rootView;
    private String ttl;
    private CallbackFunction callback;
    private int id;
    /**
     * Index of the next line to show: onCreateView shows talk1[0] and showMessage then bumps this
     * to 1, so with three lines the fourth tap finds 3 > 2 and finishes.
     */
    private int talknum = 0;
    private Handler mHandler;
    String[] talk1;
    /**
     * Set by the tap-finish path and by callFinish so that the finish work runs at most once.
     */
    private Boolean finishFlag =false;
    Boolean future=false;
    public TalkFragment() {
        Util.callLog("CONSTRUCTOR:"+getClass().getCanonicalName());
        finishFlag =false;
    }

    /**
     * Replaces each ◆ with a line break while copying into talk1; an empty list leaves talk1
     * empty, so talk1[0] in onCreateView would throw.
     */
    public void setData(ArrayList<String> talk, int id,String ttl)
    {
        this.ttl=ttl;
        this.id=id;
        talk1 =new String[talk.size()];
        for(int i=0;i<talk.size();i++)
        {
            talk1[i]=talk.get(i).replaceAll("◆","\n");
        }
    }
    public void setFuture()
    {
        future=true;
    }
    /**
     * Routes the return button through the root's click handling, so it advances or finishes the
     * talk exactly like a tap, and does nothing while no listener is installed.
     */
    @Override
    public Boolean setClickReturnBtn() {
        rootView.performClick();
        return false;
    }
    public void setOnCallbackFunction(CallbackFunction callback)
    {
        this.callback=callback;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.callLog("CREATE:"+getClass().getCanonicalName());
        rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        rootView.setClickable(true);
        mHandler = new Handler();
        Bitmap bg;
        if(future){
            bg =Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"gachaplay/bg2.jpg");
        }
        else {
            bg =Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"intro/bg.jpg");
        }
        ((ImageView)rootView.findViewById(R.id.img_bg)).setImageBitmap(bg);
        // The character asset is chosen by id, e.g. id 3 loads "talk/chara3.png".
        Bitmap chara =Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"talk/chara"+id+".png");
        ((ImageView)rootView.findViewById(R.id.img_chara)).setImageBitmap(chara);
        Bitmap chouboBitmap =Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"intro/textarea.png");
        ((ImageView) rootView.findViewById(R.id.img_bg_word)).setImageBitmap(chouboBitmap);
        ((ImageView) rootView.findViewById(R.id.img_bg_no)).setImageBitmap(chouboBitmap);
        // The speech-bubble image stays hidden until showMessage reveals it.
        rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
        FrameLayout.LayoutParams ll=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        // Offsets are in scaled units, so 40 becomes 40*WindowData.scale pixels on this screen.
        ll.setMargins((int)(40*WindowData.scale),(int)(WindowData.scale*40),0,0);
        rootView.findViewById(R.id.ttl_word).setLayoutParams(ll);
        rootView.findViewById(R.id.ttl_word).setPadding((int)(WindowData.scale*5),(int)(WindowData.scale*5),(int)(WindowData.scale*0),(int)(WindowData.scale*5));
        Typeface typefaceHANNARI = Typeface.createFromAsset(getActivity().getAssets(), "Hannari.otf");
        ((TextView)rootView.findViewById(R.id.ttl_word)).setTypeface(typefaceHANNARI);
        // one character per line for the vertical title
        String words[]=ttl.split("");
        ttl="";
        // Skipping empty pieces keeps a leading empty split result from adding a stray newline, so
        // "abc" becomes "a\nb\nc" for the vertical title.
        for(int i=0;i<words.length;i++)
        {
            if(words[i].isEmpty()){
                continue;
            }
            if(ttl.isEmpty()){
                ttl+=words[i];
            }
            else {
                ttl += "\n" + words[i];
            }
        }
        TextUtil.setText(rootView.findViewById(R.id.ttl_word), ttl, 64*WindowData.scale);
        ((TextView)rootView.findViewById(R.id.ttl_word)).setGravity(Gravity.CENTER);
        Typeface typefaceNICO = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        rootView.findViewById(R.id.txt_word).setPadding(0,(int)(WindowData.scale*20),0,0);
        ((TextView)rootView.findViewById(R.id.txt_word)).setTypeface(typefaceNICO);
        ((TextView)rootView.findViewById(R.id.txt_word)).setGravity(Gravity.CENTER);
        // The first line is set here, while talknum is still 0, so it appears under the fade-in.
        TextUtil.setText(rootView.findViewById(R.id.txt_word),talk1[talknum],36*WindowData.scale);

        // Grows the character vertically from its centre; the 600 ms offset starts it just as the
        // 600 ms root fade ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setStartOffset(600);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        rootView.findViewById(R.id.img_chara).startAnimation(scaleAnimation);


        AlphaAnimation ex=new AlphaAnimation(0.0f,1.0f);
        AnimationSet aniset=new AnimationSet(true);
        aniset.addAnimation(ex);
        aniset.setDuration(600);
        aniset.setFillAfter(true);
        // The talk only starts once the root has fully faded in.
        aniset.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showMessage();
            }
        });
        rootView.startAnimation(aniset);
        return rootView;
    }
    /**
     * Reveals the bubble, advances talknum past the line already in txt_word and fades the text
     * in; taps are only accepted once that fade ends.
     */
    private void showMessage() {
        rootView.findViewById(R.id.img_word).setVisibility(View.VISIBLE);
        talknum++;
        AlphaAnimation ex=new AlphaAnimation(0.0f,1.0f);
        TranslateAnimation chatrans =new TranslateAnimation(0,0,WindowData.scale*0,WindowData.scale*0);
        RotateAnimation charotate =new RotateAnimation(WindowData.scale*-5,0);
        AnimationSet aniset=new AnimationSet(false);
        aniset.addAnimation(ex);
        aniset.setDuration(400);
        aniset.setFillAfter(true);
        aniset.setInterpolator(new OvershootInterpolator());

        aniset.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Installed after the text fade, so taps during the fade are ignored.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback!=null) {
                            callback.callbackSound();
                        }
                        // True once every line has been shown, i.e. talknum has passed the last
                        // index.
                        if(talknum>talk1.length-1) {
                            if(finishFlag){
                                return;
                            }
                            // Set before the fade-out so that taps during the 400 ms fade return
                            // early.
                            finishFlag =true;
                            AlphaAnimation ex=new AlphaAnimation(1.0f,0.0f);
                            AnimationSet aniset=new AnimationSet(true);
                            aniset.addAnimation(ex);
                            aniset.setDuration(400);
                            aniset.setFillAfter(true);
                            aniset.setAnimationListener(new SimpleAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Start is reported before finish.
                                    callback.callbackStart();
                                    callback.callbackFinish();
                                }
                            });
                            rootView.startAnimation(aniset);
                        }
                        else{
                            // Removing the listener blocks taps until the next showMessage fade
                            // ends and installs a new one.
                            rootView.setOnClickListener(null);
                            rootView.findViewById(R.id.img_word).setVisibility(View.GONE);
                            // talknum was already advanced by the previous showMessage, so this
                            // writes the next line; showMessage then advances it again.
                            TextUtil.setText(rootView.findViewById(R.id.txt_word),talk1[talknum],36*WindowData.scale);
                            showMessage();
                        }
                    }
                });

            }
        });
        rootView.findViewById(R.id.txt_word).startAnimation(aniset);
    }

    /**
     * Runs the caller's callback only if no finish has happened yet, then marks the fragment
     * finished so a later tap-out fade returns early.
     */
    @Override
    public void callFinish(BaseCallback callback) {
        Util.callLog("CALLFinish:"+getClass().getCanonicalName());
        if(finishFlag){
            return;
        }
        finishFlag =true;
        callback.callbackFunction();
    }

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:"+getClass().getCanonicalName());
        // Clearing these drops references to views and the host callback once the fragment is
        // gone.
        rootView=null;
        callback=null;
        super.onDestroy();
    }

    /**
     * Host hooks: callbackSound on each tap, and callbackStart then callbackFinish after the
     * closing fade.
     */
    public interface CallbackFunction{
        public void callbackStart();
        public void callbackFinish();
        public void callbackSound();
    }
}
