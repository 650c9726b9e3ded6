package kk.accountdiary;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens as Android would: what a screen starts is brought up next.
 */
public final class Screens {

    private Screens() {
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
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
            return type.cast(Robolectric.buildActivity(started, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished callee's result to the caller, as Android does. */
    public static void returnResult(Activity caller, Intent startedIntent, Activity callee) {
        assertTrue("the screen did not finish", callee.isFinishing());
        shadowOf(caller).receiveResult(startedIntent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
