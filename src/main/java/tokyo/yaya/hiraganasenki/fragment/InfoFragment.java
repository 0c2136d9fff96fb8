/*
 * Shows an information dialog with a title, body text, an icon and one OK button, sized by
 * WindowData.scale, and slides it up from below the screen when the view is built. setData must
 * supply the texts before onCreateView, because they are read only there. Tapping OK or pressing
 * return plays callbackSound, slides the view down off screen over 300 ms and then calls
 * callbackOK. finishFlag lets only the first of OK, return or callFinish take effect. onDestroy
 * drops the view and the callback.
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

public class InfoFragment extends Fragment implements BaseFragment {
    private CallbackFunction callback;
    int currentnum = 1;
    Boolean presentFlag = false;

    String ttl, txt;
    String ok, cancel;

    private View rootView;

    private Handler mHandler;
    /**
     * Shared closing guard, set by the first of the OK tap, setClickReturnBtn or callFinish; once
     * true, the others return without doing anything.
     */
    private Boolean finishFlag;

    public InfoFragment() {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }

    /**
     * Only stores the strings; onCreateView reads them once, so calling this after the view is
     * built does not change the displayed text.
     */
    public void setData(String aTTL, String aTXT, String aOK, String aCancel) {
        ttl = aTTL;
        txt = aTXT;
        ok = aOK;
        cancel = aCancel;
    }

    /**
     * Of these, this class itself calls only callbackSound and callbackOK; the callback must be
     * set before the user can tap OK or press return, since both call it directly.
     */
    public interface CallbackFunction {
        public void callbackOK();

        public void callbackCANCEL();

        public void callbackSound();

        public void callbackSoundNG();

        public void callbackStart();

        public void callbackFinish();
    }

    // ---- PUBLIC CALLBACK METHOD
    public void setOnCallbackFunction(CallbackFunction func) {
        callback = func;
    }

    // ---- EVENT
    @Override
    public Boolean setClickReturnBtn() {
        // Returns false whether or not the close animation starts.
        if (finishFlag) return false;
        callback.callbackSound();
        finishFlag = true;
        // Moves the view on the Y axis from its place down by one full screen height, taking it
        // off screen.
        Animation anim = new TranslateAnimation(0, 0, 0, WindowData.height);

        final AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                callback.callbackOK();
            }

        });
        // Keeps the view at its off-screen end position after the animation instead of letting it
        // jump back while callbackOK runs.
        set.setFillAfter(true);
        rootView.startAnimation(set);
        return false;
    }

    // ---- OVERRIDE METHOD
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.callLog("CREATE:" + getClass().getCanonicalName());

        rootView = inflater.inflate(R.layout.fragment_info, container, false);
        // A clickable root consumes taps so they do not reach views lying under the dialog.
        rootView.setClickable(true);
        mHandler = new Handler();

        // Design sizes are multiplied by WindowData.scale; for example, a scale of 1.5 turns 40
        // into 60 px of bottom padding.
        rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int) (40 * WindowData.scale));
        // This padding is replaced further down, where btn_container gets 20 scaled px on the left
        // and none elsewhere.
        rootView.findViewById(R.id.btn_container).setPadding((int) (40 * WindowData.scale), 0, (int) (40 * WindowData.scale), 0);

        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.head_ttl)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.txt_main)).setTypeface(type);
        ((TextView) rootView.findViewById(R.id.foot_ok)).setTypeface(type);

        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_main), txt, 28 * WindowData.scale);

        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 32 * WindowData.scale);

        (rootView.findViewById(R.id.foot_ok)).setPadding(0, (int) (15 * WindowData.scale), 0, (int) (15 * WindowData.scale));

        // The OK button takes the background bitmap's pixel size as its layout size; the 10 scaled
        // px padding set next replaces the 15 px set above.
        Bitmap img = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/btn_close_bg.png");
        (rootView.findViewById(R.id.foot_ok)).setBackgroundDrawable(new BitmapDrawable(img));
        (rootView.findViewById(R.id.foot_ok)).setPadding(0, (int) (10 * WindowData.scale), 0, (int) (10 * WindowData.scale));
        (rootView.findViewById(R.id.foot_ok)).setLayoutParams(new LinearLayout.LayoutParams(img.getWidth(), img.getHeight()));

        (rootView.findViewById(R.id.btn_container)).setPadding((int) (20 * WindowData.scale), (int) (0 * WindowData.scale), 0, 0);
        (rootView.findViewById(R.id.txt_main)).setPadding((int) (90 * WindowData.scale), 0, 0, 0);

        Bitmap bg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
        ((ImageView) rootView.findViewById(R.id.head_bg)).setImageBitmap(bg);

        Bitmap bimg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/info.png");
        ((ImageView) rootView.findViewById(R.id.img_main)).setImageBitmap(bimg);

        (rootView.findViewById(R.id.img_main)).setPadding((int) (40 * WindowData.scale), (int) (40 * WindowData.scale), (int) (40 * WindowData.scale), (int) (40 * WindowData.scale));

        (rootView.findViewById(R.id.foot_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same closing sequence as setClickReturnBtn, guarded by the same finishFlag so a
                // double tap starts it only once.
                if (finishFlag) return;
                callback.callbackSound();
                finishFlag = true;
                Animation anim = new TranslateAnimation(0, 0, 0, WindowData.height);

                final AnimationSet set = new AnimationSet(true);
                set.addAnimation(anim);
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

        (rootView.findViewById(R.id.foot_ok)).setOnTouchListener(new View.OnTouchListener() {
            // Button bounds in parent coordinates, captured on ACTION_DOWN and used to detect the
            // finger leaving the button.
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);
                    v.setScaleX(0.98f);
                    v.setScaleY(0.98f);

                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(1f);
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //指が動いている時の処理;
                    int x = v.getLeft() + (int) event.getX();
                    // Touch coordinates are relative to the button, so adding its left and top
                    // gives parent coordinates comparable with rect; for example, left 100 plus x
                    // 30 gives 130.
                    int y = v.getTop() + (int) event.getY();
                    // Dragging outside the pressed bounds restores full alpha and scale while the
                    // press continues.
                    if (!rect.contains(x, y)) {
                        rootView.findViewById(R.id.foot_ok).setAlpha(1f);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });
        // --- OPEN START ANIMATION
        TranslateAnimation anim = new TranslateAnimation(0, 0, WindowData.height, 0);

        // Opening slide from one screen height below into place over 800 ms; an
        // OvershootInterpolator with tension 0.8 passes slightly beyond the resting position
        // before settling.
        final AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim);
        set.setDuration(800);
        set.setInterpolator(new OvershootInterpolator(0.8f));
        set.setFillAfter(true);
        rootView.startAnimation(set);

        return rootView;
    }

    @Override
    public void callFinish(BaseFragment.BaseCallback aCallback) {
        Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        // When closing has already started, the caller's callback is never run.
        if (finishFlag) return;
        finishFlag = true;
        aCallback.callbackFunction();
    }

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + getClass().getCanonicalName());
        rootView = null;
        callback = null;
        super.onDestroy();
    }
}
