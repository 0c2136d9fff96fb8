/*
 * Builds the settings and help screen: onCreateView inflates the layout, applies a bundled font
 * and sizes scaled by WindowData.scale, and labels the option rows from flags read through
 * gdata.spUtil. A tap on an option row flips its stored flag and rewrites that row's label in the
 * same branch, so the text shown and the value saved stay paired. A tap on layout_1 is forwarded
 * to the host through CallbackFunction.callbackHelp. setGlobalData must be called before the view
 * is created, since onCreateView reads gdata at once. callFinish runs the host's finish callback
 * once, and onDestroy drops the view and callback references.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

public class SettingFragment extends Fragment implements BaseFragment{
    ///メンバ
    private GlobalData gdata;       ///グローバルデータ
    private Handler mHandler;
    private View rootView;          ///このView
    private CallbackFunction callback;  ///コールバック
    ///メソッド
    public void setGlobalData(GlobalData _v){ this.gdata = _v; }    ///グローバルデータ
    /**
     * Starts false in the constructor and is set true only by callFinish, so it records whether
     * the finish callback has already run.
     */
    private Boolean finishFlag;     ///終了フラグ
    StreamView sView;

    /**
     * Always answers false for this screen.
     */
    @Override
    public Boolean setClickReturnBtn() { return false; }

    //---------------------------------------------------------------
    //コンストラクタ
    public SettingFragment(){ Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }
    //---------------------------------------------------------------
    //コールバック設定
    public void setOnCallbackFunction(CallbackFunction _callback){ this.callback = _callback; }
    /**
     * Hooks the host implements; of these, the code here invokes only callbackHelp, from the
     * layout_1 click handler.
     */
    public interface CallbackFunction {
        public void callbackFinish();
        //サウンド
        public void callbackSound();
        //ヘルプ表示
        public void callbackHelp();
        //スタート
        public void callbackStart();
    }
    //---------------------------------------------------------------
    //初期化
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { Util.callLog("CREATE:" + getClass().getCanonicalName());
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        rootView.setClickable(true);    //タッチをはじく
        mHandler = new Handler();

        //フォント
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView)(rootView.findViewById(R.id.ttl_this))).setTypeface(face);
        ((TextView)(rootView.findViewById(R.id.txt_1))).setTypeface(face);
        ((TextView)(rootView.findViewById(R.id.txt_2))).setTypeface(face);

        ((TextView)(rootView.findViewById(R.id.txt_3))).setTypeface(face);
        ((TextView)(rootView.findViewById(R.id.txt_4))).setTypeface(face);
        ((TextView)(rootView.findViewById(R.id.txt_5))).setTypeface(face);

        // Indents the three option rows by 20 units scaled to the screen; at scale 1.5 that is
        // (int) 30.0 = 30 px of left padding.
        rootView.findViewById(R.id.txt_3).setPadding((int) (20f*WindowData.scale), 0, 0, 0);
        rootView.findViewById(R.id.txt_4).setPadding((int) (20f*WindowData.scale), 0, 0, 0);
        rootView.findViewById(R.id.txt_5).setPadding((int) (20f*WindowData.scale), 0, 0, 0);

        //設定・ヘルプ
        TextUtil.setText(rootView.findViewById(R.id.ttl_this), "設定・ヘルプ", WindowData.scale * 24f);
        rootView.findViewById(R.id.ttl_this).setPadding((int)(20f * WindowData.scale), (int) (10f*WindowData.scale), 0, (int) (10f*WindowData.scale));

        // Gives top_bar a full-width strip 12*scale tall, e.g. (int) 18.0 = 18 px at scale 1.5;
        // Android reads layout params as the parent's type, so this class has to match top_bar's
        // parent.
        rootView.findViewById(R.id.top_bar).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (12f*WindowData.scale)));

        //背景
        Bitmap bitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "menu/bg.jpg");
        ((ImageView)rootView.findViewById(R.id.img_bg)).setImageBitmap(bitmap);

        //メッセージ
        TextUtil.setText(rootView.findViewById(R.id.txt_1), "説明書を読む", WindowData.scale * 32f);
        TextUtil.setText(rootView.findViewById(R.id.txt_2), "設定", WindowData.scale * 32f);
        // Initial labels come from the stored flags, so each labelled row shows its saved state as
        // soon as the screen opens.
        if(gdata.spUtil.getBool("battlsoundoff")) TextUtil.setText(rootView.findViewById(R.id.txt_3), "戦闘中音楽：なし", WindowData.scale * 32f);
        else TextUtil.setText(rootView.findViewById(R.id.txt_3), "戦闘中音楽：あり", WindowData.scale * 32f);
        if(gdata.spUtil.getBool("baraoff")) TextUtil.setText(rootView.findViewById(R.id.txt_4), "札のパターン：バラバラ", WindowData.scale * 32f);
        else TextUtil.setText(rootView.findViewById(R.id.txt_4), "札のパターン：整頓(難)", WindowData.scale * 32f);

        //音楽オンオフ
        rootView.findViewById(R.id.txt_3).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each toggle reads the current flag and writes its opposite, setting the label in
                // the same branch: with battlsoundoff false, a tap shows the なし label and stores
                // true; a second tap shows あり and stores false.
                if(!gdata.spUtil.getBool("battlsoundoff")){
                    TextUtil.setText(rootView.findViewById(R.id.txt_3), "戦闘中音楽：なし", WindowData.scale * 32f);
                    gdata.spUtil.setBool("battlsoundoff", true);
                }else{
                    TextUtil.setText(rootView.findViewById(R.id.txt_3), "戦闘中音楽：あり", WindowData.scale * 32f);
                    gdata.spUtil.setBool("battlsoundoff", false);
                }
            }
        });
        //札のパターン
        rootView.findViewById(R.id.txt_4).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same flip pattern for baraoff: true pairs with the バラバラ label, false with 整頓(難).
                if(!gdata.spUtil.getBool("baraoff")){
                    TextUtil.setText(rootView.findViewById(R.id.txt_4), "札のパターン：バラバラ", WindowData.scale * 32f);
                    gdata.spUtil.setBool("baraoff", true);
                }else{
                    TextUtil.setText(rootView.findViewById(R.id.txt_4), "札のパターン：整頓(難)", WindowData.scale * 32f);
                    gdata.spUtil.setBool("baraoff", false);
                }
            }
        });
        //札の柄
        rootView.findViewById(R.id.txt_5).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same flip pattern for garaoff: true pairs with 文字のみ, false with イラスト(おすすめ).
                if(!gdata.spUtil.getBool("garaoff")){
                    TextUtil.setText(rootView.findViewById(R.id.txt_5), "札の柄：文字のみ", WindowData.scale * 32f);
                    gdata.spUtil.setBool("garaoff", true);
                }else{
                    TextUtil.setText(rootView.findViewById(R.id.txt_5), "札の柄：イラスト(おすすめ)", WindowData.scale * 32f);
                    gdata.spUtil.setBool("garaoff", false);
                }
            }
        });

        // Each row becomes 480x80 scaled units, e.g. 720x120 px at scale 1.5; txt_1 and txt_2 take
        // FrameLayout params and txt_3 to txt_5 take LinearLayout params, and each params class
        // must match the parent its row sits in.
        rootView.findViewById(R.id.txt_1).setLayoutParams(new FrameLayout.LayoutParams((int) (480f*WindowData.scale), (int) (80f*WindowData.scale)));
        rootView.findViewById(R.id.txt_2).setLayoutParams(new FrameLayout.LayoutParams((int) (480f*WindowData.scale), (int) (80f*WindowData.scale)));
        rootView.findViewById(R.id.txt_3).setLayoutParams(new LinearLayout.LayoutParams((int) (480f*WindowData.scale), (int) (80f*WindowData.scale)));
        rootView.findViewById(R.id.txt_4).setLayoutParams(new LinearLayout.LayoutParams((int) (480f*WindowData.scale), (int) (80f*WindowData.scale)));
        rootView.findViewById(R.id.txt_5).setLayoutParams(new LinearLayout.LayoutParams((int) (480f*WindowData.scale), (int) (80f*WindowData.scale)));
        // GONE removes txt_4 and txt_5 from the layout, so of the three option rows only txt_3 can
        // be seen and tapped, though the listeners on the other two stay attached.
        rootView.findViewById(R.id.txt_4).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_5).setVisibility(View.GONE);

        //ヘルプ
        rootView.findViewById(R.id.layout_1).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // setOnCallbackFunction must have been called before the help row is tapped.
                callback.callbackHelp();
            }
        });

        //フェードイン
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // The fade waits through a 200 ms start offset, then takes alpha from 0 to 1 over 400 ms,
        // so the screen is fully shown about 600 ms after it starts; fillAfter holds it at full
        // opacity afterwards.
        AnimationSet set= new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.setStartOffset(200);
        set.setDuration(400);
        set.setFillAfter(true);
        rootView.startAnimation(set);

        // Adds top and bottom padding of 120*scale to the root, e.g. 180 px each at scale 1.5.
        rootView.setPadding(0, (int)(120f*WindowData.scale), 0, (int)(120f*WindowData.scale));

        return rootView;
    }
    //---------------------------------------------------------------
    //終了コール
    public void callFinish(final BaseCallback _callback){ Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        // The flag makes the call run once: the first call invokes _callback, and every later call
        // returns without invoking it.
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
        // After teardown, the inflated view and the host callback can no longer be reached through
        // this fragment.
        callback = null;
        super.onDestroy();
    }
}
