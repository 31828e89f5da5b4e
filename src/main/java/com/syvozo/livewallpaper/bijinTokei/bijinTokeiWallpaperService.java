/*
 * Creates wallpaper engines and holds the handler and screen size they share; the size is read
 * from display metrics each time an engine is made.
 */
package com.syvozo.livewallpaper.bijinTokei;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

public class bijinTokeiWallpaperService extends WallpaperService {
	 
	final Handler handler = new Handler();
	int screenWidth = 480;
	int screenHeight = 800;

	@Override
	public Engine onCreateEngine() {
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		return new BijinTokeiEngine(this);
	}
}
