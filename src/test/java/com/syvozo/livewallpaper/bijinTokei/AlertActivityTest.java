/*
 * Checks the notice that the wallpaper starts when it is attached. A plain attach starts nothing,
 * and a preview attach starts AlertActivity. Only OK, pressed with the no_more box ticked, stores
 * the "no_more" preference, and once it is stored later previews start nothing.
 */
package com.syvozo.livewallpaper.bijinTokei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest extends WithPictureSite {
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** What the wallpaper started when attached, or null. */
	private Intent startedByWallpaper(boolean preview) throws Exception {
		new WallpaperHost(preview);
		// getNextStartedActivity removes the intent it returns, so each call sees only what its
		// own attach started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void previewShowsTheNoticeUntilNoMoreIsStoredWithOk() throws Exception {
		assertNull(startedByWallpaper(false));

		Intent started = startedByWallpaper(true);
		assertEquals(AlertActivity.class.getName(), started.getComponent().getClassName());
		// The no_more box is ticked and the screen is then left by Back; the preference must stay
		// absent afterwards, so Back discards the tick.
		ActivityController<AlertActivity> leftByBack = Robolectric.buildActivity(AlertActivity.class, started).setup();
		leftByBack.get().findViewById(R.id.no_more).performClick();
		leftByBack.get().onBackPressed();
		leftByBack.pause().stop().destroy();
		assertFalse(preferences.contains("no_more"));

		started = startedByWallpaper(true);
		AlertActivity notice = Robolectric.buildActivity(AlertActivity.class, started).setup().get();
		notice.findViewById(R.id.no_more).performClick();
		notice.findViewById(R.id.ok).performClick();
		assertTrue(notice.isFinishing());
		assertTrue(preferences.getBoolean("no_more", false));
		// With no_more stored, even a preview attach must start no activity.
		assertNull(startedByWallpaper(true));
	}
}
