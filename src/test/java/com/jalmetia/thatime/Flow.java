package com.jalmetia.thatime;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalmetia.thatime.activity.GuidePageActivity;
import com.jalmetia.thatime.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: starts it from its launcher activity, follows the screens it
 * opens, waits for the stub server's answers on the main looper.
 */
public final class Flow {

    private Flow() {
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive from xUtils' threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, checks its class and brings it up. */
    public static <A extends Activity> A next(Class<A> expected) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Starts the program from its launcher activity and returns the screen it leads to. */
    public static <A extends Activity> A start(Class<A> expected) {
        StubServer.start();
        Robolectric.buildActivity(GuidePageActivity.class).setup();
        return next(expected);
    }

    /** A member known to the server whose token is stored, as after an earlier login. */
    public static String signedIn(String mobile, String name) {
        StubServer.start();
        String token = StubServer.signUp(mobile, name);
        ThatimeApplication.SHARED.edit().putString("token", token).putBoolean("isfirst", false).commit();
        return token;
    }

    public static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the message of a failed call with the loading dialog closed (the clock runs), then clears the toasts. */
    public static void failed() {
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "网络异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing();
        });
        ShadowToast.reset();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
