/*
 * report reads the default display's current DisplayInfo, sets its committed state to STATE_ON and
 * passes it to Robolectric's display manager as a change of that display.
 */
package org.robolectric.shadows;

import android.hardware.display.DisplayManagerGlobal;
import android.view.Display;
import android.view.DisplayInfo;

import org.robolectric.shadow.api.Shadow;

/**
 * The display manager's part: reports the default display's state as committed on, as a phone's
 * is while its home screen shows. Robolectric leaves it unknown, and a wallpaper engine reports
 * itself visible only on a display that is on. It sits in Robolectric's package to reach the
 * display manager that Robolectric keeps.
 */
public class ScreenOn {
	public static void report() {
		Display display = ShadowDisplay.getDefaultDisplay();
		DisplayInfo info = new DisplayInfo();
		// Starting from the display's own info keeps its size and its other fields; only the state
		// is changed.
		display.getDisplayInfo(info);
		info.committedState = Display.STATE_ON;
		ShadowDisplayManagerGlobal displayManager = Shadow.extract(DisplayManagerGlobal.getInstance());
		displayManager.changeDisplay(display.getDisplayId(), info);
	}
}
