/*
 * Runs the whole game in one Activity. onCreate fills the static WindowData from the screen width,
 * loads the saved player data and the stage list, and opens the start screen full screen.
 * Fragments go into the screen area between the head and foot bars, a full-screen slot that hides
 * the bars, or a stack of overlays, and a back press goes to the topmost of these. Each fragment
 * gets an anonymous callback that routes back here, where screens switch, sounds play from a
 * shared player cache, and currency is credited to UserData and saved to shared preferences.
 */
package tokyo.yaya.hiraganasenki;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.vending.billing.PlayBilling;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker;
import jp.tjkapp.adfurikunsdk.moviereward.AdnetworkWorker_AppLovin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import tokyo.yaya.hiraganasenki.bill.IabException;
import tokyo.yaya.hiraganasenki.bill.IabResult;
import tokyo.yaya.hiraganasenki.data.BattleData;
import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.data.PostData;
import tokyo.yaya.hiraganasenki.data.UserData;
import tokyo.yaya.hiraganasenki.fragment.*;
import tokyo.yaya.hiraganasenki.net.FileLoader;
import tokyo.yaya.hiraganasenki.net.PostLoader;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.SharedPreferenceUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

/**
 * The game's one Activity. It sets up WindowData and GlobalData, hosts every fragment in its
 * containers (screen between the bars, head, foot, full screen, overlays) and switches screens on
 * the fragments' callbacks. Every sound goes through here.
 */
public class MainActivity extends Activity {
    /**
     * Asset paths for the sound effects and the battle music; sound() also uses each path as its
     * cache key.
     */
    static final String SE_BUTTON = "se/button.mp3", SE_CANCEL = "se/cancel.mp3", SE_TAP = "se/tap.mp3",
            SE_CHIRIN = "se/chirin.mp3", SE_FAIL = "se/fail.mp3", SE_START = "se/gacha_start.mp3",
            SE_FU = "se/fu.mp3", SE_AP = "se/ap.mp3", BGM_BATTLE = "bgm/battle.mp3";
    /**
     * One life period of 30 minutes, in milliseconds; credit() counts the whole periods since
     * lastTimeStamp to refill lives.
     */
    static final long LIFE_TIME = 30 * 60 * 1000L;
    /** Presents by id (present/get<id>.png): text, then gold, silver, koban and onigiri given. */
    static final String[] PRESENT_TEXT = {"", "小判 100枚", "小判 300枚", "銀のまねき猫 1個", "おにぎり 1個", "金のまねき猫 1個"};
    /**
     * Each row is {gold, silver, koban, onigiri} for credit() and lines up with PRESENT_TEXT at
     * the same index; present() draws ids 1 to 4, missions use 3 or 5, and reward() uses 5.
     */
    static final int[][] PRESENT_GIFT = {{}, {0, 0, 100, 0}, {0, 0, 300, 0}, {0, 1, 0, 0}, {0, 0, 0, 1}, {1, 0, 0, 0}};
    /**
     * Point thresholds for reward(); tier n (counting from 1) pays out once, which the boolean
     * "logreward" + n records.
     */
    static final int[] REWARD_TIER = {3, 10, 20, 30, 50};
    /**
     * Body text of the help overlay that the settings screen opens.
     */
    static final String MANUAL = "ストーリーを進めて言霊をなかまにしよう。\n"
            + "バトルでは読み上げられたひらがなのふだを、相手より早くタップしよう。\n"
            + "タイムアタックで言霊を登録すると、言霊大戦でほかのプレイヤーとたたかえます。";

    /**
     * Shared with every fragment through setGlobalData, so values written here are what the
     * screens read.
     */
    public GlobalData gdata;
    /**
     * screen is the fragment between the bars; full is the current full-screen fragment, or null
     * while the bars are shown.
     */
    Fragment screen, full;
    /**
     * setScreen keeps main set to the screen fragment when it is a MainFragment and to null
     * otherwise; list refreshes happen only while it is non-null.
     */
    MainFragment main;
    HeadFragment head;
    FootFragment foot;
    /**
     * Overlays in the order they were shown; the last one is the topmost for onBackPressed.
     */
    final ArrayList<Fragment> overlays = new ArrayList<>();
    /**
     * Prepared players keyed by asset path. Each is created on its first use and released in
     * onDestroy.
     */
    final HashMap<String, MediaPlayer> sounds = new HashMap<>();
    /**
     * The "list" array from json/stage1.json, read by cleared() to advance CLEAR_STAGE.
     */
    JSONArray stages;
    /**
     * True while a time attack registers the player's record (started from callbackReNetWork) and
     * false while it ranks a stage; the finish callbacks branch on it.
     */
    boolean registering;
    /**
     * Last time reported by a time attack through callbackSetResult; it is read when the run
     * finishes, so it must be reported before the finish callback.
     */
    long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowData.width = dm.widthPixels;
        WindowData.height = dm.heightPixels;
        // The scale maps a 640-unit-wide layout onto the screen. On a 1080-pixel-wide screen it is
        // 1.6875, so the 120-unit bars below become 202 pixels.
        WindowData.scale = dm.widthPixels / 640f;
        WindowData.matrix = new Matrix();
        WindowData.matrix.postScale(WindowData.scale, WindowData.scale);
        WindowData.amanager = getAssets();
        findViewById(R.id.head).getLayoutParams().height = (int) (120 * WindowData.scale);
        findViewById(R.id.foot).getLayoutParams().height = (int) (120 * WindowData.scale);

        // Reads the SDK key now; playAd checks it later and skips ads when it is missing.
        AdfurikunSdk.init(this);
        gdata = new GlobalData();
        gdata.spUtil = new SharedPreferenceUtil(this, "hiraganasenki");
        gdata.userdata = new UserData();
        // An empty uuid marks the first launch. firstRun saves a starting data string, and it must
        // run before Save2Data so that this string is the one loaded.
        if (gdata.spUtil.getString("uuid").isEmpty()) firstRun();
        gdata.userdata.Save2Data(gdata.spUtil.getString("data"));
        // If the asset cannot be read, readAsset returns what it got, possibly an empty string,
        // and the stage list is parsed from that.
        stages = JsonUtil.getJsonArray(JsonUtil.toJsonObject(readAsset("json/stage1.json")), "list");

