/*
 * Builds the character screen. It inflates the layout, sizes its title, top bar and padding by
 * WindowData.scale, and adds a sparkle background and pulsing arrows. It then reads
 * json/chara.json from assets and keeps each character whose owned count in gdata.spUtil is above
 * zero. Each kept character gets a name, an evolution hint and a skill condition picked by its
 * rank thresholds. The list feeds a CharaAdapter inside a ViewPager that scales side pages and
 * opens on the selected character. setGlobalData must come before onCreateView, and onDestroy
 * releases the adapter and sparkle view that onCreateView created.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.adapter.CharaAdapter;
import tokyo.yaya.hiraganasenki.data.CharaData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

/**
 * キャラ・画面
 */

public class CharaFragment extends Fragment implements BaseFragment {
    /** ビュー */
    private View rootView;
    /** ハンドラ */
    private Handler mHandler;

    /** 終了フラグ */
    private Boolean finishFlag;

    /**
     * Receives the dialog and sound requests made when the adapter reloads; onDestroy clears it.
     */
    private CallbackFunction callback;
    /**
     * Read during onCreateView for owned counts and the selected character, so it must be set
     * before the view is created.
     */
    private GlobalData gdata;

    /**
     * Holds only owned characters, in JSON order; an index in this list is also the ViewPager page
     * number.
     */
    ArrayList<CharaData> cdataArray;
    int currentnum = 1;
    StreamView sView;
    CharaAdapter hAdapter;


    /**
     * Answers false on every call, whatever the screen state.
     */
    @Override
    public Boolean setClickReturnBtn() {
        return false;
    }

    public void setGlobalData(GlobalData gdata) {
        this.gdata = gdata;
    }

    /**
     * コンストラクタ
     */
    public CharaFragment() {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        // Starts false so that callFinish passes its guard only once per instance.
        finishFlag = false;
    }

    public void setOnCallbackFunction(CallbackFunction callback) {
        this.callback = callback;
    }

