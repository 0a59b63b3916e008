/*
 * Shows the splash layout with no title bar, then closes itself once DUREE milliseconds have
 * passed, which uncovers the activity beneath it.
 */
package com.norlelin.biennale;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashScreen extends Activity {

	// how long the splash stays over the home screen
	private static final int DUREE = 2000;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		// The Handler is tied to the main thread that calls onCreate, so finish later runs on the
		// UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, DUREE);
	}
}
