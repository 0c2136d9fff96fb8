/*
 * Shows a modal purchase panel that slides up from the bottom of the window and lists four fixed
 * rows, each with a shared gold image, a label and a price. Tapping a row forwards to the matching
 * menu method of the registered CallbackFunction. The cancel button, the hidden ok button and the
 * back key all slide the panel down and report to the callback only once that animation ends. The
 * finishFlag field is shared by every exit path, so only the first exit request takes effect.
 * setData and setOnCallbackFunction must be called before the view is created, because
 * onCreateView reads the strings and every handler calls the callback.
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
 * A Fragment that meets the BaseFragment contract through callFinish and setClickReturnBtn, and
 * receives its content and callback before it is shown.
 */
public class HeadGoldFragment extends Fragment implements BaseFragment {
    /**
     * These strings come from setData; ttl, ok and cancel become the header and button labels, and
     * a null cancel also changes what the back key reports.
     */
    String ttl;
    String txt;
    String ok;
    String cancel;
    private View rootView;
    private Handler mHandler;
    private CallbackFunction callback;
    /**
     * A boxed Boolean that the constructor starts at false; each exit path tests it and sets it to
     * true, and nothing resets it, so the panel can finish only once.
     */
    private Boolean finishFlag;
    int currentnum = 1;

    /**
     * finishFlag must be given a value here, because the handlers unbox it with if (finishFlag),
     * which would throw on null.
     */
    public HeadGoldFragment(){
        Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());

