/*
 * Tests the gacha, character and kata screens of the running app. player builds an uncommitted
 * SharedPreferences edit for a player past stage 14, and tests may add prefs to it. home then
 * commits it and goes through toHome. The tests tap pages of the top fragment's ViewPager or grid
 * and check data, owned items and selections in prefs.
 */
package tokyo.yaya.hiraganasenki;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tokyo.yaya.hiraganasenki.data.GachaData;
import tokyo.yaya.hiraganasenki.fragment.*;

import static org.junit.Assert.*;

public class GachaTest extends AppTest {
    /** A player past stage 14 with "data" (gold:silver:koban:life:ts), chara 1 and kata 1; more prefs may follow. */
    SharedPreferences.Editor player(String data) {
        // Returns the editor uncommitted so a test can add prefs before home commits them.
        return RuntimeEnvironment.getApplication().getSharedPreferences("hiraganasenki", 0).edit()
                .putString("uuid", "u").putString("USER_NAME", "あ").putInt("CLEAR_STAGE", 14).putString("data", data)
                .putInt("OWN_CHARA1", 1).putInt("SELECTED_CHARA", 1).putString("OWN_KATA", "1").putInt("SELECTED_KATA", 1).putFloat("KATA_LEVEL1", 1f);
    }

    void home(SharedPreferences.Editor e) {
        e.commit();
        toHome("あ");
    }

    void footer(int id) {
        app.foot.getView().findViewById(id).performClick();
        idle(2000);
    }

    /** Taps button 1 or 2 of the gacha page of the given type. */
    void gacha(int type, int button) {
        ViewGroup pager = (ViewGroup) view(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(button);
            // Each page's button carries its gacha type as a tag. The int type is boxed, so this
            // matches only an Integer tag with the same value.
            if (b.getTag().equals(type)) b.performClick();
        }
        idle(2000);
    }

    /** Taps through a gacha show until it hands back. */
    void watch() {
        // Stops once the full-screen show closes and app.full is null, or after 40 rounds of
        // tapping the character and then the screen.
        for (int i = 0; i < 40 && app.full != null; i++) {
            view(R.id.img_chara).performClick();
            tapScreen();
        }
    }

    @Test
    public void summonTakesAGoldCatAndAddsTheCharacter() {
        home(player("1:0:0:5:0"));
        footer(R.id.img_menu_5);
        assertTrue(top() instanceof GachaFragment);
        gacha(GachaData.GACHA_TYPE_CHARA, R.id.btn_chara1);
        assertTrue(top() instanceof GachaPlayFragment);
        // One gold cat was the price: the gold field drops from 1 to 0.
        assertTrue(prefs().getString("data", "").startsWith("0:0:0:"));
        int owned = 0;
        // Summing OWN_CHARA1 to OWN_CHARA12 gives 2, one more than the seeded chara 1.
        for (int id = 1; id <= 12; id++) owned += prefs().getInt("OWN_CHARA" + id, 0);
        assertEquals(2, owned);
        watch();
        assertNull(app.full);
        assertTrue(top() instanceof GachaFragment);
        // When the show ends, the screen between the bars is visible again.
        assertEquals(View.VISIBLE, app.findViewById(R.id.screen).getVisibility());
    }

    @Test
    public void summonWithoutACatIsRefused() {
        home(player("0:3:3000:5:0"));
        footer(R.id.img_menu_5);
        gacha(GachaData.GACHA_TYPE_CHARA, R.id.btn_chara1);
        // With no gold cat the summon is refused by a dialog, even with silver and koban on hand.
        assertTrue(top() instanceof DialogFragment);
        assertNull(app.full);
        assertEquals("0:3:3000:5:0", prefs().getString("data", ""));
        assertEquals(1, prefs().getInt("OWN_CHARA1", 0));
    }

    @Test
    public void kataGachaPaidWithKobanAddsTheKata() {
        home(player("0:0:3500:5:0"));
        footer(R.id.img_menu_5);
        gacha(GachaData.GACHA_TYPE_KATA, R.id.btn_chara2);
        assertTrue(top() instanceof GachaPlaySubFragment);
        // The kata gacha took 3000 koban: 3500 becomes 500.
        assertTrue(prefs().getString("data", "").startsWith("0:0:500:"));
        String[] own = prefs().getString("OWN_KATA", "").split(":;:");
        String drawn = own[own.length - 1];
        float level = prefs().getFloat("KATA_LEVEL" + drawn, 0);
        // OWN_KATA joins ids with :;: and the drawn id is last. Drawing kata 1 again keeps a
        // single entry and raises its level from 1 to 2; a new kata is appended as a second entry
        // at level 1.
        assertTrue(drawn.equals("1") ? level == 2f : own.length == 2 && level == 1f);
        watch();
        assertTrue(top() instanceof GachaFragment);
    }

    @Test
    public void choosingACharacterAndAKataStoresThem() {
        home(player("0:0:0:5:0").putInt("OWN_CHARA2", 1).putString("OWN_KATA", "1:;:2"));
        footer(R.id.img_menu_2);
        ViewGroup pager = (ViewGroup) view(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages are found by the shown name; いのこ is chara 2, as the stored selection below
            // shows.
            if (((TextView) page.findViewById(R.id.text_name)).getText().toString().equals("いのこ")) page.findViewById(R.id.btn_chara).performClick();
        }
        idle(1000);
        assertEquals(2, prefs().getInt("SELECTED_CHARA", 0));
        assertEquals("「いのこ」に決めた", text(R.id.txt_main));
        tap(R.id.foot_ok);
        footer(R.id.img_menu_3);
        GridView grid = (GridView) view(R.id.gridView);
        // Grid position 1 is the second owned kata, id 2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle(1000);
        assertEquals(2, prefs().getInt("SELECTED_KATA", 0));
        assertEquals("「にの　かた」に決めた", text(R.id.txt_main));
    }
}
