/*
 * Drives extra home-screen features of the running app: the news overlay at launch, the hourly
 * treasure box, daily mission rewards, the battle music switch in settings, and the share and app
 * links. Each test seeds SharedPreferences with a returning player through home, so the title tap
 * skips name entry. It then taps views of the top fragment or of MainFragment and checks the
 * stored prefs and which fragment is on top.
 */
package tokyo.yaya.hiraganasenki;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;

import tokyo.yaya.hiraganasenki.fragment.*;
import tokyo.yaya.hiraganasenki.gl.GameRenderer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ExtrasTest extends AppTest {
    /** A returning player at story stage 2 (a battle) with no currency, past the title. */
    void home(int network) {
        // Committed before start so the activity finds a stored player on launch; NETWORK is the
        // only value a test varies.
        RuntimeEnvironment.getApplication().getSharedPreferences("hiraganasenki", 0).edit()
                .putString("uuid", "u").putString("USER_NAME", "あ").putInt("CLEAR_STAGE", 1).putInt("NETWORK", network)
                .putString("data", "0:0:0:5:0").putInt("OWN_CHARA1", 1).putInt("SELECTED_CHARA", 1)
                .putString("OWN_KATA", "1").putInt("SELECTED_KATA", 1).putFloat("KATA_LEVEL1", 1f).commit();
        start();
        tapScreen();
    }

    View mainView(int id) {
        // Looks in app.main rather than top(), so home's views stay reachable while an overlay
        // covers them.
        return app.main.getView().findViewById(id);
    }

    void tapMain(int id) {
        mainView(id).performClick();
        idle(2000);
    }

    /** Lets MainFragment's present timer (a java.util.Timer) tick. */
    void tick() throws InterruptedException {
        // The Timer thread runs in real time, which looper idling does not advance. The short idle
        // then runs whatever it posted to the main thread.
        Thread.sleep(600);
        idle(100);
    }

    @Test
    public void newsShowsOverHomeAtLaunchAndCloses() {
        home(0);
        assertTrue(top() instanceof NewsFragment);
        assertNotNull(app.main);
        tap(R.id.foot_cancel);
        assertTrue(top() instanceof MainFragment);
    }

    @Test
    public void treasureBoxOpensOnceThenWaitsTheHour() throws Exception {
        home(0);
        tap(R.id.foot_cancel);
        tick();
        assertEquals(View.VISIBLE, mainView(R.id.menu_container_7).getVisibility());
        tapMain(R.id.menu_container_7);
        tap(R.id.img_present);
        assertTrue(top() instanceof DialogPresentFragment);
        assertNotEquals("0:0:0:5:0", prefs().getString("data", ""));
        // PRESENT_GET_TIME is stored in seconds; the 2 s delta allows for the time spent tapping.
        assertEquals(System.currentTimeMillis() / 1000, prefs().getLong("PRESENT_GET_TIME", 0), 2);
        tap(R.id.foot_ok);
        assertTrue(top() instanceof MainFragment);
        tick();
        assertEquals(View.GONE, mainView(R.id.menu_container_7).getVisibility());
        assertEquals(View.VISIBLE, mainView(R.id.menu_container_6).getVisibility());
        // The countdown to the next box starts at one hour, so it reads 01:00:00, or 00:59:xx once
        // a second has passed.
        assertTrue(((android.widget.TextView) mainView(R.id.menu_txt_6)).getText().toString().matches("00:59:\\d\\d|01:00:00"));
    }

    @Test
    public void missionRewardIsPaidOnce() {
        home(0);
        tap(R.id.foot_cancel);
        tapMain(R.id.menu_container_9);
        assertTrue(top() instanceof DialogMissionFragment);
        view(R.id.mission_1).performClick();
        // The mission is clicked twice in a row to show that a double tap pays only once.
        tap(R.id.mission_1);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so in January this key reads year:0:day.
        String day = c.get(Calendar.YEAR) + ":" + c.get(Calendar.MONTH) + ":" + c.get(Calendar.DAY_OF_MONTH);
        assertEquals(500, prefs().getInt(day + "_mission1", 0));
        // The reward adds 1 to the second field of data.
        assertEquals("0:1:0:5:0", prefs().getString("data", ""));
        assertTrue(top() instanceof DialogRewardFragment);
        tap(R.id.foot_ok);
        assertTrue(app.overlays.isEmpty());
        tapMain(R.id.menu_container_9);
        tap(R.id.mission_1);
        assertEquals("0:1:0:5:0", prefs().getString("data", ""));
    }

    /** Starts the story battle from home and says whether battle music played in it; then quits it (3× back). */
    boolean battleMusicPlays() throws Exception {
        tapMain(R.id.menu_container_1);
        tap(R.id.foot_ok);
        assertTrue(top() instanceof GameFragment);
        Field r = GameFragment.class.getDeclaredField("mRenderer");
        r.setAccessible(true);
        ((GameRenderer) r.get(app.full)).onSurfaceCreated(null, null);
        MediaPlayer bgm = app.sounds.get(MainActivity.BGM_BATTLE);
        boolean playing = bgm != null && bgm.isPlaying();
        // Three back presses leave the battle; afterwards the music must have stopped.
        for (int i = 0; i < 3; i++) app.onBackPressed();
        idle(2000);
        assertTrue(top() instanceof MainFragment);
        assertFalse(bgm != null && bgm.isPlaying());
        return playing;
    }

    @Test
    public void battleMusicSwitchIsStoredAndHonoured() throws Exception {
        // Every data source is reported as a 1000 ms clip with no preparation delay, so battle
        // music can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        home(0);
        tap(R.id.foot_cancel);
        assertTrue(battleMusicPlays());
        tapMain(R.id.menu_setting);
        tap(R.id.txt_3);
        // Tapping txt_3 stores the battle-sound-off switch.
        assertTrue(prefs().getBoolean("battlsoundoff", false));
        tap(R.id.layout_1);
        assertTrue(top() instanceof InfoFragment);
        tap(R.id.foot_ok);
        assertTrue(top() instanceof SettingFragment);
        // Footer button 1 leads home, where the next battle must start without music.
        app.foot.getView().findViewById(R.id.img_menu_1).performClick();
        idle(2000);
        assertFalse(battleMusicPlays());
    }

    @Test
    public void shareAndAppLinksStartTheirIntents() {
        home(1);
        tap(R.id.foot_cancel);
        assertEquals(View.VISIBLE, mainView(R.id.menu_share_container).getVisibility());
        tapMain(R.id.menu_share);
        Intent i = shadowOf(app).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND carrying the share text in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        tapMain(R.id.app2);
        i = shadowOf(app).getNextStartedActivity();
        // The app link opens a VIEW intent for another app's store page.
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=tokyo.yaya.shooter", i.getDataString());
    }
}
