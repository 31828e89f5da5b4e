/*
 * Runs as a test but asserts nothing: its printed output is the point, and it fails only if
 * something throws.
 */
package com.syvozo.livewallpaper.bijinTokei;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: the wallpaper in preview on a 480x800 screen, as the wallpaper picker shows it, with
 * the card mounted and the picture sites' stand-in as the network's proxy. Runs the main looper
 * for -Dseconds (5 by default; over a minute shows the next minute fetched ahead and swapped in)
 * and prints what the stand-in answered, each picture the engine drew and the first-run notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class WallpaperHostExample extends WithPictureSite {

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpaperHost host = new WallpaperHost(true);
		// Read just after the attach, since only this attach could have started the notice.
		Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("first-run notice started: " + (notice == null ? "none" : notice.getComponent().getClassName()));
		String drawn = "";
		// Long.getLong reads the "seconds" system property and gives 5 when it is absent or is not
		// a number.
		for (long second = 0; second < Long.getLong("seconds", 5); second++) {
			Thread.sleep(1000);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Only changes are printed, so a stretch with no new drawing prints nothing.
			if (!host.lastDrawn().equals(drawn))
				System.out.println("engine drew: " + (drawn = host.lastDrawn()));
		}
	}
}
