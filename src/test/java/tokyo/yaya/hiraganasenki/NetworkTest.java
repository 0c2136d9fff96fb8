/*
 * Plays whole games against a local GameServer on port 18080, or with no server running. It covers
 * a time attack and its local top five, closing the app mid-run, registering a run, a network
 * battle with its rewards, and the dialog shown when the server is down. play drives the game as
 * the GL thread and a player would, reading private fields of the game fragment and renderer
 * through get. await waits on background loaders, and stopServer frees the port after each test.
 */
package tokyo.yaya.hiraganasenki;

import android.app.Fragment;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.data.PostData;
import tokyo.yaya.hiraganasenki.data.SampleData;
import tokyo.yaya.hiraganasenki.fragment.*;
import tokyo.yaya.hiraganasenki.net.FileLoader;
import tokyo.yaya.hiraganasenki.net.PostLoader;
import tokyo.yaya.hiraganasenki.server.GameServer;

import static org.junit.Assert.*;

public class NetworkTest extends AppTest {
    static final String URL = "http://localhost:18080/";
    GameServer server;

    @After
    public void stopServer() {
        // Frees port 18080 so the next test can start its own server.
        if (server != null) server.stop();
    }

    /** Goes home with CLEAR_STAGE stages cleared, the server stand-in running or not. */
    void home(int clear, boolean serverUp) throws Exception {
        if (serverUp) server = new GameServer(18080).start();
        // Only CLEAR_STAGE is seeded, so toHome also goes through name entry.
        RuntimeEnvironment.getApplication().getSharedPreferences("hiraganasenki", 0).edit().putInt("CLEAR_STAGE", clear).commit();
        toHome("あ");
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses. The cast to
        // T is unchecked and fails only where the value is used.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** Runs the main looper until ok holds, while the loaders' background work finishes. */
    void await(BooleanSupplier ok) throws InterruptedException {
        // Up to 100 rounds of 50 ms real sleep and 100 ms of looper idling, about 5 s of real
        // time, before the final assert.
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertTrue(ok.getAsBoolean());
    }

    /**
     * Draws the board as the GL thread would and taps the card read out, through the GL view, until the game
     * screen closes. The looper waits while the score timer's thread catches up with both scores, as it would in real time.
     */
    void play() throws Exception {
        Fragment f = top();
        GLSurfaceView gl = get(f, "glSurfaceView");
        GLSurfaceView.Renderer r = get(f, "mRenderer");
        r.onSurfaceCreated(null, null);
        // 150 frames advance the board past its start before the cards are read.
        for (int i = 0; i < 150; i++) r.onDrawFrame(null);
        idle(1000);
        List<Integer> order = get(r, "order");
        GameStateData g = get(r, "gsData");
        List<SampleData> cards = get(r, "arrCard");
        // Ends when another fragment replaces this one in full screen, or after 1000 rounds.
        for (int n = 0; app.full == f && n < 1000; n++) {
            if (g.current == g.sum - 1) Thread.sleep(250); // the last card's voice plays first, as in real time
            // order lists card numbers from 1 in reading order, while who counts from 0. If the
            // current entry in order is 3, the card with who 2 is touched at its x and y.
            if (g.touching && g.current < g.sum)
                for (SampleData c : cards)
                    if ((int) get(c, "who") == order.get(g.current) - 1)
                        gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c.getX(), c.getY(), 0));
            while ((int) get(f, "myPoint") != g.mypoint || (int) get(f, "enemyPoint") != g.enemypoint) Thread.sleep(5);
            idle(100);
        }
    }

    /** From home with 5 stages cleared, the list's newest row is stage 1006, a time attack on a field of 3. */
    void timeAttack() {
        tap(R.id.menu_container_2);
        ListView list = (ListView) view(R.id.stage_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(1000);
        assertTrue(top() instanceof DialogRankFragment);
        tap(R.id.foot_ok);
    }

    @Test
    public void timeAttackRunEntersTheTopFive() throws Exception {
        home(5, false);
        timeAttack();
        play();
        assertTrue(top() instanceof ResultRankingFragment);
        assertTrue(app.lastTime > 0);
        // Stage 1006's top five is stored locally as JSON under its id: this run's lastTime first,
        // then 1000000 in each of the four other slots.
        assertEquals("{\"ranking\":[{\"score\":" + app.lastTime + "},{\"score\":1000000},{\"score\":1000000},{\"score\":1000000},{\"score\":1000000}]}",
                prefs().getString("1006", ""));
        idle(2000);
        tap(R.id.img_modoru);
        assertTrue(top() instanceof MainFragment);
    }

    /** The app closes before the run starts, with a clock tick queued, and again in a panel's first 200 ms, before its voice. */
    @Test
    public void closingTheAppMidTimeAttackLeavesNothingRunning() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught errors from any thread are collected so the test can assert that none occurred.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        try {
            home(5, false);
            timeAttack();
            Thread.sleep(100);
            // The first close comes 100 ms after the run's dialog, before the surface is created.
            controller.pause().stop().destroy();
            idle(1000);

            toHome("あ");
            timeAttack();
            ((GLSurfaceView.Renderer) get(top(), "mRenderer")).onSurfaceCreated(null, null);
            idle(700);
            controller.pause().stop().destroy();
            // Gives a pending timer task enough real time to fire and fail if it still ran.
            Thread.sleep(400);
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void registrationReachesTheServerAndHomeShowsTheTime() throws Exception {
        home(15, true);
        tap(R.id.menu_container_5);
        play();
        assertTrue(top() instanceof ResultFragment);
        // rec_time is written once registration finishes in the background.
        await(() -> prefs().getFloat("rec_time", 0) > 0);
        String run = new FileLoader().getData(URL + "opponent?uuid=other");
        // The server hands this run to another uuid. Its fields, split by :;:, start with the
        // name, and the sixth field holds 25 times split by colons.
        assertTrue(run.startsWith("あ:;:1:;:1:;:1:;:1.0:;:"));
        assertEquals(25, run.split(":;:")[5].split(":").length);
        tapScreen();
        assertTrue(top() instanceof MainFragment);
        // Home shows the name followed by the stored time.
        assertEquals("あ： " + prefs().getFloat("rec_time", 0) + "秒", text(R.id.menu_txt_5));
    }

    @Test
    public void networkBattleFightsAnotherPlayersRunAndEndsInAResult() throws Exception {
        home(15, true);
        prefs().edit().putInt("NETWORK", 1).commit();
        // The 25 NUL chars each become 9000:, giving 25 times of 9000 whose sum is the posted
        // 225000.
        String times = new String(new char[25]).replace("\0", "9000:");
        new PostLoader(Arrays.asList(new PostData("uuid", prefs().getString("uuid", "")), new PostData("data", "あ:;:1:;:1:;:1:;:1.0:;:" + times),
                new PostData("time", "225000"))).getDataPost(URL + "entry");
        // Three other uuids fetch an opponent before the rival posts its own run.
        for (int i = 0; i < 3; i++) new FileLoader().getData(URL + "opponent?uuid=o" + i);
        // The rival other, named い, is the run the battle below must face.
        new PostLoader(Arrays.asList(new PostData("uuid", "other"), new PostData("data", "い:;:2:;:1:;:1:;:1.0:;:" + times),
                new PostData("time", "225000"))).getDataPost(URL + "entry");
        tap(R.id.menu_container_3);
        await(() -> top() instanceof DialogNetworkFragment);
        assertEquals("い", text(R.id.txt_0));
        tap(R.id.foot_ok);
        play();
        assertTrue(top() instanceof ResultBattleFragment);
        // Result values are stored by background work, so the test waits for max to reach 2.
        await(() -> prefs().getInt("max", 0) == 2);
        assertEquals(2, prefs().getInt("soul", -1));
        assertEquals(1, prefs().getInt(app.today() + "_mission3", 0));

        // Others fought this player's run 3 times: back home the bird gives the first reward, once.
        idle(2000);
        tap(R.id.img_modoru);
        idle(2000);
        assertEquals(android.view.View.VISIBLE, view(R.id.menu_bird_container).getVisibility());
        tap(R.id.menu_bird);
        assertTrue(top() instanceof DialogRewardFragment);
        assertTrue(prefs().getBoolean("logreward1", false));
        // The first reward gives one gold cat.
        assertEquals(1, app.gdata.userdata.hasGoldCat);
    }

    @Test
    public void withTheServerDownADialogSaysSo() throws Exception {
        home(15, false);
        tap(R.id.menu_container_3);
        await(() -> top() instanceof DialogFragment);
        // The failed fetch leaves the player at home with no game screen open.
        assertTrue(app.full == null && app.screen instanceof MainFragment);
        tap(R.id.foot_ok);
        tap(R.id.menu_container_5);
        play();
        await(() -> top() instanceof DialogFragment);
        // A run finished with the server down ends in a dialog and leaves NETWORK at 0.
        assertEquals(0, prefs().getInt("NETWORK", 0));
    }
}
