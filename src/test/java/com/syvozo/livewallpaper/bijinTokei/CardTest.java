/*
 * Checks how the engine uses bijintokei/HHMM.jpg on external storage. A downloaded picture is
 * written there only once the storage state is mounted. When files for this minute and the next
 * already exist, the engine draws from the file and makes no request, whether autoReadSd is left
 * as it is, there is no active network, or interval is "0". The site inherited from
 * WithPictureSite logs every request it answers, so an empty log proves that nothing was fetched.
 */
package com.syvozo.livewallpaper.bijinTokei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardTest extends WithPictureSite {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * The path used for a given HHMM; with an empty HHMM its parent is the bijintokei folder
	 * itself, which is why saved("") is used to create that folder.
	 */
	private static File saved(String hhmm) {
		return new File(Environment.getExternalStorageDirectory(), "bijintokei/" + hhmm + ".jpg");
	}

	@Test
	public void downloadedPictureIsStoredOnlyWithTheCardMounted() throws Exception {
		WallpaperHost removed = new WallpaperHost(false);
		// This happens before the storage state is set to mounted, so a finished download must
		// leave no file for the HHMM the site was asked for.
		removed.runUntil(() -> removed.drawn().contains(" bytes"));
		assertFalse(saved(WallpaperHost.hhmm(site.requests.get(0))).exists());
		// The first engine is destroyed and the log is cleared, so the second host's first request
		// is the one whose file is checked.
		removed.engine.destroy();
		site.requests.clear();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpaperHost mounted = new WallpaperHost(false);
		mounted.runUntil(() -> mounted.drawn().contains(" bytes"));
		BufferedImage stored = ImageIO.read(saved(WallpaperHost.hhmm(site.requests.get(0))));
		// 590x450 is the size the site draws, so the file holds the downloaded picture itself.
		assertEquals(590, stored.getWidth());
		assertEquals(450, stored.getHeight());
	}

	/** Attaches a wallpaper with pictures for this minute and the next on the card. */
	private void assertReadFromCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saved("").getParentFile().mkdirs();
		long now = System.currentTimeMillis();
		// A file is written for both this minute and the next, so one matches whichever minute the
		// engine asks for, even if the clock turns over during the test.
		for (long time : new long[] {now, now + 60000}) {
			ImageIO.write(new BufferedImage(590, 450, BufferedImage.TYPE_INT_RGB), "jpg", saved(WallpaperHost.at(time)));
		}
		WallpaperHost host = new WallpaperHost(false);
		// "Bitmap for file:" is Robolectric's description of a bitmap decoded from a file path;
		// together with the empty log, it shows that the picture came from storage.
		host.runUntil(() -> host.drawn().contains("Bitmap for file:"));
		assertTrue(host.drawn(), host.drawn().contains("Bitmap for file:"));
		assertEquals("[]", site.requests.toString());
	}

	@Test
	public void readsFromTheCardWithAutoReadSdAndTheFileThere() throws Exception {
		assertReadFromCard();
	}

	@Test
	public void readsFromTheCardWithNoNetwork() throws Exception {
		// autoReadSd is off and there is no active network, yet the card must still be read.
		preferences.edit().putBoolean("autoReadSd", false).commit();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertReadFromCard();
	}

	@Test
	public void readsFromTheCardWithIntervalZero() throws Exception {
		// Interval "0" with autoReadSd off must also lead to a read from storage.
		preferences.edit().putBoolean("autoReadSd", false).putString("interval", "0").commit();
		assertReadFromCard();
	}
}
