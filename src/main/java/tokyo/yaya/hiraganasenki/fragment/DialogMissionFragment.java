/*
 * Shows a daily mission dialog with four mission rows, an OK button and an optional cancel button,
 * and slides it up from the bottom of the screen. The host must call setData, setGlobalData and
 * setOnCallbackFunction before the view is created. onCreateView reads the labels, and
 * checkMission reads today's stored progress through gdata. checkMission builds per-day keys from
 * the current date, reads four counters and sets each row to in progress, claimable or claimed.
 * Every exit path (OK, cancel, the return button, claiming a reward or callFinish) checks and sets
 * finishFlag before it acts, so only one exit runs per instance.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import java.util.Calendar;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

/**
 * Implements BaseFragment so the host can pass the return button through setClickReturnBtn and ask
 * for closing through callFinish.
 */
public class DialogMissionFragment extends Fragment implements BaseFragment {

    /**
     * Shared game data. checkMission reads and writes the daily mission counters through its
     * spUtil, so it must be set before onCreateView runs.
     */
    private GlobalData gdata;

    /**
     * Receiver for sound requests and for the outcome of the dialog. It is cleared in onDestroy.
     */
    private CallbackFunction callback;

    /**
     * Inflated layout. It is the target of both slide animations and the root for every
     * findViewById in this class, and it is set to null in onDestroy.
     */
    private View rootView;

    int currentnum = 1;

    /**
     * Chooses the header picture in onCreateView: true loads dialog/present.png and false loads
     * dialog/basic.png. It is read only while the view is built, so it must be set before then.
     */
    Boolean presentFlag = false;


