/*
 * Tests where the app's start leads and the activity stack it manages. Each start test calls
 * Flow.start with the screen the app is expected to end on, after setting up a fresh install, a
 * stored token, a gesture password, a stale token or a failing StubServer endpoint. The
 * first-start flag "isfirst" in ThatimeApplication.SHARED shows whether the device report went
 * through. The last test checks that MyApplicationManager's exit closes every screen but Home,
 * while exitAll closes Home as well.
 */
package com.jalmetia.thatime;

import android.app.Activity;

import com.jalmetia.thatime.activity.CheckGesturePasswordActivity;
import com.jalmetia.thatime.activity.HomePageActivity;
import com.jalmetia.thatime.activity.LoginActivity;
import com.jalmetia.thatime.activity.SettingActivity;
import com.jalmetia.thatime.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start, and the activity stack it and the logins rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallReportsTheDeviceAndLandsOnLogin() {
        Flow.start(LoginActivity.class);
        // The default of true makes a missing key count as not yet reported, so only a stored
        // false passes.
        assertFalse(ThatimeApplication.SHARED.getBoolean("isfirst", true));
    }

    @Test
    public void storedTokenLeadsHomeOrToTheLockAndStaleTokenToLogin() {
        // With a valid stored token for this member, the start goes to Home and loads the member's
        // name.
        Flow.signedIn("13900000001", "小明");
        Flow.start(HomePageActivity.class);
        assertEquals("小明", ThatimeApplication.member.getName());

        // A stored gesture password sends the same valid token to the lock screen instead of Home.
        ThatimeApplication.SHARED.edit().putString("gesture_password", "12369").commit();
        Flow.start(CheckGesturePasswordActivity.class);

        // A token the server rejects sends the start to login.
        ThatimeApplication.SHARED.edit().putString("token", "stale").commit();
        Flow.start(LoginActivity.class);
    }

    @Test
    public void failedReportOrTokenCheckStillLeavesTheSplash() {
        StubServer.failNext("Device/Report");
        Flow.start(LoginActivity.class);
        // The failed report leaves "isfirst" true, so the report is tried again at the next start.
        assertTrue(ThatimeApplication.SHARED.getBoolean("isfirst", true)); // reported at the next start

        Flow.signedIn("13900000002", "小红");
        StubServer.failNext("Device/VerifyToken");
        // A failed token check still lands on login, with the network-error toast.
        Flow.start(LoginActivity.class);
        Flow.toast("网络异常，请稍后重试！");
    }

    @Test
    public void exitKeepsHomeAndExitAllClosesEverything() {
        // Creating the activities is enough for the manager to count them, since no resume step is
        // run.
        Activity home = Robolectric.buildActivity(HomePageActivity.class).create().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class).create().get();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).create().get();

        MyApplicationManager.getInstance().exit();
        assertTrue(login.isFinishing());
        assertTrue(setting.isFinishing());
        assertFalse(home.isFinishing());

        MyApplicationManager.getInstance().exitAll();
        assertTrue(home.isFinishing());
    }
}
