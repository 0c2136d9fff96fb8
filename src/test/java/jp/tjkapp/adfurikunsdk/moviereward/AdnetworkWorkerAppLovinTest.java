/*
 * Unit tests for the rewarded and interstitial worker under Robolectric. Each test builds a worker
 * with a fixed zone and package name and runs the main looper to complete loads and playback. It
 * then checks the ordered events the shared listener appends to heard. setUp installs a valid SDK
 * key before each test.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdnetworkWorkerAppLovinTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The ordered names of listener events since the last expect call.
	 */
	private final List<String> heard = new ArrayList<>();

	private final AdnetworkWorker.Listener listener = new AdnetworkWorker.Listener() {
		public void onLoaded(AdnetworkWorker w) { heard.add("loaded"); }
		public void onShown(AdnetworkWorker w) { heard.add("shown"); }
		public void onRewarded(AdnetworkWorker w) { heard.add("rewarded"); }
		public void onRewardFailed(AdnetworkWorker w) { heard.add("failed"); }
		public void onClosed(AdnetworkWorker w) { heard.add("closed"); }
	};

	@Before
	public void setUp() {
		setSdkKey("test-key");
	}

	/**
	 * Puts the key into the app's manifest meta-data through the shadow package manager, then
	 * re-runs AdfurikunSdk.init so the SDK reads it again. A null key makes isSdkKeyValid false.
	 */
	private void setSdkKey(String key) {
		Bundle meta = new Bundle();
		meta.putString(AdfurikunSdk.SDK_KEY_NAME, key);
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = meta;
		AdfurikunSdk.init(ctx);
	}

	private AdnetworkWorker_AppLovin worker(int kind, String zone) {
		Bundle p = new Bundle();
		p.putString("zone_id", zone);
		p.putString("package_name", "Com.Example.App");
		AdnetworkWorker_AppLovin w = new AdnetworkWorker_AppLovin();
		w.init(ctx, kind, "app", "user", p, () -> true, listener);
		return w;
	}

	/**
	 * Checks that preload leaves loading set until the main looper runs, which shows the load
	 * completes asynchronously. The returned worker's "loaded" event is still in heard.
	 */
	private AdnetworkWorker_AppLovin loaded(int kind, String zone) {
		AdnetworkWorker_AppLovin w = worker(kind, zone);
		w.preload();
		assertTrue(w.loading);
		ShadowLooper.idleMainLooper();
		assertFalse(w.loading);
		return w;
	}

	/**
	 * Compares against all events heard so far, then clears them, so the next call sees only newer
	 * events.
	 */
	private void expect(String... events) {
		assertEquals(Arrays.asList(events), heard);
		heard.clear();
	}

	@Test
	public void noSdkKeyNoInitNeverPrepared() {
		setSdkKey(null);
		assertFalse(AdfurikunSdk.isSdkKeyValid());
		AdnetworkWorker_AppLovin w = worker(AdfurikunSdk.KIND_REWARD, "z");
		w.preload();
		ShadowLooper.idleMainLooper();
		assertFalse(w.initialized);
		assertFalse(w.isPrepared());
		expect();
	}

	@Test
	public void rewardedPlaysRewardsAndReloadsAfterClose() {
		// A null zone must load and play the same way as "z".
		for (String zone : new String[] {"z", null}) {
			AdnetworkWorker_AppLovin w = loaded(AdfurikunSdk.KIND_REWARD, zone);
			assertTrue(w.initialized && w.isEnable());
			// The worker keeps a lower-cased copy of the "Com.Example.App" package name.
			assertEquals("com.example.app", w.packageName);
			expect("loaded");
			assertTrue(w.isPrepared());
			w.play();
			// The ad is used up as soon as play starts, before any callback runs.
			assertFalse(w.isPrepared());
			ShadowLooper.idleMainLooper();
			// After the close, the worker preloads again by itself, so it is prepared once more.
			expect("shown", "rewarded", "closed", "loaded");
			assertTrue(w.isPrepared());
		}
	}

	@Test
	public void interstitialPlaysWithoutRewardAndDropsOtherZone() {
		AdnetworkWorker_AppLovin w = loaded(AdfurikunSdk.KIND_INTERSTITIAL, "z");
		assertTrue(w.isPrepared());
		w.play();
		ShadowLooper.idleMainLooper();
		// The first "loaded" is left over from the helper. An interstitial plays with no reward
		// event.
		expect("loaded", "shown", "closed", "loaded");
		// Receiving an ad whose lambda returns "other" rather than "z" leaves the interstitial
		// worker unprepared and fires no event. The reward worker below accepts it and reports
		// "loaded" again.
		w.getAdLoadListener().adReceived(() -> "other");
		assertFalse(w.isPrepared());
		expect();
		AdnetworkWorker_AppLovin r = loaded(AdfurikunSdk.KIND_REWARD, "z");
		r.getAdLoadListener().adReceived(() -> "other");
		assertTrue(r.isPrepared());
		expect("loaded", "loaded");
	}

	@Test
	public void rewardOnlyWhenFullyWatchedAt100() {
		AdnetworkWorker_AppLovin w = loaded(AdfurikunSdk.KIND_REWARD, "z");
		w.play();
		ShadowLooper.idleMainLooper();
		// Drops the load and play events so that only the playback-end results are compared.
		heard.clear();
		// Each row is percent watched, fully-watched flag and expected event. Only a true flag
		// with at least 100 percent rewards, so 99.9 fails and 100.7 still rewards.
		Object[][] cases = {{100.0, true, "rewarded"}, {99.9, true, "failed"}, {100.0, false, "failed"},
				{100.7, true, "rewarded"}, {50.0, false, "failed"}};
		for (Object[] c : cases) {
			w.videoPlaybackListener.videoPlaybackEnded(() -> "z", (Double) c[0], (Boolean) c[1]);
			expect((String) c[2]);
		}
	}

	@Test
	public void destroyStopsTheWorker() {
		AdnetworkWorker_AppLovin w = loaded(AdfurikunSdk.KIND_REWARD, "z");
		expect("loaded");
		// After destroy the worker is unprepared, and a later play produces no events.
		w.destroy();
		assertFalse(w.isPrepared());
		w.play();
		ShadowLooper.idleMainLooper();
		expect();
	}
}
