/*
 * Subclass tests read the site's request log through site; it is stopped after each test, and the
 * proxy properties are set again with each new port.
 */
package com.syvozo.livewallpaper.bijinTokei;

import org.junit.After;
import org.junit.Before;

import picturesite.PictureSite;

/** Runs the picture sites' stand-in on a free port during each test, as the system's proxy. */
abstract class WithPictureSite {
	PictureSite site;

	@Before
	public void startSite() throws Exception {
		site = new PictureSite(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.port()));
	}

	@After
	public void stopSite() {
		site.stop();
	}
}
