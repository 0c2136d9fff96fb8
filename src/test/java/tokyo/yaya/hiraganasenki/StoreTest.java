/*
 * Tests the home screen's three shops: trading koban for onigiri, buying gold cats through
 * PlayBilling.store, and earning koban from an ad. Each test starts from toHome. Each then checks
 * both UserData and the saved "data" preference, whose first, third and fourth colon-separated
 * fields the assertions expect to hold gold cats, koban and lives.
 */
package tokyo.yaya.hiraganasenki;

import android.app.Activity;

import com.android.vending.billing.PlayBilling;

import org.junit.Test;

import tokyo.yaya.hiraganasenki.data.UserData;
import tokyo.yaya.hiraganasenki.fragment.DialogFragment;
import tokyo.yaya.hiraganasenki.fragment.HeadLifeFragment;

import static org.junit.Assert.*;

public class StoreTest extends AppTest {
    private UserData user() {
        return app.gdata.userdata;
    }

    /** Opens a shop from the header: 1 gold cats, 2 silver cats, 3 koban, 4 onigiri. */
    private void shop(int icon) {
        app.head.getView().findViewById(icon).performClick();
        idle(2000);
    }

    @Test
    public void onigiriExchangeTakesKobanOnlyWhenThereIsEnough() {
        toHome("え");
        app.foot.getView().findViewById(R.id.img_menu_4).performClick();
        idle(2000);
        tap(R.id.layout_4);
        assertTrue(top() instanceof HeadLifeFragment);
        tap(R.id.layout_1);
        assertTrue(top() instanceof DialogFragment);
        assertEquals("小判が足りません", text(R.id.txt_main));
        tap(R.id.foot_ok);
        assertEquals(10, user().lastLife);

        // With 1500 koban, the second offer takes 1200 and adds 5 lives: 1500 − 1200 = 300 and 10
        // + 5 = 15.
        user().hasKoban = 1500;
        tap(R.id.layout_2);
        assertEquals(300, user().hasKoban);
        assertEquals(15, user().lastLife);
        assertTrue(prefs().getString("data", "").startsWith("0:0:300:15:"));
    }

    @Test
    public void aPurchaseCreditsOnlyWhenTheStoreAnswersPaid() {
        toHome("お");
        shop(R.id.layout_1);
        // The default store answers RESULT_USER_CANCELED, so this tap shows the refusal and
        // credits nothing.
        tap(R.id.layout_1);
        assertTrue(text(R.id.txt_main).contains("購入されませんでした"));
        assertEquals(0, user().hasGoldCat);
        tap(R.id.foot_ok);

        // PlayBilling.store is static and shared by every test, so the finally block puts back the
        // unpaid default even when an assertion fails.
        PlayBilling.store = new PlayBilling() {
            @Override
            public int purchase(Activity activity, String sku) {
                return RESULT_OK;
            }
        };
        try {
            tap(R.id.layout_2);
            assertEquals(4, user().hasGoldCat);
            assertTrue(prefs().getString("data", "").startsWith("4:"));
        } finally {
            PlayBilling.store = new PlayBilling();
        }
    }

    @Test
    public void aWatchedAdCreditsKobanOnce() {
        toHome("か");
        shop(R.id.layout_3);
        tap(R.id.layout_3);
        assertEquals(300, user().hasKoban);
        tap(R.id.foot_ok);
        // Letting the looper run longer shows that the ad's callbacks add no second 300.
        idle(2000);
        assertEquals(300, user().hasKoban);
        assertTrue(prefs().getString("data", "").startsWith("0:0:300:"));
    }
}
