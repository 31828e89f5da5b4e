/*
 * Plays the system's side of a live wallpaper for the tests. The constructor reports the display
 * on, binds bijinTokeiWallpaperService, attaches an engine through the IWallpaperService binder,
 * gets it back through attachEngine and makes it visible, and drains the main looper after each
 * step so the queued work runs. Later calls send the engine visibility changes, taps and wallpaper
 * offsets, each followed by the same draining. drawn and lastDrawn read what the engine drew from
 * the Robolectric description of its surface's canvas. The static helpers turn times and site log
 * lines into HHMM strings that can be compared.
 */
package com.syvozo.livewallpaper.bijinTokei;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.IWindow;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ScreenOn;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the system's part for the wallpaper and no more: binds bijinTokeiWallpaperService and
 * attaches an engine through IWallpaperService, as the wallpaper picker does.
 */
class WallpaperHost extends IWallpaperConnection.Stub {
	/**
	 * Set by attachEngine during the attach; every other method uses it, so it is only valid once
	 * the constructor has drained the looper.
	 */
	IWallpaperEngine engine;

	WallpaperHost(boolean preview) throws RemoteException {
		// The display must read as on before the engine is attached and made visible.
		ScreenOn.report();
		bijinTokeiWallpaperService service = Robolectric.buildService(bijinTokeiWallpaperService.class).create().get();
		// A new Binder serves as the window token. The other arguments are the 480x800 requested
		// size, empty padding, the default display and the system wallpaper flag, with null as the
		// last argument.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(this, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 480, 800,
						new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// Running the queued attach work is what is expected to call attachEngine and set engine.
		shadowOf(getMainLooper()).idle();
		setVisibility(true);
	}

	/** The home screen shown or hidden. */
	void setVisibility(boolean visible) throws RemoteException {
		engine.setVisibility(visible);
		shadowOf(getMainLooper()).idle();
	}

	/** The attached engine, read from the system's wrapper of it. */
	BijinTokeiEngine bijinTokeiEngine() {
		// mEngine is the field of the system's wrapper that holds the app's own engine object.
		return ReflectionHelpers.getField(engine, "mEngine");
	}

	/** The current hour and minute as the picture sites name them, HHMM. */
	static String now() {
		return at(System.currentTimeMillis());
	}

	/** The hour and minute of a time, HHMM. */
	static String at(long time) {
		return new SimpleDateFormat("HHmm").format(new Date(time));
	}

	/** The HHMM that a request of the picture site's log asked for. */
	static String hhmm(String request) {
		return request.replaceAll(".*/(\\d{4})\\.jpg .*", "$1");
	}

	/** Lets the main looper run a second of its clock at a time until done, for at most 15 s. */
	void runUntil(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 100 ms of real time so the site's thread can answer, then advances the
		// looper's clock by a whole second so the engine's delayed work fires.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** A finger's tap on the home screen, delivered as the system does. */
	void tap() throws RemoteException {
		long time = SystemClock.uptimeMillis();
		// DOWN then UP at (100,100) share one timestamp and come from a touchscreen source, as
		// real input would; the looper is idled once after both are dispatched.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(time, time, action, 100, 100, 0);
			event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			engine.dispatchPointer(event);
		}
		shadowOf(getMainLooper()).idle();
	}

	/** The home screen scrolled to xOffset, delivered as the window manager does. */
	void scrollTo(float xOffset) throws RemoteException {
		IWindow window = ReflectionHelpers.getField(bijinTokeiEngine(), "mWindow");
		// The arguments are x offset, y offset 0.5, x step 0.25, y step 0, zoom 0 and no sync.
		window.dispatchWallpaperOffsets(xOffset, 0.5f, 0.25f, 0, 0, false);
		shadowOf(getMainLooper()).idle();
	}

	/** What the engine has drawn on its surface so far. */
	String drawn() {
		Surface surface = bijinTokeiEngine().getSurfaceHolder().getSurface();
		// Locking the canvas and posting it at once draws nothing new; it only gives access to the
		// canvas's description.
		Canvas canvas = surface.lockCanvas(null);
		surface.unlockCanvasAndPost(canvas);
		return shadowOf(canvas).getDescription();
	}

	/** The picture the engine drew last. */
	String lastDrawn() {
		String[] lines = drawn().split("\n");
		// The description has one line per drawing, so its last line is the most recent drawing.
		return lines[lines.length - 1];
	}

	@Override
	public void attachEngine(IWallpaperEngine engine, int displayId) {
		this.engine = engine;
	}

	/**
	 * The remaining callbacks are not needed by these tests: they do nothing, and setWallpaper
	 * returns null.
	 */
	@Override
	public void engineShown(IWallpaperEngine engine) {
	}

	@Override
	public ParcelFileDescriptor setWallpaper(String name) {
		return null;
	}

	@Override
	public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
	}

	@Override
	public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
	}
}
