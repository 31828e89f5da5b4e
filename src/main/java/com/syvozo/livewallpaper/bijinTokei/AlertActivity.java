/*
 * Shows the alert layout with a "no more" checkbox and an OK button. Pressing OK stores the
 * checkbox state as the boolean "no_more" in a preferences file named in the
 * package-name_preferences pattern that default preferences use, then closes the screen.
 */
package com.syvozo.livewallpaper.bijinTokei;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class AlertActivity extends Activity implements View.OnClickListener {

	CheckBox noMoreCheckBox;
	boolean noMoreChecked = false;
	Button okButton;

	@Override
	public void onClick(View v) {
		if (v == noMoreCheckBox) {
			// The field is only updated when the checkbox is clicked, so if the user never touches
			// it, OK stores false.
			noMoreChecked = noMoreCheckBox.isChecked();
		} else if (v == okButton) {
			SharedPreferences sp = this.getSharedPreferences("com.syvozo.livewallpaper.bijinTokei_preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("no_more", noMoreChecked);
			// commit writes synchronously, so the value is on disk before finish runs.
			editor.commit();
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert);
		noMoreCheckBox = findViewById(R.id.no_more);
		noMoreCheckBox.setOnClickListener(this);
		okButton = findViewById(R.id.ok);
		okButton.setOnClickListener(this);
	}
}
