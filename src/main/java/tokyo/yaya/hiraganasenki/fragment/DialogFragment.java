/*
 * Shows a dialog that slides up from the bottom with a title, a message and either one button or
 * two, then reports the user's choice through a CallbackFunction. Call setData and
 * setOnCallbackFunction before the view is created: onCreateView reads the four strings, and the
 * handlers call the listener without a null check. The OK click, the cancel click,
 * setClickReturnBtn and callFinish all share finishFlag, so only the first of them takes effect
 * and later ones return early. Each button dismissal slides rootView down by WindowData.height
 * over 300 ms and calls callbackOK or callbackCANCEL when that animation ends.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class DialogFragment extends Fragment implements BaseFragment {
    /**
     * Boxed Boolean that is unboxed by every guard, so it must never be null; the constructor sets
     * it to false.
     */
    private Boolean finishFlag;
    private DialogFragment.CallbackFunction callback;
    private View rootView;
    private Handler mHandler;
    /**
     * Title, message and button labels, all read once in onCreateView; a null cancel switches the
     * dialog to its single-button layout.
     */
    String ttl;
    String txt;
    String ok;
    String cancel;
    int currentnum = 1;
    /**
     * Read only in onCreateView to pick the header image, so changing it after the view exists has
     * no visible effect.
     */
    Boolean presentFlag = false;


    /**
     * Back-button handling for this dialog. With no cancel label it behaves like OK, but plays the
     * NG sound. With a cancel label it behaves exactly like the cancel button. It needs rootView
     * and callback to be set, so it only works between onCreateView and onDestroy.
     */
    public Boolean setClickReturnBtn() {
        if (cancel == null) {
            if (finishFlag) return false;
            callback.callbackSoundNG();
            finishFlag = true;
            // Moves the view from its place down by the full window height, so it ends below the
            // visible area.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, WindowData.height);
            AnimationSet am = new AnimationSet(true);
            am.addAnimation(anim);
            am.setDuration(300);
            am.setInterpolator(new DecelerateInterpolator());
            am.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackOK();
                }
            });

            // Keeps the view at the end position after the 300 ms slide; without this it would
            // jump back into view before the listener reacts.
            am.setFillAfter(true);
            rootView.startAnimation(am);
        } else {

            // A second press while the slide-out is running, or after any other dismissal, does
            // nothing.
            if (finishFlag) {
                return false;
            }
            callback.callbackSoundNG();
            finishFlag = true;

            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, WindowData.height);
            AnimationSet am = new AnimationSet(true);
            am.addAnimation(anim);
            am.setDuration(300);
            am.setInterpolator(new DecelerateInterpolator());
            am.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackCANCEL();
                }
            });
            am.setFillAfter(true);
            rootView.startAnimation(am);
        }
        // Returns false on every path, including when it has started a dismissal.
        return false;
    }

    public interface CallbackFunction {
        public void callbackFinish();

        public void callbackStart();

        public void callbackOK();

        public void callbackCANCEL();

        public void callbackSound();

        public void callbackSoundNG();

    }

    /**
     * Starts finishFlag as false here, because the field is a Boolean object and the guards would
     * throw on null.
     */
    public DialogFragment() {
        Util.callLog("CONSTRUCTOR:" + this.getClass().getCanonicalName());
        finishFlag = false;
    }

    /**
     * Only stores the values; a view that already exists is not updated.
     */
    public void setData(String ttl, String txt, String ok, String cancel) {
        this.ttl = ttl;
        this.txt = txt;
        this.ok = ok;
        this.cancel = cancel;
    }

    public void setOnCallbackFunction(CallbackFunction callback) {
        this.callback = callback;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Util.callLog("CREATE:" + this.getClass().getCanonicalName());


        // Inflated without attaching to the container, because the framework attaches the returned
        // view. The view is made clickable so it consumes touches on the dialog area instead of
        // passing them to views behind it.
        rootView = inflater.inflate(R.layout.fragment_dialog, container, false);
        rootView.setClickable(true);

        mHandler = new Handler();

        // Every size is a design value times WindowData.scale; for example, with a scale of 1.5
        // this bottom padding is 30 px.
        rootView.findViewById(R.id.container).setPadding(0, 0, 0, ((int) (20 * WindowData.scale)));
        rootView.findViewById(R.id.btn_container).setPadding(((int) (20 * WindowData.scale)), 0, ((int) (20 * WindowData.scale)), 0);

        //フォントをロード
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.head_ttl)).setTypeface(face);
        ((TextView) rootView.findViewById(R.id.txt_main)).setTypeface(face);
        ((TextView) rootView.findViewById(R.id.foot_cancel)).setTypeface(face);
        ((TextView) rootView.findViewById(R.id.foot_ok)).setTypeface(face);

        // Text sizes are scaled the same way: 42 for the title and 32 for the rest, so a scale of
        // 2 gives 84 and 64.
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, (WindowData.scale * 42));
        TextUtil.setText(rootView.findViewById(R.id.txt_main), txt, (WindowData.scale * 32));
        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, (WindowData.scale * 32));
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, (WindowData.scale * 32));

        // Single-button layout: cancel is removed from the layout, and OK takes the close-button
        // image, sized to that bitmap's pixel width and height.
        if (cancel == null) {
            rootView.findViewById(R.id.foot_cancel).setVisibility(View.GONE);
            Bitmap bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/btn_close_bg.png");
            rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(bmp));
            rootView.findViewById(R.id.foot_ok).setPadding(0, (int) (10 * WindowData.scale), 0, (int) (10 * WindowData.scale));
            rootView.findViewById(R.id.foot_ok).setLayoutParams(new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight()));
        } else {
            rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/yes_bg.png")));
            rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/no_bg.png")));
            rootView.findViewById(R.id.foot_cancel).setPadding(0, (int) (10 * WindowData.scale), 0, (int) (10 * WindowData.scale));
            rootView.findViewById(R.id.foot_ok).setPadding(0, (int) (10 * WindowData.scale), 0, (int) (10 * WindowData.scale));
            rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/yes_bg.png")));
            rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/no_bg.png")));
        }
        ((TextView) rootView.findViewById(R.id.foot_ok)).setHeight((int) (88 * WindowData.scale));
        ((TextView) rootView.findViewById(R.id.foot_cancel)).setHeight((int) (88 * WindowData.scale));


        rootView.findViewById(R.id.txt_main).setPadding(
                (int) (40 * WindowData.scale),
                (int) (40 * WindowData.scale),
                (int) (40 * WindowData.scale),
                (int) (40 * WindowData.scale)
        );


        Bitmap dialogbgbmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
        ((ImageView) rootView.findViewById(R.id.head_bg)).setImageBitmap(dialogbgbmp);

        // The header image depends on presentFlag: present.png when it is set, basic.png
        // otherwise.
        Bitmap bmp = null;
        if (presentFlag) {
            bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/present.png");
        } else {
            bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/basic.png");
        }
        ((ImageView) rootView.findViewById(R.id.head_img)).setImageBitmap(bmp);
        rootView.findViewById(R.id.head_img).setPadding(0, 0, (int) (20 * WindowData.scale), 0);


        // OK path: play the normal sound, lock further input, slide out, then report OK once the
        // animation ends.
        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (finishFlag) return;
                callback.callbackSound();
                // Set before the animation starts, so a second tap during the 300 ms slide is
                // ignored.
                finishFlag = true;

                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, WindowData.height);
                AnimationSet am = new AnimationSet(true);
                am.addAnimation(anim);


                am.setDuration(300);
                am.setInterpolator(new DecelerateInterpolator());
                am.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackOK();
                    }
                });
                am.setFillAfter(true);
                rootView.startAnimation(am);

            }
        });

        // Cancel path, the same as OK except that it plays the NG sound and reports CANCEL.
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (finishFlag) return;
                callback.callbackSoundNG();
                finishFlag = true;

                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, WindowData.height);
                AnimationSet am = new AnimationSet(true);
                am.addAnimation(anim);
                am.setDuration(300);
                am.setInterpolator(new DecelerateInterpolator());
                am.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackCANCEL();
                    }
                });

                am.setFillAfter(true);
                rootView.startAnimation(am);
            }
        });

        // Press feedback only. On down the button shrinks to 98% and dims to 0.9 alpha, and its
        // bounds in parent coordinates are recorded. Lifting the finger, or dragging outside those
        // bounds, restores it.
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == motionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);
                    view.setScaleX(0.98f);
                    view.setScaleY(0.98f);
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                }
                if (motionEvent.getAction() == motionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }

                if (motionEvent.getAction() == motionEvent.ACTION_MOVE) {
                    // getX and getY are relative to the view, so adding its left and top converts
                    // them to parent coordinates. For example, left 100 plus x 250 gives 350,
                    // which is then tested against the stored rect.
                    if (!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
                        view.setScaleX(1.0f);
                        view.setScaleY(1.0f);
                    }
                }
                // Returning false lets the view's normal handling go on, and that handling is what
                // fires the click listener.
                return false;
            }
        });

        // Same press feedback for the cancel button.
        rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == motionEvent.ACTION_DOWN) {
                    view.setScaleX(0.98f);
                    view.setScaleY(0.98f);
                    rootView.findViewById(R.id.foot_cancel).setAlpha(0.9f);

                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                }
                if (motionEvent.getAction() == motionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }

                if (motionEvent.getAction() == motionEvent.ACTION_MOVE) {
                    if (!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
                        view.setScaleX(1.0f);
                        view.setScaleY(1.0f);
                    }
                }
                return false;
            }
        });


        // Entry animation: slides up from one window height below to the resting position over 800
        // ms. The overshoot tension of 0.8 makes it pass the resting position slightly before
        // settling.
        TranslateAnimation anim = new TranslateAnimation(0, 0, WindowData.height, 0);
        AnimationSet am = new AnimationSet(true);
        am.addAnimation(anim);
        am.setDuration(800);
        am.setInterpolator(new OvershootInterpolator(0.8f));
        am.setFillAfter(true);
        rootView.startAnimation(am);
        return rootView;
    }

    /**
     * Dismisses the dialog from outside with no animation and no sound. It marks the dialog
     * finished, so the buttons and the back handler ignore later input, then runs the given
     * callback at once. If the dialog is already finished, the callback is not run.
     */
    public void callFinish(final BaseFragment.BaseCallback callback) {
        Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());
        if (finishFlag) return;
        finishFlag = true;

        callback.callbackFunction();
    }

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + this.getClass().getCanonicalName());

        // Drops the references to the view and the listener before the normal teardown.
        rootView = null;
        callback = null;

        super.onDestroy();
    }
}
