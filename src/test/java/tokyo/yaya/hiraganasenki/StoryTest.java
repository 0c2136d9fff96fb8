/*
 * Plays the story and battle screens through the app and checks what they save. A read talk opens
 * a stage, and a won battle pays koban, fatigue and friendship. A last card taken by both sides
 * still reaches the result, skill weights follow the character's copies, cards fall from where
 * they lie, and three back presses abort without saving. Battle tests go through startFirstBattle,
 * which seeds preferences before toHome, reads the fragment's and renderer's private fields by
 * reflection and drives GameRenderer's surface and frame callbacks by hand on the test thread.
 */
package tokyo.yaya.hiraganasenki;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.data.SampleData;
import tokyo.yaya.hiraganasenki.fragment.*;
import tokyo.yaya.hiraganasenki.gl.GameRenderer;

import static org.junit.Assert.*;

public class StoryTest extends AppTest {
    GameFragment game;
    GLSurfaceView gl;
    GameRenderer renderer;

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    ListView stages() {
        return app.main.getView().findViewById(R.id.stage_list);
    }

    /** Home, with any notice closed. */
    /** A named player at stage 1002 (enemy 1, 3×3 board) starts its battle; the board's surface comes up as on a GL thread. */
    void startFirstBattle() throws Exception {
        // Written before toHome, so the app starts with this name and with stage 1 already
        // cleared.
        RuntimeEnvironment.getApplication().getSharedPreferences("hiraganasenki", 0).edit()
                .putString("USER_NAME", "あ").putInt("CLEAR_STAGE", 1).commit();
        toHome("あ");
        tap(R.id.menu_container_1);
        assertTrue(top() instanceof DialogBattleFragment);
        tap(R.id.foot_ok);
        game = (GameFragment) top();
        assertEquals(android.view.View.GONE, app.findViewById(R.id.foot).getVisibility());
        ViewGroup base = (ViewGroup) view(R.id.base);
        for (int i = 0; i < base.getChildCount(); i++) if (base.getChildAt(i) instanceof GLSurfaceView) gl = (GLSurfaceView) base.getChildAt(i);
        renderer = (GameRenderer) get(game, "mRenderer");
        // The renderer runs straight on the test thread with null GL handles, and 150 frames run
        // before any touch.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        for (int i = 0; i < 150; i++) renderer.onDrawFrame(null);
        idle(1000);
    }

    /** The renderer's callbacks with the last card up, as its enemy timer and a touch hand them on. */
    GameRenderer.CallbackFunction lastCard() throws Exception {
        GameStateData g = (GameStateData) get(game, "gsData");
        // Setting current to sum - 1 makes the next card taken the last one.
        g.current = g.sum - 1;
        return (GameRenderer.CallbackFunction) get(renderer, "callback");
    }

    int koban() {
        // Reads the third colon-separated field; an empty or shorter string makes index 2 throw
        // ArrayIndexOutOfBoundsException.
        return Integer.parseInt(prefs().getString("data", "").split(":")[2]);
    }

    @Test
    public void readingTheNewestTalkOpensTheNextStage() {
        toHome("あ");
        assertEquals(1, stages().getAdapter().getCount());
        tap(R.id.menu_container_2);
        stages().performItemClick(stages().getChildAt(0), 0, 0);
        idle(2000);
        assertTrue(top() instanceof TalkFragment);
        while (top() instanceof TalkFragment) tapScreen();
        assertTrue(top() instanceof MainFragment);
        // CLEAR_STAGE stays 1 while the list grows to 2, so the talk opens a stage without
        // counting as a clear.
        assertEquals(1, prefs().getInt("CLEAR_STAGE", 0));
        assertEquals(2, stages().getAdapter().getCount());
        assertEquals(1, prefs().getInt(app.today() + "_mission2", 0));
    }

