/*
 * Shows a confirmation dialog before a network battle and slides it up from the bottom of the
 * screen. Its content comes from a BattleData record plus a title, a message and button labels
 * passed to setData, which must be called before the view is created. The OK button, the Cancel
 * button and the back button each play a sound callback and slide the view down over 300 ms. Once
 * that slide ends, the choice is reported through callbackOK or callbackCANCEL. finishFlag lets
 * only the first of these actions, or callFinish, take effect. Touch listeners give both buttons
 * press feedback without consuming the events, so the click handlers still run.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import tokyo.yaya.hiraganasenki.data.BattleData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class DialogNetworkFragment extends Fragment implements BaseFragment {

    private Handler mHandler;

    /**
     * Dialog texts copied in by setData. A null cancel hides the Cancel button and makes the back
     * button take the OK path.
     */
    String ttl, txt, ok, cancel;

    /**
     * One-shot latch. It is set by the first OK tap, Cancel tap, back press or callFinish, and
     * nothing resets it, so each instance reports at most one outcome.
     */
    private Boolean finishFlag;
    private GlobalData gdata;
    private CallbackFunction callback;
    private View rootView;
    int currentnum = 1;
    BattleData bData;
    Boolean presentFlag = false;

    /**
     * The host gets callbackSound or callbackSoundNG at the moment of a press. It gets callbackOK
     * or callbackCANCEL only after the slide-out animation has finished.
     */
    public interface CallbackFunction {
        void callbackSound();
        void callbackSoundNG();
        void callbackOK();
        void callbackCANCEL();
        void callbackStart();
        void callbackFinish();
    }

    /**
     * A new instance starts unlatched, so its buttons respond.
     */
    public DialogNetworkFragment() {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }

    public void setGlobalData(GlobalData gdata) {
        this.gdata = gdata;
    }

    /**
     * Must run before onCreateView, which reads bData.name and the other fields without null
     * checks. A null btnCancel hides the Cancel button.
     */
    public void setData(BattleData bData, String title, String message, String btnOK, String btnCancel) {
        this.ttl = title;
        this.txt = message;
        this.ok = btnOK;
        this.cancel = btnCancel;
        this.bData = bData;
    }

    /**
     * Must be set before any button or back press, because every handler calls the callback
     * directly.
     */
    public void setOnCallbackFunction(CallbackFunction callback) {
        this.callback = callback;
    }


    /**
     * Builds and styles the whole dialog, then starts the entry animation. Every size is
     * multiplied by WindowData.scale and cast to int, so at scale 1.5 a padding of 20 becomes 30
     * px, and at 1.33 it truncates to 26.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Util.callLog("CREATE:" + getClass().getCanonicalName());
        rootView = inflater.inflate(R.layout.fragment_dialog_network, container, false);
        // A clickable root consumes taps on empty areas, so they do not reach views behind the
        // dialog.
        rootView.setClickable(true);
        mHandler = new Handler();

        rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int) (20 * WindowData.scale));
        rootView.findViewById(R.id.btn_container).setPadding((int) (20 * WindowData.scale), 0, (int) (20 * WindowData.scale), 0);

        // The font is loaded from the app assets again each time the view is created.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");

        ((TextView) (rootView.findViewById(R.id.head_ttl))).setTypeface(tf);
        ((TextView) (rootView.findViewById(R.id.txt_main))).setTypeface(tf);
        ((TextView) (rootView.findViewById(R.id.txt_sub))).setTypeface(tf);
        ((TextView) (rootView.findViewById(R.id.txt_main_2))).setTypeface(tf);
        ((TextView) (rootView.findViewById(R.id.txt_0))).setTypeface(tf);
        ((TextView) (rootView.findViewById(R.id.txt_main1))).setTypeface(tf);

        rootView.findViewById(R.id.txt_main).setPadding(0, (int) (5 * WindowData.scale), 0, 0);
        rootView.findViewById(R.id.txt_main1).setPadding(0, (int) (5 * WindowData.scale), 0, (int) (5 * WindowData.scale));

        ((TextView) (rootView.findViewById(R.id.foot_cancel))).setTypeface(tf);
        ((TextView) (rootView.findViewById(R.id.foot_ok))).setTypeface(tf);

        ((TextView) (rootView.findViewById(R.id.foot_ok))).setHeight((int) (88 * WindowData.scale));
        ((TextView) (rootView.findViewById(R.id.foot_cancel))).setHeight((int) (88 * WindowData.scale));

        TextUtil.setText(rootView.findViewById(R.id.txt_0), bData.name, 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42 * WindowData.scale);

        // txt_main and txt_sub share this one LayoutParams instance: full width, wrapped height,
        // and a bottom margin of 10 units.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.txt_main).setLayoutParams(lp);
        rootView.findViewById(R.id.txt_main).setPadding((int) (10 * WindowData.scale), (int) (10 * WindowData.scale), (int) (10 * WindowData.scale), (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.txt_sub).setLayoutParams(lp);
        rootView.findViewById(R.id.txt_sub).setPadding((int) (10 * WindowData.scale), (int) (10 * WindowData.scale), (int) (10 * WindowData.scale), (int) (10 * WindowData.scale));

        TextUtil.setText(rootView.findViewById(R.id.txt_main1), txt, 32 * WindowData.scale);
        // A fixed prompt asking whether to fight. It notes that rice balls are provided and that
        // an ad plays at the end.
        TextUtil.setText(rootView.findViewById(R.id.txt_main_2), "戦いますか？\n\nおにぎりは支給されます\n終了時に広告が流れます", 32 * WindowData.scale);
        // Shows the battle's average reaction speed, with a seconds suffix.
        TextUtil.setText(rootView.findViewById(R.id.txt_main), "平均反応速度 : " + bData.getAverage() + "秒", 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_sub), ">> " + bData.getCatch() + " <<", 32 * WindowData.scale);

        ((TextView) rootView.findViewById(R.id.txt_main)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ((TextView) rootView.findViewById(R.id.txt_sub)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, 32 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 32 * WindowData.scale);

        Bitmap bmp;
        // IDs above 12 map down by 12, so charaID 15 loads enemy/e3.png. Lower IDs add 100, so
        // charaID 5 loads enemy/e105.png.
        if (bData.charaID > 12) {
            bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "enemy/e" + (bData.charaID - 12) + ".png");
        } else {
            bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "enemy/e" + (bData.charaID + 100) + ".png");
        }
        ((ImageView) (rootView.findViewById(R.id.img_main))).setImageBitmap(bmp);

        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "kata/white/i" + Util.numToString(bData.kataID, 4) + ".png");
        ((ImageView) (rootView.findViewById(R.id.menu_kata))).setImageBitmap(bmp);
        // The white icon is drawn at 60% opacity.
        rootView.findViewById(R.id.menu_kata).setAlpha(0.6f);

        rootView.findViewById(R.id.data_content).setPadding(0, 0, 0, (int) (20 * WindowData.scale));
        rootView.findViewById(R.id.foot_cancel).setPadding(0, (int) (10 * WindowData.scale), 0, (int) (10 * WindowData.scale));
        rootView.findViewById(R.id.foot_ok).setPadding(0, (int) (10 * WindowData.scale), 0, (int) (10 * WindowData.scale));

        rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/yes_bg.png")));
        rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/no_bg.png")));

        // Without a cancel label only OK is shown, and setClickReturnBtn then treats back as OK.
        if (cancel == null) {
            rootView.findViewById(R.id.foot_cancel).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.txt_container).setPadding((int) (40 * WindowData.scale), (int) (40 * WindowData.scale), (int) (40 * WindowData.scale), (int) (40 * WindowData.scale));
        rootView.findViewById(R.id.txt_container_in).setPadding((int) (30 * WindowData.scale), (int) (20 * WindowData.scale), (int) (30 * WindowData.scale), (int) (20 * WindowData.scale));

        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
        ((ImageView) (rootView.findViewById(R.id.head_bg))).setImageBitmap(bmp);

        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/basic.png");
        ((ImageView) (rootView.findViewById(R.id.head_img))).setImageBitmap(bmp);
        rootView.findViewById(R.id.head_img).setPadding(0, 0, (int) (20 * WindowData.scale), 0);

        // Unlike the enemy image, the base image uses charaID unchanged.
        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "base/base"+bData.charaID+".png");
        ((ImageView) (rootView.findViewById(R.id.menu_0))).setImageBitmap(bmp);

        // Ignores taps once latched. It plays the sound and sets the latch before animating, so
        // repeated taps during the 300 ms slide do nothing. The root then slides down by one
        // screen height, and callbackOK fires only when the animation ends.
        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (finishFlag) return;
                callback.callbackSound();
                finishFlag = true;

                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);

                AnimationSet aset = new AnimationSet(true);
                aset.addAnimation(animation);
                aset.setDuration(300);
                aset.setInterpolator(new DecelerateInterpolator());
                aset.setAnimationListener(new SimpleAnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackOK();
                    }

                });
                // Without fillAfter the view would snap back on screen when the animation ends,
                // before the host removes it.
                aset.setFillAfter(true);
                rootView.startAnimation(aset);

            }
        });

        // Mirrors the OK handler, but uses the negative sound and reports callbackCANCEL.
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (finishFlag) return;
                callback.callbackSoundNG();
                finishFlag = true;

                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);

                AnimationSet aset = new AnimationSet(true);
                aset.addAnimation(animation);
                aset.setDuration(300);
                aset.setInterpolator(new DecelerateInterpolator());
                aset.setAnimationListener(new SimpleAnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.callbackCANCEL();
                    }

                });
                aset.setFillAfter(true);
                rootView.startAnimation(aset);

            }
        });

        // Press feedback: on down the button dims to 0.9 alpha and shrinks to 98%, and its bounds
        // are recorded in parent coordinates. Release restores it, and so does dragging outside
        // those bounds.
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {

            Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(0.9f);
                    v.setScaleX(0.98f);
                    v.setScaleY(0.98f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                    // getX and getY are relative to the button, so adding its left and top moves
                    // them into the parent coordinates that rect uses.
                    if (!rect.contains(v.getLeft() + (int) motionEvent.getX(), v.getTop() + (int) motionEvent.getY())) {
                        rootView.findViewById(R.id.foot_ok).setAlpha(1.0f);
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                    }

                }

                // Returning false leaves the event unconsumed, so the button's own handling still
                // runs and the click listener fires.
                return false;
            }
        });

        // Same press feedback as the OK button, applied to Cancel.
        rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
            Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setScaleX(0.98f);
                    v.setScaleY(0.98f);
                    rootView.findViewById(R.id.foot_cancel).setAlpha(0.9f);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int) motionEvent.getX(), v.getTop() + (int) motionEvent.getY())) {
                        rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                    }
                }

                return false;
            }
        });

        // Entry slide: the view starts one screen height below its place and takes 800 ms to
        // arrive. The overshoot interpolator with tension 0.8 carries it slightly past its final
        // position before it settles.
        TranslateAnimation animation = new TranslateAnimation(0, 0, WindowData.height, 0);

        AnimationSet aset = new AnimationSet(true);
        aset.addAnimation(animation);
        aset.setDuration(800);
        aset.setInterpolator(new OvershootInterpolator(0.8f));
        aset.setFillAfter(true);

        rootView.startAnimation(aset);

        return rootView;
    }

    /**
     * Closes without animation or sound by calling bc at once. If a button or back press has
     * already set the latch, bc is not called.
     */
    @Override
    public void callFinish(final BaseCallback bc) {

        Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        if (finishFlag) return;
        finishFlag = true;
        bc.callbackFunction();

    }

    /**
     * Handles the back button by following the same path as the visible dismiss button. That is OK
     * with callbackOK when there is no Cancel button, and Cancel with callbackCANCEL otherwise.
     * Every path, including an already latched dialog, returns false.
     */
    @Override
    public Boolean setClickReturnBtn() {
        if (cancel == null) {
            if (finishFlag) return false;
            callback.callbackSound();
            finishFlag = true;

            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);

            AnimationSet aset = new AnimationSet(true);
            aset.addAnimation(animation);
            aset.setDuration(300);
            aset.setInterpolator(new DecelerateInterpolator());
            aset.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackOK();
                }

            });
            aset.setFillAfter(true);
            rootView.startAnimation(aset);
        } else {
            if (finishFlag) return false;
            callback.callbackSoundNG();
            finishFlag = true;

            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);

            AnimationSet aset = new AnimationSet(true);
            aset.addAnimation(animation);
            aset.setDuration(300);
            aset.setInterpolator(new DecelerateInterpolator());
            aset.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.callbackCANCEL();
                }

            });
            aset.setFillAfter(true);
            rootView.startAnimation(aset);
        }

        return false;
    }
    /**
     * Drops the view tree and host callback references, so a destroyed fragment does not hold on
     * to them.
     */
    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + getClass().getCanonicalName());
        rootView = null;

        callback = null;

        super.onDestroy();
    }
}
