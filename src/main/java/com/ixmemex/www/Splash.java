package com.ixmemex.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: opens MainActivity and finishes.
 */
public class Splash extends Activity {

	/**
	 * String id of the chosen language row; LanguageFragment and LanguageDialogFragment read and
	 * write it.
	 */
	public static int currentLanguage = R.string.label_default;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