        finishFlag = false;
    }

    /**
     * Only stores the references; onCreateView reads them later, so this call has to come before
     * the view is created.
     */
    public void setData( String ttl,  String txt,   String ok, String cancel) {
        this.ttl = ttl;
        this.txt = txt;
        this.ok = ok;
        this.cancel = cancel;
    }

    /**
     * The tap handlers, the animation-end listeners and the back key path all call through this
     * reference without checking it first.
     */
    public void setOnCallbackFunction(CallbackFunction _callback) {
        callback = _callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.callLog("CREATE:"+this.getClass().getCanonicalName());


        // attachToRoot is false because the fragment framework adds the returned view itself; the
        // clickable root takes touches on empty areas, so they don't fall through to views
        // underneath the panel.
        rootView = inflater.inflate(R.layout.fragment_store, container, false);
        rootView.setClickable(true);




        mHandler = new Handler();
        // Design sizes are multiplied by WindowData.scale and truncated to int pixels; for
        // example, a scale of 1.5 turns 20 into 30 px of bottom padding.
        rootView.findViewById(R.id.container).setPadding(0, 0,0, (int)(WindowData.scale * 20));
        rootView.findViewById(R.id.btn_container).setPadding((int) (WindowData.scale * 20), 0,(int)  (WindowData.scale * 20), 0);

        // One Typeface is loaded from the app's assets and shared by every text view in the panel.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.head_ttl)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.txt_1)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.val_1)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.txt_2)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.val_2)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.txt_3)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.val_3)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.txt_4)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.val_4)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.foot_cancel)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.foot_ok)).setTypeface(typeface);


        // Text sizes are also scaled from design values: 42 for the header, 32 for row labels, 28
        // for prices and 36 for the buttons.
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl,WindowData.scale * 42);


        // Row n pairs txt_n with val_n and img_n, and setEventFunc makes layout_n clickable; the
        // four label and price pairs are fixed in code.
        TextUtil.setText(rootView.findViewById(R.id.txt_1), "金のまねき猫 1個",WindowData.scale * 32);
        TextUtil.setText(rootView.findViewById(R.id.val_1), "500円",WindowData.scale * 28);


        TextUtil.setText(rootView.findViewById(R.id.txt_2), "金のまねき猫 4個",WindowData.scale * 32);
        TextUtil.setText(rootView.findViewById(R.id.val_2), "1800円",WindowData.scale * 28);


        TextUtil.setText(rootView.findViewById(R.id.txt_3), "金のまねき猫 10個",WindowData.scale * 32);
        TextUtil.setText(rootView.findViewById(R.id.val_3), "4500円",WindowData.scale * 28);


        TextUtil.setText(rootView.findViewById(R.id.txt_4), "金のまねき猫 21個",WindowData.scale * 32);
        TextUtil.setText(rootView.findViewById(R.id.val_4), "9000円",WindowData.scale * 28);

        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel,WindowData.scale * 36);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok,WindowData.scale * 36);

        rootView.findViewById(R.id.foot_cancel).setPadding(0, (int)(WindowData.scale * 20), 0, (int)(WindowData.scale * 20));
        rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(WindowData.scale * 20), 0, (int)(WindowData.scale * 20));

        // The ok button still gets its click and touch listeners below, but while it is GONE only
        // cancel and the back key can close the panel.
        rootView.findViewById(R.id.foot_ok).setVisibility(View.GONE);


        ((TextView) rootView.findViewById(R.id.foot_ok)).setHeight((int)(WindowData.scale * 88));
        ((TextView) rootView.findViewById(R.id.foot_cancel)).setHeight((int)(WindowData.scale * 88));


        // Each row uses the same padding pattern: the label has 20 on the left and 40 on the other
        // sides, the price has 40 on top, right and bottom, and the image has 40 on the left only.
        rootView.findViewById(R.id.txt_1).setPadding((int)(WindowData.scale * 20), (int)(WindowData.scale * 40),(int)(WindowData.scale * 40), (int)(WindowData.scale * 40));
        rootView.findViewById(R.id.val_1).setPadding((int)(WindowData.scale *0), (int)(WindowData.scale * 40),(int)(WindowData.scale *  40), (int) (WindowData.scale *40));
        rootView.findViewById(R.id.img_1).setPadding((int)(WindowData.scale * 40), (int) (WindowData.scale *0),(int)( WindowData.scale *0), (int)(WindowData.scale * 0));

        rootView.findViewById(R.id.txt_2).setPadding((int)(WindowData.scale * 20), (int)(WindowData.scale * 40),(int)(WindowData.scale *40), (int)(WindowData.scale *40));
        rootView.findViewById(R.id.val_2).setPadding((int)(WindowData.scale * 0), (int)(WindowData.scale *40),(int)(WindowData.scale * 40), (int) (WindowData.scale *40));
        rootView.findViewById(R.id.img_2).setPadding((int)(WindowData.scale * 40), (int) (WindowData.scale * 0),(int)(WindowData.scale * 0), (int)(WindowData.scale * 0));

        rootView.findViewById(R.id.txt_3).setPadding((int)(WindowData.scale * 20), (int)(WindowData.scale *40),(int)(WindowData.scale * 40), (int)(WindowData.scale * 40));
        rootView.findViewById(R.id.val_3).setPadding((int)(WindowData.scale * 0), (int)(WindowData.scale * 40),(int)(WindowData.scale * 40), (int)(WindowData.scale * 40));
        rootView.findViewById(R.id.img_3).setPadding((int)(WindowData.scale *40), (int)(WindowData.scale * 0) ,(int)(WindowData.scale * 0), (int)(WindowData.scale *0));

        rootView.findViewById(R.id.txt_4).setPadding((int)(WindowData.scale * 20), (int)(WindowData.scale * 40),(int)(WindowData.scale * 40), (int)(WindowData.scale * 40));
        rootView.findViewById(R.id.val_4).setPadding((int)(WindowData.scale * 0), (int)(WindowData.scale * 40),(int)(WindowData.scale * 40), (int)(WindowData.scale * 40));
        rootView.findViewById(R.id.img_4).setPadding((int)(WindowData.scale * 40), (int)(WindowData.scale * 0) ,(int)(WindowData.scale * 0), (int)(WindowData.scale * 0));


        Bitmap headBgBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),
                "dialog/dialog_bg.png");
        ((ImageView) rootView.findViewById(R.id.head_bg)).setImageBitmap(headBgBitmap);

        // One decoded bitmap is shared by all four row images rather than loaded once per row.
        Bitmap imgBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),
                "dialog/gold.png");

        ((ImageView) rootView.findViewById(R.id.img_1)).setImageBitmap(imgBitmap);
        ((ImageView) rootView.findViewById(R.id.img_2)).setImageBitmap(imgBitmap);
        ((ImageView) rootView.findViewById(R.id.img_3)).setImageBitmap(imgBitmap);
        ((ImageView) rootView.findViewById(R.id.img_4)).setImageBitmap(imgBitmap);

        Bitmap footBtnBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),
                "dialog/btn_close_bg.png");
        rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(footBtnBitmap));


        rootView.findViewById(R.id.head_img).setPadding(0,0,(int)(WindowData.scale * 20),0);

        // Guards with finishFlag so that repeated taps start only one exit, plays the sound at
        // once, then slides the panel down before reporting OK.
        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishFlag) return;
                callback.callbackSound();
                finishFlag = true;

                // In ABSOLUTE pixels, x stays at 0 while y moves from 0 to WindowData.height,
                // which pushes the panel down by the full window height.
                TranslateAnimation trans = new TranslateAnimation(
                        Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, 0.00f,
                        Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, WindowData.height
                );

                // Passing true makes the children share the set's interpolator, so the
                // DecelerateInterpolator set below drives the translation.
                AnimationSet set = new AnimationSet(true);


                set.addAnimation(trans);

                set.setDuration(300);
                set.setInterpolator(new DecelerateInterpolator());
                // callbackOK runs only when the 300 ms slide ends, so the caller acts after the
                // panel has gone off screen.
                set.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackOK();
                    }
                });

                // Without fillAfter, the view would jump back to its resting position once the
                // animation ends.
                set.setFillAfter(true);


                rootView.startAnimation(set);
            }
        });

        // Follows the same steps as the ok click, but reports callbackCANCEL when the slide ends.
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishFlag) return;
                callback.callbackSound();
                finishFlag = true;

                TranslateAnimation trans = new TranslateAnimation(
                        Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, 0.00f,
                        Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, WindowData.height
                );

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

        // Gives pressed feedback by dimming alpha to 0.9 on down and restoring it on up or when
        // the finger drags off the button.
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);

                    // The rect is in parent coordinates, so a touch is tested by adding the view's
                    // left and top to the view-relative event position; with left 100, top 500 and
                    // a touch at (30, 10), the point (130, 510) is checked.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(1f);
                }


                // Once the finger leaves the button's original bounds, the pressed look is cleared
                // early while the button is still being held.
                if (
                        event.getAction() == MotionEvent.ACTION_MOVE
                                && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())
                        ) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(1f);

                    return false;
                }


                // Returning false leaves the event with the view's own handling, so the click
                // listener still fires on release.
                return false;
            }
        });

        // Gives pressed feedback by shrinking the cancel button to 99% scale instead of changing
        // alpha, and restores full scale on release or when the finger drags outside.
        rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setScaleX(0.99f);
                    v.setScaleY(0.99f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }


                if (
                        event.getAction() == MotionEvent.ACTION_MOVE
                                && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())
                        ) {
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                    return false;
                }


                return false;
            }
        });

        // The entry animation runs the other way, from y = WindowData.height up to 0, so the panel
        // rises from below the window.
        TranslateAnimation trans = new TranslateAnimation(
                Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, 0.00f,
                Animation.ABSOLUTE, WindowData.height, Animation.ABSOLUTE, 0.00f
        );

        AnimationSet set = new AnimationSet(true);


        set.addAnimation(trans);


        set.setDuration(800);
        // An overshoot tension of 0.8 makes the panel pass slightly above its resting place and
        // settle back, over 800 ms.
        set.setInterpolator(new OvershootInterpolator(0.8f));
        set.setFillAfter(true);
        rootView.startAnimation(set);


