/*
 * Builds and drives a footer menu bar of five image buttons and reports each choice to the hosting
 * screen through the CallbackFunction interface. onCreateView inflates the layout and marks page 1
 * as current. It then wires every button with a touch listener for press feedback and a click
 * listener that either switches pages or forwards an event. The current page lives in the shared
 * GlobalData object as currentpage, so setGlobalData must run before the view is created, and
 * setOnCallbackFunction before any click or callSetting. Menus 2, 3 and 5 stay locked until the
 * stored CLEAR_STAGE count reaches 14, while menu 4 always forwards its event without becoming the
 * current page.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.Util;

public class FootFragment extends Fragment implements BaseFragment {
    /**
     * Kept after onCreateView so the listeners and callSetting can look up the five ImageViews;
     * onDestroy sets it to null.
     */
    private View rootView;
    private Handler mHandler;
    /**
     * Receives every menu event; it is dereferenced without a null check, so it must be set before
     * the first click and is cleared in onDestroy.
     */
    private CallbackFunction callback;
    /**
     * Shared state whose currentpage field holds 1, 2, 3 or 5 after a page click, 1 after view
     * creation and 6 after callSetting.
     */
    private GlobalData gdata;

    @Override
    public void callFinish(BaseCallback callback_base) {
        Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());
        if (finishFlag) {
            return;
        } else {
            finishFlag = true;
        }

        callback_base.callbackFunction(); // activityからコールバックを呼び出します
    }

    /**
     * コールバック
     */
    public interface CallbackFunction {
        void callbackMenu1();

        void callbackMenu2();

        void callbackMenu3();

        void callbackMenu4();

        void callbackMenu5();

        void callbackYet();

        void callbackSound();

        void callbackStart();

        void callbackFinish();
    }

    /**
     * Must be called before onCreateView, which reads and writes currentpage on this object at
     * once.
     */
    public void setGlobalData(GlobalData data){
        gdata = data;
    }

    public FootFragment() {
        Util.callLog("CONSTRUCTOR:"+this.getClass().getCanonicalName());
        // finishFlag is a boxed Boolean, so it needs this value before callFinish unboxes it in
        // its if test.
        finishFlag = false;
        // Required empty public constructor
    }

    public void setOnCallbackFunction(CallbackFunction callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.callLog("CREATE:"+this.getClass().getCanonicalName());
        rootView = inflater.inflate(R.layout.fragment_foot, container, false);
        rootView.setClickable(true);
        mHandler = new Handler();

        // Page 1 starts current to match the menu1_on image set just below; the other buttons get
        // their off images further down.
        gdata.currentpage = 1;

        Bitmap b;

        b = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu1_on.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_1)).setImageBitmap(b);
        // Gives press feedback: a faint dark tint and a shrink to 96% on press, undone on release,
        // cancel or when the finger leaves the button. Returning false lets the view's own touch
        // handling go on, so the click listener still fires.
        rootView.findViewById(R.id.img_menu_1).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if(e.getAction() == MotionEvent.ACTION_DOWN){
                    // The button's bounds in its parent's coordinates are saved at press time so
                    // that later moves can be tested against them.
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    // The button of the page already shown gets no press feedback, since clicking
                    // it does nothing.
                    if (gdata.currentpage != 1) {
                        ((ImageView) rootView.findViewById(R.id.img_menu_1)).setColorFilter(Color.argb(10, 0, 0, 0));
                        view.setScaleX(0.96f);
                        view.setScaleY(0.96f);
                    }
                }
                if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL){
                    ((ImageView)rootView.findViewById(R.id.img_menu_1)).setColorFilter(Color.argb(0, 0, 0, 0));
                    view.setScaleX(1);
                    view.setScaleY(1);
                }
                // Touch coordinates are relative to the view, so adding left and top puts them in
                // the same frame as rect; with bounds 100,500,200,600 a move to local (-10, 20)
                // gives (90, 520), which lies outside, so the feedback is cleared.
                if(e.getAction() == MotionEvent.ACTION_MOVE){
                    if(!rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())){
                        ((ImageView)rootView.findViewById(R.id.img_menu_1)).setColorFilter(Color.argb(0, 0, 0, 0));
                        view.setScaleX(1);
                        view.setScaleY(1);
                    }
                }
                return false;
            }
        });
        // Same press feedback as menu 1, with page 2 as the one that gets no feedback.
        rootView.findViewById(R.id.img_menu_2).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if(e.getAction() == MotionEvent.ACTION_DOWN){
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    if (gdata.currentpage != 2) {
                        ((ImageView) rootView.findViewById(R.id.img_menu_2)).setColorFilter(Color.argb(10, 0, 0, 0));
                        view.setScaleX(0.96f);
                        view.setScaleY(0.96f);
                    }
                }
                if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL){
                    ((ImageView)rootView.findViewById(R.id.img_menu_2)).setColorFilter(Color.argb(0, 0, 0, 0));
                    view.setScaleX(1);
                    view.setScaleY(1);
                }
                if(e.getAction() == MotionEvent.ACTION_MOVE){
                    if(!rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())){
                        ((ImageView)rootView.findViewById(R.id.img_menu_2)).setColorFilter(Color.argb(0, 0, 0, 0));
                        view.setScaleX(1);
                        view.setScaleY(1);
                    }
                }
                return false;
            }
        });
        // Same press feedback as menu 1, with page 3 as the one that gets no feedback.
        rootView.findViewById(R.id.img_menu_3).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if(e.getAction() == MotionEvent.ACTION_DOWN){
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    if (gdata.currentpage != 3) {
                        ((ImageView) rootView.findViewById(R.id.img_menu_3)).setColorFilter(Color.argb(10, 0, 0, 0));
                        view.setScaleX(0.96f);
                        view.setScaleY(0.96f);
                    }
                }
                if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL){
                    ((ImageView)rootView.findViewById(R.id.img_menu_3)).setColorFilter(Color.argb(0, 0, 0, 0));
                    view.setScaleX(1);
                    view.setScaleY(1);
                }
                if(e.getAction() == MotionEvent.ACTION_MOVE){
                    if(!rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())){
                        ((ImageView)rootView.findViewById(R.id.img_menu_3)).setColorFilter(Color.argb(0, 0, 0, 0));
                        view.setScaleX(1);
                        view.setScaleY(1);
                    }
                }
                return false;
            }
        });
        // Same press feedback as menu 1, with page 4 as the one that gets no feedback; currentpage
        // is never set to 4 in this class, so this button always shows it.
        rootView.findViewById(R.id.img_menu_4).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    if (gdata.currentpage != 4) {
                        ((ImageView) rootView.findViewById(R.id.img_menu_4)).setColorFilter(Color.argb(10, 0, 0, 0));
                        view.setScaleX(0.96f);
                        view.setScaleY(0.96f);
                    }
                }
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageView) rootView.findViewById(R.id.img_menu_4)).setColorFilter(Color.argb(0, 0, 0, 0));
                    view.setScaleX(1);
                    view.setScaleY(1);
                }
                if(e.getAction() == MotionEvent.ACTION_MOVE){
                    if(!rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())){
                        ((ImageView)rootView.findViewById(R.id.img_menu_4)).setColorFilter(Color.argb(0, 0, 0, 0));
                        view.setScaleX(1);
                        view.setScaleY(1);
                    }
                }
                return false;
            }
        });

        // Same press feedback as menu 1, with page 5 as the one that gets no feedback.
        rootView.findViewById(R.id.img_menu_5).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    if (gdata.currentpage != 5) {
                        ((ImageView) rootView.findViewById(R.id.img_menu_5)).setColorFilter(Color.argb(10, 0, 0, 0));
                        view.setScaleX(0.96f);
                        view.setScaleY(0.96f);
                    }
                }
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageView) rootView.findViewById(R.id.img_menu_5)).setColorFilter(Color.argb(0, 0, 0, 0));
                    view.setScaleX(1);
                    view.setScaleY(1);
                }
                if(e.getAction() == MotionEvent.ACTION_MOVE){
                    if(!rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())){
                        ((ImageView)rootView.findViewById(R.id.img_menu_5)).setColorFilter(Color.argb(0, 0, 0, 0));
                        view.setScaleX(1);
                        view.setScaleY(1);
                    }
                }
                return false;
            }
        });

        // Switches to page 1: it updates currentpage, plays the sound, notifies the host, then
        // swaps menu 1 to its on image and buttons 2, 3 and 5 to off.
        rootView.findViewById(R.id.img_menu_1).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Clicking the current page is ignored without sound or callback.
                if(gdata.currentpage == 1){
                    return;
                }
                gdata.currentpage = 1;
                callback.callbackSound();
                callback.callbackMenu1();

                Bitmap b_on;
                Bitmap b_off;

                b_on = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "foot/menu1_on.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_1)).setImageBitmap(b_on);

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu2.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_2)).setImageBitmap(b_off);

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu3.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_3)).setImageBitmap(b_off);

                // Button 4 is never swapped, as it has no on state in this class.
                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu5.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_5)).setImageBitmap(b_off);

            }
        });
        // Initial off image for menu 2; the same pattern follows for menus 3, 4 and 5.
        Bitmap b2;
        b2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu2.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_2)).setImageBitmap(b2);

        rootView.findViewById(R.id.img_menu_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // クリア済みステージが14未満なら未開放
                if (gdata.spUtil.getInt("CLEAR_STAGE") < 14) {
                    // The unlock test comes before the current-page test, so with CLEAR_STAGE at
                    // 13 every click answers callbackYet and leaves currentpage and the images as
                    // they were.
                    callback.callbackYet();
                    return;
                }
                if(gdata.currentpage == 2){
                    return;
                }
                // currentpage is set before the callbacks run, so the host already sees page 2
                // when callbackMenu2 is called.
                gdata.currentpage = 2;
                callback.callbackSound();
                callback.callbackMenu2();

                Bitmap b_on;
                Bitmap b_off;

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "foot/menu1.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_1)).setImageBitmap(b_off);

                b_on = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu2_on.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_2)).setImageBitmap(b_on);

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu3.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_3)).setImageBitmap(b_off);

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu5.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_5)).setImageBitmap(b_off);
            }
        });
        Bitmap b3;
        b3 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "foot/menu3.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_3)).setImageBitmap(b3);

        rootView.findViewById(R.id.img_menu_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // クリア済みステージが14未満なら未開放
                if (gdata.spUtil.getInt("CLEAR_STAGE") < 14) {
                    // Locked below 14 cleared stages, like menu 2.
                    callback.callbackYet();
                    return;
                }
                if(gdata.currentpage == 3){
                    return;
                }
                gdata.currentpage = 3;
                callback.callbackSound();
                // After the callbacks, menu 3 gets its on image and buttons 1, 2 and 5 get their
                // off images.
                callback.callbackMenu3();

                Bitmap b_on;
                Bitmap b_off;

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu1.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_1)).setImageBitmap(b_off);

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu2.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_2)).setImageBitmap(b_off);

                b_on = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu3_on.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_3)).setImageBitmap(b_on);

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu5.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_5)).setImageBitmap(b_off);
            }
        });
        Bitmap b4;
        b4 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "foot/menu4.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_4)).setImageBitmap(b4);

        // Menu 4 has no unlock check and no current-page check, and it does not change currentpage
        // or any image, so every click plays the sound and calls callbackMenu4 again.
        rootView.findViewById(R.id.img_menu_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                // Menu4は常にアクセス可能とする
                callback.callbackMenu4();
            }
        });
        Bitmap b5;
        b5 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "foot/menu5.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_5)).setImageBitmap(b5);
        rootView.findViewById(R.id.img_menu_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // クリア済みステージが14未満なら未開放
                if (gdata.spUtil.getInt("CLEAR_STAGE") < 14) {
                    // Locked below 14 cleared stages, like menus 2 and 3.
                    callback.callbackYet();
                    return;
                }
                if(gdata.currentpage == 5){
                    return;
                }
                gdata.currentpage = 5;
                callback.callbackSound();
                // After the callbacks, menu 5 gets its on image and buttons 1, 2 and 3 get their
                // off images.
                callback.callbackMenu5();

                Bitmap b_on;
                Bitmap b_off;

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu1.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_1)).setImageBitmap(b_off);

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu2.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_2)).setImageBitmap(b_off);

                b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu3.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_3)).setImageBitmap(b_off);

                b_on = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu5_on.png");
                ((ImageView)rootView.findViewById(R.id.img_menu_5)).setImageBitmap(b_on);
            }
        });

        // フェードインの設定
        AlphaAnimation ALPHA_START = new AlphaAnimation(0.0f, 1.0f);

        // With true the set shares one interpolator with its children, and the duration set on the
        // set applies to the single alpha animation it holds.
        AnimationSet alphaAnimation = new AnimationSet(true);
        // フェードインアニメーションの設定
        alphaAnimation.addAnimation(ALPHA_START);
        alphaAnimation.setDuration(400);
        // Keeps the view at full opacity once the 400 ms fade from 0 to 1 has ended.
        alphaAnimation.setFillAfter(true);
        // アニメーション開始
        rootView.startAnimation(alphaAnimation);

        return rootView;
    }

    /**
     * Adds a press tint to any view passed in; btn must be an ImageView with a drawable, or the
     * cast or the getDrawable call will throw.
     */
    public void setBtn(View btn){
        ImageView view = (ImageView)btn;
        view.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                ImageView view;
                int eventaction = event.getAction();
                switch ( eventaction ) {
                    case MotionEvent.ACTION_DOWN:
                        view = (ImageView)v;
                        // The filter goes on the drawable and not the view; in 0x11000000 the
                        // alpha byte is 0x11, or 17 of 255, of black, drawn with SRC_ATOP so only
                        // the drawable's own pixels darken.
                        view.getDrawable().setColorFilter(0x11000000, PorterDuff.Mode.SRC_ATOP);
                        // View を再描画する
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view = (ImageView)v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                }
                // Returning false leaves the touch to the view's normal handling, so click
                // listeners still run.
                return false;
            }
        } );
    }

    /**
     * Moves to page 6, which none of the five buttons stands for, so all five show off images and
     * every page button, menu 1 included, responds to the next click again. Needs a created view
     * and an attached activity.
     */
    public void callSetting(){
        gdata.currentpage = 6;
        callback.callbackSound();
        // The host is told callbackMenu1 even though currentpage is 6 rather than 1.
        callback.callbackMenu1();

        Bitmap b_off;

        b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu1.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_1)).setImageBitmap(b_off);

        b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu2.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_2)).setImageBitmap(b_off);

        b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu3.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_3)).setImageBitmap(b_off);

        b_off = Util.loadBitmapFromAsset(getActivity().getApplicationContext(),"foot/menu5.png");
        ((ImageView)rootView.findViewById(R.id.img_menu_5)).setImageBitmap(b_off);
    }

    @Override
    public Boolean setClickReturnBtn() {
        return false;
    }

    /**
     * Set to true by the first callFinish and never reset; the constructor gives it false.
     */
    private Boolean finishFlag;

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:"+this.getClass().getCanonicalName());

        callback = null;
        rootView = null;

        super.onDestroy();
    }



}
