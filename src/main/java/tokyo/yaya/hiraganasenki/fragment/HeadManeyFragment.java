/*
 * Shows a dialog that slides up from the bottom of the screen, with a title, four priced item rows
 * (the fourth hidden), and a cancel button whose OK partner is hidden. Every user action goes to a
 * host-supplied CallbackFunction. The host must call setData and setOnCallbackFunction before the
 * view is created, because onCreateView reads the strings and every listener dereferences the
 * callback. Closing by cancel tap, OK tap or return key sets finishFlag, slides the view down, and
 * fires callbackCANCEL or callbackOK when that animation ends. The shared flag lets only the first
 * close attempt, including callFinish, take effect.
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

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

/**
 * The fragment owns one inflated view tree; it holds its listeners' state in the fields below
 * until onDestroy clears them.
 */
public class HeadManeyFragment extends Fragment implements BaseFragment {

    int currentnum = 1;

    /**
     * Set by setOnCallbackFunction and cleared in onDestroy; every click handler and animation-end
     * listener calls through it without a null check, so it must be set before the user can touch
     * the dialog.
     */
    private CallbackFunction callback;

    private View rootView;
    private Handler mHandler;

    /**
     * ttl, ok and cancel are only read when the view is built; cancel being null also switches the
     * return key from cancel to OK.
     */
    String txt, ttl, ok, cancel;

    /**
     * Once true, the OK, cancel and return-key handlers and callFinish all return early, so the
     * dialog closes and reports at most once.
     */
    private Boolean finishFlag;

    public HeadManeyFragment() {

        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());