    /** Taps the current word's card until the game hands over its result; real time keeps pace, as the score timer needs. */
    @Test
    public void aWonBattlePaysKobanAndRaisesFriendship() throws Exception {
        startFirstBattle();
        int koban = koban();
        GameStateData g = (GameStateData) get(game, "gsData");
        List<?> cards = (List<?>) get(renderer, "arrCard");
        // Runs at most 200 rounds of about 200 ms each, and stops as soon as app.full no longer
        // holds the game.
        for (int i = 0; i < 200 && app.full == game; i++) {
            if (g.touching && g.current < g.sum) {
                // Cards are built from the last word of the order to the first.
                SampleData c = (SampleData) cards.get(cards.size() - 1 - g.current);
                long t = SystemClock.uptimeMillis();
                gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.getX(), c.getY(), 0));
            }
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(g.myWin());
        assertTrue(top() instanceof ResultBattleFragment);
        assertEquals(2, prefs().getInt("CLEAR_STAGE", 0));
        assertEquals(30, prefs().getInt("fatigue1002", 0));
        assertTrue(prefs().getInt("friend1002", 0) >= 10);
        assertTrue(koban() - koban >= 10 && koban() - koban <= 30);
        idle(4000);
        tap(R.id.img_modoru);
        assertTrue(top() instanceof MainFragment);
        assertEquals(3, stages().getAdapter().getCount());
    }

    @Test
    public void aLastCardTakenByBothSidesEndsTheGameOnce() throws Exception {
        startFirstBattle();
        GameRenderer.CallbackFunction c = lastCard();
        // Both sides report taking the last card back to back, before idle lets the looper run.
        c.callbackEnemy(0);
        c.callbackYou(0);
        idle(3000);
        assertTrue(top() instanceof ResultBattleFragment);
    }

    /** Skills 12 and 6 weigh friendship and koban by the highest rank that the selected character's copies reach. */
    @Test
    public void skillRewardsFollowTheHighestRankReached() throws Exception {
        startFirstBattle();
        // The enemy takes the last card, which brings up ResultBattleFragment; its private
        // getFriend and getCoin are then called directly.
        lastCard().callbackEnemy(0);
        idle(3000);
        Method friend = ResultBattleFragment.class.getDeclaredMethod("getFriend"), coin = ResultBattleFragment.class.getDeclaredMethod("getCoin");
        friend.setAccessible(true);
        coin.setAccessible(true);
        // The preferences change after the result screen is up, so the two results show that
        // getFriend reads them on each call.
        prefs().edit().putInt("SELECTED_CHARA", 6).putInt("OWN_CHARA6", 6).commit();
        assertEquals(1.6f, (float) friend.invoke(top()), 0);
        prefs().edit().putInt("OWN_CHARA6", 20).commit();
        assertEquals(2.0f, (float) friend.invoke(top()), 0);
        // getCoin is random, so 50 draws check its range: every draw at least 20, none above 60,
        // and at least one above 42.
        int min = 100, max = 0;
        for (int i = 0; i < 50; i++) {
            int k = (int) coin.invoke(top());
            min = Math.min(min, k);
            max = Math.max(max, k);
        }
        assertTrue(min >= 20 && max > 42 && max <= 60);
    }

    /** At the end of a game every card falls from where it lies, also one whose earlier slide has ended. */
    @Test
    public void cardsFallFromWhereTheyLie() {
        SampleData c = new SampleData(100, 100, 10, 10, 0, false);
        // The slide to x 300 ends within the 200 updates, so after tweenLast and one more update x
        // must stay near 300 rather than go back to 100.
        c.tweenPosition(300, 100, 10);
        for (int t = 1; t <= 200; t++) c.update(t);
        c.tweenLast();
        c.update(201);
        assertEquals(300, c.getX(), 1);
    }

    @Test
    public void threeBackPressesAbortAGame() throws Exception {
        startFirstBattle();
        // Saved before the presses, so the final assertion shows the abort left the saved data
        // string unchanged.
        String data = prefs().getString("data", "");
        for (int i = 0; i < 3; i++) app.onBackPressed();
        idle(1000);
        assertEquals("ゲームを中断しました", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof MainFragment);
        assertEquals(1, prefs().getInt("CLEAR_STAGE", 0));
        assertEquals(0, prefs().getInt("fatigue1002", 0));
        assertEquals(0, prefs().getInt("friend1002", 0));
        assertEquals(data, prefs().getString("data", ""));
    }
}
