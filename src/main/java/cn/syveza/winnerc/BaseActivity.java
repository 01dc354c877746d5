/*
 * Shared base for the app's screens; adds nothing yet.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