// This must run after rootView is assigned, because it looks up the row layouts through it.
setEventFunc();
        return rootView;

    }

    /**
     * Each row layout plays the sound and then calls the matching callbackMenuN; these taps do not
     * check finishFlag, so they still fire while an exit animation runs.
     */
    private void setEventFunc() {
        rootView.findViewById(R.id.layout_1).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callback.callbackSound();
                callback.callbackMenu1();
            }
        });
        rootView.findViewById(R.id.layout_2).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callback.callbackSound();
                callback.callbackMenu2();
            }
        });
        rootView.findViewById(R.id.layout_3).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callback.callbackSound();
                callback.callbackMenu3();
            }
        });
        rootView.findViewById(R.id.layout_4).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callback.callbackSound();
                callback.callbackMenu4();
            }
        });
    }

    /**
     * Runs func right away with no slide animation, but only if no other exit has started; setting
     * the flag then blocks any later ok, cancel or back request.
     */
    @Override
    public void callFinish(final BaseCallback func) {
        Util.callLog("CALLFinish:"+this.getClass().getCanonicalName());


        if (finishFlag) return;
        finishFlag = true;
        func.callbackFunction();
    }

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + this.getClass().getCanonicalName());





        // Drops the view and callback references before the framework finishes destroying the
        // fragment.
        rootView = null;
        callback = null;
        super.onDestroy();
    }

    /**
     * With no cancel label, the back key acts like ok and reports callbackOK after the slide;
     * otherwise it acts like cancel and reports callbackCANCEL.
     */
    @Override
    public Boolean setClickReturnBtn() {
          if (cancel == null){
              // A back press during an exit that has already started does nothing and returns
              // false.
              if (finishFlag) return false;
              callback.callbackSound();
              finishFlag = true;

              TranslateAnimation trans = new TranslateAnimation(
                      Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, 0.00f,
                      Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, WindowData.height
              );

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

        }else{
            if (finishFlag) return false;
            callback.callbackSound();
            finishFlag = true;

            TranslateAnimation trans = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, 0.00f,
                    Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE, WindowData.height
            );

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
        // Every path returns false, whether or not this call started the exit.
        return false;
    }

    /**
     * Callback that the host supplies through setOnCallbackFunction; this class calls
     * callbackSound before each action, callbackMenu1 to callbackMenu4 for row taps, and
     * callbackOK or callbackCANCEL after the closing slide.
     */
    public interface CallbackFunction {
        void callbackFinish();

        void callbackMenu1();

        void callbackMenu2();

        void callbackMenu3();

        void callbackMenu4();

        void callbackOK();
        void callbackCANCEL();
        void callbackSound();

        void callbackStart();
    }

}
