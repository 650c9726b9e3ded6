/*
 * Walks one pattern lock through its whole life on the real screens: after a first login it
 * enables the lock from settings, draws a pattern on the creation screen and hands the result back
 * to settings. It then launches LoginMainActivity several times to check that the lock screen
 * appears, switches to the password login and back, changes the pattern and finally disables the
 * lock. Each Screens.next or nextIntent call takes the screen the previous step asked to start, so
 * the steps must run in this order.
 */
package kk.accountdiary;

import static kk.accountdiary.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inno.account_diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kk.accountdiary.activity.AllAccountListActivity;
import kk.accountdiary.activity.LoginActivity;
import kk.accountdiary.activity.LoginMainActivity;
import kk.accountdiary.activity.LoginPatternActivity;
import kk.accountdiary.activity.PatternChangesActivity;
import kk.accountdiary.activity.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    @Test
    public void theLockIsSetUsedChangedAndTurnedOff() {
        AllAccountListActivity main = firstLogin("pw");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        // The lock preference's change listener is called directly rather than through its dialog.
        ListPreference lockType = (ListPreference) settings.findPreference("locktype");

        // enabling with no saved pattern asks for one, drawn twice
        assertFalse(lockType.getOnPreferenceChangeListener().onPreferenceChange(lockType, settings.getString(R.string.enable)));
        // The listener returned false, so nothing is stored yet. This intent is kept because
        // returnResult needs it as the request the result answers.
        Intent started = nextIntent();
        PatternChangesActivity create = open(PatternChangesActivity.class, started);
        draw(create, "123");
        draw(create, "456");
        // After two different drawings the creation screen stays open. Two matching drawings of
        // "12369" then finish it.
        assertFalse("two different drawings are refused", create.isFinishing());
        draw(create, "12369");
        draw(create, "12369");
        // Settings only stores the lock type once it gets this result, which the toast and the
        // "locktype" value in the "kk" preferences confirm.
        returnResult(settings, started, create);
        assertEquals(settings.getString(R.string.pattern_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Enable", settings.getSharedPreferences("kk", 0).getString("locktype", ""));

        // a new launch opens the lock screen
        launch(LoginMainActivity.class);
        LoginPatternActivity lock = next(LoginPatternActivity.class);
        draw(lock, "123");
        // A wrong pattern leaves the lock screen open. The saved one finishes it and starts the
        // account list.
        assertFalse(lock.isFinishing());
        draw(lock, "12369");
        assertTrue(lock.isFinishing());
        next(AllAccountListActivity.class);

        // the password login and its way back
        launch(LoginMainActivity.class);
        lock = next(LoginPatternActivity.class);
        LinearLayout parent = lock.findViewById(R.id.parent_relative);
        // Clicking the last child of parent_relative switches to the password login.
        parent.getChildAt(parent.getChildCount() - 1).performClick();
        LoginActivity login = next(LoginActivity.class);
        TextView patternLink = login.findViewById(R.id.pattern_lock);
        assertEquals(View.VISIBLE, patternLink.getVisibility());
        assertEquals("< Pattern", patternLink.getText().toString());
        patternLink.performClick();
        next(LoginPatternActivity.class);

        // change pattern: the old one is refused afterwards
        settings.findPreference("changepattern").getOnPreferenceClickListener().onPreferenceClick(null);
        started = nextIntent();
        create = open(PatternChangesActivity.class, started);
        draw(create, "789");
        draw(create, "789");
        returnResult(settings, started, create);
        launch(LoginMainActivity.class);
        lock = next(LoginPatternActivity.class);
        draw(lock, "12369");
        assertFalse(lock.isFinishing());
        draw(lock, "789");
        assertTrue(lock.isFinishing());

        // Disable: launch opens the password login again
        assertTrue(lockType.getOnPreferenceChangeListener().onPreferenceChange(lockType, settings.getString(R.string.disable)));
        launch(LoginMainActivity.class);
        next(LoginActivity.class);
    }

    /** Touches the dots (1 to 9, row by row) in order, then Done. */
    private static void draw(Activity screen, String cells) {
        LinearLayout grid = screen.findViewById(R.id.lockpattern_grid);
        for (char cell : cells.toCharArray()) {
            // Digits '1' to '9' map to 0 to 8, and anything else falls outside the grid. For
            // example, '6' gives index 5, which is row 5/3 = 1 and column 5%3 = 2: the second
            // row's third dot.
            int index = cell - '1';
            ((LinearLayout) grid.getChildAt(index / 3)).getChildAt(index % 3).performClick();
        }
        // Done is pressed only after all the dots, so the screen judges the whole sequence at
        // once.
        screen.findViewById(R.id.lockpattern_done).performClick();
    }
}
