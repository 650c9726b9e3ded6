/*
 * Reuses the lock-pattern library's pattern creation screen and changes only its look. After the
 * inherited onCreate runs, it recolours the root layout and swaps the logo image.
 */
package kk.accountdiary.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inno.account_diary.R;
import com.kk.android.lockpattern.CreatePatternActivity;

public class PatternChangesActivity extends CreatePatternActivity {
	private ImageView imageLogo;
	private LinearLayout parent_relative;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate because this class sets no layout of its own.
		parent_relative = (LinearLayout) findViewById(R.id.parent_relative);
		imageLogo = (ImageView) findViewById(R.id.imgLogo);
		parent_relative.setBackgroundColor(getResources().getColor(R.color.default_color));
		imageLogo.setImageResource(R.drawable.lock_screen_icon);
	}
}
