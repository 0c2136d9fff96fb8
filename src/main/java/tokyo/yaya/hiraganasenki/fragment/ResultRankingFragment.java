/*
 * Shows an end-of-round result screen: the finishing time, an average time per round, and a
 * five-entry table of best times stored as a JSON string in gdata.spUtil under the key ID. All the
 * work happens in onCreateView, which merges the new time into the stored table, writes the first
 * five entries back, highlights the new entry's row and starts staggered entry animations. The
 * back image only reacts after the centre container has faded in; a tap then requests a sound,
 * fades the whole view out and calls callbackStart. setTime and setID must be called before the
 * view is created, and setOnCallbackFunction before the back image is tapped.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

public class ResultRankingFragment extends Fragment implements BaseFragment {
    
    /**
     * Hooks into the host. callbackSound runs when the back image is tapped, and callbackStart
     * runs once the fade-out that follows has ended.
     */
    public static interface CallbackFunction {
        void callbackStart();
        void callbackSound();
        void callbackFinish();
    }
    
    private View rootView;
    /**
     * Divisor used twice in the average-time calculation; a value of zero yields Infinity or NaN
     * text instead of an exception.
     */
    public float fieldNum;
    /**
     * Raw result value. The display code treats its last three digits as the fraction after a
     * colon.
     */
    public long time = 0;
    int ID;
    GlobalData gdata;
    /**
     * Latch that makes callFinish run its callback at most once.
     */
    private Boolean finishFlag = false;
    /**
     * Set through setOnCallbackFunction and cleared in onDestroy; the back-image handlers
     * dereference it without a null check.
     */
    private CallbackFunction callback;
    private Handler mHandler;
    /**
     * Background view created in onCreateView and released in onDestroy.
     */
    StreamView sView;
    
    @Override
    public Boolean setClickReturnBtn() {
        // Acts like a tap on the back image. Until the container fade-in has ended, no click
        // listener is attached, so the call does nothing. The method returns false in every case.
        rootView.findViewById(R.id.img_modoru).performClick();
        return false;
    }
    
    public ResultRankingFragment() {
        Util.callLog("CONSTRUCTOR:" + this.getClass().getCanonicalName());
    }
    
    public void setTime(long time, float fieldNum) {
        this.time = time;
        this.fieldNum = fieldNum;
    }
    
    public void setID(int ID, GlobalData gdata) {
        this.ID = ID;
        this.gdata = gdata;
    }
    
    public void setOnCallbackFunction(CallbackFunction cf) {
        callback = cf;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.callLog("CREATE:" + this.getClass().getCanonicalName());
        rootView = inflater.inflate(R.layout.fragment_result_ranking, container, false);
        // Making the root clickable stops touches from falling through to views behind this
        // fragment.
        rootView.setClickable(true);
        
        mHandler = new Handler();
        // The background is built from the application context rather than the activity, so it
        // does not keep a reference to the activity.
        sView = new StreamView(getActivity().getApplicationContext());
        sView.setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "result/bg.png"));
        ((FrameLayout) rootView.findViewById(R.id.bg_container)).addView(sView);
        
        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.txt_main)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_main_3)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_result)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_result_3)).setTypeface(font);
        
        ((TextView) rootView.findViewById(R.id.txt_main0)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_main1)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_main2)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_main3)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_main4)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.txt_main5)).setTypeface(font);
        
        rootView.findViewById(R.id.txt_main).setPadding(0, (int) (5f * WindowData.scale), 0, 0);
        rootView.findViewById(R.id.txt_main0).setPadding(0, (int) (5f * WindowData.scale), 0, 0);
        rootView.findViewById(R.id.txt_result).setPadding(0, 0, 0, (int) (10f * WindowData.scale));
        rootView.findViewById(R.id.txt_main1).setPadding(0, (int) (5f * WindowData.scale), 0, (int) (5f * WindowData.scale));
        rootView.findViewById(R.id.txt_main2).setPadding(0, (int) (5f * WindowData.scale), 0, (int) (5f * WindowData.scale));
        rootView.findViewById(R.id.txt_main3).setPadding(0, (int) (5f * WindowData.scale), 0, (int) (5f * WindowData.scale));
        rootView.findViewById(R.id.txt_main4).setPadding(0, (int) (5f * WindowData.scale), 0, (int) (5f * WindowData.scale));
        rootView.findViewById(R.id.txt_main5).setPadding(0, (int) (5f * WindowData.scale), 0, (int) (5f * WindowData.scale));
        
        // This summary text is filled and then hidden straight away, so it never shows unless
        // something later makes it visible.
        TextUtil.setText(rootView.findViewById(R.id.txt_main), "獲得したお金\n" + 0 + "\n獲得したアイテム\nなし", 32f * WindowData.scale);
        rootView.findViewById(R.id.txt_main).setVisibility(View.GONE);
        
        TextUtil.setText(rootView.findViewById(R.id.txt_main_3), "平均反応速度", 32f * WindowData.scale);
        TextUtil.setText(rootView.findViewById(R.id.txt_main0), "結果", 32f * WindowData.scale);
        
        // time, fieldNum, ID and gdata are read here, so setTime and setID must be called before the
        // view is created. A null gdata throws.
        String timeS = Long.toString(time);
        String timeText = timeS;
        // A colon goes before the last three digits only when the value has 4 to 7 digits. For
        // example, 12345 becomes "12:345", while 999 and 12345678 stay as plain digits.
        if (timeText.length() > 3 && timeText.length() < 8) {
            timeText = timeS.substring(0, timeText.length() - 3) + ":" + timeText.substring(timeText.length() - 3);
            // Any exception from this lookup, such as a layout without point_1, is swallowed, and
            // the screen still gets the formatted time below.
            try {
                ((TextView) rootView.findViewById(R.id.point_1)).setText(timeText);
            } catch (Exception e) {
            }
        }
        
        TextUtil.setText(rootView.findViewById(R.id.txt_result), timeText + "秒", 64f * WindowData.scale);
        
        // Divides time by fieldNum twice, then by 1000. Example: time 12000 and fieldNum 4 give 0.750. A fieldNum
        // of zero makes this float division print Infinity or NaN rather than throw.
        TextUtil.setText(rootView.findViewById(R.id.txt_result_3), String.format("%1$.3f 秒", (time / fieldNum) / fieldNum / 1000F), 64f * WindowData.scale);
        
        // Holds the merged ranking. index is the row of the new time, or -1 if the time did not
        // make the table.
        ArrayList<Long> longArray = new ArrayList<Long>();
        int index = -1;
        
        // With no saved ranking, the table starts as the new time followed by five 1000000
        // placeholders, so the new time is always first.
        if (gdata.spUtil.getString(Integer.toString(ID)).isEmpty()) {
            JSONObject jsonObject;
            // 1000000 works as the empty-slot marker; the display loop shows it as "--.---".
            jsonObject = JsonUtil.toJsonObject("{\"ranking\":[{\"score\":" + 1000000 + "},{\"score\":" + 1000000 + "},{\"score\":" + 1000000 + "},{\"score\":" + 1000000 + "},{\"score\":" + 1000000 + "}]}");
            JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "ranking");
            longArray.add(time);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject JO = JsonUtil.getJsonObject(jsonArray, i);
                long score;
                score = JsonUtil.getLong(JO, "score");
                longArray.add(score);
            }
            // The new time is known to lead because it was added first.
            index = 0;
        }
        else {
            JSONObject jsonObject;
            jsonObject = JsonUtil.toJsonObject(gdata.spUtil.getString(Integer.toString(ID)));
            JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "ranking");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject JO = JsonUtil.getJsonObject(jsonArray, i);
                long score = JsonUtil.getLong(JO, "score");
                // The new time goes in before the first stored score that is strictly larger, and
                // only once. Example: stored 3000, 5000, 8000, 1000000, 1000000 with time 6000
                // gives index 2 and the list 3000, 5000, 6000, 8000, 1000000, 1000000. A time
                // equal to a stored score lands after it.
                if (score > time) {
                    if (index == -1) {
                        longArray.add(time);
                        index = i;
                    }
                }
                longArray.add(score);
            }
        }
        
        // Only the first five entries are written back, so any entry pushed to sixth place is
        // dropped. The stored list must hold at least five entries, or get(4) throws.
        String json = "{\"ranking\":[{\"score\":" + longArray.get(0) + "},{\"score\":" + longArray.get(1) + "},{\"score\":" + longArray.get(2) + "},{\"score\":" + longArray.get(3) + "},{\"score\":" + longArray.get(4) + "}]}";
        gdata.spUtil.setString(Integer.toString(ID), json);
        
        int[] textViewIDs = new int[]{R.id.txt_main1, R.id.txt_main2, R.id.txt_main3, R.id.txt_main4, R.id.txt_main5};
        // The row of the new time is highlighted in magenta. With index -1, no row changes colour.
        if (index != -1) {
            ((TextView) rootView.findViewById(textViewIDs[index])).setTextColor(Color.rgb(0xcc, 0x33, 0x99));
        }
        for (int i = 0; i < textViewIDs.length; i++) {
            String text = Long.toString(longArray.get(i));
            // Placeholder slots appear as dashes. Real scores get the same colon formatting as the
            // main time.
            if (longArray.get(i) == 1000000) {
                text = "--.---";
            }
            else if (text.length() > 3 && text.length() < 8) {
                text = text.substring(0, text.length() - 3) + ":" + text.substring(text.length() - 3);
            }
            // Each row reads as rank, then "位", then the score and "秒", for example "1位 :
            // 12:345秒".
            setTextToScore(textViewIDs[i], (i + 1) + "位" + " : " + text + "秒");
        }
        rootView.findViewById(R.id.txt_container).setPadding(
                (int) (40f * WindowData.scale),
                (int) (40f * WindowData.scale),
                (int) (40f * WindowData.scale),
                (int) (40f * WindowData.scale));
        rootView.findViewById(R.id.txt_container_in).setPadding(
                (int) (40f * WindowData.scale),
                (int) (40f * WindowData.scale),
                (int) (40f * WindowData.scale),
                (int) (40f * WindowData.scale));
        
        Bitmap bmp1 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank1.png");
        ((ImageView) rootView.findViewById(R.id.rank_main1)).setImageBitmap(bmp1);
        Bitmap bmp2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank2.png");
        ((ImageView) rootView.findViewById(R.id.rank_main2)).setImageBitmap(bmp2);
        Bitmap bmp3 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank3.png");
        ((ImageView) rootView.findViewById(R.id.rank_main3)).setImageBitmap(bmp3);
        Bitmap bmp4 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank4.png");
        ((ImageView) rootView.findViewById(R.id.rank_main4)).setImageBitmap(bmp4);
        Bitmap bmp5 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "rank/rank5.png");
        ((ImageView) rootView.findViewById(R.id.rank_main5)).setImageBitmap(bmp5);
        
        Bitmap bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "gameinfo/info_clock.png");
        ((ImageView) rootView.findViewById(R.id.img_main)).setImageBitmap(bmp);
        rootView.findViewById(R.id.img_main).setPadding(0, 0, 0, (int) (20f * WindowData.scale));
        
        Bitmap modoruBmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "result/modoru.png");
        ((ImageView) rootView.findViewById(R.id.img_modoru)).setImageBitmap(modoruBmp);
        rootView.findViewById(R.id.img_modoru).setPadding(0, (int) (20f * WindowData.scale), 0, 0);
        
        rootView.findViewById(R.id.rank_main1).setPadding(0, 0, (int) (10f * WindowData.scale), 0);
        rootView.findViewById(R.id.rank_main2).setPadding(0, 0, (int) (10f * WindowData.scale), 0);
        rootView.findViewById(R.id.rank_main3).setPadding(0, 0, (int) (10f * WindowData.scale), 0);
        rootView.findViewById(R.id.rank_main4).setPadding(0, 0, (int) (10f * WindowData.scale), 0);
        rootView.findViewById(R.id.rank_main5).setPadding(0, 0, (int) (10f * WindowData.scale), 0);
        
        // The container waits 1200 ms and then fades in over 400 ms. fillAfter keeps it opaque
        // afterwards.
        final AlphaAnimation alpha = new AlphaAnimation(0, 1);
        final AnimationSet anim = new AnimationSet(true);
        anim.addAnimation(alpha);
        anim.setStartOffset(1200);
        anim.setDuration(400);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                // The click listener is attached only when the fade-in ends, which keeps the back
                // image from working while the screen is still appearing.
                rootView.findViewById(R.id.img_modoru).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The listener removes itself first, so repeated taps cannot start the
                        // fade-out or the callbacks twice.
                        rootView.findViewById(R.id.img_modoru).setOnClickListener(null);
                        callback.callbackSound();
                        final TranslateAnimation ta = new TranslateAnimation(0, 0, 0, WindowData.height / 4);
                        final AlphaAnimation alpha = new AlphaAnimation(1, 0);
                        // The whole view fades out over 400 ms and stays transparent through
                        // fillAfter; callbackStart runs only after that.
                        final AnimationSet anim = new AnimationSet(true);
                        anim.addAnimation(alpha);
                        anim.setDuration(400);
                        anim.setFillAfter(true);
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation a) {
                                callback.callbackStart();
                            }
                        });
                        rootView.startAnimation(anim);
                    }
                });
                // Press feedback: the image shrinks slightly on touch-down and goes back to full
                // size on release, when the finger leaves its bounds, or on any other action.
                rootView.findViewById(R.id.img_modoru).setOnTouchListener(new View.OnTouchListener() {
                    Rect hit_rect1;
                    @Override
                    public boolean onTouch(final View v, final MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setScaleX(0.99f);
                            v.setScaleY(0.99f);
                            // The image's bounds are recorded in parent coordinates at touch-down
                            // so later moves can be tested against them.
                            hit_rect1 = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        }
                        else if (e.getAction() == MotionEvent.ACTION_UP) {
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        }
                        else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                            // The touch point is turned from view-local to parent coordinates by
                            // adding the view's left and top, so it matches hit_rect1.
                            if (!hit_rect1.contains(
                                        v.getLeft() + ((int) e.getX()),
                                        v.getTop() + ((int) e.getY()))) {
                                v.setScaleX(1f);
                                v.setScaleY(1f);
                            }
                        }
                        else {
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        }
                        // Returning false leaves the event unconsumed, so the normal click
                        // handling still runs and the click listener fires.
                        return false;
                    }
                });
            }
        });
        anim.setFillAfter(true);
        rootView.findViewById(R.id.txt_container).startAnimation(anim);
        
        // The offsets step by 400 ms, so each element slides in after the one before it, from the
        // heading at 400 ms to the back image at 2800 ms.
        setTransAnim(rootView.findViewById(R.id.txt_main0), 400);
        setTransAnim(rootView.findViewById(R.id.txt_result), 800);
        setTransAnim(rootView.findViewById(R.id.txt_main_3), 1200);
        setTransAnim(rootView.findViewById(R.id.txt_result_3), 1600);
        setTransAnim(rootView.findViewById(R.id.img_main), 2000);
        setTransAnim(rootView.findViewById(R.id.txt_container_in), 2400);
        setTransAnim(rootView.findViewById(R.id.img_modoru), 2800);
        
        // The container gets a fixed scaled width of 560 and its content height, centred in its
        // parent.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (560f * WindowData.scale), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        rootView.findViewById(R.id.txt_container).setLayoutParams(params);
        
        return rootView;
    }
    
    /**
     * Slides a view up from 80 scaled units below its place while fading it in, over 800 ms after
     * the given delay. The overshoot interpolator makes it pass its final position slightly before
     * settling.
     */
    public void setTransAnim(final View v, final int offset) {
        final AnimationSet anim = new AnimationSet(true);
        final TranslateAnimation ta = new TranslateAnimation(0, 0, WindowData.scale * 80, 0);
        final AlphaAnimation aa = new AlphaAnimation(0, 1);
        anim.addAnimation(ta);
        anim.addAnimation(aa);
        anim.setDuration(800);
        anim.setStartOffset(offset);
        anim.setInterpolator(new OvershootInterpolator());
        v.startAnimation(anim);
    }
    
    /**
     * All ranking rows share the same text size, scaled by WindowData.scale.
     */
    public void setTextToScore(int viewID, String formatText) {
        TextUtil.setText(rootView.findViewById(viewID), formatText, 32f * WindowData.scale);
    }
    
    @Override
    public void callFinish(final BaseCallback callback) {
        Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());
        // Later calls return without calling their own callback.
        if (finishFlag) return;
        finishFlag = true;
        callback.callbackFunction();
    }
    
    @Override
    public void onDestroy() {
        Util.callLog("DESTROY:" + this.getClass().getCanonicalName());
        // The stream view is released before the references are cleared.
        sView.destroyDrawingCache();
        sView.destroy();
        // The root and the host callback are dropped here, so the handlers that use them must not
        // run after destruction.
        rootView = null;
        callback = null;
        super.onDestroy();
    }
}
