package tokyo.yaya.hiraganasenki;

import org.junit.Test;

import tokyo.yaya.hiraganasenki.fragment.MainFragment;
import tokyo.yaya.hiraganasenki.fragment.PreFragment;

import static org.junit.Assert.*;

public class HomeTest extends AppTest {
    @Test
    public void titleShowsTheStoredIdOnEveryStart() {
        start();
        String uuid = prefs().getString("uuid", "");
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
        assertTrue(top() instanceof MainFragment);
    }
}
