/*
 * Shows a panel that slides up from the bottom of the screen with a title, four fixed offer rows
 * and a close button, and reports the user's choice through CallbackFunction. The caller must call
 * setData and setOnCallbackFunction before the view is created, because onCreateView reads the
 * strings and every handler calls the listener. onCreateView inflates and styles the layout, wires
 * the handlers and starts the entry animation. The back action, both footer buttons and callFinish
 * share finishFlag, so only the first of them takes effect; the first three slide the panel down
 * and then report, while callFinish runs its callback at once.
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
 * Implements BaseFragment, so the host can route back presses to setClickReturnBtn and end the
 * dialog through callFinish.
 */
public class HeadLifeFragment extends Fragment implements BaseFragment {
    /**
     * Title, body text and footer labels set by setData and read only in onCreateView, so later
     * changes do not reach a view that already exists.
     */
    String ttl;
    String txt;
    String ok;
    String cancel;
    int currentnum = 1;

    /**
     * Handles a back press the same way as the footer. A null cancel label reports OK, and any
     * other value reports CANCEL, after the 300 ms slide-out. It returns false on every path,
     * including when finishFlag is already set and the call is ignored.
     */
    @Override
    public Boolean setClickReturnBtn(){
        // The cancel label decides which result back reports. When the dialog was set up without a
        // cancel label, leaving counts as confirming.
        if( cancel == null ){
            if (finishFlag) return false;
            callback.callbackSound();
            // Set before the animation starts, so repeated back presses during the 300 ms slide
            // cannot start a second animation or report twice.
            finishFlag = true;

            // Moves the panel from its current place down by one full screen height
            // (WindowData.height), which takes it fully off screen.
            TranslateAnimation slideOut = new TranslateAnimation(
                    0, 0,
                    0, WindowData.height
            );
            AnimationSet slideOutSet = new AnimationSet(true);
            slideOutSet.addAnimation(slideOut);
            slideOutSet.setDuration(300);
            slideOutSet.setInterpolator(new DecelerateInterpolator());
            // The result is reported only when the animation ends, so the listener acts after the
            // panel has left the screen.
            slideOutSet.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackOK();
                }
            });
            // Keeps the panel at its end position after the animation. Without it, the view would
            // jump back on screen until the listener removes the fragment.
            slideOutSet.setFillAfter(true);
            rootView.startAnimation(slideOutSet);
        } else {
            if (finishFlag ) return false;
            callback.callbackSound();
            finishFlag = true;

            TranslateAnimation slideOut = new TranslateAnimation(
                    0, 0,
                    0, WindowData.height
            );
            AnimationSet slideOutSet = new AnimationSet(true);
            slideOutSet.addAnimation(slideOut);
            slideOutSet.setDuration(300);
            slideOutSet.setInterpolator(new DecelerateInterpolator());
            slideOutSet.setAnimationListener(new SimpleAnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackCANCEL();
                }
            });
            slideOutSet.setFillAfter(true);
            rootView.startAnimation(slideOutSet);
        }
        return false;
    }

    public HeadLifeFragment()
    {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        // finishFlag is a boxed Boolean that every guard unboxes, so it must be non-null before
        // any handler runs; this assignment ensures that.
        finishFlag = false;

    }

    private View rootView;
    private Handler mHandler;
    /**
     * Shared by the back action, both footer buttons and callFinish. Once true, all of them ignore
     * further calls, so at most one result is reported.
     */
    private Boolean finishFlag;
    /**
     * Must be called before the fragment's view is created. A null cancel changes what
     * setClickReturnBtn reports, and the labels are passed to TextUtil.setText as given.
     */
    public void setData(String ttl, String txt, String ok,String cancel)
    {
        this.ttl = ttl;
        this.txt = txt;
        this.ok = ok;
        this.cancel = cancel;
    }

    /**
     * Listener for the host. callbackSound is called before each result or menu action, callbackOK
     * and callbackCANCEL follow the slide-out, and callbackMenu1 to callbackMenu4 match the four
     * offer rows. callbackFinish and callbackStart are not called here.
     */
    public interface CallbackFunction {
        void callbackFinish();
        void callbackStart();
        void callbackOK();
        void callbackCANCEL();
        void callbackSound();
        void callbackMenu1();
        void callbackMenu2();
        void callbackMenu3();
        void callbackMenu4();

    }
    /**
     * Set through setOnCallbackFunction and cleared in onDestroy. Every handler calls it without a
     * null check, so it must be set before the user can interact.
     */
    private CallbackFunction callback;
    public void setOnCallbackFunction(CallbackFunction _callback)
    {
        callback = _callback;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.callLog("CREATE:" + getClass().getCanonicalName());

        // Inflates with attachToRoot false; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_store, container, false);
        // A clickable root consumes touches on the panel's empty areas, so they do not fall
        // through to views behind it.
        rootView.setClickable(true);

        mHandler = new Handler();

        // Sizes are given in base units and multiplied by WindowData.scale. For example, with
        // scale 2.0 the 20-unit bottom padding becomes 40 px; the (int) cast truncates, so 20 ×
        // 1.33 = 26.6 gives 26 px.
        rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int)(WindowData.scale*20));
        rootView.findViewById(R.id.btn_container).setPadding((int) (WindowData.scale * 20), 0, (int) (WindowData.scale * 20), 0);
        // The typeface is loaded from assets and applied to every text view below, including both
        // footer buttons.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ( (TextView) rootView.findViewById(R.id.head_ttl) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.txt_1) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.val_1) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.txt_2) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.val_2) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.txt_3) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.val_3) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.txt_4) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.val_4) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.foot_cancel) ).setTypeface(typeface);
        ( (TextView) rootView.findViewById(R.id.foot_ok) ).setTypeface(typeface);

        // TextUtil.setText takes a size already multiplied by scale. With scale 1.5 the title uses
        // 42 × 1.5 = 63.
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42 * WindowData.scale);

        // The four rows have fixed labels in the left column and fixed values in the right column;
        // only the title and footer text come from setData.
        TextUtil.setText(rootView.findViewById(R.id.txt_1), "おにぎり 1個", 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.val_1), "小判 300枚", 28 * WindowData.scale);

        TextUtil.setText(rootView.findViewById(R.id.txt_2), "おにぎり 5個", 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.val_2), "小判 1200枚", 28 * WindowData.scale);

        TextUtil.setText(rootView.findViewById(R.id.txt_3), "おにぎり 5個", 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.val_3), "銀のまねき猫 1個", 28 * WindowData.scale);

        TextUtil.setText(rootView.findViewById(R.id.txt_4), "おにぎり 1個", 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.val_4), "CMを見る", 28 * WindowData.scale);

        // The footer labels come from setData. The OK button is given its text and height but is
        // then hidden with View.GONE, so only the cancel button is visible.
        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, 36 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 36 * WindowData.scale);
        ( (TextView) rootView.findViewById(R.id.foot_ok) ).setHeight((int) (88 * WindowData.scale));
        ( (TextView) rootView.findViewById(R.id.foot_cancel) ).setHeight((int) (88 * WindowData.scale));
        ( rootView.findViewById(R.id.foot_cancel) ).setPadding(0, (int) (20 * WindowData.scale), 0, (int) (20 * WindowData.scale));
        ( rootView.findViewById(R.id.foot_ok) ).setPadding(0, (int) (20 * WindowData.scale), 0, (int) (20 * WindowData.scale));

        ( rootView.findViewById(R.id.foot_ok) ).setVisibility(View.GONE);


        ( rootView.findViewById(R.id.txt_1) ).setPadding((int)(20 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale) );
        ( rootView.findViewById(R.id.val_1) ).setPadding((int)(0 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale) );
        ( rootView.findViewById(R.id.img_1) ).setPadding((int)(40 * WindowData.scale), (int)(0 * WindowData.scale), (int)(0 * WindowData.scale), (int)(0 * WindowData.scale) );
        ( rootView.findViewById(R.id.txt_2) ).setPadding((int)(20 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale) );
        ( rootView.findViewById(R.id.val_2) ).setPadding((int)(0 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale) );
        ( rootView.findViewById(R.id.img_2) ).setPadding((int)(40 * WindowData.scale), (int)(0 * WindowData.scale), (int)(0 * WindowData.scale), (int)(0 * WindowData.scale) );
        ( rootView.findViewById(R.id.txt_3) ).setPadding((int)(20 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale) );
        ( rootView.findViewById(R.id.val_3) ).setPadding( (int)(0 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale) );
        ( rootView.findViewById(R.id.img_3) ).setPadding((int)(40 * WindowData.scale), (int)(0 * WindowData.scale), (int)(0 * WindowData.scale), (int)(0 * WindowData.scale) );
        ( rootView.findViewById(R.id.txt_4) ).setPadding((int)(20 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale) );
        ( rootView.findViewById(R.id.val_4) ).setPadding((int)(0 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale), (int)(40 * WindowData.scale) );
        ( rootView.findViewById(R.id.img_4) ).setPadding((int)(40 * WindowData.scale), (int)(0 * WindowData.scale), (int)(0 * WindowData.scale), (int)(0 * WindowData.scale) );


        // Each asset is decoded once and the same bitmap is shared by the four row icons rather
        // than decoded per row.
        Bitmap bgBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
        ( (ImageView) rootView.findViewById(R.id.head_bg) ).setImageBitmap(bgBitmap);
        Bitmap lifeBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/life.png");
        ( (ImageView) rootView.findViewById(R.id.img_1) ).setImageBitmap(lifeBitmap);
        ( (ImageView) rootView.findViewById(R.id.img_2) ).setImageBitmap(lifeBitmap);
        ( (ImageView) rootView.findViewById(R.id.img_3) ).setImageBitmap(lifeBitmap);
        ( (ImageView) rootView.findViewById(R.id.img_4) ).setImageBitmap(lifeBitmap);

        Bitmap closeBtnBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/btn_close_bg.png");
        // The close button image is used as the cancel view's background, so its text draws on top
        // of it.
        rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable((new BitmapDrawable(closeBtnBitmap)));

        ( rootView.findViewById(R.id.head_img) ).setPadding(0, 0, (int) (20 * WindowData.scale), 0);


        // The OK button's handler uses the same guard and slide-out as setClickReturnBtn and
        // reports callbackOK at the end of the animation.
        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishFlag) return;
                callback.callbackSound();
                finishFlag = true;

                TranslateAnimation slideOut = new TranslateAnimation(
                        0, 0,
                        0, WindowData.height
                );
                AnimationSet slideOutSet = new AnimationSet(true);
                slideOutSet.addAnimation(slideOut);
                slideOutSet.setDuration(300);
                slideOutSet.setInterpolator(new DecelerateInterpolator());
                slideOutSet.setAnimationListener(new SimpleAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackOK();
                    }
                });
                slideOutSet.setFillAfter(true);
                rootView.startAnimation(slideOutSet);
            }
        });
        // The cancel button's handler always reports callbackCANCEL after the slide-out, whatever
        // cancel label was set.
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishFlag) return;
                callback.callbackSound();
                finishFlag = true;

                TranslateAnimation slideOut = new TranslateAnimation(
                        0, 0,
                        0, WindowData.height
                );
                AnimationSet slideOutSet = new AnimationSet(true);
                slideOutSet.addAnimation(slideOut);
                slideOutSet.setDuration(300);
                slideOutSet.setInterpolator(new DecelerateInterpolator());
                slideOutSet.setAnimationListener(new SimpleAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackCANCEL();
                    }
                });
                slideOutSet.setFillAfter(true);
                rootView.startAnimation(slideOutSet);

            }
        });

        // Press feedback only. It returns false, so the event still reaches the click listener
        // above and the tap still counts.
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    // Saves the button's bounds in parent coordinates at touch-down, so later MOVE
                    // events can tell whether the finger has left the button.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(1f);
                }
                if (event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                    // Event coordinates are relative to the view, so adding getLeft and getTop
                    // puts them in the same space as rect. With left 100 and getX −5, the point is
                    // 95, which falls outside, so the feedback is reset.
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
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    // Shrinks the cancel button to 99% while it is pressed. It is restored on
                    // release, or when a move leaves the bounds saved here.
                    v.setScaleX(0.99f);
                    v.setScaleY(0.99f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                if (event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }
                }

                // Returning false lets the click listener still receive the tap after this
                // feedback.
                return false;
            }

        });


        // 出現
        TranslateAnimation slideIn = new TranslateAnimation(
                0, 0,
                WindowData.height,0
        );
        // Slides the panel up by one screen height over 800 ms. Overshoot with tension 0.8 carries
        // it slightly past its resting place before it settles.
        AnimationSet slideInSet = new AnimationSet(true);
        slideInSet.addAnimation(slideIn);
        slideInSet.setDuration(800);
        slideInSet.setInterpolator(new OvershootInterpolator(0.8f));
        // Keeps the panel at its final position. Without it, the panel would snap back to where
        // the animation started.
        slideInSet.setFillAfter(true);
        rootView.startAnimation(slideInSet);


        // Runs after rootView is assigned, because it looks up the row layouts through that field.
        setEventFunc();
        return rootView;
    }
    /**
     * Wires the four offer rows. Unlike the footer, these handlers do not check finishFlag, so a
     * row tapped during the slide-out still plays the sound and reports its menu action.
     */
    private void setEventFunc(){
        rootView.findViewById(R.id.layout_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callbackSound();
                callback.callbackMenu1();

            }
        });
        rootView.findViewById(R.id.layout_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callbackSound();
                callback.callbackMenu2();

            }
        });
        rootView.findViewById(R.id.layout_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callbackSound();
                callback.callbackMenu3();

            }
        });
        rootView.findViewById(R.id.layout_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callbackSound();
                callback.callbackMenu4();

            }
        });

    }
    /**
     * Ends the dialog without animation. It claims finishFlag, so later button or back presses are
     * ignored, and then runs the given callback synchronously; if the dialog is already finishing,
     * it returns without calling it.
     */
    @Override
    public void callFinish(final BaseCallback _callback) {
        Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        if (finishFlag) return;
        finishFlag = true;
        _callback.callbackFunction();
    }

    @Override
    public void onDestroy(){
        Util.callLog("DESTROY:" + getClass().getCanonicalName());
        // Drops the references to the view and the listener so the fragment stops holding them
        // once the host destroys it.
        rootView = null;
        callback = null;
        super.onDestroy();
    }
}
