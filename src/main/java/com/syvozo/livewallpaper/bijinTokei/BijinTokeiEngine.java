/*
 * Draws a picture chosen by the current time as a live wallpaper, and fetches a new picture
 * whenever the rounded clock minute changes. drawFrame is the hub: lifecycle callbacks, offset
 * changes, taps and a handler task repeated every second all call it. After painting, it compares
 * the rounded time with lastHour and lastMinute and, on a change, starts an ImageDownloadThread
 * with this engine as listener. Results come back through setImage2Draw, which either shows the
 * bitmap at once or parks it in pendingImage.
 */
package com.syvozo.livewallpaper.bijinTokei;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;

class BijinTokeiEngine extends WallpaperService.Engine implements GestureDetector.OnGestureListener,IImagerReadyListener
{
	final bijinTokeiWallpaperService service;
	/**
	 * Delay in milliseconds between redraws while visible.
	 */
	private int redrawDelay = 1000;
	private Paint paint = null;
	private Bitmap image = null;
	/**
	 * Image fetched ahead for the next minute; drawFrame moves it into image once the rounded time
	 * changes.
	 */
	private Bitmap pendingImage = null;
	/**
	 * Off-screen buffer, 590 wide and screen-high, that the windowed mode composes into before it
	 * is copied to the surface, shifted by scrollX.
	 */
	private Bitmap frameBitmap = null;
	private Canvas bufferCanvas = null;
	/**
	 * Horizontal shift of the picture, zero or negative; set from the launcher offset and
	 * recentred in preview.
	 */
	private float scrollX = 0;
	/**
	 * Width the picture last took on screen; onOffsetsChanged scrolls over the part wider than the
	 * screen.
	 */
	private float drawWidth = 590;
	/**
	 * Scaled-mode width, while imageWidth is the windowed-mode width; a double tap uses whichever
	 * mode it enters to recompute scrollX.
	 */
	private float fullWidth;
	private float imageWidth = 590;
	private boolean visible;
	private boolean fullscreen = true;
	private boolean canDoubleTap = true;
	private boolean photoFrame = true;
	private boolean saveBmp = true;
	private int region = ImageDownloadThread.Region_Japan;
	private int interval = 1;
	private boolean sdAvailable = true;
	private boolean autoReadSd = false;
	/**
	 * -1 never matches a real hour, so the first drawFrame always starts a download.
	 */
	private int lastHour = -1;
	private int lastMinute = -1;
	private boolean landscape = false;
	private boolean narrowScreen = false;
	/**
	 * Last launcher xOffset, 0 to 1, kept so a fullscreen toggle keeps the same relative scroll
	 * position.
	 */
	private float offset = 0.5f;
	/**
	 * Zero means no tap has been recorded yet.
	 */
	private long firstTapMillis;
	private long secondTapMillis;
	private long tapInterval;
	private GestureDetector gestureDetector;

	BijinTokeiEngine(bijinTokeiWallpaperService service)
	{
		service.super();
		this.service = service;
		// All operands are ints, so each division truncates: a height of 800 gives 800 / 21 = 38,
		// then 762 / 450 = 1, and 1 * 590 = 590.
		fullWidth = (service.screenHeight - service.screenHeight / 21) / 450 * 590;
	}

	/**
	 * Posted on the service handler by drawFrame while visible, and removed before each repost, so
	 * repeated draws do not stack up pending redraws.
	 */
	private final Runnable redrawTask = new DelegatingRunnable(this);

	/**
	 * Minute is 0-59. Interval 5 rounds to the nearest 5 (42 -> 40, 43 -> 45), so 58 and 59 give
	 * 60, which the callers take as 0 of the next hour. Interval 30 maps 45-59 to 0. Intervals not
	 * listed return the minute unchanged.
	 */
	private int roundMinuteToInterval(int minute)
	{
		switch (interval) {
		case 1:	
			break;
		case 5:
			if (minute % 5 > 2)
				minute = minute / 5 * 5 + 5;
			else
				minute = minute / 5 * 5;
			break;
		case 10:
			// Truncates, so 59 gives 50 and this case never reaches 60.
			minute = minute / 10 * 10;
			break;
		case 15:
			if (minute < 15)
				minute = 0;
			else if (minute < 30)
				minute = 15;
			else if (minute < 45)
				minute = 30;
			else
				minute = 45;
			break;
		case 30:
			if (minute < 15)
				minute = 0;
			else if (minute < 45)
				minute = 30;
			else
				minute = 0;
			break;
		case 60:
			minute = 0;
			break;
		}
		return minute;
	}
	
