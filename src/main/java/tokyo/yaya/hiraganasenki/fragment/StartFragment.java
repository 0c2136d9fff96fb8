/*
 * Builds the title screen as a timed chain of animations: the root view fades in while shrinking
 * from 110% to full size, and its end listener starts the title logo fade and the start image
 * sequence. The start image fades in after a delay and then blinks without end, and only at that
 * point does the root view get a click listener. A tap requests callbackSound, fades and shrinks
 * the whole screen, and calls callbackStart when that animation ends. finishFlag is shared by the
 * tap handler and callFinish, so whichever runs first blocks the other. setGlobalData must be
 * called before onCreateView, which reads the stored uuid.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class StartFragment extends Fragment implements BaseFragment{
    ///メンバ
    private GlobalData gdata;       ///グローバルデータ
    private Handler mHandler;
    private View rootView;          ///このView
    private CallbackFunction callback;  ///コールバック
    ///メソッド
    public void setGlobalData(GlobalData _v){ this.gdata = _v; }    ///グローバルデータ
    /**
     * Set true by the first tap on the screen or the first callFinish call, whichever comes first,
     * and never reset.
     */
    private Boolean finishFlag;     ///終了フラグ

    /**
     * Always answers false for this screen.
     */
    @Override
    public Boolean setClickReturnBtn() { return false; }

    //---------------------------------------------------------------
    //コンストラクタ
    public StartFragment(){ Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }
    //---------------------------------------------------------------
    //コールバック設定
    public void setOnCallbackFunction(CallbackFunction _callback){ this.callback = _callback; }
    /**
     * Of these, this fragment invokes callbackSound and callbackStart, both from the start tap
     * handler.
     */
    public interface CallbackFunction {
        public void callbackFinish();
        //サウンド
        public void callbackSound();
        //スタート
        public void callbackStart();
    }
    //---------------------------------------------------------------
    //初期化
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { Util.callLog("CREATE:" + getClass().getCanonicalName());
        rootView = inflater.inflate(R.layout.fragment_start, container, false);
        rootView.setClickable(true);    //タッチをはじく
        mHandler = new Handler();

        //背景
        Bitmap bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "menu/bg.jpg");
        ((ImageView)rootView.findViewById(R.id.img_bg)).setImageBitmap(bitmap);
        //キャラ
        Bitmap bitmapc = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "menu/chara1.png");
        ((ImageView)rootView.findViewById(R.id.img_chara)).setImageBitmap(bitmapc);
        //ID
        TextUtil.setText(rootView.findViewById(R.id.user_id), "ID:" + gdata.spUtil.getString("uuid"), WindowData.scale * 24f, 3);

        //タイトル
        Bitmap bitmapttl = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "menu/ttl.png");
        ((ImageView)rootView.findViewById(R.id.img_ttl)).setImageBitmap(bitmapttl);

        //スタート
        Bitmap bitmapstart = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "menu/start.png");
        ((ImageView)rootView.findViewById(R.id.img_start)).setImageBitmap(bitmapstart);

        //初期表示
        rootView.findViewById(R.id.img_ttl).setVisibility(View.GONE);
        // Logo and start image stay GONE during the root fade-in; showTTL and showSTART make them
        // visible only after it ends.
        rootView.findViewById(R.id.img_start).setVisibility(View.GONE);

        //フェードイン
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // This constructor takes the pivot in absolute pixels, so the zoom centres on the screen
        // middle given by WindowData; both axes go from 1.1 to 1.0 together with the fade, over
        // 1600 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, WindowData.width/2, WindowData.height/2);
        AnimationSet set= new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);
        set.setDuration(1600);
        set.setFillAfter(true);
        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Animation end callbacks can arrive after onDestroy has cleared rootView;
                // returning here keeps them from touching a discarded view.
                if (rootView == null) return;
                //ロゴ表示
                showTTL();
                //スタート表示
                showSTART();
            }
        });
        rootView.startAnimation(set);

        return rootView;
    }

    /**
     * The start image waits 1200 ms, then fades in over 800 ms, so it is fully shown 2000 ms after
     * the root fade ends; its end listener starts the blink and enables the tap.
     */
    private void showSTART() {
        rootView.findViewById(R.id.img_start).setVisibility(View.VISIBLE);

        //フェードイン
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(800);
        alphaAnimation.setStartOffset(1200);
        // With shareInterpolator false, the offset and duration are set on the alpha child rather
        // than on the set.
        AnimationSet set= new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        set.setFillAfter(true);
        set.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                if (rootView == null) return;

                //スタート点滅表示
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.4f);
                // Alpha swings between 1 and 0.4, 600 ms each way with REVERSE, so one full blink
                // takes 1200 ms and repeats until another animation replaces it.
                alphaAnimation.setDuration(600);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                alphaAnimation.setRepeatMode(Animation.REVERSE);
                rootView.findViewById(R.id.img_start).startAnimation(alphaAnimation);

                //タッチイベント
                rootView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Checked before any work, so a second tap during the fade-out, or any tap
                        // after callFinish, is ignored.
                        if (finishFlag) return;
                        finishFlag = true;
                        // Sound is requested the moment the tap lands; the host must already have
                        // set the callback.
                        callback.callbackSound();

                        //フェードアウト
                        //透明度
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        //スケール
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.92f, 1.0f, 0.92f, WindowData.width / 2, WindowData.height / 2);
                        // Fades to 0 and shrinks to 92% about the screen centre over 800 ms;
                        // fillAfter leaves the screen invisible instead of springing back.
                        AnimationSet set = new AnimationSet(true);
                        set.addAnimation(alphaAnimation);
                        set.addAnimation(scaleAnimation);
                        set.setDuration(800);
                        set.setFillAfter(true);
                        set.setAnimationListener(new SimpleAnimationListener(){
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // callbackStart fires only when the fade-out completes, unless
                                // onDestroy has cleared the callback by then. callbackSound fires
                                // at the moment of the tap.
                                if (callback != null) callback.callbackStart();
                            }
                        });
                        rootView.startAnimation(set);
                    }
                });
            }
        });
        rootView.findViewById(R.id.img_start).startAnimation(set);
    }

    //ロゴ
    private void showTTL(){
        // The logo fades from 0 to 1 over 1600 ms with no offset, so it is fully shown 400 ms
        // before the start image (1200 ms delay + 800 ms fade).
        rootView.findViewById(R.id.img_ttl).setVisibility(View.VISIBLE);

        //フェードイン
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1600);
        AnimationSet set= new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        set.setFillAfter(true);
        rootView.findViewById(R.id.img_ttl).startAnimation(set);
    }
    //---------------------------------------------------------------
    //終了コール
    public void callFinish(final BaseCallback _callback){ Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        // Shares the tap handler's flag, so after a tap callFinish does nothing, and after
        // callFinish taps do nothing.
        if(finishFlag) return;
        finishFlag = true;
        _callback.callbackFunction();
    }
    //---------------------------------------------------------------
    //終了処理
    @Override
	public void onDestroy() { Util.callLog("DESTROY:" + getClass().getCanonicalName());
        //メンバ廃棄
        rootView = null;
        // With rootView null, animation listeners still pending return early.
        callback = null;
        super.onDestroy();
    }
}
