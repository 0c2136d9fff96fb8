/*
 * Builds the header bar at the top of the screen. It shows four tappable icon areas that each play
 * a sound and then report to a host callback, plus a character image, a user name, three counters,
 * and a life value with a countdown to the next life. onCreateView inflates the layout and wires
 * click and touch listeners. It then starts a Timer whose task runs every second and posts back
 * through mHandler to refresh the image, the counters and the computed life from gdata.
 * setGlobalData and setOnCallbackFunction must be called before the view is created, because
 * onCreateView reads gdata directly and the click listeners call callback without a null check.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class HeadFragment extends Fragment implements BaseFragment {
    /**
     * Lets callFinish run its callback at most once per instance; set to false in the constructor
     * and never reset.
     */
    private Boolean finishFlag;//終了フラグ
    /**
     * Receives the four menu taps, each preceded by callbackSound; set to null in onDestroy.
     */
    private CallbackFunction callback;
    private View rootView;
    private GlobalData gdata;
    /**
     * Created in onCreateView, so it is bound to that thread's Looper; Timer tasks run on a
     * background thread and must post view updates through it.
     */
    private Handler mHandler;
    /**
     * Holds one Timer per created view; onCreateView cancels any earlier one and onDestroy cancels
     * the current one.
     */
    Timer timer;

    /**
     * Implemented by the host; this class only calls the four menu methods and callbackSound.
     */
    public interface CallbackFunction {
        void callbackMenu1();
        void callbackMenu2();
        void callbackMenu3();
        void callbackMenu4();
        void callbackStart();
        void callbackFinish();
        void callbackSound();
    }

    /**
     * Must be set before onCreateView, which reads spUtil and userdata from it immediately.
     */
    public void setGlobalData(GlobalData gdata) {
        this.gdata = gdata;
    }

    /**
     * Public no-argument constructor, as Fragment requires so the framework can re-create the
     * instance.
     */
    public HeadFragment() {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }

    public void setOnCallbackFunction(CallbackFunction function) {
        callback = function;
    }

    @Override
    public Boolean setClickReturnBtn() {
        // Returns false unconditionally.
        return false;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Util.callLog("CREATE:" + getClass().getCanonicalName());

        // layout
        rootView = inflater.inflate(R.layout.fragment_head,container,false);
        rootView.setClickable(true);// コンテナ下部に触れないようにする
        // onCreateView runs on the main thread, so runnables posted to this handler run where
        // views may be touched.
        mHandler = new Handler();

        // icons
        Bitmap bitmap;
        bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "head/icon_gold.png");
        ((ImageView) rootView.findViewById(R.id.menu_1)).setImageBitmap(bitmap);
        (rootView.findViewById(R.id.layout_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound callback always fires before the menu callback.
                callback.callbackSound();
                callback.callbackMenu1();
            }
        });

        bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "head/head_color.png");
        ((ImageView) rootView.findViewById(R.id.color_bar)).setImageBitmap(bitmap);

        bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "head/icon_silver.png");
        ((ImageView) rootView.findViewById(R.id.menu_2)).setImageBitmap(bitmap);
        (rootView.findViewById(R.id.layout_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                callback.callbackMenu2();
            }
        });

        bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "head/icon_maney.png");
        ((ImageView) rootView.findViewById(R.id.menu_3)).setImageBitmap(bitmap);
        (rootView.findViewById(R.id.layout_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                callback.callbackMenu3();
            }
        });

        bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "head/icon_stamina.png");
        ((ImageView) rootView.findViewById(R.id.menu_4)).setImageBitmap(bitmap);
        (rootView.findViewById(R.id.layout_4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callbackSound();
                callback.callbackMenu4();
            }
        });

        (rootView.findViewById(R.id.layout_1)).setOnTouchListener(new View.OnTouchListener() {
            // At ACTION_DOWN, stores the pressed view's bounds in parent coordinates. MOVE adds
            // getLeft/getTop to the view-relative touch point so both share one system. Example: a
            // view spanning left 100 to right 200 with a touch at x 120 gives 220, outside the
            // rect, so the dimming is undone when the finger slides off.
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    (rootView.findViewById(R.id.layout_1)).setAlpha(0.6f);
                    this.rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    (rootView.findViewById(R.id.layout_1)).setAlpha(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!this.rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                        (rootView.findViewById(R.id.layout_1)).setAlpha(1.0f);
                    }
                }

                // Returning false leaves the event unconsumed, so the view's own handling still
                // runs and the click listener still fires.
                return false;
            }
        });
        (rootView.findViewById(R.id.layout_2)).setOnTouchListener(new View.OnTouchListener() {
            // Same press-dimming logic as the layout_1 listener, applied to layout_2.
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    (rootView.findViewById(R.id.layout_2)).setAlpha(0.6f);
                    this.rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    (rootView.findViewById(R.id.layout_2)).setAlpha(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!this.rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                        (rootView.findViewById(R.id.layout_2)).setAlpha(1.0f);
                    }
                }

                return false;
            }
        });
        (rootView.findViewById(R.id.layout_3)).setOnTouchListener(new View.OnTouchListener() {
            // Same press-dimming logic as the layout_1 listener, applied to layout_3.
            private Rect rect;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    (rootView.findViewById(R.id.layout_3)).setAlpha(0.6f);
                    this.rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    (rootView.findViewById(R.id.layout_3)).setAlpha(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!this.rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                        (rootView.findViewById(R.id.layout_3)).setAlpha(1.0f);
                    }
                }

                return false;
            }
        });
        (rootView.findViewById(R.id.layout_4)).setOnTouchListener(new View.OnTouchListener() {
            // Same press-dimming logic as the layout_1 listener, applied to layout_4.
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    (rootView.findViewById(R.id.layout_4)).setAlpha(0.6f);
                    this.rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    (rootView.findViewById(R.id.layout_4)).setAlpha(1.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!this.rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                        (rootView.findViewById(R.id.layout_4)).setAlpha(1.0f);
                    }
                }

                return false;
            }
        });
        // The asset name comes from the stored SELECTED_CHARA integer, so a value of 3 loads
        // base/base3.png.
        bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "base/base" + gdata.spUtil.getInt("SELECTED_CHARA") + ".png");
        ((ImageView) rootView.findViewById(R.id.menu_0)).setImageBitmap(bitmap);

        // texts
        // A view made again without a destroy replaces the timer of the previous one.
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The work is handed to the main thread because a TimerTask's run executes on the
                // Timer's own thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        // Any exception in a tick is caught and ignored, so that tick leaves the
                        // views as they were and the next tick tries again.
                        try {
                            Bitmap bitmap;
                            // Reloaded every tick, so a character change made elsewhere appears
                            // within about a second.
                            bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "base/base" + gdata.spUtil.getInt("SELECTED_CHARA") + ".png");
                            ((ImageView) rootView.findViewById(R.id.menu_0)).setImageBitmap(bitmap);

                            TextUtil.setText(rootView.findViewById(R.id.txt_1), Integer.toString(gdata.userdata.hasGoldCat), 20 * WindowData.scale);
                            TextUtil.setText(rootView.findViewById(R.id.txt_2), Integer.toString(gdata.userdata.hasSilverCat), 20 * WindowData.scale);
                            TextUtil.setText(rootView.findViewById(R.id.txt_3), Integer.toString(gdata.userdata.hasKoban), 20 * WindowData.scale);

                            long now = System.currentTimeMillis();
                            // Adds one life for each full 30 minutes since lastTimeStamp. Example:
                            // lastLife 2 with 4500 s elapsed gives 4500/1800 = 2.5, floored to 2,
                            // so nowLife is 4.
                            int nowLife = gdata.userdata.lastLife + (int) Math.floor((now - gdata.userdata.lastTimeStamp) / 1000f / 60f / 30f);
                            // Regeneration stops at 5, and the countdown text is hidden once that
                            // is reached.
                            if (nowLife >= 5) {
                                // A stored value above 5 is kept as is. Example: lastLife 7 shows
                                // 7, while lastLife 3 after two hours computes 7 and shows 5.
                                if (gdata.userdata.lastLife > 5) {
                                    nowLife = gdata.userdata.lastLife;
                                } else {
                                    nowLife = 5;
                                }
                                rootView.findViewById(R.id.making).setVisibility(View.GONE);
                            } else {
                                // Seconds left until the next 30-minute step. For example, 4500 s
                                // elapsed gives 4500 % 1800 = 900, so secondsLeft is 900. The cast
                                // applies to the millisecond difference before the division.
                                int secondsLeft = 60 * 30 - (int) (now - gdata.userdata.lastTimeStamp) / 1000 % (60 * 30);
                                // secondsLeft is split into minutes and seconds, so 900 shows as 15 and
                                // 0.
                                TextUtil.setText(rootView.findViewById(R.id.making), "あと" + (int) (Math.floor(secondsLeft / 60f)) + ":" + Util.numToString(secondsLeft % 60, 2) + "でおにぎり", 20 * WindowData.scale);
                                // The countdown is shown only while the computed life is below 5.
                                rootView.findViewById(R.id.making).setVisibility(View.VISIBLE);
                            }
                            // Shows the computed life rather than the stored lastLife that was set
                            // at creation.
                            TextUtil.setText(rootView.findViewById(R.id.txt_4), Integer.toString(nowLife), 20 * WindowData.scale);
                        }catch (Exception e){
                        }
                    }
                });
            }
        };
        // The task first runs after 1 ms and then every 1000 ms. Its posted runnable can only run
        // once onCreateView has returned on the main thread, so the texts set below are the
        // starting values until the first tick replaces them.
        timer.schedule(timerTask, 1, 1000);

        // The font is loaded once from assets and shared by the seven text views below.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.txt_0)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_1)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_2)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_3)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_4)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_5)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.making)).setTypeface(font);
        // The user name is drawn at 32 scaled units, while the counters use 20.
        TextUtil.setText(rootView.findViewById(R.id.txt_0), gdata.spUtil.getString("USER_NAME"), 32 * WindowData.scale);

        TextUtil.setText(rootView.findViewById(R.id.txt_1), Integer.toString(gdata.userdata.hasGoldCat), 20 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_2), Integer.toString(gdata.userdata.hasSilverCat), 20 * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_3), Integer.toString(gdata.userdata.hasKoban), 20 * WindowData.scale);
        // Shows the raw stored lastLife until the first tick computes the regenerated value.
        TextUtil.setText(rootView.findViewById(R.id.txt_4), Integer.toString(gdata.userdata.lastLife), 20 * WindowData.scale);
        // The timer never updates this text; it stays as set here.
        TextUtil.setText(rootView.findViewById(R.id.txt_5), "20:00\nで１回復", 20 * WindowData.scale);
        // The first tick replaces this text with the real countdown, or hides it when life is at
        // least 5.
        TextUtil.setText(rootView.findViewById(R.id.making), "あと20:00でおにぎり", 20 * WindowData.scale);

        //adjust paddings
        rootView.findViewById(R.id.layout_1).setPadding((int) (0 * WindowData.scale), (int) (0 * WindowData.scale), (int) (20 * WindowData.scale), (int) (0 * WindowData.scale));
        // Each layout gets only a right padding of 20 scaled units, e.g. 30 px when scale is 1.5;
        // the zero terms give 0 for any scale.
        rootView.findViewById(R.id.layout_2).setPadding((int) (0 * WindowData.scale), (int) (0 * WindowData.scale), (int) (20 * WindowData.scale), (int) (0 * WindowData.scale));
        rootView.findViewById(R.id.layout_3).setPadding((int) (0 * WindowData.scale), (int) (0 * WindowData.scale), (int) (20 * WindowData.scale), (int) (0 * WindowData.scale));
        rootView.findViewById(R.id.layout_4).setPadding((int) (0 * WindowData.scale), (int) (0 * WindowData.scale), (int) (20 * WindowData.scale), (int) (0 * WindowData.scale));
        // Each icon gets a right padding of 5 scaled units, separating it from its count text.
        rootView.findViewById(R.id.menu_1).setPadding((int) (0 * WindowData.scale), (int) (0 * WindowData.scale), (int) (5 * WindowData.scale), (int) (0 * WindowData.scale));
        rootView.findViewById(R.id.menu_2).setPadding((int) (0 * WindowData.scale), (int) (0 * WindowData.scale), (int) (5 * WindowData.scale), (int) (0 * WindowData.scale));
        rootView.findViewById(R.id.menu_3).setPadding((int) (0 * WindowData.scale), (int) (0 * WindowData.scale), (int) (5 * WindowData.scale), (int) (0 * WindowData.scale));
        rootView.findViewById(R.id.menu_4).setPadding((int) (0 * WindowData.scale), (int) (0 * WindowData.scale), (int) (5 * WindowData.scale), (int) (0 * WindowData.scale));


        //anim
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        // The duration and fill are set on the set, which applies them to its child; the root
        // fades from transparent to opaque over 400 ms and fillAfter keeps it at full opacity
        // afterwards.
        AnimationSet animSet = new AnimationSet(true);

        animSet.addAnimation(anim);
        animSet.setDuration(400);
        animSet.setFillAfter(true);

        rootView.startAnimation(animSet);

        return rootView;
    }

    @Override
    public void callFinish(BaseCallback callback) {
        Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        // A second or later call returns without invoking the new callback.
        if(finishFlag){return;}
        finishFlag = true;
        callback.callbackFunction();
    }

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + getClass().getCanonicalName());
        // Stops future ticks, but a runnable already posted may still run; with rootView null it
        // throws inside the try and is ignored.
        timer.cancel();
        timer = null;
        rootView = null;
        // Dropping the host reference means a late click after destroy would find no receiver.
        callback = null;
        super.onDestroy();
    }
}