    /**
     * Handles the return button like a tap on the footer. With no cancel label it ends through
     * callbackOK, otherwise through callbackCANCEL, in both cases after the NG sound and the 300
     * ms slide down. A call made after any exit has started does nothing, and the method returns
     * false in every case.
     */
    @Override
    public Boolean setClickReturnBtn() {

        // This is the same null test on cancel that hides the cancel button in onCreateView. The
        // return button therefore reports OK when only OK is shown, and cancel when both buttons
        // are shown.
        if(cancel == null) {

            // finishFlag is a Boolean object that is unboxed here; the constructor sets it to
            // false, so this test never meets null.
            if (finishFlag) {
                return false;
            }

            callback.callbackSoundNG();
            // Set before the animation starts, so taps that arrive during the 300 ms slide are
            // ignored.
            finishFlag = true;

            // Moves the view from its resting place down by the screen height (WindowData.height),
            // which takes it off the bottom edge.
            TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, WindowData.height);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animation2);
            animationSet2.setDuration(300);
            animationSet2.setInterpolator(new DecelerateInterpolator());
            animationSet2.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackOK();
                }
            });
            // fillAfter keeps the view at its final off-screen position after the animation ends,
            // instead of snapping back while the host handles the callback.
            animationSet2.setFillAfter(true);
            rootView.startAnimation(animationSet2);

        } else {

            if (finishFlag) {
                return false;
            }

            callback.callbackSoundNG();
            finishFlag = true;

            // Same 300 ms slide as the branch above; only the final callback differs.
            TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, WindowData.height);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animation2);
            animationSet2.setDuration(300);
            animationSet2.setInterpolator(new DecelerateInterpolator());
            animationSet2.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reached only when a cancel label was given, matching the visible cancel
                    // button.
                    callback.callbackCANCEL();
                }
            });
            animationSet2.setFillAfter(true);
            rootView.startAnimation(animationSet2);

        }

        return false;
    }

    /**
     * finishFlag has no field initializer, so this assignment is what keeps the unboxing tests
     * elsewhere from meeting null.
     */
    public DialogMissionFragment() {
        Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());
        finishFlag = false;
    }

    /**
     * Each of the four reward callbacks matches one mission row and is sent only after that row's
     * counter has been set to 500. callbackOK and callbackCANCEL report the footer buttons or the
     * return button. callbackSound and callbackSoundNG are requested just before an OK exit or a
     * negative exit starts.
     */
    public interface CallbackFunction {
        public void callbackReward1();
        public void callbackReward2();
        public void callbackReward3();
        public void callbackReward4();
        public void callbackOK();
        public void callbackCANCEL();
        public void callbackFinish();
        public void callbackStart();
        public void callbackSound();
        public void callbackSoundNG();
    }

    /**
     * Must be called before onCreateView, which ends by calling checkMission.
     */
    public void setGlobalData(GlobalData gdata) {
        this.gdata = gdata;
    }

    String ttl;
    String txt;
    String ok;
    String cancel;
    /**
     * Stores the labels used when the view is created: ttl goes to the header, and ok and cancel
     * go to the footer buttons. Passing null for cancel switches the dialog to single-button mode,
     * which hides the cancel button and gives OK the close background. The same null also decides
     * which callback setClickReturnBtn sends.
     */
    public void setData(String ttl, String txt, String ok, String cancel) {
        this.ttl = ttl;
        this.txt = txt;
        this.ok = ok;
        this.cancel = cancel;
    }

    /**
     * Every exit path calls through this receiver, so it must be set before the view is shown.
     */
    public void setOnCallbackFunction(CallbackFunction callback) {
        this.callback = callback;
    }

    private Handler mHandler;

    /**
     * Builds the whole dialog in one pass. It scales padding and text by WindowData.scale, loads
     * images from assets, picks a one- or two-button footer based on cancel, and wires touch
     * feedback and click handlers. It then starts the slide-in and finally calls checkMission,
     * which fills the four rows from today's counters and attaches their click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Util.callLog("CREATE:"+this.getClass().getCanonicalName());

        // Inflated without attaching; the fragment framework adds the returned view to container.
        rootView = inflater.inflate(R.layout.fragment_dialog_mission, container, false);

        // A clickable root consumes taps, so they do not fall through to views beneath the dialog.
        rootView.setClickable(true);

        mHandler = new Handler();

        // スケールに合わせてpaddingを調整
        rootView.findViewById(R.id.container).setPadding(0, 0, 0,  (int)(20 * WindowData.scale));
        rootView.findViewById(R.id.btn_container).setPadding((int)(20 * WindowData.scale), 0, (int)(20 * WindowData.scale), 0);

        // The font is loaded from the app assets once and shared by every text view below.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");

        ((TextView)rootView.findViewById(R.id.head_ttl)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.mission_text1)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.mission_text2)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.mission_text3)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.mission_text4)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.mission_state1)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.mission_state2)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.mission_state3)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.mission_state4)).setTypeface(face);

        ((TextView)rootView.findViewById(R.id.foot_cancel)).setTypeface(face);
        ((TextView)rootView.findViewById(R.id.foot_ok)).setTypeface(face);

        // The size argument scales with WindowData.scale: 42 for the title and 32 for all other
        // text at scale 1, giving 21 and 16 at scale 0.5.
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42 * WindowData.scale);

        // The four row labels are fixed; only the state text, icons and backgrounds depend on
        // stored progress.
        TextUtil.setText(rootView.findViewById(R.id.mission_text1), "ログイン", 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.mission_text2), "ストーリーをクリア", 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.mission_text3), "言霊大戦で勝利", 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.mission_text4), "ミッションコンプリート", 32 * WindowData.scale);

        // Padding is design pixels times scale, truncated by the int cast. At scale 1.5, 10
        // becomes 15 and 20 becomes 30; at scale 0.33, 10 becomes 3.
        rootView.findViewById(R.id.mission_text1).setPadding((int) (0 * WindowData.scale), (int) (10 * WindowData.scale), (int) (0 * WindowData.scale),  (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.mission_text2).setPadding((int) (0 * WindowData.scale), (int) (10 * WindowData.scale), (int) (0 * WindowData.scale),  (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.mission_text3).setPadding((int) (0 * WindowData.scale), (int) (10 * WindowData.scale), (int) (0 * WindowData.scale),  (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.mission_text4).setPadding((int) (0 * WindowData.scale), (int) (10 * WindowData.scale), (int) (0 * WindowData.scale),  (int) (10 * WindowData.scale));

        rootView.findViewById(R.id.mission_state1).setPadding((int) (20 * WindowData.scale), (int) (10 * WindowData.scale), (int) (20 * WindowData.scale),  (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.mission_state2).setPadding((int) (20 * WindowData.scale), (int) (10 * WindowData.scale), (int) (20 * WindowData.scale),  (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.mission_state3).setPadding((int) (20 * WindowData.scale), (int) (10 * WindowData.scale), (int) (20 * WindowData.scale),  (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.mission_state4).setPadding((int) (20 * WindowData.scale), (int) (10 * WindowData.scale), (int) (20 * WindowData.scale),  (int) (10 * WindowData.scale));

        // The cancel label may be null here; the branch below hides that button in that case.
        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 32 * WindowData.scale);

        // Single-button mode: cancel is hidden and OK takes the close background.
        if(cancel == null) {
            rootView.findViewById(R.id.foot_cancel).setVisibility(View.GONE);

            Bitmap btn_close = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/btn_close_bg.png");
            // The bitmap is wrapped without a Resources argument, so it is drawn at its own pixel
            // size rather than scaled for display density.
            rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(btn_close));

            rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(10 * WindowData.scale), 0,  (int)(10 * WindowData.scale));
            // The layout size is taken straight from the bitmap's width and height, so the button
            // exactly matches its image. The height set after this block still applies on top.
            rootView.findViewById(R.id.foot_ok).setLayoutParams(new LinearLayout.LayoutParams(btn_close.getWidth(), btn_close.getHeight()));

        } else {
            // Two-button mode: OK gets the yes background and cancel gets the no background, each
            // with 10 design pixels of vertical padding.
            Bitmap btn_ok = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/yes_bg.png");
            rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(btn_ok));

            Bitmap btn_no = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/no_bg.png");
            rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(btn_no));

            rootView.findViewById(R.id.foot_cancel).setPadding(0, (int) (10 * WindowData.scale), 0, (int) (10 * WindowData.scale));
            rootView.findViewById(R.id.foot_ok).setPadding(0, (int) (10 * WindowData.scale), 0, (int) (10 * WindowData.scale));

            rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/yes_bg.png")));
            rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/no_bg.png")));
        }

        ((TextView)rootView.findViewById(R.id.foot_ok)).setHeight((int)(88 * WindowData.scale));
        ((TextView)rootView.findViewById(R.id.foot_cancel)).setHeight((int)(88 * WindowData.scale));

        // Each mission row gets 40 design pixels of horizontal padding and 30 of vertical padding,
        // scaled.
        rootView.findViewById(R.id.mission_1).setPadding((int) (40 * WindowData.scale), (int) (30 * WindowData.scale), (int) (40 * WindowData.scale),  (int) (30 * WindowData.scale));
        rootView.findViewById(R.id.mission_2).setPadding((int) (40 * WindowData.scale), (int) (30 * WindowData.scale), (int) (40 * WindowData.scale),  (int) (30 * WindowData.scale));
        rootView.findViewById(R.id.mission_3).setPadding((int) (40 * WindowData.scale), (int) (30 * WindowData.scale), (int) (40 * WindowData.scale),  (int) (30 * WindowData.scale));
        rootView.findViewById(R.id.mission_4).setPadding((int) (40 * WindowData.scale), (int) (30 * WindowData.scale), (int) (40 * WindowData.scale),  (int) (30 * WindowData.scale));

        Bitmap dialog_bg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
        ((ImageView)rootView.findViewById(R.id.head_bg)).setImageBitmap(dialog_bg);

        // Icon 4 gets the gold bitmap; icons 1 to 3 share a single silver bitmap instance.
        Bitmap cup = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission_gold.png");
        ((ImageView)rootView.findViewById(R.id.mission_icon4)).setImageBitmap(cup);

        Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission_silver.png");
        ((ImageView)rootView.findViewById(R.id.mission_icon2)).setImageBitmap(cup2);
        ((ImageView)rootView.findViewById(R.id.mission_icon3)).setImageBitmap(cup2);
        ((ImageView)rootView.findViewById(R.id.mission_icon1)).setImageBitmap(cup2);

        Bitmap cup6 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission_silver.png");
        rootView.findViewById(R.id.mission_icon1).setPadding(0, 0, (int) (20 * WindowData.scale), 0);
        rootView.findViewById(R.id.mission_icon2).setPadding(0, 0, (int) (20 * WindowData.scale), 0);
        rootView.findViewById(R.id.mission_icon3).setPadding(0, 0, (int) (20 * WindowData.scale), 0);
        rootView.findViewById(R.id.mission_icon4).setPadding(0, 0, (int) (20 * WindowData.scale), 0);

        Bitmap head_img;
        if(presentFlag) {
            head_img = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/present.png");
        } else {
            head_img = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/basic.png");
        }
        ((ImageView)rootView.findViewById(R.id.head_img)).setImageBitmap(head_img);
        // Right padding separates the header picture from the title next to it.
        rootView.findViewById(R.id.head_img).setPadding(0, 0, (int) (20 * WindowData.scale), 0);

        // Plays the normal sound, blocks further exits and slides the dialog down over 300 ms. It
        // reports callbackOK only when the slide ends, so the host receives the result after the
        // view has left the screen.
        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This also stops double taps: a second tap arrives while the slide runs, when
                // finishFlag is already true.
                if (finishFlag) {
                    return;
                }

                callback.callbackSound();
                finishFlag = true;

                TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, WindowData.height);
                AnimationSet animationSet2 = new AnimationSet(true);
                animationSet2.addAnimation(animation2);
                animationSet2.setDuration(300);
                animationSet2.setInterpolator(new DecelerateInterpolator());
                animationSet2.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackOK();
                    }
                });
                animationSet2.setFillAfter(true);
                rootView.startAnimation(animationSet2);

            }
        });

        // Mirrors the OK handler, but uses the NG sound and callbackCANCEL. It can fire only when
        // cancel was non-null, because a GONE view receives no taps.
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (finishFlag) {
                    return;
                }

                callback.callbackSoundNG();

                finishFlag = true;

                TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, WindowData.height);
                AnimationSet animationSet2 = new AnimationSet(true);
                animationSet2.addAnimation(animation2);
                animationSet2.setDuration(300);
                animationSet2.setInterpolator(new DecelerateInterpolator());
                animationSet2.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // As with OK, the host is told only after the view has slid away.
                        callback.callbackCANCEL();
                    }
                });
                animationSet2.setFillAfter(true);
                rootView.startAnimation(animationSet2);

            }
        });

        // OKボタン
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
            // Bounds of the button in parent coordinates, captured at ACTION_DOWN and compared on
            // each ACTION_MOVE.
            private Rect rect;

            // Gives press feedback only: scale drops to 98 percent and alpha to 0.90 on down, and
            // both are restored on up or when the finger leaves the button. Returning false leaves
            // the event unconsumed, so the click listener set above still receives the tap.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(0.90f);
                    v.setScaleX(0.98f);
                    v.setScaleY(0.98f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // getX and getY are relative to the view, so adding its left and top turns
                    // them into parent coordinates to match rect. For a button at left 100 and top
                    // 500, a touch at x 20, y 10 is tested as the point 120, 510.
                    if(rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                    } else {
                        // The finger left the button, so the pressed look is removed even though
                        // the gesture continues.
                        rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                    }
                }

                return false;
            }
        });

        // CANCELボタン
        rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
            // Same pressed-look logic as the OK button, applied to cancel.
            private Rect rect;

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setScaleX(0.98f);
                    v.setScaleY(0.98f);
                    // Alpha is applied through a fresh lookup, but it targets the same view as v.
                    rootView.findViewById(R.id.foot_cancel).setAlpha(0.90f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                    } else {
                        rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                    }
                }
                return false;
            }
        });

        // Touches land on the whole row mission_1, but the pressed look (96 percent scale, alpha
        // 0.80) goes to its inner mission_btn1. The listener returns false, so the click listener
        // that checkMission may attach to the row still fires.
        rootView.findViewById(R.id.mission_1).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.mission_btn1).setScaleX(0.96f);
                    rootView.findViewById(R.id.mission_btn1).setScaleY(0.96f);
                    rootView.findViewById(R.id.mission_btn1).setAlpha(0.80f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.mission_btn1).setAlpha(1.0f);
                    rootView.findViewById(R.id.mission_btn1).setScaleX(1.0f);
                    rootView.findViewById(R.id.mission_btn1).setScaleY(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                    } else {
                        rootView.findViewById(R.id.mission_btn1).setAlpha(1.0f);
                        rootView.findViewById(R.id.mission_btn1).setScaleX(1.0f);
                        rootView.findViewById(R.id.mission_btn1).setScaleY(1.0f);
                    }
                }
                return false;
            }
        });
        // Same feedback as row 1, applied to mission_btn2.
        rootView.findViewById(R.id.mission_2).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.mission_btn2).setScaleX(0.96f);
                    rootView.findViewById(R.id.mission_btn2).setScaleY(0.96f);
                    rootView.findViewById(R.id.mission_btn2).setAlpha(0.80f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.mission_btn2).setAlpha(1.0f);
                    rootView.findViewById(R.id.mission_btn2).setScaleX(1.0f);
                    rootView.findViewById(R.id.mission_btn2).setScaleY(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                    } else {
                        rootView.findViewById(R.id.mission_btn2).setAlpha(1.0f);
                        rootView.findViewById(R.id.mission_btn2).setScaleX(1.0f);
                        rootView.findViewById(R.id.mission_btn2).setScaleY(1.0f);
                    }
                }
                return false;
            }
        });
        // Same feedback as row 1, applied to mission_btn3.
        rootView.findViewById(R.id.mission_3).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.mission_btn3).setScaleX(0.96f);
                    rootView.findViewById(R.id.mission_btn3).setScaleY(0.96f);
                    rootView.findViewById(R.id.mission_btn3).setAlpha(0.80f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.mission_btn3).setAlpha(1.0f);
                    rootView.findViewById(R.id.mission_btn3).setScaleX(1.0f);
                    rootView.findViewById(R.id.mission_btn3).setScaleY(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                    } else {
                        rootView.findViewById(R.id.mission_btn3).setAlpha(1.0f);
                        rootView.findViewById(R.id.mission_btn3).setScaleX(1.0f);
                        rootView.findViewById(R.id.mission_btn3).setScaleY(1.0f);
                    }
                }
                return false;
            }
        });
        // Same feedback as row 1, applied to mission_btn4.
        rootView.findViewById(R.id.mission_4).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.mission_btn4).setScaleX(0.96f);
                    rootView.findViewById(R.id.mission_btn4).setScaleY(0.96f);
                    rootView.findViewById(R.id.mission_btn4).setAlpha(0.80f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.mission_btn4).setAlpha(1.0f);
                    rootView.findViewById(R.id.mission_btn4).setScaleX(1.0f);
                    rootView.findViewById(R.id.mission_btn4).setScaleY(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                    } else {
                        rootView.findViewById(R.id.mission_btn4).setAlpha(1.0f);
                        rootView.findViewById(R.id.mission_btn4).setScaleX(1.0f);
                        rootView.findViewById(R.id.mission_btn4).setScaleY(1.0f);
                    }
                }
                return false;
            }
        });

        // Slide-in: the view starts one screen height below its place and moves up to it over 800
        // ms.
        TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, WindowData.height, 0.0f);
        AnimationSet animationSet2 = new AnimationSet(true);
        animationSet2.addAnimation(animation2);
        animationSet2.setDuration(800);
        // An OvershootInterpolator with tension 0.80 carries the view slightly past its resting
        // place and then settles it back.
        animationSet2.setInterpolator(new OvershootInterpolator(0.80f));
        animationSet2.setFillAfter(true);
        rootView.startAnimation(animationSet2);

        // Runs last because it looks up the mission views on rootView and needs gdata to be set
        // already.
        checkMission();

        return rootView;
    }

    /**
     * Reads today's four counters and sets each row to one of three states. A value above 300
     * means claimed, reaching the row's goal means claimable, and anything else is in progress,
     * shown as value/goal (in gray for rows 2 to 4). Tapping a claimable row writes 500 to that
     * row's key and then asks the host for the matching reward. Row 4's count is its stored value
     * plus one for each of rows 1 to 3 that is already claimed.
     */
    private void checkMission() {

        Calendar cal = Calendar.getInstance();
        // Key prefix for the day, built from the year, the zero-based month and the day of the
        // month, so January gives month 0. Each day reads and writes its own set of keys. The
        // value is final because the reward click handlers capture it.
        final String spstr = cal.get(Calendar.YEAR) + ":" + cal.get(Calendar.MONTH) + ":" + cal.get(Calendar.DAY_OF_MONTH);

        // Each key is the day prefix followed by _mission1 to _mission4.
        int mission1 = gdata.spUtil.getInt(spstr + "_mission1");
        int mission2 = gdata.spUtil.getInt(spstr + "_mission2");
        int mission3 = gdata.spUtil.getInt(spstr + "_mission3");
        int mission4 = gdata.spUtil.getInt(spstr + "_mission4");

        // Default text for row 4; each branch of the last block below overwrites it.
        TextUtil.setText(rootView.findViewById(R.id.mission_state4), 0 + "/3", 32 * WindowData.scale);

        // Row 1 has a goal of zero, so any value from 0 to 300 is claimable. Only a negative value
        // leaves it in progress. Above 300 means the reward was taken, and in that case row 4's
        // count is increased by one.
        if(mission1 > 300) {

            // プレゼントがもらえているとき
            mission4++;
            TextUtil.setText(rootView.findViewById(R.id.mission_state1), 0 + "/" + 0, 32 * WindowData.scale);
            // The state text is set to 0/0 and then hidden with alpha 0, so only the done icon
            // shows.
            rootView.findViewById(R.id.mission_state1).setAlpha(0f);

            rootView.findViewById(R.id.mission_reward1).setAlpha(1f);

            // With no background and no click listener, the claimed row does nothing on tap; its
            // touch listener still plays the pressed animation.
            rootView.findViewById(R.id.mission_btn1).setBackgroundDrawable(null);

            Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission_done.png");
            ((ImageView)rootView.findViewById(R.id.mission_reward1)).setImageBitmap(cup2);

            rootView.findViewById(R.id.mission_1).setOnClickListener(null);

        } else if(mission1 >= 0) {

            // まだプレゼントがもらえていないとき
            TextUtil.setText(rootView.findViewById(R.id.mission_state1), 0 + "/" + 0, 32 * WindowData.scale);
            // Claimable rows also hide their state text and show the reward icon in its place.
            rootView.findViewById(R.id.mission_state1).setAlpha(0f);

            rootView.findViewById(R.id.mission_reward1).setAlpha(1f);

            Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission.png");
            ((ImageView)rootView.findViewById(R.id.mission_reward1)).setImageBitmap(cup2);

            // Claimable rows get the kdmr4 background and a click listener.
            rootView.findViewById(R.id.mission_btn1).setBackgroundResource(R.drawable.kdmr4);

            rootView.findViewById(R.id.mission_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shares finishFlag with the footer buttons, so a reward tap and an OK or
                    // cancel tap cannot both go through.
                    if (finishFlag) {
                        return;
                    }

                    finishFlag = true;

                    TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, WindowData.height);
                    AnimationSet animationSet2 = new AnimationSet(true);
                    animationSet2.addAnimation(animation2);
                    animationSet2.setDuration(300);
                    animationSet2.setInterpolator(new DecelerateInterpolator());
                    animationSet2.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // 500 is written only after the slide-out ends, and then the host is
                            // told which reward to give. Because 500 is above the 300 threshold,
                            // the next checkMission shows this row as claimed.
                            gdata.spUtil.setInt(spstr + "_mission1", 500);
                            callback.callbackReward1();
                        }
                    });
                    animationSet2.setFillAfter(true);
                    rootView.startAnimation(animationSet2);

                }
            });

        } else {

            // Negative stored values reach here; for a value of -1 the text reads -1/1.
            TextUtil.setText(rootView.findViewById(R.id.mission_state1), mission1 + "/" + 1, 32 * WindowData.scale);
            rootView.findViewById(R.id.mission_reward1).setAlpha(0f);
            rootView.findViewById(R.id.mission_btn1).setBackgroundDrawable(null);
            rootView.findViewById(R.id.mission_1).setOnClickListener(null);

        }

        // Row 2 needs 5. Values up to 4 show progress in gray, such as 3/5; values from 5 to 300
        // are claimable; values above 300 are claimed and counted toward row 4.
        if(mission2 > 300) {
            mission4++;
            // プレゼントがもらえているとき
            TextUtil.setText(rootView.findViewById(R.id.mission_state2), 0 + "/" + 0, 32 * WindowData.scale);
            rootView.findViewById(R.id.mission_state2).setAlpha(0f);

            rootView.findViewById(R.id.mission_reward2).setAlpha(1f);

            rootView.findViewById(R.id.mission_btn2).setBackgroundDrawable(null);

            Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission_done.png");
            ((ImageView)rootView.findViewById(R.id.mission_reward2)).setImageBitmap(cup2);

            rootView.findViewById(R.id.mission_2).setOnClickListener(null);

        } else if(mission2 >= 5) {

            // まだプレゼントがもらえていないとき
            TextUtil.setText(rootView.findViewById(R.id.mission_state2), 0 + "/" + 0, 32 * WindowData.scale);
            rootView.findViewById(R.id.mission_state2).setAlpha(0f);

            rootView.findViewById(R.id.mission_reward2).setAlpha(1f);

            // Claimable rows use the plain mission icon, while claimed rows use the done icon.
            Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission.png");
            ((ImageView)rootView.findViewById(R.id.mission_reward2)).setImageBitmap(cup2);

            rootView.findViewById(R.id.mission_btn2).setBackgroundResource(R.drawable.kdmr4);

            rootView.findViewById(R.id.mission_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (finishFlag) {
                        return;
                    }

                    finishFlag = true;

                    TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, WindowData.height);
                    AnimationSet animationSet2 = new AnimationSet(true);
                    animationSet2.addAnimation(animation2);
                    animationSet2.setDuration(300);
                    animationSet2.setInterpolator(new DecelerateInterpolator());
                    animationSet2.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Same claim sequence as row 1, for the _mission2 key.
                            gdata.spUtil.setInt(spstr + "_mission2", 500);
                            callback.callbackReward2();
                        }
                    });
                    animationSet2.setFillAfter(true);
                    rootView.startAnimation(animationSet2);

                }
            });

        } else {

            TextUtil.setText(rootView.findViewById(R.id.mission_state2), mission2 + "/" + 5, 32 * WindowData.scale);
            ((TextView) rootView.findViewById(R.id.mission_state2)).setTextColor(Color.GRAY);

            rootView.findViewById(R.id.mission_reward2).setAlpha(0f);

            rootView.findViewById(R.id.mission_btn2).setBackgroundDrawable(null);

            rootView.findViewById(R.id.mission_2).setOnClickListener(null);

        }

        // Row 3 needs 3. For example, a stored 2 shows 2/3 in gray, and 3 makes the row claimable;
        // above 300 it is claimed and counted toward row 4.
        if(mission3 > 300) {
            mission4++;
            // プレゼントがもらえているとき
            TextUtil.setText(rootView.findViewById(R.id.mission_state3), 0 + "/" + 0, 32 * WindowData.scale);
            rootView.findViewById(R.id.mission_state3).setAlpha(0f);

            rootView.findViewById(R.id.mission_reward3).setAlpha(1f);

            rootView.findViewById(R.id.mission_btn3).setBackgroundDrawable(null);

            Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission_done.png");
            ((ImageView)rootView.findViewById(R.id.mission_reward3)).setImageBitmap(cup2);

            rootView.findViewById(R.id.mission_3).setOnClickListener(null);

        } else if(mission3 >= 3) {

            // まだプレゼントがもらえていないとき
            TextUtil.setText(rootView.findViewById(R.id.mission_state3), 0 + "/" + 0, 32 * WindowData.scale);
            rootView.findViewById(R.id.mission_state3).setAlpha(0f);

            rootView.findViewById(R.id.mission_reward3).setAlpha(1f);

            Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission.png");
            ((ImageView)rootView.findViewById(R.id.mission_reward3)).setImageBitmap(cup2);

            rootView.findViewById(R.id.mission_btn3).setBackgroundResource(R.drawable.kdmr4);

            rootView.findViewById(R.id.mission_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (finishFlag) {
                        return;
                    }

                    finishFlag = true;

                    TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, WindowData.height);
                    AnimationSet animationSet2 = new AnimationSet(true);
                    animationSet2.addAnimation(animation2);
                    animationSet2.setDuration(300);
                    animationSet2.setInterpolator(new DecelerateInterpolator());
                    animationSet2.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            gdata.spUtil.setInt(spstr + "_mission3", 500);
                            // Same claim sequence as row 1, for the _mission3 key.
                            callback.callbackReward3();
                        }
                    });
                    animationSet2.setFillAfter(true);
                    rootView.startAnimation(animationSet2);

                }
            });

        } else {

            TextUtil.setText(rootView.findViewById(R.id.mission_state3), mission3 + "/" + 3, 32 * WindowData.scale);

            rootView.findViewById(R.id.mission_reward3).setAlpha(0f);
            ((TextView)rootView.findViewById(R.id.mission_state3)).setTextColor(Color.GRAY);
            rootView.findViewById(R.id.mission_btn3).setBackgroundDrawable(null);
            rootView.findViewById(R.id.mission_3).setOnClickListener(null);

        }

        // By this point mission4 holds its stored value plus the number of claimed rows among 1 to
        // 3. With a stored 0 and rows 1 and 3 claimed it is 2, shown as 2/3; with all three
        // claimed it is 3 and becomes claimable. After the reward is taken, the stored 500 keeps
        // it above 300.
        if(mission4 > 300) {

            // プレゼントがもらえているとき
            TextUtil.setText(rootView.findViewById(R.id.mission_state4), 0 + "/" + 0, 32 * WindowData.scale);
            rootView.findViewById(R.id.mission_state4).setAlpha(0f);

            rootView.findViewById(R.id.mission_reward4).setAlpha(1f);

            rootView.findViewById(R.id.mission_btn4).setBackgroundDrawable(null);

            Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission_done.png");
            ((ImageView)rootView.findViewById(R.id.mission_reward4)).setImageBitmap(cup2);

            // The claimed final row does not respond to clicks.
            rootView.findViewById(R.id.mission_4).setOnClickListener(null);

        } else if(mission4 >= 3) {

            // まだプレゼントがもらえていないとき
            TextUtil.setText(rootView.findViewById(R.id.mission_state4), 0 + "/" + 0, 32 * WindowData.scale);
            rootView.findViewById(R.id.mission_state4).setAlpha(0f);

            rootView.findViewById(R.id.mission_reward4).setAlpha(1f);

            Bitmap cup2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "mission/icon_mission.png");
            ((ImageView)rootView.findViewById(R.id.mission_reward4)).setImageBitmap(cup2);

            rootView.findViewById(R.id.mission_btn4).setBackgroundResource(R.drawable.kdmr4);

            rootView.findViewById(R.id.mission_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (finishFlag) {
                        return;
                    }

                    finishFlag = true;

                    TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, WindowData.height);
                    AnimationSet animationSet2 = new AnimationSet(true);
                    animationSet2.addAnimation(animation2);
                    animationSet2.setDuration(300);
                    animationSet2.setInterpolator(new DecelerateInterpolator());
                    animationSet2.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Only this value is stored. The increments from rows 1 to 3 are
                            // recomputed on each checkMission and are never saved.
                            gdata.spUtil.setInt(spstr + "_mission4", 500);
                            callback.callbackReward4();

                        }
                    });
                    animationSet2.setFillAfter(true);
                    rootView.startAnimation(animationSet2);

                }
            });

        } else {

            // The text shows the combined count, so it can reach 2/3 without anything stored for
            // row 4.
            TextUtil.setText(rootView.findViewById(R.id.mission_state4), mission4 + "/" + 3, 32 * WindowData.scale);
            rootView.findViewById(R.id.mission_reward4).setAlpha(0f);
            ((TextView)rootView.findViewById(R.id.mission_state4)).setTextColor(Color.GRAY);
            rootView.findViewById(R.id.mission_btn4).setBackgroundDrawable(null);
            rootView.findViewById(R.id.mission_4).setOnClickListener(null);

        }

    }

    /**
     * Shared lock for every exit path. Once it is true, the buttons, row taps, the return button
     * and callFinish all return early, and nothing in this class sets it back to false.
     */
    private Boolean finishFlag;
    /**
     * Runs the host's finish callback at most once and blocks any later exit; unlike the other
     * exit paths, it plays no animation.
     */
    public void callFinish(BaseFragment.BaseCallback callback) {
        Util.callLog("CALLFinish:"+this.getClass().getCanonicalName());
        if(finishFlag){ return; }
        finishFlag = true;
        callback.callbackFunction();
    }

    /**
     * Drops the view and callback references before the framework's own teardown.
     */
    public void onDestroy() {
        Util.callLog("DESTROY:"+this.getClass().getCanonicalName());

        rootView = null;
        this.callback = null;

        super.onDestroy();
    }

}
