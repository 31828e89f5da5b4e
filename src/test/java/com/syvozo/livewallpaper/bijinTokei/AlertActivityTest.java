package com.syvozo.livewallpaper.bijinTokei;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

	@Test
	public void opensWithItsLayout() {
		AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
		assertEquals("Don't show this again", ((CheckBox) activity.findViewById(R.id.no_more)).getText().toString());
		assertEquals("OK", ((Button) activity.findViewById(R.id.ok)).getText().toString());
	}
}