	/**
	 * draw the background and foreground image
	 */
	final void drawFrame() {
		final SurfaceHolder holder = getSurfaceHolder();
		// The background rectangle is filled black first, so any margin outside the picture stays
		// black.
		paint = new Paint();
		paint.setARGB(255, 0, 0, 0);
		paint.setAntiAlias(true);
		Canvas c = holder.lockCanvas();
		try {
			if (c != null) {
				c.drawRect(0, 0, service.screenWidth, service.screenHeight, paint);
				paint.setARGB(255, 255, 255, 255);
				if (narrowScreen)
					paint.setTextSize(20);
				else
					paint.setTextSize(30);
				if (image != null) {
					// Scaled mode covers the area below a top strip of screenHeight / 21 pixels
					// and keeps the larger of the two scales, so both width and height are filled.
					// For a 480 by 800 screen and a 590 by 450 picture, 480 / 590 ≈ 0.81 and 762 /
					// 450 ≈ 1.69, so 1.69 wins and the picture is about 999 wide.
					if (fullscreen || landscape || narrowScreen) {
						// Preview gets no launcher offsets, so the picture is centred instead.
						if (isPreview())
							scrollX = -(fullWidth - service.screenWidth) * 0.5f;
						float scale = (float) service.screenWidth / image.getWidth();
						float scale2 = (float) (service.screenHeight - service.screenHeight / 21) / image.getHeight();
						if (!(scale > scale2))
							scale = scale2;
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						// Landscape draws from the corner, with no top strip and no scroll.
						if (landscape)
							matrix.postTranslate(0, 0);
						else
							matrix.postTranslate(scrollX, service.screenHeight / 21);
						c.drawBitmap(image, matrix, paint);
						drawWidth = image.getWidth() * scale;
						// Stored so that later offset changes and double taps scroll over the
						// right range.
						fullWidth = drawWidth;
					} else {
						// Windowed mode: the picture keeps its own size inside the 590-wide buffer
						// and is centred vertically.
						paint.setARGB(255, 0, 0, 0);
						bufferCanvas.drawRect(0, 0, drawWidth, service.screenHeight,
								paint);
						// The buffer gets the picture and frame only when the screen is at least
						// 800 high; otherwise it keeps only its black fill.
						if (service.screenHeight >= 800) {
							if (photoFrame)
								drawPhotoFrame();
							bufferCanvas.drawBitmap(image, 0,
									(service.screenHeight - image.getHeight()) / 2,
									paint);
						}
						if (isPreview())
							scrollX = -(imageWidth - service.screenWidth) * 0.5f;
						c.drawBitmap(frameBitmap, scrollX, 0, paint);
						drawWidth = image.getWidth();
						imageWidth = drawWidth;
					}
				} else {
					// The placeholder is only loaded and scaled here; it appears on the next
					// redraw, unless a picture came in while it was loaded.
					Bitmap placeholder = ((BitmapDrawable) service.getApplicationContext().getResources()
							.getDrawable(R.drawable.no_image)).getBitmap();
					if (placeholder.getWidth() != 590 || placeholder.getHeight() != 450)
						placeholder = Bitmap.createScaledBitmap(placeholder, 590, 450, true);
					if (image == null)
						image = placeholder;
				}
			}
		} catch (Exception ex) {
			// drawing errors are ignored; the canvas is still posted below
		} finally {
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}
		// Re-arms the one-second redraw, which moves the clock forward even when nothing else
		// calls in.
		service.handler.removeCallbacks(redrawTask);
		if (visible) {
			service.handler.postDelayed(redrawTask, redrawDelay);
		}
		int curHour, curMinute;
		curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Same rounding and wrap as in onCreate: at 23:58 with interval 5 the result is 0:00.
		curMinute = roundMinuteToInterval(Calendar.getInstance().get(Calendar.MINUTE));
		if (curMinute == 60) {
			curHour = (curHour + 1) % 24;
			curMinute = 0;
		}
		// Only a change of the rounded time starts a download; with interval 10, the times 10:41
		// to 10:49 all keep 10:40 and start none.
		if(lastHour != curHour || lastMinute != curMinute)
		{
			// A look-ahead image fetched during the previous minute becomes the current one now.
			if(pendingImage != null) {
				image = pendingImage;
				pendingImage = null;
			}
			// in per-minute mode the image for the next minute is fetched ahead
			int requestHour = curHour, requestMinute = curMinute;
			// Without a current image, the current minute is requested instead so that something
			// shows first. The wrap turns 23:59 into 0:00 and 10:59 into 11:00.
			if (interval == 1 && image != null){
				if(curMinute < 59)
					requestMinute++;
				else if(curHour == 23) {
					requestHour = 0;
					requestMinute = 0;
				}
				else{
					requestHour++;
					requestMinute = 0;
				}
			}
			ImageDownloadThread thread = new ImageDownloadThread(service, region, requestHour, requestMinute, saveBmp, interval, autoReadSd);
			thread.registerListener(this);
			thread.start();
			// Recorded when the thread starts, before any result, so the same time is not
			// requested again on the next tick.
			lastHour = curHour;
			lastMinute = curMinute;
		}
	}
	/**
	 * Draws two rows of seven 65-pixel white rounded squares, 100 apart from x = -39 to 561, one
	 * row starting 100 pixels above the picture top and one 35 below its bottom. It then draws a
	 * white band reaching 10 pixels past the picture's top and bottom; the picture drawn next
	 * covers the band except for those edges. Needs image and bufferCanvas set.
	 */
	private void drawPhotoFrame(){
		for (int i = -39; i < 650; i+= 100) {
			RectF rectF = new RectF(i, (service.screenHeight - image.getHeight()) /2 - 100, i + 65, (service.screenHeight - image.getHeight()) /2 - 100 + 65);
			paint.setARGB(255, 255, 255, 255);
			bufferCanvas.drawRoundRect(rectF, 20, 20, paint);
		}
		for (int i = -39; i < 650; i+= 100) {
			RectF rectF = new RectF(i, (service.screenHeight + image.getHeight()) /2 + 35, i + 65, (service.screenHeight + image.getHeight()) /2 + 35 + 65);
			paint.setARGB(255, 255, 255, 255);
			bufferCanvas.drawRoundRect(rectF, 20, 20, paint);
		}
		bufferCanvas.drawRect(0, (service.screenHeight - image.getHeight()) /2 - 10, drawWidth, (service.screenHeight + image.getHeight()) /2 + 10,
				paint);
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Touch events must be enabled for onTouchEvent to receive them and pass them to the
		// gesture detector.
		setTouchEventsEnabled(true);
		gestureDetector = new GestureDetector(this);
		// Checked once per engine; without mounted external storage, saveBmp is forced off here
		// and in onVisibilityChanged.
		sdAvailable = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		SharedPreferences pref = service.getSharedPreferences("com.syvozo.livewallpaper.bijinTokei_preferences",
				Context.MODE_PRIVATE); 
		fullscreen = pref.getBoolean("fullscreen", false); 
		// List preferences are stored as strings and parsed here; both default to 1.
		region = Integer.valueOf(pref.getString("region", "1"));
		interval = Integer.valueOf(pref.getString("interval", "1"));
		canDoubleTap = pref.getBoolean("canDoubleTap", true);
		photoFrame = pref.getBoolean("photoFrame", true);
		autoReadSd = pref.getBoolean("autoReadSd", true);
		if (service.screenWidth < 400)
			narrowScreen = true;
		// In preview only, opens AlertActivity unless no_more is set; NEW_TASK is required to
		// start an activity from a service context.
		if (isPreview() && pref.getBoolean("no_more", false) != true) {
			Intent intent = new Intent(service, AlertActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
		if (sdAvailable)
			saveBmp = pref.getBoolean("saveBmp", true);
		else
			saveBmp = false;
		frameBitmap = Bitmap.createBitmap(590, service.screenHeight, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas();
		bufferCanvas.setBitmap(frameBitmap);
		paint = new Paint();
		// Same integer formula as in the constructor; this is a start value, and drawFrame
		// replaces it with the measured width.
		if (fullscreen)
			drawWidth = (service.screenHeight - service.screenHeight / 21) / 450 * 590;
		else
			drawWidth = 590;
		// image is null on a new engine, so this requests the current rounded time with no
		// look-ahead; drawFrame below starts its own request as well, since lastHour is still -1.
		if (image == null)
		{			
			int curHour, curMinute;
			curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			curMinute = roundMinuteToInterval(Calendar.getInstance().get(Calendar.MINUTE));
			if (curMinute == 60) {
				curHour = (curHour + 1) % 24;
				curMinute = 0;
			}
			ImageDownloadThread thread = new ImageDownloadThread(service, region, curHour, curMinute, saveBmp, interval, autoReadSd);
			thread.registerListener(this);
			thread.start();
		}
		drawFrame();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the repeating redraw so the handler holds no task for a destroyed engine.
		service.handler.removeCallbacks(redrawTask);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Preferences are reread on each visibility change, so saved settings are picked up by a
		// running wallpaper.
		this.visible = visible;
		SharedPreferences pref = service.getSharedPreferences("com.syvozo.livewallpaper.bijinTokei_preferences",
				Context.MODE_PRIVATE); 
		fullscreen = pref.getBoolean("fullscreen", false); 
		region = Integer.valueOf(pref.getString("region", "1"));
		interval = Integer.valueOf(pref.getString("interval", "1"));
		canDoubleTap = pref.getBoolean("canDoubleTap", true);
		photoFrame = pref.getBoolean("photoFrame", true);
		autoReadSd = pref.getBoolean("autoReadSd", true);
		if (sdAvailable)
			saveBmp = pref.getBoolean("saveBmp", true);
		else
			saveBmp = false;
		drawFrame();
		if (visible) {
			drawFrame();
		} else {
			// Hidden: drawFrame did not repost because visible is false, and any queued redraw is
			// cleared here.
			service.handler.removeCallbacks(redrawTask);
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.onSurfaceChanged(holder, format, width, height);
		// Screen size lives on the service, so every engine it creates shares it; zero sizes are
		// ignored.
		if (height < width)
			landscape = true;
		else
			landscape = false;
		if (width > 0 && height > 0
				&& (service.screenWidth != width || service.screenHeight != height)) {
			service.screenWidth = width;
			service.screenHeight = height;
		}
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		// Cleared before drawFrame so that call does not repost the redraw task; if lockCanvas
		// returns null, nothing is painted but the time check still runs.
		visible = false;
		service.handler.removeCallbacks(redrawTask);
		drawFrame();
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		offset = xOffset;
		// Maps the launcher offset across the overflow: drawWidth 999 on a 480-wide screen at
		// offset 0.5 gives -259.5.
		scrollX = -(drawWidth - service.screenWidth) * xOffset;
		drawFrame();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The gesture callbacks other than onSingleTapUp do nothing.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Two taps less than 500 ms apart toggle fullscreen. A gap of 500 ms or more makes the
		// second tap the new first.
		if (canDoubleTap == true) {
			// Taps at 1000 and 1300 ms give 300, which toggles and resets both. Taps at 1000 and
			// 1800 ms make the second tap the new first, and the next tap is measured from it.
			if(firstTapMillis == 0){
				firstTapMillis = System.currentTimeMillis();
				tapInterval = 0;
			}
			else if(secondTapMillis == 0){
				secondTapMillis = System.currentTimeMillis();
				tapInterval = secondTapMillis - firstTapMillis ;
			}
			if(tapInterval > 0 && tapInterval < 500){
				firstTapMillis = 0;
				secondTapMillis = 0;
				fullscreen = !fullscreen;
				// Recentres with the saved launcher offset, using the width of the mode being
				// entered.
				if (fullscreen)
					scrollX = -(fullWidth - service.screenWidth) * offset;
				else
					scrollX = -(imageWidth - service.screenWidth) * offset;
				// Persisted so the fullscreen value reread in onVisibilityChanged keeps the
				// toggle.
				SharedPreferences pref = service.getSharedPreferences("com.syvozo.livewallpaper.bijinTokei_preferences",
						Context.MODE_PRIVATE); 
				SharedPreferences.Editor ed = pref.edit(); 
				ed.putBoolean("fullscreen", fullscreen); 	 
				ed.commit(); 
				drawFrame();
			}
			else if(tapInterval >= 500){
				firstTapMillis = secondTapMillis;
				secondTapMillis = 0;
			}
		}
		// Returns true even when double tap is turned off.
		return true;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Raw events go to the detector, which calls onSingleTapUp.
		gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void setImage2Draw(Bitmap image, int hour, int minute) {
		int curHour, curMinute;
		curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		curMinute = Calendar.getInstance().get(Calendar.MINUTE);
		if (curHour == hour && curMinute == minute || interval != 1)
			this.image = image;
		else
			pendingImage = image;
	}
}
