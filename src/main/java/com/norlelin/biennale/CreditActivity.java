/*
 * Shows the credit layout full-screen with no title bar, and does nothing else.
 */
package com.norlelin.biennale;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class CreditActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This has to run before setContentView, because Android throws once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.credit);
	}
}
