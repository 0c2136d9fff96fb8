/*
 * Plays an intro dialogue: a StreamView background, a character image and a speech window whose
 * text steps through talk1. onCreateView shows the first line and fades the whole view in over
 * 1600 ms, then showMessage reveals the img_word view and only afterwards installs a root click
 * listener. Each tap either shows the next line and calls showMessage again, or, after the last
 * line, fades the view out and calls callbackStart. finishFlag keeps that fade-out and callFinish
 * from both running.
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
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

public class IntroFragmen extends Fragment implements BaseFragment {

    private CallbackFunction callback;

    private View rootView;
    private Handler mHandler;
    /**
     * Set by the first of the final fade-out or callFinish; once true, later taps on the last line
     * and callFinish do nothing.
     */
    private Boolean finishFlag;
    StreamView sView;

    /**
     * Nine lines shown in order; index 0 is set in onCreateView and each later one by a tap.
     */
    private String[] talk1 = {"はじめまして",
            "言霊【ん】と言います",
            "この世界に伝わる\n言い伝え通り",
            "君は言霊士*として\n僕と一緒に旅に出てもらいます",
            "*言霊士（ことだまし）とは\n言霊と意思疎通が出来\n対戦をする事ができる人",
            "最強の言霊士\n（＝コトダマスター）\nになるためには",
            "言霊【あ】から【わ】までの\n10の言霊に認められる必要が\nあるのです。",
            "今のままでは\n門前払いされてしまいますので",
            "まずは特訓をしますので\n僕と一緒に言霊の使い方を\n覚えてみましょう"};
    /**
     * Advanced in showMessage before the tap that displays the line, so it holds the index of the
     * line the next tap will show.
     */
    private int talknum = 0;

    public IntroFragmen() {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }

    // ---- PUBLIC CALLBACK METHOD
    public interface CallbackFunction {
        public void callbackSound();

        public void callbackStart();

        public void callbackFinish();
    }

    public void setOnCallbackFunction(CallbackFunction func) {
        callback = func;
    }

    @Override
    public Boolean setClickReturnBtn() {
        // The return button is ignored here: nothing closes and false is always returned.
        return false;
    }

    // ---- OVERRIDE METHOD
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.callLog("CREATE:" + getClass().getCanonicalName());

        rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        rootView.setClickable(true);
        mHandler = new Handler();

        sView = new StreamView(getActivity().getApplicationContext());
        sView.setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "intro/bg.png"));
        ((FrameLayout) rootView.findViewById(R.id.bg_container)).addView(sView);

        Bitmap chara = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "intro/chara1.png");
        ((ImageView) rootView.findViewById(R.id.img_chara)).setImageBitmap(chara);
        Bitmap win = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "intro/textarea.png");
        ((ImageView) rootView.findViewById(R.id.img_bg_word)).setImageBitmap(win);
        ((ImageView) rootView.findViewById(R.id.img_bg_no)).setImageBitmap(win);

        (rootView.findViewById(R.id.img_word)).setVisibility(View.GONE);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.txt_word)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.txt_word)).setGravity(Gravity.CENTER);

        // talknum is still 0 here, so the first line appears under the fade-in without a tap.
        TextUtil.setText(rootView.findViewById(R.id.txt_word), talk1[talknum], 36 * WindowData.scale);

        Animation a = new AlphaAnimation(0, 1);
        Animation b = new ScaleAnimation(1.1f, 1, 1.1f, 1, WindowData.width / 2, WindowData.height / 2);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(a);
        set.setDuration(1600);
        set.setFillAfter(true);
        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showMessage();
            }
        });
        // No click listener exists until this fade and the following reveal end, so earlier taps
        // are absorbed by the clickable root and do nothing.
        rootView.startAnimation(set);

        return rootView;
    }

    private void showMessage() {
        (rootView.findViewById(R.id.img_word)).setVisibility(View.VISIBLE);
        // Trace: the first call makes it 1; a tap then shows talk1[1] and calls again, making it
        // 2; after talk1[8] is shown it is 9.
        talknum++;

        Animation a = new AlphaAnimation(0, 1);
        // Slides img_word up by 10 scaled px into place while it fades in, both after a 400 ms
        // delay.
        Animation b = new TranslateAnimation(0, 0, 10 * WindowData.scale, 0);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(a);
        set.addAnimation(b);
        set.setDuration(800);
        set.setStartOffset(400);
        set.setFillAfter(true);
        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Installed only when the reveal ends, so taps during the animation cannot skip
                // ahead.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.callbackSound();
                        // With talknum at 9 and talk1.length - 1 at 8, the tap after the last line
                        // starts the fade-out instead of showing a line.
                        if (talknum > talk1.length - 1) {
                            if (finishFlag) return;
                            finishFlag = true;

                            Animation anim2 = new AlphaAnimation(1, 0);
                            Animation anim = new ScaleAnimation(1, 0.96f, 1, 0.96f, WindowData.width / 2, WindowData.height / 2);

                            final AnimationSet set = new AnimationSet(true);
                            set.addAnimation(anim2);
                            set.setDuration(800);
                            set.setFillAfter(true);
                            set.setAnimationListener(new SimpleAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    callback.callbackStart();
                                }
                            });
                            rootView.startAnimation(set);
                        } else {
                            // Removing the listener before showMessage stops taps during the next
                            // reveal; showMessage installs a new one when that reveal ends.
                            rootView.setOnClickListener(null);
                            (rootView.findViewById(R.id.img_word)).setVisibility(View.GONE);
                            TextUtil.setText(rootView.findViewById(R.id.txt_word), talk1[talknum], 36 * WindowData.scale);
                            showMessage();
                        }
                    }
                });
            }
        });
        (rootView.findViewById(R.id.img_word)).startAnimation(set);
    }

    @Override
    public void callFinish(BaseFragment.BaseCallback aCallback) {
        Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        if (finishFlag) return;
        finishFlag = true;

        aCallback.callbackFunction();
    }

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + getClass().getCanonicalName());
        // sView is created only in onCreateView, so these calls rely on the view having been built
        // before destruction.
        sView.destroyDrawingCache();
        sView.destroy();
        rootView = null;
        callback = null;
        super.onDestroy();
    }
}
