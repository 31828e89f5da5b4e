/*
 * Checks the bijinTokeiSetting screen. The wallpaper service's metadata must name it as the
 * settings activity, and its preferences must appear in a fixed order. The region and interval
 * chosen there must reach the engine's next request. The "more" item must start a store search, or
 * leave the screen open when no app takes that intent. The activity and its preference screen are
 * built anew for each test, as instance fields.
 */
package com.syvozo.livewallpaper.bijinTokei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithPictureSite {
	private final bijinTokeiSetting activity = Robolectric.buildActivity(bijinTokeiSetting.class).setup().get();
	private final PreferenceScreen screen = activity.getPreferenceScreen();

	@Test
	public void thePickersSettingsButtonOpensIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent wallpaper = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		// The service is resolved with its metadata, and WallpaperInfo reads the settings activity
		// from that metadata.
		ResolveInfo service = context.getPackageManager().resolveService(wallpaper, PackageManager.GET_META_DATA);
		assertEquals(bijinTokeiSetting.class.getName(), new WallpaperInfo(context, service).getSettingsActivity());
	}

	@Test
	public void showsEveryPreference() {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			keys.add(screen.getPreference(i).getKey());
		// The order matters: the "more" tests click position 7, which is the last entry here.
		assertEquals(Arrays.asList("region", "interval", "fullscreen", "canDoubleTap", "photoFrame", "saveBmp", "autoReadSd", "more"), keys);
	}

	/** The value chosen in the list of the preference with that key, as its list sets it. */
	private void choose(String key, String value) {
		((ListPreference) activity.findPreference(key)).setValue(value);
	}

	@Test
	public void chosenRegionAndIntervalAreWhatTheEngineAsksFor() throws Exception {
		// At minute 0 every interval rounds to the minute already fetched.
		while (Calendar.getInstance().get(Calendar.MINUTE) == 0)
			Thread.sleep(1000);
		WallpaperHost host = new WallpaperHost(false);
		// Waits for the first fetch, which uses the default region and interval, before either is
		// changed.
		host.runUntil(() -> !site.requests.isEmpty());
		choose("region", "8"); // Kyoto
		choose("interval", "60");
		// Hiding and then showing the wallpaper is what the test relies on to make the engine take
		// up the new values and request again.
		host.setVisibility(false);
		host.setVisibility(true);
		// A full-hour file, HH00, under kyoto's path and answered 200 shows that both choices were
		// used.
		String kyotoHour = "200 GET .*/kyoto/tokei_images/\\d\\d00\\.jpg .*";
		host.runUntil(() -> site.requests.stream().anyMatch(r -> r.matches(kyotoHour)));
		assertTrue(site.requests.toString(), site.requests.stream().anyMatch(r -> r.matches(kyotoHour)));
	}

	@Test
	public void moreStartsTheStoreSearch() {
		// Position 7 is the eighth row, the "more" preference; the test passes null for both the
		// list and the clicked view.
		screen.onItemClick(null, null, 7, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://search?q=pub:\"Sample Publisher\"", started.getDataString());
	}

	@Test
	public void moreWithoutAStoreAppKeepsTheSettingsOpen() {
		// With checkActivities on, starting the store intent throws because nothing resolves it;
		// the settings screen must stay open anyway.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		screen.onItemClick(null, null, 7, 0);
		assertFalse(activity.isFinishing());
	}
}
