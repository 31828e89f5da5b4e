/*
 * Checks two drawing modes on a 480x800 dp screen, once the first downloaded picture has been
 * drawn. A double tap flips the stored fullscreen preference and switches drawing through a
 * scaling matrix on or off. Scrolling the home screen shifts the picture sideways.
 */
package com.syvozo.livewallpaper.bijinTokei;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DrawingModesTest extends WithPictureSite {
	private WallpaperHost host;

	@Before
	public void attach() throws Exception {
		host = new WallpaperHost(false);
		// Each test starts after a downloaded picture has been drawn, so lastDrawn describes that
		// picture.
		host.runUntil(() -> host.drawn().contains(" bytes"));
	}

	private boolean storedFullscreen() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("fullscreen", false);
	}

	@Test
	public void doubleTapTogglesFullscreenAndStoresIt() throws Exception {
		assertFalse(host.lastDrawn(), host.lastDrawn().contains("transformed by"));
		// Taps 600 ms apart are no double tap; the second one counts as the first of the next.
		host.tap();
		Thread.sleep(600);
		host.tap();
		assertFalse(storedFullscreen());
		Thread.sleep(100);
		host.tap();
		assertTrue(storedFullscreen());
		// In fullscreen the picture is drawn through a scaling matrix; the test fixes the start of
		// its scale factor on this screen.
		assertTrue(host.lastDrawn(), host.lastDrawn().contains("transformed by Matrix[pre=[], set={}, post=[scale 1.69"));
		host.tap();
		Thread.sleep(100);
		host.tap();
		assertFalse(storedFullscreen());
		assertFalse(host.lastDrawn(), host.lastDrawn().contains("transformed by"));
	}

	@Test
	public void scrollingMovesThePicture() throws Exception {
		host.scrollTo(0f);
		// At offset 0 the 450-high picture is centred on the 800-high screen: (800 − 450) / 2 =
		// 175.
		assertTrue(host.lastDrawn(), host.lastDrawn().endsWith(" bytes at (0,175)"));
		// The 590-wide strip on a 480-wide screen moves by up to 110 pixels.
		host.scrollTo(1f);
		assertTrue(host.lastDrawn(), host.lastDrawn().endsWith(" bytes at (0,175) at (-110,0)"));
	}
}
