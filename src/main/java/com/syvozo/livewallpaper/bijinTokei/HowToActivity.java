/*
 * If some activity handles the live wallpaper chooser action, shows a title-less how-to layout
 * picked by orientation, with three clickable views. Otherwise it shows a no-support layout with
 * only a close button. Every click ends the activity, after first launching the chooser or a store
 * search when those views were clicked.
 */
package com.syvozo.livewallpaper.bijinTokei;

import java.util.List;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class HowToActivity extends Activity implements View.OnClickListener  {

	/**
	 * MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is what an
	 * implicit startActivity resolves to. A true result therefore means the chooser launch in
	 * onClick has a target.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private Button takeMeButton = null;
	private Button closeButton = null;
	private TextView upgradeLinkView = null;

	@Override
	public void onClick(View v) {
		if(v == takeMeButton) {
			Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			this.startActivity(intent);
		} else if (v == upgradeLinkView) {
			Uri uri=Uri.parse("market://search?q=pub:\"Example Publisher\"");
			Intent intent=new Intent(Intent.ACTION_VIEW, uri);
			// With no app for the store URI nothing opens.
			try {
				this.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
		// This runs for every click, so the close button needs no branch of its own.
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isIntentAvailable(this, WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)) {
			// requestWindowFeature must come before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			if (isLandscape) {
				setContentView(R.layout.howto_landscape);
			} else {
				setContentView(R.layout.howto);
			}
			takeMeButton = findViewById(R.id.button_takeme);
			closeButton = findViewById(R.id.button_close);
			upgradeLinkView = findViewById(R.id.upgrade_link);
			takeMeButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			upgradeLinkView.setOnClickListener(this);
		} else {
			// In this branch takeMeButton and upgradeLinkView stay null, so only the close button
			// can match in onClick.
			setContentView(R.layout.howto_nosupport);
			closeButton = findViewById(R.id.button_close);
			closeButton.setOnClickListener(this);
		}
	}
}
