/*
 * Checks what the engine asks the picture site for. The region preference chooses the path and the
 * Referer. The requested HHMM is the current minute as the interval rounds it, and near the end of
 * an hour it can name the next hour. WallpaperHost extracts the HHMM back out of the site's log
 * lines, and the log lines are matched against regular expressions.
 */
package com.syvozo.livewallpaper.bijinTokei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WallpaperClockTest extends WithPictureSite {
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Attaches a visible wallpaper for the region; the site must answer a request like pattern. */
	private void assertAsked(String region, String pattern) throws Exception {
		preferences.edit().putString("region", region).commit();
		// The time is read both before and after the request, so the check passes on either side
		// of a minute boundary.
		String before = WallpaperHost.now();
		WallpaperHost host = new WallpaperHost(false);
		// Waits both for a matching request and for a drawing of the picture it returned.
		host.runUntil(() -> site.requests.stream().anyMatch(r -> r.matches(pattern)) && host.drawn().contains(" bytes"));
		// When no request matched, the whole log becomes the failure message.
		String request = site.requests.stream().filter(r -> r.matches(pattern)).findFirst().orElse(site.requests.toString());
		assertTrue(request, request.matches(pattern));
		String hhmm = WallpaperHost.hhmm(request);
		assertTrue(request, hhmm.equals(before) || hhmm.equals(WallpaperHost.now()));
		assertTrue(host.lastDrawn(), host.lastDrawn().contains(" bytes"));
	}

	@Test
	public void asksTheRegionsSiteWithItsRefererAndDrawsTheAnswer() throws Exception {
		// \1 requires the Referer's host to equal the request's host; region 99 is expected to use
		// the jp path, with a Referer that has no trailing slash.
		assertAsked("7", "200 GET http://([^/]+)/kobe/tokei_images/\\d{4}\\.jpg Referer: http://\\1/kobe/");
		assertAsked("99", "200 GET http://([^/]+)/jp/tokei_images/\\d{4}\\.jpg Referer: http://\\1/jp");
	}

	@Test
	public void intervalRoundsTheMinute() throws Exception {
		int[][] cases = { // interval, minute, rounded
				{1, 37, 37}, {5, 42, 40}, {5, 43, 45}, {10, 59, 50},
				{15, 14, 0}, {15, 29, 15}, {15, 44, 30}, {15, 59, 45},
				{30, 14, 0}, {30, 15, 30}, {30, 45, 0}, {60, 59, 0}};
		// One host serves every case; only the preference changes between cases.
		WallpaperHost host = new WallpaperHost(false);
		for (int[] c : cases) {
			preferences.edit().putString("interval", String.valueOf(c[0])).commit();
			// The hide and show after each change makes the engine take up the new interval before
			// the method is called.
			host.setVisibility(false);
			host.setVisibility(true);
			// roundMinuteToInterval is called by reflection on the engine that WallpaperHost takes
			// out of its wrapper, with an int argument.
			int rounded = ReflectionHelpers.callInstanceMethod(host.bijinTokeiEngine(), "roundMinuteToInterval",
					ClassParameter.from(int.class, c[1]));
			assertEquals("interval " + c[0] + ", minute " + c[1], c[2], rounded);
		}
		// The site is asked for the rounded minute: with interval 60, the full hour.
		host.runUntil(() -> site.requests.stream().anyMatch(r -> r.matches(".*/\\d\\d00\\.jpg .*")));
		assertTrue(site.requests.toString(), site.requests.stream().anyMatch(r -> r.matches("200 .*/\\d\\d00\\.jpg .*")));
	}

	@Test
	public void interval5AtMinute58AsksForTheNextHour() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// A zone whose clock reads minute 58 now; two minutes on, the next hour's 00 is that of now.
		TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(58 * 60000 - now, 3600000L), "58"));
		try {
			preferences.edit().putString("interval", "5").commit();
			// Two minutes on is the next hour's HH00 in this zone; it is computed before the
			// engine runs, so the expected value does not move with the clock.
			String nextHour = WallpaperHost.at(now + 120000);
			WallpaperHost host = new WallpaperHost(false);
			host.runUntil(() -> !site.requests.isEmpty());
			assertEquals(site.requests.toString(), nextHour, WallpaperHost.hhmm(site.requests.get(0)));
		} finally {
			// The default zone is restored in finally, so later tests in the same JVM see the real
			// zone.
			TimeZone.setDefault(zone);
		}
	}
}
