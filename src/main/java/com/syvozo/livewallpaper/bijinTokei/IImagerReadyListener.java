/*
 * Callback receiving a decoded bitmap with its hour and minute.
 */
package com.syvozo.livewallpaper.bijinTokei;

import android.graphics.Bitmap;

public interface IImagerReadyListener {
	void setImage2Draw(Bitmap bmp, int hour, int minute);
}