        // Boxed Boolean, so it must be given a value here; unboxing a null in the guards would
        // throw.
        finishFlag = false;

    }

    /**
     * Only stores the strings; calling it after onCreateView does not update the visible texts.
     */
    public void setData(String ttl, String txt, String ok, String cancel) {

        this.ttl = ttl;
        this.txt = txt;
        this.ok = ok;
        this.cancel = cancel;

    }

    public void setOnCallbackFunction(CallbackFunction c) {

        callback = c;

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Util.callLog("CREATE:" + getClass().getCanonicalName());

        // Inflates the store layout; the views looked up below (rows 1 to 4, head and foot ids)
        // are expected to exist in it.
        rootView = inflater.inflate(R.layout.fragment_store, container, false);

        // A clickable root consumes touches on the dialog's empty areas instead of letting them
        // reach views underneath.
        rootView.setClickable(true);
        mHandler = new Handler();

        // padding
        int padding = (int) (20f * WindowData.scale);
        // All sizes are design pixels times WindowData.scale; with scale 1.5, padding becomes
        // (int) 30.0 = 30 px.
        rootView.findViewById(R.id.container).setPadding(0, 0, 0, padding);
        rootView.findViewById(R.id.btn_container).setPadding(padding, 0, padding, 0);

        // The same typeface object is applied to the title, every row label and price, and both
        // footer buttons.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView)rootView.findViewById(R.id.head_ttl)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.txt_1)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.val_1)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.txt_2)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.val_2)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.txt_3)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.val_3)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.txt_4)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.val_4)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.foot_cancel)).setTypeface(tf);
        ((TextView)rootView.findViewById(R.id.foot_ok)).setTypeface(tf);

        // TEXT
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42f * WindowData.scale);

        // Row labels and prices are fixed here; only the title and footer texts come from setData.
        // Row 3 shows an action label in place of a price.
        TextUtil.setText(rootView.findViewById(R.id.txt_1), "小判 1000枚", 32f * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.val_1), "100円", 28f * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_2), "小判 3000枚", 32f * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.val_2), "300円", 28f * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_3), "小判 300枚", 32f * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.val_3), "CMを見る", 28f * WindowData.scale);

        // Row 4 is filled in but hidden, and a GONE view receives no clicks, so its callbackMenu4
        // listener cannot fire while this line stays.
        rootView.findViewById(R.id.layout_4).setVisibility(View.GONE);
        TextUtil.setText(rootView.findViewById(R.id.txt_4), "金のまねき猫 7個", 32f * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.val_4), "3000円", 28f * WindowData.scale);

        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, 36f * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 36f * WindowData.scale);

        rootView.findViewById(R.id.foot_cancel).setPadding(0, (int)(20f * WindowData.scale), 0, (int)(20f * WindowData.scale));
        rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(20f * WindowData.scale), 0, (int)(20f * WindowData.scale));

        // With foot_ok hidden, the visible ways to close are the cancel button and the return key.
        rootView.findViewById(R.id.foot_ok).setVisibility(View.GONE);

        ((TextView)rootView.findViewById(R.id.foot_ok)).setHeight((int) (88f * WindowData.scale));
        ((TextView)rootView.findViewById(R.id.foot_cancel)).setHeight((int) (88f * WindowData.scale));

        // Labels get a 20 px left inset and 40 px elsewhere at scale 1; at scale 2 that is 40 and
        // 80 px. Prices drop the left inset and icons keep only a left inset.
        rootView.findViewById(R.id.txt_1).setPadding((int)(20f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale));
        rootView.findViewById(R.id.val_1).setPadding((int)(0f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale));
        rootView.findViewById(R.id.img_1).setPadding((int)(40f * WindowData.scale), (int)(0f * WindowData.scale), (int)(0f * WindowData.scale), (int)(0f * WindowData.scale));
        rootView.findViewById(R.id.txt_2).setPadding((int)(20f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale));
        rootView.findViewById(R.id.val_2).setPadding((int)(0f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale));
        rootView.findViewById(R.id.img_2).setPadding((int)(40f * WindowData.scale), (int)(0f * WindowData.scale), (int)(0f * WindowData.scale), (int)(0f * WindowData.scale));
        rootView.findViewById(R.id.txt_3).setPadding((int)(20f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale));
        rootView.findViewById(R.id.val_3).setPadding((int)(0f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale));
        rootView.findViewById(R.id.img_3).setPadding((int)(40f * WindowData.scale), (int)(0f * WindowData.scale), (int)(0f * WindowData.scale), (int)(0f * WindowData.scale));
        rootView.findViewById(R.id.txt_4).setPadding((int)(20f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale));
        rootView.findViewById(R.id.val_4).setPadding((int)(0f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale), (int)(40f * WindowData.scale));
        rootView.findViewById(R.id.img_4).setPadding((int)(40f * WindowData.scale), (int)(0f * WindowData.scale), (int)(0f * WindowData.scale), (int)(0f * WindowData.scale));

        // IMG

        Bitmap bgBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
        ((ImageView) rootView.findViewById(R.id.head_bg)).setImageBitmap(bgBitmap);

        // One bitmap instance is shared by all four row icons rather than loaded per row.
        Bitmap kobanBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/koban.png");
        ((ImageView) rootView.findViewById(R.id.img_1)).setImageBitmap(kobanBitmap);
        ((ImageView) rootView.findViewById(R.id.img_2)).setImageBitmap(kobanBitmap);
        ((ImageView) rootView.findViewById(R.id.img_3)).setImageBitmap(kobanBitmap);
        ((ImageView) rootView.findViewById(R.id.img_4)).setImageBitmap(kobanBitmap);

        Bitmap closeBtnBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/btn_close_bg.png");
        rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(closeBtnBitmap));

        // FUNCTION

        rootView.findViewById(R.id.head_img).setPadding(0, 0, (int)(20f * WindowData.scale), 0);

        // Sets finishFlag before starting the 300 ms exit animation, so taps during the slide are
        // ignored. callbackOK waits for the animation end so the host sees the dialog fully off
        // screen.
        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishFlag) {
                    return;
                }

                callback.callbackSound();
                finishFlag = true;

                // Moves the view down by the full window height; with setFillAfter it stays off
                // screen after the animation until the host removes it.
                TranslateAnimation trans = new TranslateAnimation(0f, 0f, 0f, WindowData.height);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(trans);
                set.setDuration(300);
                set.setInterpolator(new DecelerateInterpolator());
                set.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackOK();
                    }
                });
                set.setFillAfter(true);
                rootView.startAnimation(set);
            }
        });

        // Same exit sequence as OK but reports callbackCANCEL.
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishFlag) {
                    return;
                }

                callback.callbackSound();
                finishFlag = true;

                TranslateAnimation trans = new TranslateAnimation(0f, 0f, 0f, WindowData.height);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(trans);
                set.setDuration(300);
                set.setInterpolator(new DecelerateInterpolator());
                set.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackCANCEL();
                    }
                });
                set.setFillAfter(true);
                rootView.startAnimation(set);
            }
        });

        // Tracks the button's bounds from the last ACTION_DOWN and restores full alpha on release
        // or when the finger leaves. Returning false leaves normal click detection to the view.
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(1f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The touch point is local to the view, so adding getLeft/getTop puts it in
                    // the parent coordinates used by rect. For left 100 and x 30 this tests 130
                    // against 100..right.
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        rootView.findViewById(R.id.foot_ok).setAlpha(1f);
                    }
                }
                return false;
            }
        });

        rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Shrinks the button to 99% while pressed as press feedback; the up and
                    // move-out branches put the scale back to 1.
                    v.setScaleX(0.99f);
                    v.setScaleY(0.99f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }
                }
                return false;
            }
        });

        // OPEN
        TranslateAnimation trans = new TranslateAnimation(0f, 0f, WindowData.height, 0f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.setDuration(800);
        set.setInterpolator(new OvershootInterpolator(0.8f));
        set.setFillAfter(true);
        rootView.startAnimation(set);

        // Row listeners are attached after the footer ones; only the footer handlers check
        // finishFlag.
        setEventFunc();

        return rootView;
    }

    /**
     * Row taps are not guarded by finishFlag, so they still call the host while the close
     * animation runs. Each plays the sound, then asks the host to handle that row.
     */
    private void setEventFunc() {

        rootView.findViewById(R.id.layout_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                callback.callbackMenu1();
            }
        });

        rootView.findViewById(R.id.layout_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                callback.callbackMenu2();
            }
        });

        rootView.findViewById(R.id.layout_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                callback.callbackMenu3();
            }
        });

        rootView.findViewById(R.id.layout_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                callback.callbackMenu4();
            }
        });
    }

    /**
     * Handles the return key with the same guarded 300 ms slide-down as the footer buttons. It
     * returns false on every path, including when a close is already under way.
     */
    @Override
    public Boolean setClickReturnBtn() {

        if (finishFlag) {
            return false;
        }

        callback.callbackSound();
        finishFlag = true;

        // without a cancel button the return key acts as OK
        final boolean noCancel = cancel == null;

        TranslateAnimation trans = new TranslateAnimation(0f, 0f, 0f, WindowData.height);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // noCancel is captured when the key is pressed, so the choice between OK and
                // cancel is made then, not when the animation ends.
                if (noCancel) {
                    callback.callbackOK();
                } else {
                    callback.callbackCANCEL();
                }
            }
        });
        set.setFillAfter(true);
        rootView.startAnimation(set);

        return false;
    }

    /**
     * Host-driven close: no animation and no OK or cancel report, only c. It sets the shared flag,
     * so later taps and return keys do nothing and a second callFinish does not call c again.
     */
    @Override
    public void callFinish(BaseFragment.BaseCallback c) {

        Util.callLog("CALLFinish:" + getClass().getCanonicalName());

        if (finishFlag) {
            return;
        }

        finishFlag = true;

        c.callbackFunction();
    }

    @Override
    public void onDestroy() {

        Util.callLog("DESTROY:" + getClass().getCanonicalName());

        // Drops the view and host references when the fragment is destroyed.
        rootView = null;
        callback = null;

        super.onDestroy();
    }

    /**
     * The fragment calls callbackSound before each row or close action, callbackMenu1 to
     * callbackMenu4 for row taps, and callbackOK or callbackCANCEL after the exit animation.
     * callbackFinish and callbackStart are declared, but this fragment calls neither.
     */
    public interface CallbackFunction {

        void callbackFinish();

        void callbackStart();

        void callbackSound();

        void callbackMenu1();

        void callbackMenu2();

        void callbackMenu3();

        void callbackMenu4();

        /**
         * Fires from an exit-animation end: an OK tap, or the return key when no cancel text was
         * set.
         */
        void callbackOK();

        /**
         * Fires after the exit animation for a cancel tap, or for the return key when a cancel
         * text was set.
         */
        void callbackCANCEL();

    }

}
