/*
 * Shows a dialog listing the five best times for one entry, read from saved preferences under a
 * numeric ID, with an OK button and an optional cancel button. Callers must call setData, setID
 * and setOnCallbackFunction before the view is created, because onCreateView reads the texts, the
 * ID and gdata, and the button handlers use the callback. The view slides up from below when
 * created. OK, cancel or the return key slides it back down and, once that animation ends, reports
 * the choice through the callback. All exit paths share finishFlag, so only the first one to run
 * does anything.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class DialogRankFragment extends Fragment implements BaseFragment {
    /**
     * Title, body, OK and cancel texts from setData. A null cancel hides the cancel button and
     * makes the return key act as OK.
     */
    String ttl;
    String txt;
    String ok;
    String cancel;
    /**
     * Preference key for the saved ranking, turned into a string with Integer.toString when it is
     * read.
     */
    int ID;
    int currentnum = 1;
    GlobalData gdata;
    /**
     * Picks present.png instead of basic.png for the header image. It is read only while the view
     * is built, so it must be set before that.
     */
    Boolean presentFlag = false;

    /**
     * Hooks supplied by the host. This class calls a sound hook when a button is accepted, then
     * callbackOK or callbackCANCEL when the exit animation ends.
     */
    public interface CallbackFunction {
        void callbackStart();

        void callbackFinish();

        void callbackSound();

        void callbackSoundNG();

        void callbackCANCEL();

        void callbackOK();
    }

    private CallbackFunction callback;

    /**
     * Stores the four texts. They are read only in onCreateView, so changes made after the view
     * exists do not show.
     */
    public void setData(String txt_ttl, String txt_txt, String txt_ok, String txt_cancel) {
        ttl = txt_ttl;
        txt = txt_txt;
        ok = txt_ok;
        cancel = txt_cancel;
    }

    /**
     * Supplies the ranking key and the shared data holder whose spUtil gives access to saved
     * strings. Both are required before onCreateView, which dereferences gdata.
     */
    public void setID(int argID, GlobalData argGdata) {
        ID = argID;
        gdata = argGdata;
    }

    public void setOnCallbackFunction(CallbackFunction callback) {
        this.callback = callback;
    }

    private View rootView;
    private Handler mHandler;

    /**
     * Set by the first exit action (OK, cancel, return key or callFinish). Each later action
     * checks it and returns, so callbacks cannot fire twice from double taps.
     */
    private Boolean finishFlag;

    public DialogRankFragment() {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.callLog("CREATE:" + getClass().getCanonicalName());
        // A clickable root consumes touches, so taps on the dialog area do not reach views beneath
        // the fragment.
        rootView = inflater.inflate(R.layout.fragment_rank_dialog, container, false);
        rootView.setClickable(true);
        mHandler = new Handler();

        // Sizes are multiplied by WindowData.scale. For example, with scale 1.5 the 20 unit bottom
        // padding becomes 30 pixels after the int cast truncates.
        rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int) (WindowData.scale * 20));
        rootView.findViewById(R.id.btn_container).setPadding((int) (WindowData.scale * 20), 0, (int) (WindowData.scale * 20), 0);

        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.head_ttl)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.txt_main)).setTypeface(type);

        ((TextView) rootView.findViewById(R.id.txt_main1)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.txt_main2)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.txt_main3)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.txt_main4)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.txt_main5)).setTypeface(type);

        rootView.findViewById(R.id.txt_main).setPadding(0, (int) (WindowData.scale * 5), 0, 0);
        rootView.findViewById(R.id.txt_main1).setPadding(0, (int) (WindowData.scale * 5), 0, (int) (WindowData.scale * 5));
        rootView.findViewById(R.id.txt_main2).setPadding(0, (int) (WindowData.scale * 5), 0, (int) (WindowData.scale * 5));
        rootView.findViewById(R.id.txt_main3).setPadding(0, (int) (WindowData.scale * 5), 0, (int) (WindowData.scale * 5));
        rootView.findViewById(R.id.txt_main4).setPadding(0, (int) (WindowData.scale * 5), 0, (int) (WindowData.scale * 5));
        rootView.findViewById(R.id.txt_main5).setPadding(0, (int) (WindowData.scale * 5), 0, (int) (WindowData.scale * 5));

        Bitmap bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "gameinfo/info_clock.png");
        ((ImageView) rootView.findViewById(R.id.img_main)).setImageBitmap(bmp);
        rootView.findViewById(R.id.img_main).setPadding(0, 0, 0, (int) (WindowData.scale * 20));

        ((TextView) rootView.findViewById(R.id.foot_cancel)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.foot_ok)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.foot_ok)).setHeight((int) (WindowData.scale * 88));
        ((TextView) rootView.findViewById(R.id.foot_cancel)).setHeight((int) (WindowData.scale * 88));
        // TextUtil.setText takes a text size already scaled, here 42 units for the title and 32
        // for the body.
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_main), txt, 32 * WindowData.scale);


        // Builds the list of five times in display order. Index 0 is the first place.
        List<Long> score = new ArrayList<>();
        // An empty saved string means no ranking is stored yet, so a default JSON with five
        // entries is parsed instead. Each entry uses 1000000, which the display loop treats as no
        // record.
        if (gdata.spUtil.getString(Integer.toString(ID)).isEmpty()) {
            JSONArray rankingArray = JsonUtil.getJsonArray(JsonUtil.toJsonObject("{\"ranking\":[{\"score\":1000000},{\"score\":1000000},{\"score\":1000000},{\"score\":1000000},{\"score\":1000000}]}"), "ranking");
            for (int ii = 0; ii < rankingArray.length(); ii++) {
                score.add(JsonUtil.getLong(JsonUtil.getJsonObject(rankingArray, ii), "score"));
            }
        } else {
            // The stored JSON must hold a "ranking" array of objects with a "score" field. It
            // needs at least five entries, because the loop below reads indexes 0 to 4 with
            // score.get.
            JSONArray rankingArray = JsonUtil.getJsonArray(JsonUtil.toJsonObject(gdata.spUtil.getString(Integer.toString(ID))), "ranking");
            for (int ii = 0; ii < rankingArray.length(); ii++) {
                score.add(JsonUtil.getLong(JsonUtil.getJsonObject(rankingArray, ii), "score"));
            }
        }
        // Text views for places one to five, matched by index to the score list.
        int[] viewarray = new int[]{
                R.id.txt_main1, R.id.txt_main2, R.id.txt_main3, R.id.txt_main4, R.id.txt_main5
        };
        for (int ii = 0; ii < viewarray.length; ii++) {
            String timeText = Long.toString(score.get(ii));
            // The Long is unboxed and compared numerically. An entry equal to the 1000000
            // placeholder shows dashes instead of a time.
            if (score.get(ii) == 1000000) {
                timeText = "--.---";
            } else {
                // Inserts a colon before the last three digits of strings 4 to 7 characters long.
                // For example, 12345 becomes "12:345". Values of three digits or fewer, such as
                // 987, and values of eight digits or more are shown unchanged.
                if (timeText.length() > 3 && timeText.length() < 8) {
                    timeText = timeText.substring(0, timeText.length() - 3) + ":" + timeText.substring(timeText.length() - 3);
                }
            }
            // Label format is place number, "位 : ", the time, then "秒". For example, index 0
            // holding 12345 gives "1位 : 12:345秒".
            setTextToScore(viewarray[ii], (ii + 1) + "位 : " + timeText + "秒");
        }

        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 32 * WindowData.scale);

        Bitmap bmp1 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank1.png");
        ((ImageView) rootView.findViewById(R.id.rank_main1)).setImageBitmap(bmp1);
        Bitmap bmp2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank2.png");
        ((ImageView) rootView.findViewById(R.id.rank_main2)).setImageBitmap(bmp2);
        Bitmap bmp3 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank3.png");
        ((ImageView) rootView.findViewById(R.id.rank_main3)).setImageBitmap(bmp3);
        Bitmap bmp4 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank4.png");
        ((ImageView) rootView.findViewById(R.id.rank_main4)).setImageBitmap(bmp4);
        Bitmap bmp5 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank5.png");
        ((ImageView) rootView.findViewById(R.id.rank_main5)).setImageBitmap(bmp5);

        (rootView.findViewById(R.id.rank_main1)).setPadding(0, 0, (int) (WindowData.scale * 10), 0);
        (rootView.findViewById(R.id.rank_main2)).setPadding(0, 0, (int) (WindowData.scale * 10), 0);
        (rootView.findViewById(R.id.rank_main3)).setPadding(0, 0, (int) (WindowData.scale * 10), 0);
        (rootView.findViewById(R.id.rank_main4)).setPadding(0, 0, (int) (WindowData.scale * 10), 0);
        (rootView.findViewById(R.id.rank_main5)).setPadding(0, 0, (int) (WindowData.scale * 10), 0);

        (rootView.findViewById(R.id.foot_cancel)).setPadding(0, (int) (WindowData.scale * 10), 0, (int) (WindowData.scale * 10));
        (rootView.findViewById(R.id.foot_ok)).setPadding(0, (int) (WindowData.scale * 10), 0, (int) (WindowData.scale * 10));

        (rootView.findViewById(R.id.foot_ok)).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/yes_bg.png")));
        (rootView.findViewById(R.id.foot_cancel)).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/no_bg.png")));

        // With no cancel text the cancel button is removed from the layout, leaving only OK.
        if (cancel == null) {
            (rootView.findViewById(R.id.foot_cancel)).setVisibility(View.GONE);
        }

        (rootView.findViewById(R.id.txt_container)).setPadding((int) (WindowData.scale * 40), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40));
        (rootView.findViewById(R.id.txt_container_in)).setPadding((int) (WindowData.scale * 40), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40));
        Bitmap bmp_bg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
        ((ImageView) rootView.findViewById(R.id.head_bg)).setImageBitmap(bmp_bg);
        Bitmap bmp_basic;
        if (presentFlag) {
            bmp_basic = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/present.png");
        } else {
            bmp_basic = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/basic.png");
        }
        ((ImageView) rootView.findViewById(R.id.head_img)).setImageBitmap(bmp_basic);
        (rootView.findViewById(R.id.head_img)).setPadding(0, 0, (int) (WindowData.scale * 20), 0);

        // The OK tap checks finishFlag before anything else, so a second tap during the exit
        // animation is ignored.
        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (finishFlag) return;
                callback.callbackSound();
                finishFlag = true;

                // Slides the whole dialog down by one screen height over 300 ms. setFillAfter
                // keeps it off screen after the animation, and callbackOK runs only when the
                // animation ends.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, 0, WindowData.height
                );
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(300);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackOK();
                    }
                });
                animationSet.setFillAfter(true);
                rootView.startAnimation(animationSet);
            }
        });
        // Same exit as OK, but plays the NG sound and reports callbackCANCEL when the slide
        // finishes.
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (finishFlag) return;
                callback.callbackSoundNG();
                finishFlag = true;

                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, 0, WindowData.height
                );
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(300);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackCANCEL();
                    }
                });
                animationSet.setFillAfter(true);
                rootView.startAnimation(animationSet);
            }
        });

        // Press feedback only. On down the button dims to 0.9 alpha and shrinks to 0.98 scale. On
        // up, or when the finger leaves the bounds captured at down, it is restored.
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(
                new View.OnTouchListener() {
                    private Rect rect;
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);
                            v.setScaleX(0.98f);
                            v.setScaleY(0.98f);
                            // Bounds are in parent coordinates, so the move check below adds
                            // getLeft and getTop to the view-local event position before testing
                            // containment.
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        }
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
                                v.setScaleX(1f);
                                v.setScaleY(1f);
                            }
                        }
                        // Returning false lets the click listener still receive the event, so the
                        // tap is handled there.
                        return false;
                    }
                });
        // Mirrors the OK button's press feedback for the cancel button.
        rootView.findViewById(R.id.foot_cancel).setOnTouchListener(
                new View.OnTouchListener() {
                    private Rect rect;
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setScaleX(0.98f);
                            v.setScaleY(0.98f);
                            rootView.findViewById(R.id.foot_cancel).setAlpha(0.9f);
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        }
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
                                v.setScaleX(1f);
                                v.setScaleY(1f);
                            }
                        }
                        return false;
                    }
                });

        // Entry animation moves the dialog from one screen height below up to its place over 800
        // ms. The overshoot tension of 0.8 makes it pass its final spot slightly and settle back.
        final TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 0, WindowData.height, 0
        );
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new OvershootInterpolator(0.8f));
        animationSet.setFillAfter(true);
        rootView.startAnimation(animationSet);
        return rootView;
    }

    /**
     * Writes one ranking line at the shared 32 unit size. It needs rootView, so it only works
     * between onCreateView and onDestroy.
     */
    public void setTextToScore(int tid, String txt) {
        TextUtil.setText(rootView.findViewById(tid), txt, 32 * WindowData.scale);
    }

    /**
     * Return key handling. Without a cancel button it acts like OK, with the normal sound and
     * callbackOK. Otherwise it acts like cancel, with the NG sound and callbackCANCEL. Both
     * branches use the same 300 ms slide down, and the method returns false in every case.
     */
    @Override
    public Boolean setClickReturnBtn() {
        if (cancel == null) {
            if (finishFlag) return false;
            callback.callbackSound();
            finishFlag = true;

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0, 0, 0, WindowData.height
            );
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(300);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackOK();
                }
            });
            animationSet.setFillAfter(true);
            rootView.startAnimation(animationSet);
        } else {
            if (finishFlag) return false;
            callback.callbackSoundNG();
            finishFlag = true;

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0, 0, 0, WindowData.height
            );
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(300);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackCANCEL();
                }
            });
            animationSet.setFillAfter(true);
            rootView.startAnimation(animationSet);
        }
        return false;
    }

    /**
     * Ends the dialog at once, with no animation, by calling the given callback. If an exit has
     * already started, finishFlag makes this a no-op, so the caller's callback is not invoked.
     */
    @Override
    public void callFinish(BaseCallback callback) {
        Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        if (finishFlag) return;
        finishFlag = true;
        callback.callbackFunction();
    }

    /**
     * Drops the view and callback references so they are not held past the fragment's life.
     */
    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + getClass().getCanonicalName());

        rootView = null;
        callback = null;
        super.onDestroy();
    }
}
