/*
 * Builds the post-battle result screen. onCreateView reads the battle state, background,
 * friendship level, fatigue and koban reward, saves the updated values through gdata.spUtil,
 * writes the texts and starts staggered slide-up animations. setID, setTime and
 * setOnCallbackFunction must all be called before the view is created, because onCreateView reads
 * gdata, gsData and time, and may call the callback. The return button gets its click and touch
 * listeners only after the text container has faded in. A tap on it plays a sound, fades the whole
 * screen out, and then calls callbackStart.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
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
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

/**
 * コンテンツ画面
 */
public class ResultBattleFragment extends Fragment implements BaseFragment
{
    /**
     * Inflated layout that every view lookup goes through; onDestroy sets it to null.
     */
    View rootView;
    GameStateData gsData;
    GlobalData gdata;

    /**
     * Runs the return button's click listener from outside, as if it had been tapped. Until the
     * container fade-in ends that button has no listener, so the call has no effect. It always
     * returns false.
     */
    public Boolean setClickReturnBtn()
    {
        rootView.findViewById(R.id.img_modoru).performClick();
        return false;
    }

    private Handler mHandler;
    StreamView sView;
    /**
     * Set to true by the first callFinish so that later calls return early.
     */
    private Boolean finishFlag;

    /**
     * Logs creation and starts with finishFlag false, so the first callFinish goes through.
     */
    public ResultBattleFragment()
    {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }

    //region コールバック関数

    private CallbackFunction callback;

    /**
     * Hooks into the host. callbackSound runs when the return button is tapped, callbackStart runs
     * when the fade-out that follows ends, and callbackInfo runs when a new character copy is
     * granted.
     */
    public interface CallbackFunction
    {
        void callbackFinish();

        void callbackSound();

        void callbackStart();

        void callbackInfo();

    }

    /**
     * Elapsed time shown in point_1; onCreateView inserts a colon before its last three digits.
     */
    public long time;

    public void setTime(long time)
    {
        this.time = time;
    }

    /**
     * Stores the shared data and battle state that onCreateView reads.
     */
    public void setID(int id, GlobalData dat, GameStateData gsdat)
    {
        this.gdata = dat;
        this.gsData = gsdat;
    }

    /**
     * Must be set before onCreateView, because callbackInfo can fire during view creation when
     * friendship reaches 100.
     */
    public void setOnCallbackFunction(CallbackFunction function)
    {
        this.callback = function;
    }

