package tokyo.yaya.hiraganasenki;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import tokyo.yaya.hiraganasenki.fragment.IntroFragmen;
import tokyo.yaya.hiraganasenki.fragment.NewsFragment;
import tokyo.yaya.hiraganasenki.fragment.PreFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the app from its main Activity, as a person would, and drives it through its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity app;

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        app = controller.get();
        idle(3000);
        return app;
    }

    /** A second start of the app, with the same storage. */
    protected MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    /** Runs posted work and animations for ms of the main looper's time. */
    protected void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("hiraganasenki", 0);
    }

    /** The fragment on top: the newest overlay, else the full screen, else the screen between the bars. */
    protected Fragment top() {
        return !app.overlays.isEmpty() ? app.overlays.get(app.overlays.size() - 1) : app.full != null ? app.full : app.screen;
    }

    protected View view(int id) {
        return top().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view of the top fragment and lets its animations run. */
    protected void tap(int id) {
        view(id).performClick();
        idle(2000);
    }

    /** Taps the top fragment's whole screen, as its own tap-anywhere listener expects. */
    protected void tapScreen() {
        top().getView().performClick();
        idle(2000);
    }

    /** Taps through the title; on a first run types the name in PreFragment and reads the intro. */
    protected void toHome(String name) {
        start();
        tapScreen();
        if (top() instanceof PreFragment) {
            while (view(R.id.edit_word_container).getVisibility() != View.VISIBLE) tapScreen();
            idle(2000);
            ((TextView) view(R.id.edit_word)).setText(name);
            tap(R.id.edit_ok);
            while (top() instanceof IntroFragmen) tapScreen();
        }
        if (top() instanceof NewsFragment) tap(R.id.foot_cancel);
    }
}