        final StartFragment start = new StartFragment();
        start.setGlobalData(gdata);
        start.setOnCallbackFunction(new StartFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackStart() {
                // With no stored USER_NAME the start screen leads to name entry and the intro;
                // otherwise it goes straight home.
                if (gdata.spUtil.getString("USER_NAME").isEmpty()) showPre(); else showHome();
            }
        });
        showFull(start);
    }

    /** The state that the screens read and no fragment writes, as a new player has it. */
    void firstRun() {
        // The 16-character random uuid identifies the player in every server post, the opponent
        // request and the ad worker's user id.
        gdata.spUtil.setString("uuid", Util.createRandomString(16));
        gdata.userdata.setStart();
        // setStart resets UserData to a new player's values, and save stores them under "data" so
        // the load that follows in onCreate finds them.
        save();
        // A new player owns and has selected character 1, and owns kata 1 at level 1; OWN_KATA is
        // a ":;:"-joined list of ids.
        gdata.spUtil.setInt("OWN_CHARA1", 1);
        gdata.spUtil.setInt("SELECTED_CHARA", 1);
        gdata.spUtil.setString("OWN_KATA", "1");
        gdata.spUtil.setInt("SELECTED_KATA", 1);
        gdata.spUtil.setFloat("KATA_LEVEL1", 1f);
    }

    void save() {
        // Stores the whole of UserData as one string; every change to currency or lives calls this
        // afterwards.
        gdata.spUtil.setString("data", gdata.userdata.DatatoSave());
    }

    String readAsset(String name) {
        StringBuilder sb = new StringBuilder();
        // Lines are joined without their line breaks, which leaves JSON intact. On any failure the
        // error is logged and whatever was read so far is returned.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(getAssets().open(name), "UTF-8"))) {
            for (String line; (line = r.readLine()) != null; ) sb.append(line);
        } catch (Exception e) {
            Util.callLog("ASSET:" + name);
        }
        return sb.toString();
    }

    // ---- containers ----

    void put(int container, Fragment f) {
        // replace removes whatever fragment held the container before adding f.
        getFragmentManager().beginTransaction().replace(container, f).commit();
    }

    void showFull(Fragment f) {
        full = f;
        put(R.id.full, f);
        // The bars and the screen area are hidden while a full-screen fragment shows.
        bars(View.GONE);
    }

    void closeFull() {
        // Does nothing when no full-screen fragment is up, so a second close is harmless.
        if (full == null) return;
        getFragmentManager().beginTransaction().remove(full).commit();
        full = null;
        bars(View.VISIBLE);
        // Refreshes the main list so that changes made during the full-screen flow, such as
        // cleared stages or credited goods, show up.
        if (main != null) main.refreshList();
    }

    void bars(int visibility) {
        findViewById(R.id.screen).setVisibility(visibility);
        findViewById(R.id.head).setVisibility(visibility);
        findViewById(R.id.foot).setVisibility(visibility);
    }

    void setScreen(Fragment f) {
        screen = f;
        // Keeps main in step with the screen, which onBackPressed and the refresh calls rely on.
        main = f instanceof MainFragment ? (MainFragment) f : null;
        put(R.id.screen, f);
    }

    void showOverlay(Fragment f) {
        overlays.add(f);
        // add rather than replace, so overlays stack above one another and above the screen.
        getFragmentManager().beginTransaction().add(R.id.overlay, f).commit();
    }

    void close(Fragment f) {
        overlays.remove(f);
        getFragmentManager().beginTransaction().remove(f).commit();
    }

    @Override
    public void onBackPressed() {
        // The topmost fragment is the last overlay, else the full-screen fragment, else the
        // screen.
        Fragment top = !overlays.isEmpty() ? overlays.get(overlays.size() - 1) : full != null ? full : screen;
        if (top == null) return;
        // Every hosted fragment is treated as a BaseFragment, whose setClickReturnBtn reports
        // whether it consumed the back press.
        boolean handled = ((BaseFragment) top).setClickReturnBtn();
        // A back press that is not consumed on the main list or the start screen lets the Activity
        // finish. On any other bar screen, back returns to the main list with a new foot bar,
        // whether or not the fragment consumed it.
        if (!handled && (top == main || top instanceof StartFragment)) {
            super.onBackPressed();
        } else if (top == screen && main == null) {
            newFoot();
            showMain();
        }
    }

    // ---- sound ----

    void sound(String name) {
        // Each sound gets one cached player, so a replay reuses the prepared player instead of
        // loading the asset again.
        MediaPlayer mp = sounds.get(name);
        if (mp == null) {
            mp = new MediaPlayer();
            try (AssetFileDescriptor fd = getAssets().openFd(name)) {
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // prepare() is synchronous, so the first play of each sound waits until its asset
                // has loaded.
                mp.prepare();
            } catch (Exception e) {
                // A failed load releases the player and caches nothing, so the next call tries
                // again.
                mp.release();
                Util.callLog("SOUND:" + name);
                return;
            }
            sounds.put(name, mp);
        }
        Util.playSound(mp);
    }

    /** Battle music plays only while the setting "battlsoundoff" is off. */
    void battleMusic(boolean on) {
        // The player is fetched before sound() may create it, then read again so that looping is
        // set even on the first use.
        MediaPlayer mp = sounds.get(BGM_BATTLE);
        if (on && !gdata.spUtil.getBool("battlsoundoff")) {
            sound(BGM_BATTLE);
            if ((mp = sounds.get(BGM_BATTLE)) != null) mp.setLooping(true);
        } else if (mp != null && mp.isPlaying()) {
            // Pausing and rewinding keeps the prepared player, so the next battle starts the music
            // from the beginning.
            mp.pause();
            mp.seekTo(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases every cached player when the Activity goes away; the map is cleared so none is
        // reused after release.
        for (MediaPlayer mp : sounds.values()) mp.release();
        sounds.clear();
        super.onDestroy();
    }

    // ---- start, name and intro ----

    void showPre() {
        PreFragment f = new PreFragment();
        f.setGlobalData(gdata);
        f.setOnCallbackFunction(new PreFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            // After the name is entered, the intro plays and then leads home.
            public void callbackStart() { showIntro(); }
        });
        showFull(f);
    }

    void showIntro() {
        IntroFragmen f = new IntroFragmen();
        f.setOnCallbackFunction(new IntroFragmen.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackStart() { showHome(); }
        });
        showFull(f);
    }

    // ---- home, bars and tabs ----

    void showHome() {
        // Closes the full-screen fragment first so the bars show. The head bar and the news
        // overlay are built only while head is null, so the news appears once per Activity.
        closeFull();
        if (head == null) {
            head = new HeadFragment();
            head.setGlobalData(gdata);
            head.setOnCallbackFunction(new HeadFragment.CallbackFunction() {
                public void callbackMenu1() { shop(1); }
                public void callbackMenu2() { shop(2); }
                public void callbackMenu3() { shop(3); }
                public void callbackMenu4() { shop(4); }
                public void callbackStart() {}
                public void callbackFinish() {}
                public void callbackSound() { sound(SE_BUTTON); }
            });
            put(R.id.head, head);
            final NewsFragment n = new NewsFragment();
            n.setData("お知らせ", "", "OK", "とじる");
            n.setOnCallbackFunction(new NewsFragment.CallbackFunction() {
                public void callbackOK() { close(n); }
                public void callbackCANCEL() { close(n); }
                public void callbackSound() { sound(SE_BUTTON); }
                public void callbackStart() {}
                public void callbackFinish() {}
            });
            showOverlay(n);
        }
        // The foot bar is created once here; onBackPressed makes a new one when it returns to the
        // main list.
        if (foot == null) newFoot();
        showMain();
    }

    void newFoot() {
        foot = new FootFragment();
        foot.setGlobalData(gdata);
        foot.setOnCallbackFunction(new FootFragment.CallbackFunction() {
            public void callbackMenu1() {
                // Menu 1 opens the settings when currentpage is 6 and the main list otherwise.
                if (gdata.currentpage == 6) showSetting(); else showMain();
            }
            public void callbackMenu2() { showChara(); }
            public void callbackMenu3() { showKata(); }
            public void callbackMenu4() { showStore(); }
            public void callbackMenu5() { showGacha(); }
            public void callbackYet() {
                sound(SE_CANCEL);
                // Shown for a locked tab: the player is told it opens after 14 story stages are
                // cleared.
                message("まだ開放されていません", "ストーリーを14ステージクリアすると開放されます");
            }
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackStart() {}
            public void callbackFinish() {}
        });
        put(R.id.foot, foot);
    }

    void showMain() {
        // Each call builds a new MainFragment, so the list is read afresh from gdata.
        MainFragment f = new MainFragment();
        f.setGlobalData(gdata);
        f.setOnCallbackFunction(new MainFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackNetWork() { network(); }
            public void callbackReNetWork() {
                // registering is set before the run starts so that its finish callbacks take the
                // registration path; the run uses id 0 and field 5.
                registering = true;
                timeAttack(0, 5);
            }
            public void callbackBattle(int id, int enemyId, String name, int field, GameStateData gsd) { battle(id, enemyId, name, field, gsd); }
            // Boss battles use the same confirm dialog and game as normal battles.
            public void callbackBoss(int id, int enemyId, String name, int field, GameStateData gsd) { battle(id, enemyId, name, field, gsd); }
            public void callbackTimeAttack(int id, String name, int field) { rankDialog(id, name, field); }
            // The character id from the callback is not passed on; talk takes only the background
            // id.
            public void callbackTalk(int id, String name, ArrayList<String> talk, int talkID, int charaID, int bgID) { talk(id, name, talk, talkID, bgID); }
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackMission() { mission(); }
            public void callbackShare() {
                Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                startActivity(Intent.createChooser(i, null));
            }
            public void callbackReward() { reward(); }
            // The settings request is passed to the foot bar rather than handled here.
            public void callbackSetting() { foot.callSetting(); }
            public void callbackPresent() { present(); }
            public void callbackURL(String url) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
        });
        setScreen(f);
    }

    void showSetting() {
        SettingFragment f = new SettingFragment();
        f.setGlobalData(gdata);
        f.setOnCallbackFunction(new SettingFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackStart() {}
            public void callbackHelp() {
                final InfoFragment i = new InfoFragment();
                // A null cancel label leaves a single OK button.
                i.setData("説明書", MANUAL, "OK", null);
                i.setOnCallbackFunction(new InfoFragment.CallbackFunction() {
                    public void callbackOK() { close(i); }
                    public void callbackCANCEL() { close(i); }
                    public void callbackSound() { sound(SE_BUTTON); }
                    public void callbackSoundNG() { sound(SE_CANCEL); }
                    public void callbackStart() {}
                    public void callbackFinish() {}
                });
                showOverlay(i);
            }
        });
        setScreen(f);
    }

    void showChara() {
        CharaFragment f = new CharaFragment();
        f.setGlobalData(gdata);
        f.setOnCallbackFunction(new CharaFragment.CallbackFunction() {
            public void callbackStart() {}
            public void callbackFinish() {}
            // The character screen hands over its text, and it is shown in a plain message dialog.
            public void callbackDialog(String str) { message("キャラクター", str); }
            public void callbackSound() { sound(SE_BUTTON); }
        });
        setScreen(f);
    }

    void showKata() {
        KataFragment f = new KataFragment();
        f.setGlobalData(gdata);
        f.setOnCallbackFunction(new KataFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackStart() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSetKata(String kataname) {
                sound(SE_BUTTON);
                // Picking a kata plays the button sound and confirms the choice in a dialog.
                message("カタ", "「" + kataname + "」に決めた");
            }
        });
        setScreen(f);
    }

    /** A one-button DialogFragment that only closes. */
    void message(String ttl, String txt) {
        // The dialog stacks as an overlay, so it shows above whatever screen or full-screen
        // fragment is up.
        final DialogFragment d = new DialogFragment();
        d.setData(ttl, txt, "OK", null);
        d.setOnCallbackFunction(new DialogFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackStart() {}
            public void callbackOK() { close(d); }
            public void callbackCANCEL() { close(d); }
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSoundNG() { sound(SE_CANCEL); }
        });
        showOverlay(d);
    }

    // ---- progress ----

    String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so the key's middle part runs from 0 to 11; the key
        // only needs to change once per day.
        return c.get(Calendar.YEAR) + ":" + c.get(Calendar.MONTH) + ":" + c.get(Calendar.DAY_OF_MONTH);
    }

    void countMission(int n) {
        // The date prefix gives each mission a new counter every day, which starts from zero when
        // read.
        String key = today() + "_mission" + n;
        gdata.spUtil.setInt(key, gdata.spUtil.getInt(key) + 1);
    }

    /** A cleared stage counts for today's mission 2, and opens the next one when it is the newest open. */
    void cleared(int id) {
        // The stage list runs backwards: with 10 stages and CLEAR_STAGE 0 the newest open stage is
        // index 9, and clearing its id raises CLEAR_STAGE to 1, which makes index 8 the newest.
        int clear = gdata.spUtil.getInt("CLEAR_STAGE");
        JSONObject newest = JsonUtil.getJsonObject(stages, Math.max(0, stages.length() - 1 - clear));
        // CLEAR_STAGE stops at length minus 1, and clearing an older stage does not advance it;
        // Math.max above keeps the index at 0 or more.
        if (clear < stages.length() - 1 && JsonUtil.getInt(newest, "id") == id) gdata.spUtil.setInt("CLEAR_STAGE", clear + 1);
        // Every clear counts toward today's mission 2, whether or not it opened a new stage.
        countMission(2);
    }

    // ---- story ----

    void talk(final int id, String name, ArrayList<String> lines, int talkID, int bgID) {
        final TalkFragment f = new TalkFragment();
        f.setData(lines, talkID, name);
        // Background id 2 switches the talk to its future style.
        if (bgID == 2) f.setFuture();
        f.setOnCallbackFunction(new TalkFragment.CallbackFunction() {
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackStart() {
                // Both start and finish lead here. Since closeFull sets full to null, a second
                // call returns at once and the stage is not cleared twice.
                if (full != f) return;
                cleared(id);
                closeFull();
            }
            public void callbackFinish() { callbackStart(); }
        });
        showFull(f);
    }

    void battle(int id, final int enemyId, String name, int field, final GameStateData gsd) {
        // The stage id, enemy and field are written into the shared GameStateData before the
        // dialog and the game read it.
        gsd.id = id;
        gsd.enemyid = enemyId;
        gsd.field = field;
        final DialogBattleFragment d = new DialogBattleFragment();
        d.setGlobalData(gdata);
        d.setData(gsd, enemyId, name, "たたかいますか？", "たたかう", "やめる");
        d.setOnCallbackFunction(new DialogBattleFragment.CallbackFunction() {
            public void callbackStart() {}
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSoundNG() { sound(SE_CANCEL); }
            public void callbackOK() {
                // The dialog is removed before the game goes full screen above it.
                close(d);
                game(gsd, enemyId);
            }
            public void callbackCANCEL() { close(d); }
        });
        showOverlay(d);
    }

    void game(final GameStateData gsd, int enemyCharaID) {
        final GameFragment f = new GameFragment();
        f.setGlobalData(gdata);
        f.setGameStateData(gsd);
        // The player fights with the character stored as SELECTED_CHARA.
        f.userCharaID = gdata.spUtil.getInt("SELECTED_CHARA");
        f.enemyCharaID = enemyCharaID;
        f.setOnCallbackFunction(new GameFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackStart() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSoundTap() { sound(SE_TAP); }
            public void callbackSoundChirin() { sound(SE_CHIRIN); }
            public void callbackSoundFail() { sound(SE_FAIL); }
            public void callbackVoice(final String name) { voice(name); }
            // The result is recorded as soon as the game reports it, before the result screen is
            // shown.
            public void callbackSetResult(GameStateData g) { battleResult(g); }
            public void callbackGameFinish() {
                battleMusic(false);
                resultBattle(gsd);
            }
            public void callbackGameForceFinish() {
                battleMusic(false);
                closeFull();
            }
        });
        showFull(f);
        // Music starts after the game is put up; both finish callbacks stop it.
        battleMusic(true);
    }

    void voice(final String name) {
        // Voice requests are posted to the UI thread, so sound() and its cache run there whichever
        // thread calls.
        runOnUiThread(new Runnable() {
            public void run() { sound(name); }
        });
    }

    /** Records a battle's outcome: the stage's progress and the enemy's fatigue, or the network result. */
    void battleResult(GameStateData g) {
        // Network battles report to the server instead of touching stage progress or fatigue.
        if (g.networkBattle) {
            networkResult(g);
            return;
        }
        if (g.myWin()) cleared(g.id);
        // The fatigue value plus 30, and the time in milliseconds, are stored under the stage id.
        gdata.spUtil.setInt("fatigue" + g.id, (int) g.fatigue + 30);
        gdata.spUtil.setLong("fatigueTime" + g.id, System.currentTimeMillis());
    }

    void resultBattle(final GameStateData gsd) {
        final ResultBattleFragment f = new ResultBattleFragment();
        f.setID(gsd.id, gdata, gsd);
        f.setOnCallbackFunction(new ResultBattleFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackStart() {
                // After a network battle, a rewarded ad plays before the result closes. No reward
                // action is given, and the screen still closes when ads are off.
                if (gsd.networkBattle) playAd(null, new Runnable() {
                    public void run() { closeFull(); }
                });
                else closeFull();
            }
            public void callbackInfo() {
                // The screens read the owned characters when they are created, so none needs a reload here.
            }
        });
        showFull(f);
    }

    // ---- time attack and registration ----

    void rankDialog(final int id, String name, final int field) {
        final DialogRankFragment d = new DialogRankFragment();
        d.setID(id, gdata);
        d.setData(name, "タイムアタックに挑戦しますか？", "はじめる", "やめる");
        d.setOnCallbackFunction(new DialogRankFragment.CallbackFunction() {
            public void callbackStart() {}
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSoundNG() { sound(SE_CANCEL); }
            public void callbackCANCEL() { close(d); }
            public void callbackOK() {
                close(d);
                // A stage time attack ranks the time instead of registering it.
                registering = false;
                timeAttack(id, field);
            }
        });
        showOverlay(d);
    }

    void timeAttack(final int id, final int field) {
        TimeAttackFragment f = new TimeAttackFragment();
        f.setGlobalData(gdata);
        f.setField(field);
        f.userCharaID = gdata.spUtil.getInt("SELECTED_CHARA");
        f.setOnCallbackFunction(new TimeAttackFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackStart() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSoundTap() { sound(SE_TAP); }
            public void callbackSoundFail() { sound(SE_FAIL); }
            public void callbackVoice(String name) { voice(name); }
            // Only stored here; the finish callback that follows decides what to do with it.
            public void callbackSetResult(long time) { lastTime = time; }
            public void callbackGameFinish() {
                battleMusic(false);
                if (registering) {
                    // A registration run shows just the time; the server post goes through the
                    // two-argument finish below.
                    result(lastTime);
                } else {
                    // A stage time attack counts as a clear before the ranking screen opens.
                    cleared(id);
                    ranking(id, field);
                }
            }
            // Posts the run's data and time only when registering; otherwise this overload does
            // nothing.
            public void callbackGameFinish(String data, long time) {
                if (registering) register(data, time);
            }
            public void callbackGameForceFinish() {
                battleMusic(false);
                closeFull();
            }
        });
        showFull(f);
        battleMusic(true);
    }

    void ranking(int id, int field) {
        ResultRankingFragment f = new ResultRankingFragment();
        // Shows the time stored by the last callbackSetResult against the field's ranking.
        f.setTime(lastTime, field);
        f.setID(id, gdata);
        f.setOnCallbackFunction(new ResultRankingFragment.CallbackFunction() {
            public void callbackStart() { closeFull(); }
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackFinish() {}
        });
        showFull(f);
    }

    void result(long time) {
        ResultFragment f = new ResultFragment();
        f.setTime(time);
        f.setOnCallbackFunction(new ResultFragment.CallbackFunction() {
            public void callbackFinish() {}
            // Closing the result returns to the bar screens through closeFull.
            public void callbackStart() { closeFull(); }
            public void callbackSound() { sound(SE_BUTTON); }
        });
        showFull(f);
    }

    // ---- the game's server ----

    interface Answer {
        /**
         * Receives the server's reply, parsed into a JSONObject.
         */
        void json(JSONObject o);
    }

    /** Posts key/value pairs to the server's path; a failed connection says so in a dialog. */
    void post(String path, final Answer answer, String... kv) {
        List<PostData> list = new ArrayList<>();
        // kv alternates names and values and must have an even length: ("uuid", u, "win", "1")
        // makes two pairs.
        for (int i = 0; i < kv.length; i += 2) list.add(new PostData(kv[i], kv[i + 1]));
        PostLoader loader = new PostLoader(list);
        loader.setOnCallBack(new PostLoader.CallBackFile() {
            public void CallBack(String json) { answer.json(JsonUtil.toJsonObject(json)); }
            public void CallBackNoConnect() { noConnect(); }
        });
        // The request URL is the server_url string resource followed by the path, such as "entry"
        // or "result".
        loader.execute(getString(R.string.server_url) + path);
    }

    void noConnect() {
        message("通信エラー", "サーバーに接続できませんでした");
    }

    /** Stores the rank (soul of max) and the reward points that the server gives for this player. */
    void standing(JSONObject o) {
        // max and soul are stored, and the reward points stay in gdata, where reward() subtracts
        // the offset.
        gdata.spUtil.setInt("max", JsonUtil.getInt(o, "max"));
        gdata.spUtil.setInt("soul", JsonUtil.getInt(o, "soul"));
        gdata.rewardPoint = JsonUtil.getInt(o, "point");
        gdata.rewardoffsetPoint = JsonUtil.getInt(o, "offset");
        // The list is refreshed now only when it is visible; with a full-screen fragment up,
        // closeFull refreshes it later.
        if (main != null && full == null) main.refreshList();
    }

    void register(String data, final long time) {
        post("entry", new Answer() {
            public void json(JSONObject o) {
                // The time is kept in seconds: 83450 ms is stored as 83.45.
                gdata.spUtil.setFloat("rec_time", time / 1000f);
                // NETWORK is set to 1 only after the server has answered the entry.
                gdata.spUtil.setInt("NETWORK", 1);
                standing(o);
            }
        }, "uuid", gdata.spUtil.getString("uuid"), "name", gdata.spUtil.getString("USER_NAME"), "data", data, "time", Long.toString(time));
    }

    void network() {
        FileLoader loader = new FileLoader();
        loader.setOnCallBack(new FileLoader.CallBackFile() {
            public void CallBack(String str) {
                try {
                    networkDialog(new BattleData(str));
                } catch (RuntimeException e) {
                    message("言霊大戦", "対戦相手が見つかりませんでした");
                }
            }
            public void CallBackNoConnect() { noConnect(); }
        });
        loader.execute(getString(R.string.server_url) + "opponent?uuid=" + gdata.spUtil.getString("uuid"));
    }

    void networkDialog(final BattleData bd) {
        final DialogNetworkFragment d = new DialogNetworkFragment();
        d.setGlobalData(gdata);
        d.setData(bd, "言霊大戦", "", "たたかう", "やめる");
        d.setOnCallbackFunction(new DialogNetworkFragment.CallbackFunction() {
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSoundNG() { sound(SE_CANCEL); }
            public void callbackOK() {
                close(d);
                // A zeroed state takes its opponent from the BattleData and always uses field 5.
                GameStateData gsd = new GameStateData(0, 0, 0, 0, 0, 0, "", false);
                gsd.setBattleData(bd);
                gsd.field = 5;
                game(gsd, bd.charaID);
            }
            public void callbackCANCEL() { close(d); }
            public void callbackStart() {}
            public void callbackFinish() {}
        });
        showOverlay(d);
    }

    void networkResult(GameStateData g) {
        // A network win counts toward today's mission 3 before the result is posted.
        if (g.myWin()) countMission(3);
        post("result", new Answer() {
            public void json(JSONObject o) { standing(o); }
        }, "uuid", gdata.spUtil.getString("uuid"), "win", g.myWin() ? "1" : "0");
    }

    void reward() {
        // With 12 points and an offset of 0, tiers 3 and 10 are both reached. The first call pays
        // tier 1 and returns, and the next call pays tier 2, so at most one tier pays per call.
        int points = gdata.rewardPoint - gdata.rewardoffsetPoint;
        for (int n = 1; n <= REWARD_TIER.length; n++) {
            if (points >= REWARD_TIER[n - 1] && !gdata.spUtil.getBool("logreward" + n)) {
                gdata.spUtil.setBool("logreward" + n, true);
                gift(5);
                rewardDialog(5, "あなたの言霊が" + REWARD_TIER[n - 1] + "回たたかいました");
                return;
            }
        }
    }

    // ---- characters, kata and gacha ----

    void showGacha() {
        GachaFragment f = new GachaFragment();
        f.setOnCallbackFunction(new GachaFragment.CallbackFunction() {
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackKotodamaSilver() {}
            public void callbackKotodamaGold() { summon(); }
            public void callbackKataSilver(int count) {
                // The kata gacha costs count silver cats, or count × 1000 koban in the other
                // callback below.
                if (pay(0, count, 0)) kataGacha();
            }
            public void callbackKataKoban(int count) {
                if (pay(0, 0, count * 1000)) kataGacha();
            }
            public void callbackStart() {}
            public void callbackFinish() {}
        });
        setScreen(f);
    }

    /** Takes the price if the player has it, and saves; otherwise says what is short and takes nothing. */
    boolean pay(int gold, int silver, int koban) {
        UserData u = gdata.userdata;
        // All three balances are checked before any is taken, so a refused payment changes
        // nothing. The message names the currency by which price is non-zero, gold first.
        if (u.hasGoldCat < gold || u.hasSilverCat < silver || u.hasKoban < koban) {
            sound(SE_CANCEL);
            message("たりません", (gold > 0 ? "金のまねき猫" : silver > 0 ? "銀のまねき猫" : "小判") + "が足りません");
            return false;
        }
        u.hasGoldCat -= gold;
        u.hasSilverCat -= silver;
        u.hasKoban -= koban;
        save();
        return true;
    }

    void summon() {
        if (!pay(1, 0, 0)) return;
        // A character id from 1 to 12 with equal odds, paid with one gold cat above.
        int id = 1 + (int) (Math.random() * 12);
        int own = gdata.spUtil.getInt("OWN_CHARA" + id) + 1;
        gdata.spUtil.setInt("OWN_CHARA" + id, own);
        GachaPlayFragment f = new GachaPlayFragment();
        f.setID(id);
        f.setNum(own, getAssets());
        // A character counts as new only when this draw made its count 1; character 1 starts
        // owned, so it never shows as new.
        f.setNew(own == 1);
        f.setOnCallbackFunction(new GachaPlayFragment.CallbackFunction() {
            public void callbackStart() { closeFull(); }
            public void callbackStartSound() { sound(SE_START); }
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackFuSound() { sound(SE_FU); }
            public void callbackApSound() { sound(SE_AP); }
            public void callbackFinish() {}
        });
        showFull(f);
    }

    void kataGacha() {
        JSONArray list = JsonUtil.getJsonArray(JsonUtil.toJsonObject(readAsset("json/weapon.json")), "list");
        // Draws a random entry of json/weapon.json. The file is read again on every draw.
        JSONObject kata = JsonUtil.getJsonObject(list, (int) (Math.random() * list.length()));
        int id = JsonUtil.getInt(kata, "id");
        List<String> owned = new ArrayList<>(Arrays.asList(gdata.spUtil.getString("OWN_KATA").split(":;:")));
        boolean isNew = !owned.contains(Integer.toString(id));
        if (isNew) {
            // Splitting an empty OWN_KATA yields one empty string; it is removed so the joined
            // list does not start with a separator.
            owned.remove("");
            owned.add(Integer.toString(id));
            gdata.spUtil.setString("OWN_KATA", android.text.TextUtils.join(":;:", owned));
        }
        // Each draw of a kata, new or not, raises its level by 1, up to 100.
        float level = Math.min(100f, gdata.spUtil.getFloat("KATA_LEVEL" + id) + 1f);
        gdata.spUtil.setFloat("KATA_LEVEL" + id, level);
        int plays = gdata.spUtil.getInt("KATA_PLAY") + 1;
        gdata.spUtil.setInt("KATA_PLAY", plays);
        GachaPlaySubFragment f = new GachaPlaySubFragment();
        f.setData(id, level, JsonUtil.getString(kata, "name"), JsonUtil.getString(kata, "description"));
        f.setNew(isNew);
        f.setPlayTimes(plays);
        f.setOnCallbackFunction(new GachaPlaySubFragment.CallbackFunction() {
            public void callbackApSound() { sound(SE_AP); }
            public void callbackStart() { closeFull(); }
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackFuSound() { sound(SE_FU); }
            public void callbackStartSound() { sound(SE_START); }
        });
        showFull(f);
    }

    // ---- store ----

    void showStore() {
        final StoreFragment f = new StoreFragment();
        f.setData("ストア", "", null, "とじる");
        f.setOnCallbackFunction(new StoreFragment.CallbackFunction() {
            // The store overlay closes itself before the chosen shop opens in its place.
            public void callbackMenu1() { close(f); shop(1); }
            public void callbackMenu2() { close(f); shop(2); }
            public void callbackMenu3() { close(f); shop(3); }
            public void callbackMenu4() { close(f); shop(4); }
            public void callbackOK() { close(f); }
            public void callbackCANCEL() { close(f); }
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackStart() {}
            public void callbackFinish() {}
        });
        showOverlay(f);
    }

    /** Opens shop n (1 gold cats, 2 silver cats, 3 koban, 4 onigiri); each row i calls row(n, i). */
    void shop(final int n) {
        // A one-element holder lets the close Runnable, built before the switch, reach the
        // fragment the switch chooses. The default case covers 4 and any other n.
        final Fragment[] f = new Fragment[1];
        final Runnable close = new Runnable() {
            public void run() { close(f[0]); }
        };
        switch (n) {
            case 1: {
                HeadGoldFragment s = new HeadGoldFragment();
                s.setData("金のまねき猫屋", "", null, "とじる");
                s.setOnCallbackFunction(new HeadGoldFragment.CallbackFunction() {
                    public void callbackFinish() {}
                    public void callbackMenu1() { row(1, 1); }
                    public void callbackMenu2() { row(1, 2); }
                    public void callbackMenu3() { row(1, 3); }
                    public void callbackMenu4() { row(1, 4); }
                    public void callbackOK() { close.run(); }
                    public void callbackCANCEL() { close.run(); }
                    public void callbackSound() { sound(SE_BUTTON); }
                    public void callbackStart() {}
                });
                f[0] = s;
                break;
            }
            case 2: {
                HeadSilverFragment s = new HeadSilverFragment();
                s.setData("銀のまねき猫屋", "", null, "とじる");
                s.setOnCallbackFunction(new HeadSilverFragment.CallbackFunction() {
                    public void callbackOK() { close.run(); }
                    public void callbackCANCEL() { close.run(); }
                    public void callbackMenu1() { row(2, 1); }
                    public void callbackMenu2() { row(2, 2); }
                    public void callbackMenu3() { row(2, 3); }
                    public void callbackMenu4() { row(2, 4); }
                    public void callbackStart() {}
                    public void callbackSound() { sound(SE_BUTTON); }
                    public void callbackFinish() {}
                });
                f[0] = s;
                break;
            }
            case 3: {
                HeadManeyFragment s = new HeadManeyFragment();
                s.setData("小判屋", "", null, "とじる");
                s.setOnCallbackFunction(new HeadManeyFragment.CallbackFunction() {
                    public void callbackFinish() {}
                    public void callbackStart() {}
                    public void callbackSound() { sound(SE_BUTTON); }
                    public void callbackMenu1() { row(3, 1); }
                    public void callbackMenu2() { row(3, 2); }
                    public void callbackMenu3() { row(3, 3); }
                    public void callbackMenu4() { row(3, 4); }
                    public void callbackOK() { close.run(); }
                    public void callbackCANCEL() { close.run(); }
                });
                f[0] = s;
                break;
            }
            default: {
                HeadLifeFragment s = new HeadLifeFragment();
                s.setData("おにぎり屋", "", null, "とじる");
                s.setOnCallbackFunction(new HeadLifeFragment.CallbackFunction() {
                    public void callbackFinish() {}
                    public void callbackStart() {}
                    public void callbackOK() { close.run(); }
                    public void callbackCANCEL() { close.run(); }
                    public void callbackSound() { sound(SE_BUTTON); }
                    public void callbackMenu1() { row(4, 1); }
                    public void callbackMenu2() { row(4, 2); }
                    public void callbackMenu3() { row(4, 3); }
                    public void callbackMenu4() { row(4, 4); }
                });
                f[0] = s;
            }
        }
        showOverlay(f[0]);
    }

    /** What row i of shop n sells, as the shops list it: {gold, silver, koban, onigiri} bought. */
    static final int[][][] SHOP_GOODS = {
            {{1, 0, 0, 0}, {4, 0, 0, 0}, {10, 0, 0, 0}, {21, 0, 0, 0}},
            {{0, 1, 0, 0}, {0, 3, 0, 0}, {0, 9, 0, 0}, {0, 15, 0, 0}},
            {{0, 0, 1000, 0}, {0, 0, 3000, 0}, {0, 0, 300, 0}, {7, 0, 0, 0}},
            {{0, 0, 0, 1}, {0, 0, 0, 5}, {0, 0, 0, 5}, {0, 0, 0, 1}}};

    void row(int n, int i) {
        // n and i both run from 1 to 4; row(3, 2), for example, gives {0, 0, 3000, 0}.
        final int[] goods = SHOP_GOODS[n - 1][i - 1];
        // Shop 3 row 3 and shop 4 row 4 are paid for with an ad. Their goods are credited only if
        // the worker reports the reward.
        if (n == 3 && i == 3 || n == 4 && i == 4) {
            playAd(new Runnable() {
                public void run() {
                    credit(goods);
                    message("ありがとうございました", "広告を見て受け取りました");
                }
            }, null);
        } else if (n == 4) {
            // Onigiri prices: row 3 costs one silver cat, row 1 costs 300 koban and row 2 costs
            // 1200 koban. Row 2, for example, pays 1200 and credits 5.
            if (i == 3 ? pay(0, 1, 0) : pay(0, 0, i == 1 ? 300 : 1200)) {
                credit(goods);
                message("おにぎり屋", "おにぎりを" + goods[3] + "個受け取りました");
            }
        } else {
            // Every other row is a billing product named after its position, such as "item2_3".
            buy("item" + n + "_" + i, goods);
        }
    }

    /** A purchase goes through Play billing; only a paid answer credits the goods. */
    void buy(String sku, int[] goods) {
        // The purchase call's result decides everything: anything but RESULT_OK credits nothing
        // and shows the IabException message.
        int response = PlayBilling.store.purchase(this, sku);
        if (response != PlayBilling.RESULT_OK) {
            message("購入できませんでした", new IabException(response, "購入されませんでした (" + sku + ")").getMessage());
            return;
        }
        credit(goods);
        message("ありがとうございました", "購入しました");
    }

    /** Adds {gold, silver, koban, onigiri} to the player's data and saves it. */
    void credit(int[] g) {
        UserData u = gdata.userdata;
        u.hasGoldCat += g[0];
        u.hasSilverCat += g[1];
        u.hasKoban += g[2];
        if (g[3] > 0) {
            // Lives refill before the bought ones are added. With lastLife 2 and 95 minutes
            // elapsed, periods is 3, lives rise to 5, and lastTimeStamp moves 90 minutes forward
            // so the 5 minutes left over still count.
            long periods = (System.currentTimeMillis() - u.lastTimeStamp) / LIFE_TIME;
            if (u.lastLife < 5) u.lastLife += (int) Math.min(periods, 5 - u.lastLife);
            u.lastTimeStamp += periods * LIFE_TIME;
            // Bought onigiri are added after the refill and can take lastLife above 5.
            u.lastLife += g[3];
        }
        save();
    }

    // ---- ads ----

    /**
     * Plays a rewarded ad through the AppLovin worker; onReward runs only when the worker reports it
     * granted, onEnd when the ad closes, or at once when ads are off (no SDK key).
     */
    void playAd(final Runnable onReward, final Runnable onEnd) {
        // With no SDK key, onEnd runs at once and onReward never does.
        if (!AdfurikunSdk.isSdkKeyValid()) {
            if (onEnd != null) onEnd.run();
            return;
        }
        Bundle params = new Bundle();
        params.putString("package_name", getPackageName());
        AdnetworkWorker_AppLovin worker = new AdnetworkWorker_AppLovin();
        // The worker is built fresh for each ad, with the package name as app id and the player's
        // uuid as user id.
        worker.init(this, AdfurikunSdk.KIND_REWARD, getPackageName(), gdata.spUtil.getString("uuid"),
                params, new AdnetworkWorker.Consent() {
                    // Consent is always reported as not given.
                    public boolean hasUserConsent() { return false; }
                }, new AdnetworkWorker.Listener() {
                    // Only the first onLoaded plays the ad, so a repeated load report cannot start
                    // a second play.
                    boolean played;
                    public void onLoaded(AdnetworkWorker w) {
                        if (played) return;
                        played = true;
                        w.play();
                    }
                    public void onShown(AdnetworkWorker w) {}
                    public void onRewarded(AdnetworkWorker w) {
                        if (onReward != null) onReward.run();
                    }
                    public void onRewardFailed(AdnetworkWorker w) {}
                    public void onClosed(AdnetworkWorker w) {
                        // The worker is destroyed before onEnd runs, so its listener hears nothing
                        // more.
                        w.destroy();
                        if (onEnd != null) onEnd.run();
                    }
                });
        // preload starts the load; play waits for onLoaded.
        worker.preload();
    }

    // ---- presents, missions and rewards ----

    void gift(int id) {
        credit(PRESENT_GIFT[id]);
    }

    void present() {
        PresentFragment f = new PresentFragment();
        f.setOnCallbackFunction(new PresentFragment.CallbackFunction() {
            public void callbackFinish() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackStart() {
                // A random present id from 1 to 4 with equal odds, credited at once.
                int id = 1 + (int) (Math.random() * 4);
                gift(id);
                // PRESENT_GET_TIME is stored in seconds, not milliseconds.
                gdata.spUtil.setLong("PRESENT_GET_TIME", System.currentTimeMillis() / 1000);
                // The chest screen closes before the result dialog is stacked over the bar
                // screens.
                closeFull();
                final DialogPresentFragment d = new DialogPresentFragment();
                d.setData("たからばこ", PRESENT_TEXT[id] + "を手に入れた", id, "OK", null);
                d.setOnCallbackFunction(new DialogPresentFragment.CallbackFunction() {
                    public void callbackCANCEL() { close(d); }
                    public void callbackOK() { close(d); }
                    public void callbackSound() { sound(SE_BUTTON); }
                    public void callbackSoundNG() { sound(SE_CANCEL); }
                    public void callbackFinish() {}
                    public void callbackStart() {}
                });
                showOverlay(d);
            }
        });
        showFull(f);
    }

    void mission() {
        final DialogMissionFragment d = new DialogMissionFragment();
        d.setGlobalData(gdata);
        d.setData("今日のミッション", "", "OK", null);
        d.setOnCallbackFunction(new DialogMissionFragment.CallbackFunction() {
            // Missions 1 to 3 pay present 3 (one silver cat) and mission 4 pays present 5 (one
            // gold cat).
            public void callbackReward1() { missionReward(d, 3); }
            public void callbackReward2() { missionReward(d, 3); }
            public void callbackReward3() { missionReward(d, 3); }
            public void callbackReward4() { missionReward(d, 5); }
            public void callbackOK() { closeMission(d); }
            public void callbackCANCEL() { closeMission(d); }
            public void callbackFinish() {}
            public void callbackStart() {}
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSoundNG() { sound(SE_CANCEL); }
        });
        showOverlay(d);
    }

    void closeMission(Fragment d) {
        close(d);
        // The main list is refreshed after a mission overlay closes so that its state shows there.
        if (main != null) main.refreshList();
    }

    void missionReward(DialogMissionFragment d, int id) {
        // The mission dialog closes before the reward is credited and shown.
        close(d);
        gift(id);
        rewardDialog(id, "ミッション達成！");
    }

    void rewardDialog(int id, String txt) {
        final DialogRewardFragment d = new DialogRewardFragment();
        d.setData("ほうしゅう", txt + "\n" + PRESENT_TEXT[id] + "を手に入れた", id, "OK", null);
        d.setOnCallbackFunction(new DialogRewardFragment.CallbackFunction() {
            public void callbackStart() {}
            public void callbackFinish() {}
            public void callbackCANCEL() { closeMission(d); }
            // Closing goes through closeMission, so the main list refreshes after the reward too.
            public void callbackOK() { closeMission(d); }
            public void callbackSound() { sound(SE_BUTTON); }
            public void callbackSoundNG() { sound(SE_CANCEL); }
        });
        showOverlay(d);
    }
}
