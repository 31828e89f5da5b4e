/*
 * Settings screen built from the setting XML resource; selecting the entry keyed more also opens a
 * store search for the publisher.
 */
package com.syvozo.livewallpaper.bijinTokei;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class bijinTokeiSetting extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {

	    // The "more" entry opens a store search; with no app for the URI nothing opens.
	    if ("more".equals(preference.getKey())) {
	    	String uri = "market://search?q=pub:\"Sample Publisher\"";

	    	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	    	try {
	    		startActivity(it); 
	    	} catch (ActivityNotFoundException e) {
	    	}
	    }
	    // The base call still runs for every key, including more.
	    return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

}