    /**
     * Builds the whole result screen in one pass: background, friendship, fatigue, koban, outcome
     * texts, time, images, then animations. Every value it saves is written here, so re-creating
     * the view applies the rewards again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Util.callLog("CREATE:" + getClass().getCanonicalName());


        // フラグメントで使用するレイアウトを設定（フラグメントの画面を作る）
        rootView = inflater.inflate(R.layout.fragment_result_battle, container, false);
        // A clickable root consumes touches, so taps do not fall through to views underneath this
        // fragment.
        rootView.setClickable(true);

        mHandler = new Handler();

        // The background view gets bg.png as its mark on a win and bg2.png otherwise.
        sView = new StreamView(getActivity().getApplicationContext());
        //勝敗で背景を切り替える
        if (gsData.myWin())
        {
            sView.setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "result/bg.png"));
        }
        else
        {
            sView.setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "result/bg2.png"));
        }
        ((FrameLayout) rootView.findViewById(R.id.bg_container)).addView(sView);

        //フォント設定
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        ((TextView) rootView.findViewById(R.id.desc_main)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.txt_result)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.txt_fatigue)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.txt_main)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.txt_main0)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.txt_main1)).setTypeface(tf);

        // All sizes in this method are multiplied by WindowData.scale so spacing keeps its
        // proportions across screen sizes.
        rootView.findViewById(R.id.desc_main).setPadding(0, (int) (WindowData.scale * 5), 0, 0);
        rootView.findViewById(R.id.txt_main0).setPadding(0, (int) (WindowData.scale * 5), 0, 0);
        rootView.findViewById(R.id.txt_result).setPadding(0, 0, 0, (int) (WindowData.scale * 10));

        //親密度
        int friend = gdata.spUtil.getInt("friend" + gsData.id);

        // Enemy 26 is tested first, so it never gains friendship, even if its stored value is 100.
        // Next, friend == 100 shows the friend label without adding anything. A loss (enemypoint
        // above mypoint) only shows the current level. A draw or a win adds to it.
        if (gsData.enemyid == 26)
        {
            rootView.findViewById(R.id.txt_main).setBackgroundResource(R.drawable.kdmr4);
            TextUtil.setText(rootView.findViewById(R.id.txt_main), "仲間にはできない", 32 * WindowData.scale);
        }
        else if (friend == 100)
        {
            rootView.findViewById(R.id.txt_main).setBackgroundResource(R.drawable.kdmr4);
            TextUtil.setText(rootView.findViewById(R.id.txt_main), "ともだちである", 32 * WindowData.scale);
        }
        else if (gsData.enemypoint > gsData.mypoint)
        {
            //友だち度表示
            TextUtil.setText(rootView.findViewById(R.id.txt_main), "ともだち度：" + friend + "%", 32 * WindowData.scale);
        }
        else
        {
            //ここで親密度加算
            int newFriend = 0;
            // Skill 12 adds 10 to 30 times the multiplier from getFriend. For example, friend 50
            // with random 0.5 gives (10 + 10) × 1.4 = 28, so 78. Otherwise a non-monster adds 10
            // to just under 20, and a monster adds 10 to just under 30. The int cast truncates the
            // result.
            if (gsData.skillID == 12)
            {
                //スキルで加算量に倍率をかける
                newFriend = (int) (friend + (10 + Math.random() * 20) * getFriend());
            }
            else if (!gsData.isMonster())
            {
                newFriend = (int) (friend + (10 + Math.random() * 10));
            }
            else
            {
                //モンスターは加算量の幅が大きい
                newFriend = (int) (friend + (10 + Math.random() * 20));
            }
            // Caps the level, so 95 plus a gain of 15 is stored as 100. That cap is what makes the
            // == 100 branch below reachable.
            if (newFriend > 100)
            {
                newFriend = 100;
            }
            // Persists the new level under a key built from the opponent's id, before the text is
            // chosen.
            gdata.spUtil.setInt("friend" + gsData.id, newFriend);


            //親密度100の場合のみ
            if (newFriend == 100)
            {
                rootView.findViewById(R.id.txt_main).setBackgroundResource(R.drawable.kdmr4);
                TextUtil.setText(rootView.findViewById(R.id.txt_main), "仲間になった\nキャラから確認してね", 32 * WindowData.scale);

                //敵のIDから対応するキャラを一枚増やす
                int ID = 0;
                // Maps the enemy id to a character id. For example, enemy 105 becomes character 5
                // and enemy 7 becomes 19.
                if (gsData.enemyid > 100)
                {
                    ID = gsData.enemyid - 100;
                }
                else
                {
                    ID = gsData.enemyid + 12;
                }
                // Adds one owned copy of that character and then calls callbackInfo so the host
                // reloads its data. Callback must therefore be non-null here.
                int count = gdata.spUtil.getInt("OWN_CHARA" + ID);
                //＋１して保存
                gdata.spUtil.setInt("OWN_CHARA" + ID, (count + 1));
                //必ずreloadする
                callback.callbackInfo();
            }
            else
            {
                //友だち度表示
                TextUtil.setText(rootView.findViewById(R.id.txt_main), "ともだち度：" + newFriend + "%\nすこしなかよくなった", 32 * WindowData.scale);
            }
        }

        ((TextView) rootView.findViewById(R.id.txt_main)).setGravity(Gravity.CENTER);
        // The same LayoutParams object, with a bottom margin of 10 × scale, is shared by txt_main
        // and txt_container_in.
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.setMargins(0, 0, 0, (int) (WindowData.scale * 10));
        rootView.findViewById(R.id.txt_main).setLayoutParams(lparam);
        rootView.findViewById(R.id.txt_container_in).setLayoutParams(lparam);
        // Inner padding around the friendship label (10 × scale) and the description box (20 ×
        // scale).
        rootView.findViewById(R.id.txt_main).setPadding((int) (WindowData.scale * 10), (int) (WindowData.scale * 10), (int) (WindowData.scale * 10), (int) (WindowData.scale * 10));
        rootView.findViewById(R.id.desc_main).setPadding((int) (WindowData.scale * 20), (int) (WindowData.scale * 20), (int) (WindowData.scale * 20), (int) (WindowData.scale * 20));

        //きろく
        long lastTime = gdata.spUtil.getLong("fatigueTime" + gsData.id);
        // Fatigue recovers one point per whole elapsed minute since the saved timestamp. For
        // example, a stored 120 checked 30 minutes later gives 90. It is clamped at 0 so a long
        // absence cannot make it negative.
        long current = System.currentTimeMillis();
        //経過分回復させて値を出す
        int storedFatigue = gdata.spUtil.getInt("fatigue" + gsData.id);
        gsData.fatigue = storedFatigue - ((current - lastTime) / 1000 / 60);
        if (gsData.fatigue < 0)
        {
            gsData.fatigue = 0;
        }


        // Extra reaction delay in seconds shown to the player. For example, fatigue 80 with
        // fatigueRate 1 gives 80 × 0.01 × 1 × 0.5 = 0.40.
        float damage = gsData.fatigue * 0.01f * gsData.fatigueRate * 0.5f;
        // The %1$.2f format prints the delay with two decimals.
        TextUtil.setText(rootView.findViewById(R.id.txt_main1), "" + String.format("つかれで反応速度が%1$.2f秒遅くなっている。チャンスだ。", damage), 32 * WindowData.scale);
        // The fatigue number is shown truncated to an integer.
        TextUtil.setText(rootView.findViewById(R.id.txt_fatigue), Integer.toString((int) (gsData.fatigue)), 28 * WindowData.scale);
        ((TextView) rootView.findViewById(R.id.txt_fatigue)).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // Places the fatigue number at the bottom-right of its frame, 130 × scale wide, with extra
        // left and bottom padding.
        rootView.findViewById(R.id.txt_fatigue).setPadding((int) (15 * WindowData.scale), (int) (5 * WindowData.scale), (int) (0 * WindowData.scale), (int) (15 * WindowData.scale));
        FrameLayout.LayoutParams lparam3 = new FrameLayout.LayoutParams((int) (130 * WindowData.scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        rootView.findViewById(R.id.txt_fatigue).setLayoutParams(lparam3);

        //コバン
        int Koban = (int) (10 + Math.round(Math.random() * 20));
        // The default reward is 10 plus Math.round of 0 to 20, so 10 to 30 coins. Skill 6 replaces
        // it with getCoin's rank-based amount.
        if (gsData.skillID == 6)
        {
            //スキルで獲得数を選択キャラのランクから決める
            Koban = getCoin();
        }

        String addStr = "";
        // Coins are added and the user data is re-saved as a string under "data" only on a win.
        // addStr is left empty otherwise.
        if (gsData.myWin())
        {
            gdata.userdata.hasKoban += Koban;
            gdata.spUtil.setString("data", gdata.userdata.DatatoSave());

            addStr = "\n小判を" + Koban + "枚　獲得した";
        }

        // The headline follows the point comparison. Each branch picks a desc_main line by whether
        // fatigue is above 100. The monster check below then sets desc_main again in every case,
        // so its text is what finally shows.
        if (gsData.enemypoint > gsData.mypoint)
        {
            TextUtil.setText(rootView.findViewById(R.id.txt_result), "敗けました", 64 * WindowData.scale);
            if (gsData.fatigue > 100)
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "あいては疲れている。今を逃す手はない" + addStr, 32 * WindowData.scale);
            }
            else
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "次なら。もしかすると勝てるかも" + addStr, 32 * WindowData.scale);
            }
        }
        else if (gsData.enemypoint == gsData.mypoint)
        {
            TextUtil.setText(rootView.findViewById(R.id.txt_result), "引き分け", 64 * WindowData.scale);
            if (gsData.fatigue > 100)
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "てきは疲れている。チャンスだ" + addStr, 32 * WindowData.scale);
            }
            else
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "次なら。勝てるかも" + addStr, 32 * WindowData.scale);
            }
        }
        else
        {
            TextUtil.setText(rootView.findViewById(R.id.txt_result), "勝ちました", 64 * WindowData.scale);
            if (gsData.fatigue > 100)
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "次も勝てるに違いない" + addStr, 32 * WindowData.scale);
            }
            else
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "てきは疲れている。連勝のチャンスだ" + addStr, 32 * WindowData.scale);
            }
        }


        // Monsters and other opponents get different reward or taunt lines. The koban count shown
        // is the same value that was added on a win.
        if (gsData.isMonster())
        {
            if (gsData.myWin())
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "コバン、" + Koban + "マイ、プレゼント", 32 * WindowData.scale);
            }
            else
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "オマエ、ヨワイ", 32 * WindowData.scale);
            }
        }
        else
        {
            if (gsData.myWin())
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "小判を" + Koban + "まい、プレゼント", 32 * WindowData.scale);
            }
            else
            {
                TextUtil.setText(rootView.findViewById(R.id.desc_main), "出直しておいで", 32 * WindowData.scale);
            }
        }

        // Section label above the outcome headline.
        TextUtil.setText(rootView.findViewById(R.id.txt_main0), "結果", 32 * WindowData.scale);

        //経過時間を表示
        String text = Long.toString(time);
        // Inserts a colon before the last three digits, but only for 4 to 7 digit values. For
        // example, 12345 becomes "12:345". Shorter or longer values leave point_1 unchanged. Any
        // exception from the lookup or the cast is ignored.
        if (text.length() > 3 && text.length() < 8)
        {
            text = text.substring(0, text.length() - 3) + ":" + text.substring(text.length() - 3);
            try
            {
                ((TextView) rootView.findViewById(R.id.point_1)).setText(text);
            }
            catch (Exception e)
            {
            }
        }


        // Outer padding for the text container (60 × scale sideways, 40 × scale vertically) and
        // uniform 40 × scale padding for the inner strip.
        rootView.findViewById(R.id.txt_container).setPadding((int) (60 * WindowData.scale), (int) (40 * WindowData.scale), (int) (60 * WindowData.scale), (int) (40 * WindowData.scale));
        rootView.findViewById(R.id.txt_container_in).setPadding((int) (40 * WindowData.scale), (int) (40 * WindowData.scale), (int) (40 * WindowData.scale), (int) (40 * WindowData.scale));

        //キャラクタ表示
        Bitmap bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "enemy/e" + Integer.toString(gsData.enemyid) + ".png");
        ((ImageView) rootView.findViewById(R.id.img_main)).setImageBitmap(bmp);

        //いいわけズレ対応
        rootView.findViewById(R.id.data_content).setPadding(0, 0, 0, (int) (WindowData.scale * 20));

        // Reuses bmp for the fatigue icon, then for the return button image.
        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/tire.png");
        ((ImageView) rootView.findViewById(R.id.img_fatigue)).setImageBitmap(bmp);


        //戻るボタン
        bmp = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "result/modoru.png");
        ((ImageView) rootView.findViewById(R.id.img_modoru)).setImageBitmap(bmp);
        // Top padding of 20 × scale separates the return button from the description.
        rootView.findViewById(R.id.img_modoru).setPadding(0, (int) (WindowData.scale * 20), 0, 0);

///////////////////////////アニメーション

        //表示後に戻るボタンを有効にする
        AlphaAnimation AlphaDesp = new AlphaAnimation(0.0f, 1.0f);
        ScaleAnimation scaleshow = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        // Fades txt_container in, starting at 1200 ms and lasting 1600 ms, so it ends at about
        // 2800 ms. Its end listener is what first gives the return button its listeners, which
        // keeps early taps from doing anything.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(AlphaDesp);
        animationSet.setStartOffset(1200);
        animationSet.setDuration(1600);
        animationSet.setInterpolator(new OvershootInterpolator(0.8f));
        animationSet.setAnimationListener(new SimpleAnimationListener()
        {
            // Runs once, when the container fade-in ends, and installs the return button's click
            // and touch handlers.
            @Override
            public void onAnimationEnd(Animation arg0)
            {
                rootView.findViewById(R.id.img_modoru).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The click listener removes itself first, so repeated taps cannot start a
                        // second fade-out or call the callbacks twice.
                        rootView.findViewById(R.id.img_modoru).setOnClickListener(null);

                        // The sound callback runs at once; callbackStart waits until the 400 ms
                        // fade-out ends.
                        callback.callbackSound();
                        //この画面をフェードアウト
                        Animation animation = new TranslateAnimation(0f, 0f, 0f, WindowData.height / 4);
                        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);

                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alpha);
                        animationSet.setDuration(400);
                        // Keeps the root at zero opacity after the fade, so it does not flash back
                        // before the host acts on callbackStart.
                        animationSet.setFillAfter(true);
                        animationSet.setInterpolator(new DecelerateInterpolator());
                        animationSet.setAnimationListener(new SimpleAnimationListener()
                        {
                            @Override
                            public void onAnimationEnd(Animation arg0)
                            {
                                // The fade has finished at this point, so the host can move on to
                                // the next screen.
                                callback.callbackStart();
                            }
                        });
                        rootView.startAnimation(animationSet);
                    }
                });

                // Gives pressed feedback by scaling to 0.99 and restoring 1.0 on release, cancel
                // or a move out of bounds. It returns false so the click listener still receives
                // the tap.
                rootView.findViewById(R.id.img_modoru).setOnTouchListener(new View.OnTouchListener()
                {
                    private Rect rect;

                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            v.setScaleX(0.99f);
                            v.setScaleY(0.99f);
                            // Stores the button's bounds in parent coordinates at press time,
                            // which ACTION_MOVE checks against.
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_MOVE)
                        {
                            // Event coordinates are relative to the view, so the view's left and
                            // top are added to compare them with the stored parent-relative
                            // bounds.
                            if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                            {
                                //処理なし
                            }
                            else
                            {
                                v.setScaleX(1f);
                                v.setScaleY(1f);
                            }
                        }
                        else
                        {
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        }
                        return false;
                    }
                });
            }
        });
        // Fill-after keeps the container fully opaque once the fade-in completes.
        animationSet.setFillAfter(true);

        rootView.findViewById(R.id.txt_container).startAnimation(animationSet);

///////////////////////////アニメーション
        //結果文字
        setTransAnim(rootView.findViewById(R.id.txt_main0), 400);
        //結果
        setTransAnim(rootView.findViewById(R.id.txt_result), 800);
        //イイワケ
        setTransAnim(rootView.findViewById(R.id.data_content), 1200);
        //ゲージ
        setTransAnim(rootView.findViewById(R.id.txt_main), 1600);
        // The strips start 400 ms apart, from 400 ms for the label to 2800 ms for the return
        // button. That last start roughly matches when the button becomes clickable.
        setTransAnim(rootView.findViewById(R.id.txt_container_in), 2000);//文字帯
        setTransAnim(rootView.findViewById(R.id.desc_main), 2400);
        setTransAnim(rootView.findViewById(R.id.img_modoru), 2800);

        return rootView;
    }

    /**
     * Multiplier for the skill 12 friendship gain, chosen by how many copies of the selected
     * character are owned. Thresholds are tested from rank5 down to rank2, so the highest one met
     * wins. Returns 1.2 when the character is not in the list, none are owned, or no threshold is
     * met.
     */
    private float getFriend()
    {
        // Reads json/chara.json line by line into one string, dropping line breaks. An IOException
        // is ignored, leaving jsonStr null.
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        String jsonStr = null;
        try
        {
            is = am.open("json/chara.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
            }
            br.close();
            jsonStr = sb.toString();
        }
        catch (IOException e)
        {
        }
        // Scans the "list" entries for the one whose id equals the saved SELECTED_CHARA.
        JSONObject json = JsonUtil.toJsonObject(jsonStr);
        JSONArray jsonArray = JsonUtil.getJsonArray(json, "list");
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject j = JsonUtil.getJsonObject(jsonArray, i);
            // Only the selected character's entry is used. Its owned count is compared with its
            // own rank thresholds.
            if (JsonUtil.getInt(j, "id") == gdata.spUtil.getInt("SELECTED_CHARA"))
            {
                //所有枚数求める
                int own = gdata.spUtil.getInt("OWN_CHARA" + JsonUtil.getInt(j, "id"));
                // Zero owned copies falls through to the 1.2 default.
                if (own > 0)
                {
                    //桁が上がったなら繰り上げ
                    if (own >= JsonUtil.getInt(j, "rank5"))
                    {
                        return 2.0f;
                    }
                    else if (own >= JsonUtil.getInt(j, "rank4"))
                    {
                        return 1.8f;
                    }
                    else if (own >= JsonUtil.getInt(j, "rank3"))
                    {
                        return 1.6f;
                    }
                    else if (own >= JsonUtil.getInt(j, "rank2"))
                    {
                        return 1.4f;
                    }
                }
            }
        }
        return 1.2f;
    }

    /**
     * Koban reward for skill 6, based on how many copies of the selected character are owned. Each
     * tier gives a base N plus Math.round(random × 2N), so N to 3N. The tiers are rank5 20–60,
     * rank4 18–54, rank3 16–48 and rank2 14–42. With no match, no copies or no threshold met, it
     * gives 12–36. Thresholds are tested from rank5 down, so the highest one met wins.
     */
    private int getCoin()
    {
        // Same asset read as getFriend: line breaks are dropped and an IOException leaves jsonStr
        // null.
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        String jsonStr = null;
        try
        {
            is = am.open("json/chara.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
            }
            br.close();
            jsonStr = sb.toString();
        }
        catch (IOException e)
        {
        }
        JSONObject json = JsonUtil.toJsonObject(jsonStr);
        JSONArray jsonArray = JsonUtil.getJsonArray(json, "list");
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject j = JsonUtil.getJsonObject(jsonArray, i);
            // Matches the entry whose id equals the saved SELECTED_CHARA; the others are skipped.
            if (JsonUtil.getInt(j, "id") == gdata.spUtil.getInt("SELECTED_CHARA"))
            {
                //所有枚数求める
                int own = gdata.spUtil.getInt("OWN_CHARA" + JsonUtil.getInt(j, "id"));
                if (own > 0)
                {
                    //桁が上がったなら繰り上げ
                    if (own >= JsonUtil.getInt(j, "rank5"))
                    {
                        return (int) (20 + Math.round(Math.random() * 40));
                    }
                    else if (own >= JsonUtil.getInt(j, "rank4"))
                    {
                        return (int) (18 + Math.round(Math.random() * 36));
                    }
                    else if (own >= JsonUtil.getInt(j, "rank3"))
                    {
                        return (int) (16 + Math.round(Math.random() * 32));
                    }
                    else if (own >= JsonUtil.getInt(j, "rank2"))
                    {
                        return (int) (14 + Math.round(Math.random() * 28));
                    }
                }
            }
        }
        return (int) (12 + Math.round(Math.random() * 24));
    }

    /**
     * Slides a view up from 80 × scale below its place while fading it in over 800 ms. startTime
     * is the delay before it begins, which lets callers stagger views.
     */
    public void setTransAnim(View view, int startTime)
    {
        //下からフェードインしながら上がる
        AnimationSet animationSet = new AnimationSet(true);

        // The y offset goes from 80 × scale to 0, so the view rises into its laid-out position.
        Animation translateAnimation = new TranslateAnimation(0f, 0f, WindowData.scale * 80, 0);

        AlphaAnimation alpAnimation = new AlphaAnimation(0.0f, 1.0f);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alpAnimation);
        animationSet.setDuration(800);
        animationSet.setStartOffset(startTime);
        // The overshoot interpolator makes the slide pass the resting point slightly and settle
        // back.
        animationSet.setInterpolator(new OvershootInterpolator());

        view.startAnimation(animationSet);
    }

    //endregion

    /**
     * コールバック関数
     */
    public void callFinish(BaseCallback callback)
    {
        // Only the first call runs the given callback; later calls return at the finishFlag check.
        Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        if (finishFlag) return;//２重呼び出し対策
        finishFlag = true;
        callback.callbackFunction();
    }

    /**
     * Releases the background view's drawing cache and resources, then drops the root and callback
     * references.
     */
    @Override
    public void onDestroy()
    {
        Util.callLog("DESTROY:" + getClass().getCanonicalName());
        if (sView != null)
        {
            sView.destroyDrawingCache();
            sView.destroy();
        }

        rootView = null;
        callback = null;
        super.onDestroy();
    }

}
