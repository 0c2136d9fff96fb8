/*
 * Walks one path through the mediation layer under Robolectric and prints each stage instead of
 * asserting. It initialises the SDK, parses an inline waterfall config with two networks and
 * per-language scores, accumulates and sorts the scores, and prints the resulting order. It then
 * builds the worker for network "6000" only, from that setting's params, and runs preload, play
 * and destroy on it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The mediation layer's part: config, order, AppLovin worker, one rewarded play. Run with -Dtest=AdExample. */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

	@Test
	public void run() {
		Context ctx = RuntimeEnvironment.getApplication();
		AdfurikunSdk.init(ctx);
		System.out.println("sdk key valid: " + AdfurikunSdk.isSdkKeyValid());
		// The "6000" entry carries zone_id and package_name in param. These reach the worker below
		// as s.params.
		WaterfallConfig config = WaterfallConfig.parse(ctx, "app1", "{\"banner_kind\":0,\"config\":{\"timeout_millis\":5000},"
				+ "\"settings\":[{\"adnetwork_key\":\"6001\",\"score\":{\"ja\":40,\"en\":30}},"
				+ "{\"adnetwork_key\":\"6000\",\"score\":{\"ja\":80,\"en\":60},"
				+ "\"param\":{\"zone_id\":\"zone1\",\"package_name\":\"Tokyo.Yaya.HiraganaSenki\"}}]}", false);
		// accumulateScores runs before sortAdnetworks, so the sort sees the accumulated scores.
		config.accumulateScores();
		config.sortAdnetworks("app1");
		for (AdnetworkSetting s : config.adnetworks) {
			System.out.println("network " + s.key + " scores " + s.scores);
		}
		System.out.println("timeout " + config.getTimeoutMillis() + " ms, kind " + AdfurikunSdk.getKindName(config.bannerKind));
		for (AdnetworkSetting s : config.adnetworks) {
			if (!"6000".equals(s.key)) {
				continue;
			}
			AdnetworkWorker_AppLovin worker = new AdnetworkWorker_AppLovin();
			worker.init(ctx, config.bannerKind, "app1", "user1", s.params, () -> true, new AdnetworkWorker.Listener() {
				public void onLoaded(AdnetworkWorker w) { System.out.println("listener: loaded " + w.getAdnetworkName()); }
				public void onShown(AdnetworkWorker w) { System.out.println("listener: shown"); }
				public void onRewarded(AdnetworkWorker w) { System.out.println("listener: rewarded"); }
				public void onRewardFailed(AdnetworkWorker w) { System.out.println("listener: reward failed"); }
				public void onClosed(AdnetworkWorker w) { System.out.println("listener: closed"); }
			});
			System.out.println("enabled " + worker.isEnable() + ", initialized " + worker.initialized);
			worker.preload();
			// Loading finishes in tasks posted to the main looper, so they must be run before
			// isPrepared can report a loaded ad.
			ShadowLooper.idleMainLooper();
			System.out.println("prepared " + worker.isPrepared());
			// play is only tried when a load succeeded.
			if (worker.isPrepared()) {
				worker.play();
				// Runs the posted playback callbacks, which print through the listener.
				ShadowLooper.idleMainLooper();
			}
			worker.destroy();
		}
	}
}
