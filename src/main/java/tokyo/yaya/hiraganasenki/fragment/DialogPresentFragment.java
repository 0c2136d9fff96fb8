/*
 * Shows a present dialog with a title, a message, the present image chosen by `_id`, an OK button
 * and an optional cancel button. `setData` and `setOnCallbackFunction` must run before the view is
 * created and before any tap, because `onCreateView` reads the stored strings and every dismissal
 * calls the callback. On creation the view slides up from below. OK, cancel or the return button
 * plays a sound through the callback, slides the view back down, and reports `callbackOK` or
 * `callbackCANCEL` when that animation ends. `finishFlag` is shared by every dismissal path and by
 * `callFinish`, so only the first one acts.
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

public class DialogPresentFragment extends Fragment  implements BaseFragment{
    String ttl;
    String txt;
    String ok;
    String cancel;
    int currentnum=1;
    private View rootView;
    /**
     * Picks the present image file in `onCreateView`; for example, 3 loads "present/get3.png".
     */
    int _id;

    /**
     * Every dismissal path calls into this reference, so it must be set before the user can act;
     * `onDestroy` sets it to null.
     */
    private CallbackFunction callback;
    private Handler mHandler;

    Boolean presentFlag=false;
    /**
     * Set to true by the first dismissal and never reset, so later taps, return presses and
     * `callFinish` calls do nothing.
     */
    private Boolean finishFlag=false;


    /**
     * When there is no cancel label, the return button acts like OK, with the OK sound and
     * `callbackOK`; otherwise it acts like cancel. The method returns false on every path,
     * including when a dismissal is already running.
     */
    @Override
    public Boolean setClickReturnBtn(){
        if(cancel==null) {
            if (finishFlag) return false;
            callback.callbackSound();
            finishFlag = true;
            // Moves the view by the full `WindowData.height` along y, taking it from its place to
            // below the screen.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(animation);
            as.setDuration(300);
            as.setInterpolator(new DecelerateInterpolator());
            as.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The host is told only after the slide ends, so the dialog is already off
                    // screen when it reacts.
                    callback.callbackOK();
                }
            });
            // Keeps the view at the end position, so it does not jump back on screen before the
            // host removes it.
            as.setFillAfter(true);
            rootView.startAnimation(as);
        }else{
            if (finishFlag) return false;
            callback.callbackSoundNG();
            finishFlag = true;
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(animation);
            as.setDuration(300);
            as.setInterpolator(new DecelerateInterpolator());
            as.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    callback.callbackCANCEL();
                }
            });
            as.setFillAfter(true);
            rootView.startAnimation(as);
        }
        return false;
    }

    public DialogPresentFragment() {
        Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());
    }
    /**
     * Only stores the values; `onCreateView` applies them later. A null `cancel` hides the cancel
     * button and makes the return button act as OK.
     */
    public void setData(String ttl, String txt,int _id,String ok,String cancel){
        this.ttl=ttl;
        this.txt=txt;
        this.ok=ok;
        this.cancel=cancel;
        this._id=_id;
    }

    public void setOnCallbackFunction(CallbackFunction function){
        callback =function;
    }
    public interface CallbackFunction {
        void callbackCANCEL();
        void callbackOK();
        void callbackSound();
        void callbackSoundNG();
        void callbackFinish();
        void callbackStart();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.callLog("CREATE:"+this.getClass().getCanonicalName());
        rootView = inflater.inflate(R.layout.fragment_dialog_present, container, false);
        // A clickable root takes touches on the dialog's empty areas, so they do not reach views
        // underneath.
        rootView.setClickable(true);

        mHandler = new Handler();
        // Sizes are design units times `WindowData.scale`; for example, 40 at scale 1.5 gives 60
        // px of bottom padding.
        rootView.findViewById(R.id.container).setPadding(0,0,0,(int) (40*WindowData.scale));
        rootView.findViewById(R.id.btn_container).setPadding((int) (40*WindowData.scale),0,(int) (40*WindowData.scale),0);



        // The same asset typeface is applied to all four text views before their text is set.
        Typeface mTypeface=Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView)rootView.findViewById(R.id.head_ttl)).setTypeface(mTypeface);
        ((TextView)rootView.findViewById(R.id.txt_main)).setTypeface(mTypeface);
        ((TextView)rootView.findViewById(R.id.foot_cancel)).setTypeface(mTypeface);
        ((TextView)rootView.findViewById(R.id.foot_ok)).setTypeface(mTypeface);

        // The title is drawn at 42 scaled units, and the body and both buttons at 32.
        TextUtil.setText(rootView.findViewById(R.id.head_ttl),ttl, 42*WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_main),txt, 32*WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_cancel),cancel, 32*WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.foot_ok),ok, 32*WindowData.scale);

        ((TextView)rootView.findViewById(R.id.foot_ok)).setHeight((int) (88*WindowData.scale));
        ((TextView)rootView.findViewById(R.id.foot_cancel)).setHeight((int) (88*WindowData.scale));
        rootView.findViewById(R.id.foot_cancel).setPadding(0,(int) (15*WindowData.scale),0,(int) (15*WindowData.scale));
        rootView.findViewById(R.id.foot_ok).setPadding(0,(int)(15*WindowData.scale),0,(int)(15*WindowData.scale));

        // Hiding the cancel view matches the return button, which treats a null cancel label as
        // OK.
        if(cancel==null){
            rootView.findViewById(R.id.foot_cancel).setVisibility(View.GONE);
        }

        Bitmap closeBmp=Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/btn_close_bg.png");

        // The OK button uses the close image as its background.
        rootView.findViewById(R.id.foot_ok).setBackgroundDrawable(new BitmapDrawable(closeBmp));
        rootView.findViewById(R.id.foot_ok).setPadding(0,(int)(10*WindowData.scale),0,(int)(10*WindowData.scale));
        // The new layout params size OK to the bitmap's own pixel width and height, replacing its
        // earlier layout params.
        rootView.findViewById(R.id.foot_ok).setLayoutParams(new LinearLayout.LayoutParams(closeBmp.getWidth(),closeBmp.getHeight()));


        rootView.findViewById(R.id.txt_main).setPadding((int) (40*WindowData.scale),(int) (20*WindowData.scale),(int) (40*WindowData.scale),(int) (40*WindowData.scale));
        Bitmap bgBmp=Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/dialog_bg.png");
        ((ImageView)rootView.findViewById(R.id.head_bg)).setImageBitmap(bgBmp);

        Bitmap headBmp=Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"dialog/present.png");
        ((ImageView)rootView.findViewById(R.id.head_img)).setImageBitmap(headBmp);

        // The file name is built from `_id`, so each present id needs a matching "get<id>.png"
        // asset.
        Bitmap presentBmp=Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"present/get"+_id+".png");
        ((ImageView)rootView.findViewById(R.id.img_main)).setImageBitmap(presentBmp);
        rootView.findViewById(R.id.img_main).setPadding((int) (40*WindowData.scale),(int) (40*WindowData.scale),(int) (40*WindowData.scale),(int) (0*WindowData.scale));



        rootView.findViewById(R.id.head_img).setPadding(0,0,(int)(20*WindowData.scale),0);





        rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Ignores the tap once any dismissal has started; the flag is set before the
                // animation runs.
                if(finishFlag)return;
                // Plays the OK sound at once, while `callbackOK` waits for the slide-out to end.
                callback.callbackSound();
                finishFlag = true;
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(animation);
                as.setDuration(300);
                as.setInterpolator(new DecelerateInterpolator());
                as.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        callback.callbackOK();
                    }
                });
                as.setFillAfter(true);
                rootView.startAnimation(as);


            }
        });
        rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(finishFlag)return;
                // Cancel uses the NG sound and reports `callbackCANCEL`; otherwise it slides out
                // the same way as OK.
                callback.callbackSoundNG();
                finishFlag = true;
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, WindowData.height);
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(animation);
                as.setDuration(300);
                as.setInterpolator(new DecelerateInterpolator());
                as.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        callback.callbackCANCEL();
                    }
                });
                as.setFillAfter(true);
                rootView.startAnimation(as);


            }
        });

        // Gives press feedback by fading OK to 0.90 and scaling it to 0.98 while it is held. The
        // listener returns false, so the click listener still receives the touch and fires.
        rootView.findViewById(R.id.foot_ok).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    rootView.findViewById(R.id.foot_ok).setAlpha(0.90f);
                    view.setScaleX(0.98f);
                    view.setScaleY(0.98f);
                    // Stores the button bounds in parent coordinates at press time, for the move
                    // check below.
                    rect=new Rect(view.getLeft(),view.getTop(),view.getRight(),view.getBottom());
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    rootView.findViewById(R.id.foot_ok).setAlpha(1f);
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    // Adds the view's left and top to the touch point to get parent coordinates.
                    // For example, a view at left 100 touched at x 20 is tested at x 120; once the
                    // finger leaves the stored bounds, the normal look comes back.
                    if(!rect.contains(view.getLeft()+(int) motionEvent.getX(),view.getTop()+(int) motionEvent.getY())) {
                        rootView.findViewById(R.id.foot_ok).setAlpha(1f);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                    }
                }
                return false;
            }

            // Each anonymous listener keeps its own rectangle, so the OK and cancel touch states
            // stay separate.
            private Rect rect;
        });

        // Same press feedback as OK, applied to the cancel button.
        rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    view.setScaleX(0.98f);
                    view.setScaleY(0.98f);
                    rootView.findViewById(R.id.foot_cancel).setAlpha(0.90f);
                    rect=new Rect(view.getLeft(),view.getTop(),view.getRight(),view.getBottom());
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
                    view.setScaleX(1f);
                    view.setScaleY(1f);

                }
                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    if(!rect.contains(view.getLeft()+(int) motionEvent.getX(),view.getTop()+(int) motionEvent.getY())) {
                        rootView.findViewById(R.id.foot_cancel).setAlpha(1f);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                    }
                }
                return false;
            }
            private Rect rect;
        });


        // The entrance runs in the opposite direction to the exit, starting one screen height
        // below and ending in place.
        TranslateAnimation animation = new TranslateAnimation(0, 0, WindowData.height,0);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(animation);
        as.setDuration(800);
        // The overshoot with tension 0.8 lets the view go slightly past its place before settling,
        // over 800 ms.
        as.setInterpolator(new OvershootInterpolator(0.8f));
        as.setFillAfter(true);
        rootView.startAnimation(as);

        return rootView;
    }


    @Override
    public void callFinish(BaseCallback callback) {
        Util.callLog("CALLFinish:"+this.getClass().getCanonicalName());
        if(finishFlag)return;
        finishFlag = true;
        callback.callbackFunction();
    }

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:"+this.getClass().getCanonicalName());
        // Releases the view and host callback held by this fragment; any animation listener that
        // finishes after this would call a null callback.
        rootView=null;
        callback=null;
        super.onDestroy();
    }


}
