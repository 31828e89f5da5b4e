/*
 * Checks HowToActivity's buttons and its two layouts. open can register an activity for the
 * live-wallpaper chooser intent with the package manager, and button_takeme appears only then.
 * Each click must finish the screen. The intent read back afterwards is the chooser, a store
 * search, or none for close.
 */
package com.syvozo.livewallpaper.bijinTokei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest {

	/** Opens the screen, with the device's live-wallpaper chooser registered or not. */
	private HowToActivity open(boolean chooser) {
		if (chooser) {
			// A ResolveInfo naming a package and an activity is enough for the package manager to
			// report that the chooser intent resolves.
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "android";
			info.activityInfo.name = "LiveWallpaperChooser";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), info);
		}
		return Robolectric.buildActivity(HowToActivity.class).setup().get();
	}

	private static int orientation(HowToActivity activity) {
		// The layout's root is the first child of the content frame; its orientation tells which
		// layout, portrait or landscape, was inflated.
		return ((LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getOrientation();
	}

	/** Clicks the view and returns what that started; the screen is closed after each. */
	private static Intent click(HowToActivity activity, int id) {
		activity.findViewById(id).performClick();
		assertTrue(activity.isFinishing());
		// A null result means that the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void withAChooserEachButtonOpensItsScreenAndCloses() {
		HowToActivity activity = open(true);
		assertEquals(LinearLayout.VERTICAL, orientation(activity));
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, click(activity, R.id.button_takeme).getAction());
		// Each click finishes its screen, so every further click opens a fresh one.
		Intent store = click(open(true), R.id.upgrade_link);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:\"Example Publisher\"", store.getDataString());
		assertNull(click(open(true), R.id.button_close));
	}

	@Test
	public void withoutAStoreAppTheLinkOnlyCloses() {
		// checkActivities(true) makes starting an intent that nothing resolves throw, as when no
		// store app is installed; the link must still close the screen and start nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(click(open(true), R.id.upgrade_link));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheLandscapeLayout() {
		assertEquals(LinearLayout.HORIZONTAL, orientation(open(true)));
	}

	@Test
	public void withoutAChooserOnlyClose() {
		HowToActivity activity = open(false);
		// Without a chooser, button_takeme is absent from the view tree, not just hidden.
		assertNull(activity.findViewById(R.id.button_takeme));
		assertNull(click(activity, R.id.button_close));
	}
}
