package kk.accountdiary;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.inno.account_diary.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kk.accountdiary.activity.AllAccountListActivity;
import kk.accountdiary.activity.LoginActivity;
import kk.accountdiary.activity.LoginMainActivity;
import kk.accountdiary.activity.RecoveryEmailActivity;

/**
 * Drives the app's screens as Android would: what a screen starts is brought up next.
 */
public final class Screens {
    private static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

    private Screens() {
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The intent of the screen that the app last asked to start. */
    public static Intent nextIntent() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    /** Brings up the screen that the app asked to start, which must be a T. */
    public static <T extends Activity> T next(Class<T> type) {
        return open(type, nextIntent());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        try {
            Class<? extends Activity> started = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            assertTrue(started.getName() + " is no " + type.getName(), type.isAssignableFrom(started));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(started, intent).setup();
            controllers.put(controller.get(), controller);
            return type.cast(controller.get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen is covered by another and then shown again. */
    public static void coverAndReturn(Activity activity) {
        controllers.get(activity).pause().stop().restart().resume();
        idle();
    }

    /** Home is pressed: the screen goes to the background without opening another of the app's. */
    public static void pressHome(Activity activity) {
        controllers.get(activity).pause().stop();
    }

    /** Hands the finished callee's result to the caller, as Android does. */
    public static void returnResult(Activity caller, Intent startedIntent, Activity callee) {
        assertTrue("the screen did not finish", callee.isFinishing());
        shadowOf(caller).receiveResult(startedIntent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** First run from the launcher: creates the master password, logs in, gives the recovery address. */
    public static AllAccountListActivity firstLogin(String password) {
        launch(LoginMainActivity.class);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.password_txt, password);
        type(login, R.id.re_password_txt, password);
        login.findViewById(R.id.create_pw_but).performClick();
        type(login, R.id.login_password_txt, password);
        login.findViewById(R.id.login_but).performClick();
        AllAccountListActivity main = next(AllAccountListActivity.class);
        RecoveryEmailActivity recovery = next(RecoveryEmailActivity.class);
        type(recovery, R.id.email_edittext, "me@home.example");
        shadowOf(recovery).clickMenuItem(R.id.action_done);
        coverAndReturn(main);
        return main;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest dialog. */
    public static void press(int which) {
        Dialog dialog = latestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
