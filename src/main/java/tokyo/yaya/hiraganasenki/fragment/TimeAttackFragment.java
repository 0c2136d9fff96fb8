/*
 * A time-attack game screen that builds a shuffled order of field×field panel numbers, plays an
 * intro animation and then adds a GLSurfaceView driven by GameRenderer. The renderer's callbacks
 * drive play: callbackStart starts the clock and shows the first prompt, and callbackYou advances
 * gsData.current, logs per-panel time and, after the last panel, stores the goal time and fades
 * out. A 33 ms Timer refreshes the elapsed-time label on the Handler's thread. setGlobalData,
 * setOnCallbackFunction and setField must be called before onCreateView, because it reads gdata
 * and gsData.field there and the later callbacks use the callback field.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.gl.GameRenderer;
import tokyo.yaya.hiraganasenki.util.BrightnessAnimation;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class TimeAttackFragment extends Fragment implements BaseFragment {
    /**
     * Ticks every 33 ms from onCreateView until onDestroy cancels it.
     */
    Timer timer;
    private View rootView;
    private CallbackFunction callback;
    private GlobalData gdata;
    int backPressCount = 0;
    private Handler mHandler;
    GLSurfaceView glSurfaceView;
    GameRenderer mRenderer;

    public int userCharaID = 0;

    /**
     * Player fields joined by ":;:" in onCreateView, followed by one "ms:" entry per solved panel,
     * for example "…:;:1200:850:".
     */
    public String networkdata = "";
    /**
     * Sum of the capped per-panel times appended to networkdata.
     */
    public long networktime = 0;

    int myPoint = 0;
    int enemyPoint = 0;
    /**
     * Raised by 2 on each correct tap and lowered by 1 on each miss.
     */
    int myPointTarget = 0;
    int enemyPointTarget = 0;
    /**
     * Zero means the round has not started, and the timer label shows "0".
     */
    long startTime = 0;
    /**
     * -1 until the last panel is solved; after that the timer label shows this frozen value
     * instead of pasttime.
     */
    long goaltime = -1;
    /**
     * Time the current prompt was shown, set by nextPanel and read by callbackYou to measure the
     * answer time.
     */
    long timewatch = 0;
    /**
     * Written on the Timer thread and read in the Handler runnable it posts.
     */
    long pasttime;


    /**
     * Makes callFinish act only once.
     */
    private Boolean finishFlag;

    /**
     * Panel numbers 1..field² in random order; index gsData.current is the panel now asked for.
     */
    List<Integer> order;

    @Override
    public Boolean setClickReturnBtn() {
        // backPressCount is never reset. The first press shows a warning, and the third or any later press
        // aborts the game.
        backPressCount++;

        if (backPressCount == 1) {
            Toast.makeText(getActivity().getApplicationContext(), "3回押すとゲームを中断します", Toast.LENGTH_SHORT).show();
        }
        // If the renderer does not exist yet or has already finished, further presses only raise
        // the count.
        if (backPressCount >= 3) {
            if (mRenderer != null && !mRenderer.finishFlag) {
                // The flag is set before lastHandler so that the final-panel branch in
                // callbackYou, which checks the same flag, cannot run the finish a second time.
                mRenderer.finishFlag = true;
                mRenderer.lastHandler();

                AlphaAnimation anim1 = new AlphaAnimation(1f, 0.0f);

                AnimationSet set = new AnimationSet(true);
                set.addAnimation(anim1);
                set.setDuration(600);
                set.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        Toast.makeText(getActivity().getApplicationContext(), "ゲームを中断しました", Toast.LENGTH_SHORT).show();

                        callback.callbackGameForceFinish();
                    }
                });
                set.setFillAfter(true);
                rootView.startAnimation(set);
            }
        }
        // Always false, whatever the press count.
        return false;
    }

    public void setGlobalData(GlobalData _gdata) {
        gdata = _gdata;
    }

    public void setOnCallbackFunction(CallbackFunction _callback) {
        callback = _callback;
    }

    GameStateData gsData;

    /**
     * Must run before onCreateView, which sizes the panel order from this value.
     */
    public void setField(int _field) {
        gsData.field = _field;
    }

    public TimeAttackFragment() {
        Util.callLog("CONSTRUCTOR:" + this.getClass().getCanonicalName());
        finishFlag = false;

        // ゲームの状態
        gsData = new GameStateData(
                0, 0, 0, 0, 0,
                0, "", false
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.callLog("CREATE:" + this.getClass().getCanonicalName());

        // Reads gdata, so setGlobalData must have been called before the view is created.
        networkdata = gdata.spUtil.getString("USER_NAME") + ":;:";
        networkdata += gdata.spUtil.getInt("SELECTED_CHARA") + ":;:";
        networkdata += gdata.spUtil.getInt("OWN_CHARA" + gdata.spUtil.getInt("SELECTED_CHARA")) + ":;:";
        networkdata += gdata.spUtil.getInt("SELECTED_KATA") + ":;:";
        networkdata += gdata.spUtil.getFloat("KATA_LEVEL" + Integer.toString(gdata.spUtil.getInt("SELECTED_KATA"))) + ":;:";
        Util.callLog("NETWORKDATA::" + networkdata);
        networktime = 0;

        order = new ArrayList<Integer>();
        // With field 3 this adds 1 to 9, and sum becomes 9.
        for (int i = 1; i <= gsData.field * gsData.field; i++) {
            order.add(i);
        }

        Collections.shuffle(order);

        gsData.current = 0;
        gsData.sum = order.size();

        rootView = inflater.inflate(R.layout.fragment_time_attack, container, false);
        rootView.setClickable(true);

        mHandler = new Handler();

        Bitmap bmp;
        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "game/bg.jpg");
        ((ImageView) rootView.findViewById(R.id.img_bg)).setImageBitmap(bmp);

        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "odai/val_back.png");
        ((ImageView) rootView.findViewById(R.id.top_bg)).setImageBitmap(bmp);
        // The prompt area stays hidden until callbackStart shows the first prompt.
        rootView.findViewById(R.id.top_area).setVisibility(View.GONE);

        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "game/time_base.png");
        ((ImageView) rootView.findViewById(R.id.btm_bg)).setImageBitmap(bmp);

        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "game/start.png");
        ((ImageView) rootView.findViewById(R.id.start)).setImageBitmap(bmp);

        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "left/c" + userCharaID + ".png");
        ((ImageView) rootView.findViewById(R.id.chara_1)).setImageBitmap(bmp);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "cd.ttf");
        ((TextView) rootView.findViewById(R.id.point_1)).setTypeface(font);
        TextUtil.setText(rootView.findViewById(R.id.point_1), "0", 72 * WindowData.scale);


        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs off the UI thread; before the start, startTime is 0, so this is a large
                // epoch value that the label branch below ignores.
                pasttime = System.currentTimeMillis() - startTime;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A tick queued before onDestroy finds no view and shows nothing.
                        if (rootView == null) return;
                        if (startTime == 0) {
                            ((TextView) rootView.findViewById(R.id.point_1)).setText("0");

                        } else if (goaltime != -1) {
                            String str = Long.toString(goaltime);

                            // Inserts a colon before the last three digits, so 12345 ms shows as
                            // "12:345". Values under 1000 ms or with 8 or more digits leave the
                            // label unchanged.
                            if (str.length() > 3 && str.length() < 8) {
                                try {
                                    String afterstr = str.substring(0, str.length() - 3) + ":" + str.substring(str.length() - 3);
                                    ((TextView) rootView.findViewById(R.id.point_1)).setText(afterstr);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            String str = Long.toString(pasttime);
                            if (str.length() > 3 && str.length() < 8) {
                                try {
                                    String afterstr = str.substring(0, str.length() - 3) + ":" + str.substring(str.length() - 3);
                                    ((TextView) rootView.findViewById(R.id.point_1)).setText(afterstr);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                });

            }
        }, 33, 33);
        rootView.findViewById(R.id.point_1).setPadding((int) (0 * WindowData.scale), (int) (10 * WindowData.scale), (int) (24 * WindowData.scale), 0);


        // Fades in and shrinks from 120% about the screen centre; the GL surface is created only
        // when this ends.
        AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
        ScaleAnimation anim3 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, WindowData.width / 2, WindowData.height / 2);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim1);
        set.addAnimation(anim3);
        set.setDuration(800);
        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setGL();
            }
        });
        set.setFillAfter(true);
        rootView.startAnimation(set);

        return rootView;
    }

    private void setGL() {
        glSurfaceView = new GLSurfaceView(getActivity().getApplicationContext());
        // Requests an OpenGL ES 2.0 context.
        glSurfaceView.setEGLContextClientVersion(2);

        // Places the surface above the window and uses an 8-bit alpha config with an RGBA_8888
        // format, so the GL layer sits over the layout views.
        glSurfaceView.setZOrderOnTop(true);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

        gsData.baraoff = gdata.spUtil.getBool("baraoff");
        gsData.garaoff = gdata.spUtil.getBool("garaoff");
        // The same gsData object is passed to the renderer, so later changes here, such as current
        // and touching, are made on that shared object.
        mRenderer = new GameRenderer(getActivity().getApplicationContext(), gsData, false);

        mRenderer.setMyHand(gdata.spUtil.getInt("SELECTED_KATA"));
        mRenderer.setList(order);
        mRenderer.setOnCallbackFunction(new GameRenderer.CallbackFunction() {
            @Override
            public void callbackStart() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.0f);
                        // The start image fades and rises 20 scaled pixels; the clock starts only
                        // after that.
                        TranslateAnimation anim4 = new TranslateAnimation(0, 0, 0, -20 * WindowData.scale);

                        AnimationSet set = new AnimationSet(true);
                        set.addAnimation(anim1);
                        set.addAnimation(anim4);
                        set.setInterpolator(new AccelerateInterpolator());
                        set.setDuration(600);
                        set.setFillAfter(true);
                        set.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // From here the timer label switches from "0" to live elapsed
                                // time.
                                startTime = System.currentTimeMillis();

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Shows the prompt image for order[current], which is
                                        // index 0 at the start.
                                        Bitmap bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "odai_2/w" + String.valueOf(order.get(gsData.current)) + ".png");
                                        ((ImageView) rootView.findViewById(R.id.top_img)).setImageBitmap(bmp);
                                        rootView.findViewById(R.id.top_area).setVisibility(View.VISIBLE);
                                    }
                                });

                                nextPanel(gsData.current);

                            }
                        });

                        rootView.findViewById(R.id.start).startAnimation(set);


                    }
                });

            }

            @Override
            public void callbackYou(final int _count) {
                // Time since nextPanel showed this prompt, capped at 10000 ms, so an answer after
                // 12500 ms counts as 10000.
                long diff = System.currentTimeMillis() - timewatch;
                Util.callLog("DIFF:" + diff);
                if (diff > 10000) {
                    diff = 10000;
                }

                networktime += diff;
                networkdata += diff + ":";

                // UI changes and counter updates are posted to mHandler, created in onCreateView,
                // rather than made on the calling thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.callbackSoundTap();

                        myPointTarget += 2;

                        gsData.current++;

                        // With sum 9, the 9th correct tap makes current 9, which fails this test
                        // and ends the round.
                        if (gsData.sum > gsData.current) {

                            Bitmap bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "odai_2/w" + String.valueOf(order.get(gsData.current)) + ".png");
                            ((ImageView) rootView.findViewById(R.id.top_img)).setImageBitmap(bmp);

                            // Flashes the character with a 600 ms brightness animation on each
                            // correct tap.
                            BrightnessAnimation a = new BrightnessAnimation((ImageView) rootView.findViewById(R.id.chara_1), 0.2f, 0.0f);
                            a.setDuration(600);
                            rootView.findViewById(R.id.chara_1).startAnimation(a);

                            nextPanel(gsData.current);

                        } else {
                            if (!mRenderer.finishFlag) {
                                mRenderer.finishFlag = true;
                                mRenderer.lastHandler();
                                // Measured from startTime, not from networktime, so it includes
                                // animation delays and has no per-panel cap.
                                goaltime = System.currentTimeMillis() - startTime;
                                callback.callbackSetResult(goaltime);

                                AlphaAnimation anim1 = new AlphaAnimation(1f, 0.0f);

                                AnimationSet set = new AnimationSet(true);
                                set.addAnimation(anim1);
                                // The fade-out begins after 200 ms; when it ends, both finish
                                // callbacks run in order, first without and then with networkdata.
                                set.setStartOffset(200);
                                set.setDuration(600);
                                set.setAnimationListener(new SimpleAnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        callback.callbackGameFinish();

                                        sendUserData();
                                    }
                                });
                                set.setFillAfter(true);
                                rootView.startAnimation(set);
                            }


                        }
                        // Set after every correct tap, including the last.
                        gsData.touching = true;
                    }
                });

            }

            @Override
            public void callbackEnemy(int _count) {

            }

            @Override
            public void callbackMiss() {
                // Changes only the counter here; current does not advance, so the same panel stays
                // asked.
                myPointTarget--;
                callback.callbackSoundFail();
            }

        });

        glSurfaceView.setRenderer(mRenderer);
        // Continuous mode redraws every frame, not only on request.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        ((FrameLayout) rootView.findViewById(R.id.base)).addView(glSurfaceView);

        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mRenderer.onTouch(motionEvent);
                // Returns false, so the touch is passed to the renderer but not marked as
                // consumed.
                return false;
            }
        });

    }

    private void sendUserData() {
        callback.callbackGameFinish(networkdata, networktime);
    }

    private void nextPanel(final int _currentnum) {
        Util.callLog("START:" + _currentnum);

        // Resets the answer stopwatch that callbackYou measures against.
        timewatch = System.currentTimeMillis();

        AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
        // Scales about a point 100 scaled pixels from the top-left corner, and starts after 200 ms
        // so the image matches the voice delay below.
        ScaleAnimation anim3 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, 100 * WindowData.scale, 100 * WindowData.scale);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim1);
        set.addAnimation(anim3);
        set.setStartOffset(200);
        set.setDuration(600);
        set.setFillAfter(true);

        rootView.findViewById(R.id.top_img).startAnimation(set);

        Util.setTimeOut(new Util.SetTimeOutClass() {
            @Override
            public void fire() {
                // The screen may have been destroyed in the 200 ms wait.
                if (callback == null) return;

                // Chooses the voice folder by character: above 12 uses voice2, 1, 2, 6, 8 and 10
                // use voice, and the rest, including the default 0, use voice1.
                if (userCharaID > 12) {
                    callback.callbackVoice("voice2/c" + String.valueOf(order.get(_currentnum)) + ".mp3");
                } else if (userCharaID == 1 || userCharaID == 2 || userCharaID == 6 || userCharaID == 8 || userCharaID == 10) {
                    callback.callbackVoice("voice/c" + String.valueOf(order.get(_currentnum)) + ".mp3");
                } else {
                    callback.callbackVoice("voice1/c" + String.valueOf(order.get(_currentnum)) + ".mp3");
                }

            }
        }, 200);
    }

    @Override
    public void callFinish(BaseFragment.BaseCallback callback) {
        Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());

        // Later calls return without invoking the given callback; the parameter here shadows the
        // callback field.
        if (finishFlag) return;

        finishFlag = true;
        callback.callbackFunction();
    }

    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + this.getClass().getCanonicalName());

        ((FrameLayout) rootView.findViewById(R.id.base)).removeView(glSurfaceView);

        // The GL surface exists only once the intro animation has ended.
        if (glSurfaceView != null) glSurfaceView.onPause();
        // Nulling the views and callbacks makes posted Handler runnables and the delayed voice
        // callback return early through their null checks.
        glSurfaceView = null;

        mRenderer = null;

        rootView = null;
        callback = null;

        // Stops further ticks; any tick already queued is caught by the rootView null check.
        timer.cancel();

        super.onDestroy();
    }

    /**
     * Implemented by the host; callbackGameFinish is called twice at the end, first without and
     * then with the network payload.
     */
    public interface CallbackFunction {
        void callbackFinish();

        void callbackSetResult(long _time);

        void callbackSound();

        void callbackVoice(String _path);

        void callbackSoundTap();

        void callbackSoundFail();

        void callbackGameFinish();

        void callbackStart();

        void callbackGameFinish(String _networkdata, long _networktime);

        void callbackGameForceFinish();
    }
}
