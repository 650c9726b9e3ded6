package kk.accountdiary.activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens with a toolbar. isHomePress tells a screen's onPause that it is being left
 * by Home rather than by opening another screen of the app.
 */
public class BaseActivity extends AppCompatActivity {
	public boolean isHomePress;

	/**
	 * Shows the Up arrow (handled as android.R.id.home) and no app icon.
	 */
	public void setActionBarIconGone(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
}