    /**
     * ビュー作成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.callLog("CREATE:" + getClass().getCanonicalName());

        // ビュー読み込み
        rootView = inflater.inflate(R.layout.fragment_chara, container, false);

        // 下のビューへのクリックを遮る
        rootView.setClickable(true);

        // ハンドラ
        mHandler = new Handler();

        // フォント設定
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView)rootView.findViewById(R.id.ttl_this)).setTypeface(typeface);

        // タイトルテキスト
        TextUtil.setText(rootView.findViewById(R.id.ttl_this), "キャラ", 24* WindowData.scale);
        // Padding scales with the screen, e.g. scale 2 gives 40px left and 20px top and bottom.
        rootView.findViewById(R.id.ttl_this).setPadding((int)(20 * WindowData.scale), (int)(10 * WindowData.scale), 0, (int)(10 * WindowData.scale));

        // 上線のサイズ
        View topBar = rootView.findViewById(R.id.top_bar);
        // The top bar keeps the full width, and its height is 12 units scaled, e.g. 24px at scale
        // 2.
        topBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(12 * WindowData.scale)));

        // 背景キラキラ
        sView = new StreamView(getActivity().getApplicationContext());
        sView.setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "chara/bg.png"));

        // キラキラ追加
        FrameLayout bgContainer = (FrameLayout)rootView.findViewById(R.id.bg_container);
        // The sparkle view sits in bg_container, behind the page content.
        bgContainer.addView(sView);

        // 左矢印
        Bitmap bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "chara/icon_left.png");
        ImageView imgL = (ImageView)rootView.findViewById(R.id.left_icon);
        imgL.setImageBitmap(bmp);

        // 右矢印
        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "chara/icon_right.png");
        ImageView imgR = (ImageView)rootView.findViewById(R.id.right_icon);
        imgR.setImageBitmap(bmp);

        // 矢印のアニメ
        AlphaAnimation alpha = new AlphaAnimation(0.8f, 0.4f);

        // アニメーション時間
        alpha.setDuration(800);

        // 無限ループ
        alpha.setRepeatCount(Animation.INFINITE);

        // 逆再生
        alpha.setRepeatMode(Animation.REVERSE);

        // 再生
        rootView.findViewById(R.id.left_icon).startAnimation(alpha);
        // Both arrows share one animation instance, so they pulse in step between alpha 0.8 and
        // 0.4, 800 ms each way, reversing forever.
        rootView.findViewById(R.id.right_icon).startAnimation(alpha);

        // キャラリスト作成
        cdataArray = new ArrayList<>();

        // キャラ一覧取得
        AssetManager assetmg = getActivity().getResources().getAssets();
        // Declared outside the try block; if the asset can't be opened or read, the empty catch
        // leaves jsonstr null and the JSON steps below receive null.
        InputStream is = null;
        String jsonstr = null;
        try {
            is = assetmg.open("json/chara.json");
            // The reader uses the platform default charset, since none is given.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line breaks, so lines are joined with no separator, which leaves
            // JSON meaning unchanged outside string values.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            jsonstr = builder.toString();

        } catch (IOException e) {
        }
        JSONObject jObj = JsonUtil.toJsonObject(jsonstr);
        JSONArray cArray = JsonUtil.getJsonArray(jObj, "list");

        // Each entry of the "list" array is one character definition.
        for (int i = 0; i < cArray.length(); i++) {
            JSONObject replys = JsonUtil.getJsonObject(cArray, i);

            // The owned count is stored per character under "OWN_CHARA" plus its id; entries with
            // a count of zero or less are left out of the list.
            int count = gdata.spUtil.getInt("OWN_CHARA"+JsonUtil.getInt(replys, "id"));
            String name = "";
            String desc = "";
            int skid = 1;
            // Each later tier block overrides the name, hint and skid of the earlier ones.
            // Example: rank1=1, rank2=10, rank3=30 and count=12 give name1 first, with 10-12=-2
            // turning into the no-more text; the rank2 block then sets name2, "あと18回召喚で「name3」に進化"
            // and skid 2, and rank3 isn't reached.
            if (count > 0) {
                name = JsonUtil.getString(replys, "name1");
                if (count >= JsonUtil.getInt(replys, "rank1")) {
                    name = JsonUtil.getString(replys, "name1");
                    int anum = JsonUtil.getInt(replys, "rank2") - count;
                    // In this first block, a gap of 100 or more prints the no-more text; in later
                    // blocks such a gap keeps whatever hint an earlier block set.
                    if (anum < 100) {
                        desc = "あと" + anum + "回召喚で「" + JsonUtil.getString(replys, "name2") + "」に進化";
                    } else {
                        desc = "これ以上進化できません。";
                    }
                    // A gap of zero or less means the next threshold is already reached; the
                    // following block then replaces this text if its own condition holds.
                    if (anum <= 0) {
                        desc = "これ以上進化できません。";
                    }
                } else {
                    // Reached when the count is positive but still below rank1.
                    desc = "これ以上進化できません。";
                }

                if (count >= JsonUtil.getInt(replys, "rank2")) {
                    name = JsonUtil.getString(replys, "name2");
                    int anum = JsonUtil.getInt(replys, "rank3") - count;
                    if (anum < 100) {
                        desc = "あと" + anum + "回召喚で「" + JsonUtil.getString(replys, "name3") + "」に進化";
                    }
                    if (anum <= 0) {
                        desc = "これ以上進化できません。";
                    }
                    // skid ends between 1 and 5 and picks the matching skillcondition and
                    // skillconditiondata keys.
                    skid = 2;
                }
                if (count >= JsonUtil.getInt(replys, "rank3")) {
                    name = JsonUtil.getString(replys, "name3");
                    int anum = JsonUtil.getInt(replys, "rank4") - count;
                    if (anum < 100) {
                        desc = "あと" + anum + "回召喚で「" + JsonUtil.getString(replys, "name4") + "」に進化";
                    }
                    if (anum <= 0) {
                        desc = "これ以上進化できません。";
                    }
                    skid = 3;
                }
                if (count >= JsonUtil.getInt(replys, "rank4")) {
                    name = JsonUtil.getString(replys, "name4");
                    int anum = JsonUtil.getInt(replys, "rank5") - count;
                    if (anum < 100) {
                        desc = "あと" + anum + "回召喚で「" + JsonUtil.getString(replys, "name5") + "」に進化";
                    }
                    if (anum <= 0) {
                        desc = "これ以上進化できません。";
                    }
                    skid = 4;
                }
                // The top tier changes only the name and skid; its hint stays from the rank4
                // block, which is the no-more text once count is at least rank5.
                if (count >= JsonUtil.getInt(replys, "rank5")) {
                    name = JsonUtil.getString(replys, "name5");
                    skid = 5;
                }

                // The image path is built from the id, e.g. id 3 gives chara/chara3.png.
                cdataArray.add(new CharaData(
                        "chara/chara" + JsonUtil.getInt(replys, "id") + ".png",
                        name,
                        JsonUtil.getString(replys, "ttl"),
                        1,
                        JsonUtil.getInt(replys, "id"),
                        false,
                        desc,
                        JsonUtil.getString(replys, "skill"),
                        JsonUtil.getString(replys, "skilldesc"),
                        JsonUtil.getString(replys, "skillcondition" + skid),
                        JsonUtil.getString(replys, "skillconditiondata" + skid)
                        ));
            }
        }

        // キャラアダプター
        hAdapter = new CharaAdapter(getActivity().getApplicationContext(), gdata);
        // On reload, the adapter's callback looks up the stored selected id in the list, asks the
        // host to show a dialog with that name, and then asks for the select sound.
        hAdapter.setOnCallbackFunction(new CharaAdapter.CallbackFunction() {
            // 再読み込み
            @Override
            public void callbackReload() {
                // ダイアログ（セレクト）
                for (int i = 0; i < cdataArray.size(); i++) {
                    // With no match no dialog is shown, but the sound request is still made.
                    if (cdataArray.get(i).id == gdata.spUtil.getInt("SELECTED_CHARA")) {
                        callback.callbackDialog("「" + cdataArray.get(i).name + "」に決めた");
                    }
                }

                // セレクトサウンド
                callback.callbackSound();
            }
        });

        // データ追加
        hAdapter.add(cdataArray);

        // アダプター設定
        ((ViewPager) rootView.findViewById(R.id.viewPager)).setAdapter(hAdapter);

        // マージン
        ((ViewPager) rootView.findViewById(R.id.viewPager)).setPageMargin(-(int)(130 * WindowData.scale));

        // 前後3ページを保持
        ((ViewPager) rootView.findViewById(R.id.viewPager)).setOffscreenPageLimit(3);

        ((ViewPager) rootView.findViewById(R.id.viewPager)).setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                view.getWidth();

                // 範囲外のページは縮小率0
                float rate = 0;

                // Pages within one width of centre shrink linearly to 0.75, e.g. position 0.5
                // gives 1-0.125=0.875. Farther pages, and position exactly -1, get scale 0 and are
                // not visible.
                if (-1 < position && position < 0) { // [-1,0]
                    rate = 1 + position / 4;
                } else if (0 <= position && position <= 1) { // [0,1]
                    rate = 1 - position / 4;
                }
                view.setScaleX(rate);
                view.setScaleY(rate);
            }
        });

        ((ViewPager) rootView.findViewById(R.id.viewPager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // 選択キャラ
        int selectedIndex = 0;
        // If several entries matched, the last one would win; with no match the pager opens on
        // page 0.
        for (int i = 0; i < cdataArray.size(); i++) {
            if (cdataArray.get(i).id == gdata.spUtil.getInt("SELECTED_CHARA")) {
                selectedIndex = i;
            }
        }
        ((ViewPager) rootView.findViewById(R.id.viewPager)).setCurrentItem(selectedIndex);

        // 装飾フェードイン
        AlphaAnimation fadeIn = new AlphaAnimation(0,1);
        // アニメーションセットの作成
        AnimationSet animationSet = new AnimationSet(true);
        // アニメーションセットにアニメーションを一つずつ追加する
        animationSet.addAnimation(fadeIn);
        // ずらしたい時間分のオフセットを追加
        animationSet.setStartOffset(200);
        // アニメーション時間
        animationSet.setDuration(400);
        // アニメーションの状態保持
        animationSet.setFillAfter(true);


        // アニメーション適用
        rootView.startAnimation(animationSet);

        // 位置
        rootView.setPadding(0, (int)(120 * WindowData.scale), 0,(int)(120 * WindowData.scale));

        // 生成したビューを返す
        return rootView;
    }

    /** コールバック */
    public interface CallbackFunction {
        /** コールバック */
        void callbackStart();
        /**
         * The shown code never calls callbackStart or callbackFinish.
         */
        void callbackFinish();
        /**
         * Receives the "「name」に決めた" message built on adapter reload.
         */
        void callbackDialog(String str);
        void callbackSound();
    }


    @Override
    public void callFinish(BaseFragment.BaseCallback baseCallback) {
        // ログ
        Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());

        // 終了済み
        if (finishFlag) {
            // Repeat calls stop here after logging, so the base callback runs at most once.
            return;
        }
        // The flag is set before the callback runs, so a call made from inside the callback also
        // returns early.
        finishFlag = true;

        // コールバック
        baseCallback.callbackFunction();
    }

    /**
     * フラグメント破棄
     */
    @Override
    public void onDestroy() {
        // ログ
        Util.callLog("DESTROY:" + this.getClass().getCanonicalName());

        // ビュー破棄
        rootView = null;

        // コールバック
        callback = null;

        // The adapter and sparkle view are created in onCreateView and released here before the
        // framework teardown.
        hAdapter.onDestroy();
        hAdapter = null;

        // キラキラ End
        sView.destroyDrawingCache();
        sView.destroy();


        // Framework cleanup runs last, after this fragment's own resources are released.
        super.onDestroy();
    }
}
