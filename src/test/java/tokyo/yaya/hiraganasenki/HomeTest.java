/*
 * Tests launch and home navigation of the running app: the stored ID on the title, first-run name
 * entry and its refusal of an empty name, the footer tabs and their stage lock, and the header
 * shop icons. Views are tapped in the top fragment, or in the head and foot fragments through
 * tapIn.
 */
package tokyo.yaya.hiraganasenki;

import org.junit.Test;

import android.app.Fragment;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import tokyo.yaya.hiraganasenki.fragment.*;

import static org.junit.Assert.*;

public class HomeTest extends AppTest {
    @Test
    public void titleShowsTheStoredIdOnEveryStart() {
        start();
        String uuid = prefs().getString("uuid", "");
        // The first start creates a 16-character uuid; the restart must show the same one.
        assertEquals(16, uuid.length());
        assertEquals("ID:" + uuid, text(R.id.user_id));
        restart();
        assertEquals("ID:" + uuid, text(R.id.user_id));
    }

    @Test
    public void firstRunTakesTheNameThenGoesHome() {
        toHome("あ");
        assertEquals("あ", prefs().getString("USER_NAME", ""));
        assertTrue(top() instanceof MainFragment);
        assertEquals("あ", ((android.widget.TextView) app.head.getView().findViewById(R.id.txt_0)).getText().toString());
        restart();
        tapScreen();
        // With a name stored, one tap on the title leads home. app.screen is checked rather than
        // top(), since the news overlay may be on top.
        assertTrue(app.screen instanceof MainFragment);
    }

    @Test
    public void anEmptyNameIsRefused() {
        start();
        tapScreen();
        while (view(R.id.edit_word_container).getVisibility() != android.view.View.VISIBLE) tapScreen();
        idle(2000);
        assertEquals("名前を１文字で入力してください", text(R.id.edit_ttl));
        assertEquals("OK", text(R.id.edit_ok));
        // OK with an empty field shows a toast and stays on PreFragment without storing a name.
        tap(R.id.edit_ok);
        assertEquals("入力してください", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof PreFragment);
        assertEquals("", prefs().getString("USER_NAME", ""));
    }

    private void tapIn(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle(2000);
    }

    @Test
    public void footerSwitchesTabsAndLockedOnesSayNotYet() {
        toHome("い");
        tapIn(app.foot, R.id.img_menu_2);
        assertTrue(top() instanceof DialogFragment);
        // A new player has not cleared stage 14, and the dialog names that stage.
        assertTrue(text(R.id.txt_main).contains("14"));
        tap(R.id.foot_ok);
        assertTrue(app.overlays.isEmpty());

        // The stage is read again when the tab is tapped, so writing it to prefs is enough to
        // unlock the tabs.
        prefs().edit().putInt("CLEAR_STAGE", 14).commit();
        tapIn(app.foot, R.id.img_menu_2);
        assertTrue(top() instanceof CharaFragment);
        tapIn(app.foot, R.id.img_menu_3);
        assertTrue(top() instanceof KataFragment);
        tapIn(app.foot, R.id.img_menu_5);
        assertTrue(top() instanceof GachaFragment);
        tapIn(app.foot, R.id.img_menu_4);
        assertTrue(top() instanceof StoreFragment);
        tap(R.id.foot_cancel);
        // Cancel in the store returns to the gacha tab that was open before it.
        assertTrue(top() instanceof GachaFragment);
        app.onBackPressed();
        idle(1000);
        // Back from a tab returns home.
        assertTrue(top() instanceof MainFragment);
        tap(R.id.menu_setting);
        assertTrue(top() instanceof SettingFragment);
        tapIn(app.foot, R.id.img_menu_1);
        assertTrue(top() instanceof MainFragment);
    }

    @Test
    public void headerIconsOpenTheirShopsAndCancelClosesThem() {
        toHome("う");
        int[] icons = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4};
        Class<?>[] shops = {HeadGoldFragment.class, HeadSilverFragment.class, HeadManeyFragment.class, HeadLifeFragment.class};
        for (int i = 0; i < 4; i++) {
            // Each header icon opens its own shop, and cancel returns home.
            tapIn(app.head, icons[i]);
            assertEquals(shops[i], top().getClass());
            tap(R.id.foot_cancel);
            assertTrue(top() instanceof MainFragment);
        }
    }
}
