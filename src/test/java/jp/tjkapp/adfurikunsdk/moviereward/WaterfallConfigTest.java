/*
 * Checks WaterfallConfig parsing and defaults, the order sortAdnetworks gives its ad networks by
 * locale score or by test order, and expiry. Tests build configs through parse, which wraps a body
 * in braces, and read results from fields or getters. reset puts back the default locale and
 * AdfurikunSdk's static test-mode fields after each test.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaterfallConfigTest {
	/**
	 * 6000 scores ja 50, en 10; 6001 scores ja 80, en 5; 6002 has only en 99. By en score alone
	 * the order is 6002 6000 6001.
	 */
	private static final String NETS = "\"settings\":[{\"adnetwork_key\":\"6000\",\"score\":{\"ja\":50,\"en\":10}},"
			+ "{\"adnetwork_key\":\"6001\",\"score\":{\"ja\":80,\"en\":5}},{\"adnetwork_key\":\"6002\",\"score\":{\"en\":99}}]";
	private final Locale locale = Locale.getDefault();

	@After
	public void reset() {
		Locale.setDefault(locale);
		// These fields are static, so without clearing them one test's test-mode order would carry
		// into the next.
		AdfurikunSdk.testMode = false;
		AdfurikunSdk.testModeOrders.clear();
	}

	private static WaterfallConfig parse(String body) {
		return WaterfallConfig.parse(RuntimeEnvironment.getApplication(), "app", "{" + body + "}", false);
	}

	private static String order(WaterfallConfig c) {
		// Sorting happens in place on adnetworks, so the keys read afterwards show the sorted
		// order.
		c.sortAdnetworks("app");
		return c.adnetworks.stream().map(s -> s.key).collect(Collectors.joining(" "));
	}

	@Test
	public void parseRules() {
		WaterfallConfig c = parse("\"cycle_time\":\"45\",\"next_load_interval\":30,\"ta_off\":2,\"bg_color\":\"000000\","
				+ "\"events\":{\"start\":\"s\"},\"delivery_weight_mode\":3,\"other\":1," + NETS);
		assertEquals(45, c.cycleTime);
		// A next_load_interval of 30 comes back as 3600, while 60 below is kept. ta_off 2 reads as
		// false and 1 as true, and the unknown key other does not stop the parse.
		assertEquals(3600, c.nextLoadInterval);
		assertFalse(c.taOff);
		assertEquals("000000", c.bgColor);
		assertEquals("s", c.events.get("start").value);
		assertEquals(DeliveryWeightMode.WATERFALL, c.deliveryMode);
		assertEquals(3, c.adnetworks.size());
		c = parse("\"next_load_interval\":60,\"ta_off\":1");
		assertEquals(60, c.nextLoadInterval);
		assertTrue(c.taOff);
		// Truncated JSON, a non-numeric cycle_time and an empty string each make parse return
		// null.
		assertNull(WaterfallConfig.parse(RuntimeEnvironment.getApplication(), "app", "{\"cycle_time\":", false));
		assertNull(parse("\"cycle_time\":\"abc\""));
		assertNull(WaterfallConfig.parse(RuntimeEnvironment.getApplication(), "app", "", false));
	}

	@Test
	public void ordersByLanguageScoreAndAccumulates() throws Exception {
		Locale.setDefault(Locale.JAPANESE);
		WaterfallConfig c = parse(NETS);
		// With no scores accumulated yet, the Japanese locale still gets the en order.
		assertEquals("6002 6000 6001", order(c));
		c.accumulateScores();
		// accumulateScores sums scores per language: ja 50 + 80 = 130 and en 10 + 5 + 99 = 114.
		// With ja counted, sorting follows ja: 80, then 50, then 6002 with no ja score.
		assertEquals("6001 6000 6002", order(c));
		Field f = WaterfallConfig.class.getDeclaredField("languageCounts");
		f.setAccessible(true);
		Map<?, ?> counts = (Map<?, ?>) f.get(c);
		assertEquals(Arrays.asList(130, 114), Arrays.asList(counts.get("ja"), counts.get("en")));
		c.accumulateScores();
		// A second call adds the same sums again instead of replacing them: 260 and 228.
		assertEquals(Arrays.asList(260, 228), Arrays.asList(counts.get("ja"), counts.get("en")));
		Locale.setDefault(Locale.FRENCH);
		// French has no scores, so the order falls back to en.
		assertEquals("6002 6000 6001", order(c));
	}

	@Test
	public void ordersByTestOrderInTestMode() {
		AdfurikunSdk.testMode = true;
		AdfurikunSdk.testModeOrders.put("app", Arrays.asList("6002", "6000"));
		// Networks missing from the test order come first, followed by the listed ones in list
		// order.
		assertEquals("6001 6002 6000", order(parse(NETS)));
		AdfurikunSdk.testModeOrders.put("app", Collections.<String>emptyList());
		assertEquals("6002 6000 6001", order(parse(NETS)));
	}

	@Test
	public void expiry() {
		WaterfallConfig c = new WaterfallConfig();
		assertTrue(c.isExpired());
		c.setExpireTime(System.currentTimeMillis() + 60000);
		assertFalse(c.isExpired());
	}

	@Test
	public void configValuesAndFallbacks() {
		WaterfallConfig c = parse("\"cycle_time\":10");
		// Without a config object, the six getters give their defaults.
		assertEquals("2 4000 3000 50 100 50", values(c));
		c = parse("\"config\":{\"load_retry_count\":5,\"timeout_millis\":100,\"wait_millis\":200,\"banner_percent\":10,"
				+ "\"fill_percent\":20,\"shuffle_percent\":30}");
		assertEquals("5 100 200 10 20 30", values(c));
	}

	private static String values(WaterfallConfig c) {
		return c.getLoadRetryCount() + " " + c.getTimeoutMillis() + " " + c.getWaitMillis() + " " + c.getBannerPercent()
				+ " " + c.getFillPercent() + " " + c.getShufflePercent();
	}
}
