/*
 * Robolectric tests of Home and its menus, the settings screen, setting and checking the gesture
 * password, and WeChat registration on a broadcast. Each case signs a member in through Flow,
 * starts from the launcher and follows the activities the app starts. Gesture passwords are drawn
 * as touch events on the lock view, and calls into the sharing SDKs are checked through their log
 * lines. The password and the token live in ThatimeApplication.SHARED, so tests write them there
 * directly to begin as if after an earlier session.
 */
package com.jalmetia.thatime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmetia.thatime.activity.*;
import com.jalmetia.thatime.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home, settings, setting the gesture lock, unlocking, WeChat registration. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void home() {
        // A failed Diary/Today call on start must show the error toast and close the loading
        // dialog.
        Flow.signedIn("13900000800", "断网");
        StubServer.failNext("Diary/Today");
        Flow.start(HomePageActivity.class);
        Flow.failed();

        // no diary today: the write state, and the button opens the editor for today
        Flow.signedIn("13900000801", "空白");
        HomePageActivity home = Flow.start(HomePageActivity.class);
        Flow.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // Diary/Today answered
        ViewGroup write = home.findViewById(R.id.home_write);
        // Child 0 is the write state and child 1 the written state. With no diary today, only the
        // first is shown.
        assertEquals(View.VISIBLE, write.getChildAt(0).getVisibility());
        assertEquals(View.GONE, write.getChildAt(1).getVisibility());
        Flow.click(home, R.id.home_write);
        Intent editor = started(WriteActivity.class);
        // Type 0 opens the editor for a new diary, with today's date as specDate.
        assertEquals(0, editor.getIntExtra("type", -1));
        assertTrue(editor.getStringExtra("specDate").startsWith(today()));

        // two diaries, one of them today, three visits
        String token = Flow.signedIn("13900000802", "写过");
        // Two diaries are saved, one dated today at midnight, and today's diary gets three visits.
        StubServer.saveDiary(token, "2020-01-01 08:00:00", "旧的一天", "杭州", null);
        String id = StubServer.saveDiary(token, today() + " 00:00:00", "今天", "杭州", null);
        for (int i = 0; i < 3; i++) StubServer.visit(id, "访客" + i, "", System.currentTimeMillis());
        home = Flow.start(HomePageActivity.class);
        TextView diaries = home.findViewById(R.id.home_totalDiaryCount);
        TextView visitors = home.findViewById(R.id.home_totalVisitors);
        Flow.until(() -> diaries.getText().toString().equals("你已经写过2天日记"));
        assertEquals("有3人来访问过了", visitors.getText().toString());
        ViewGroup written = home.findViewById(R.id.home_write);
        assertEquals(View.GONE, written.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, written.getChildAt(1).getVisibility());
        Flow.click(home, R.id.home_write);
        // Once today's diary is written, the same button opens the preview at today instead of the
        // editor.
        assertTrue(started(DiaryListPreviewActivity.class).getStringExtra("specDate").startsWith(today()));
        Flow.click(home, R.id.home_calendar);
        started(CalendarListActivity.class);
        // The count texts themselves open the diary preview and the visitors screen.
        diaries.performClick();
        started(DiaryListPreviewActivity.class);
        visitors.performClick();
        started(VisitorsRecordActivity.class);
        bubble(home, R.id.pop_setting);
        started(SettingActivity.class);

        // share the app: moments (scene 1), friend (scene 0), QQ, Weibo
        String title = HomePageActivity.SHARE_TITLE, url = HomePageActivity.SHARE_URL;
        int[] targets = {R.id.pop_moments, R.id.pop_friend, R.id.pop_qq, R.id.pop_weibo};
        String[][] expected = {{"IWXAPI", "scene=1 title=" + title}, {"IWXAPI", "scene=0 title=" + title},
                {"Tencent", "shareToQQ req_type=1 title=" + title}, {"IWeiboShareAPI", "title=" + title + " actionUrl=" + url}};
        for (int i = 0; i < targets.length; i++) {
            // Each round opens the more menu and taps share, so the popup returned is the share
            // bubble.
            PopupWindow share = bubble(home, R.id.pop_share);
            assertTrue(share.isShowing());
            share.getContentView().findViewById(targets[i]).performClick();
            String[] e = expected[i];
            // The SDK calls are visible only as log lines under their tags, and each share is
            // awaited before the next starts.
            Flow.until(() -> log(e[0], e[1]));
        }
        // Checks details of the payloads logged during the loop: the link, image and thumbnail for
        // WeChat, the icon file for QQ, and the thumbnail for Weibo.
        assertTrue(log("IWXAPI", "webpageUrl=" + url + " image=false thumb=true"));
        assertTrue(log("Tencent", "targetUrl=" + url + " imageUrl=" + ThatimeApplication.FILE_THATIME + "/share_icon.png"));
        assertTrue(log("IWeiboShareAPI", "thumb=true"));
    }

    @Test
    public void settings() {
        Flow.signedIn("13900001501", "设置");
        HomePageActivity home = Flow.start(HomePageActivity.class);
        // Written after start as if chosen earlier. The settings screen reads it when it opens.
        ThatimeApplication.SHARED.edit().putString("gesture_password", "1235").commit(); // set earlier
        SettingActivity setting = settings(home);
        CompoundButton lock = setting.findViewById(R.id.setting_switch);
        // A stored password shows the switch on, and opening settings starts no other screen.
        assertTrue(lock.isChecked());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Switching off clears the password, and switching on again opens the screen for drawing a
        // new one.
        lock.performClick();
        assertNull(ThatimeApplication.SHARED.getString("gesture_password", null));
        lock.performClick();
        started(GestureLockActivity.class);

        ThatimeApplication.SHARED.edit().putString("gesture_password", "1235").commit();
        // Exit asks for confirmation. Confirming clears the stored token, the password and the
        // member's token, and goes to login.
        Flow.click(setting, R.id.setting_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.exit).performClick();
        Flow.next(LoginActivity.class);
        assertNull(ThatimeApplication.SHARED.getString("token", null));
        assertNull(ThatimeApplication.SHARED.getString("gesture_password", null));
        assertNull(ThatimeApplication.member.getToken());
    }

    @Test
    public void setGestureLock() {
        Flow.signedIn("13900001601", "手势");
        SettingActivity setting = settings(Flow.start(HomePageActivity.class));
        Flow.click(setting, R.id.setting_switch);
        GestureLockActivity lock = Flow.next(GestureLockActivity.class);
        TextView hint = lock.findViewById(R.id.lock_hint);
        // Three points are too few.
        draw(lock, "123");
        assertEquals("手势密码不能少于四个点", hint.getText().toString());
        draw(lock, "1235");
        // A second drawing that differs from the first is rejected, and drawing starts over.
        draw(lock, "1236");
        assertEquals("两次密码设置不一致请重新设置", hint.getText().toString());
        // The first drawing of a new pair is kept only for comparison. Nothing is saved until it
        // is repeated.
        draw(lock, "14789");
        assertNull(ThatimeApplication.SHARED.getString("gesture_password", null));
        draw(lock, "14789");
        // A matching second drawing saves the password and closes the screen.
        Flow.toast("手势密码设置成功！");
        assertEquals("14789", ThatimeApplication.SHARED.getString("gesture_password", null));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void unlock() {
        Flow.signedIn("13900001701", "锁住的人");
        ThatimeApplication.SHARED.edit().putString("gesture_password", "1235").commit();
        // With a stored password, the launcher leads to the check screen instead of Home.
        CheckGesturePasswordActivity check = Flow.start(CheckGesturePasswordActivity.class);
        TextView name = check.findViewById(R.id.lock_name), hint = check.findViewById(R.id.lock_hint);
        ImageView icon = check.findViewById(R.id.lock_icon);
        // the avatar comes through Picasso (in place of the layout's own), handed over in batches 200 ms
        // apart unless cached: let the simulated clock run
        Flow.until(() -> {
            SystemClock.sleep(500);
            Drawable avatar = icon.getDrawable();
            return name.getText().toString().equals("锁住的人") && avatar != null
                    && avatar.getClass().getSimpleName().equals("PicassoDrawable");
        });
        draw(check, "12"); // too short: not counted as a failure
        assertEquals("手势密码不能少于四个点", hint.getText().toString());
        // Each wrong drawing lowers the number of tries left, from 4 down to 1.
        for (int left = 4; left > 0; left--) {
            draw(check, "1478");
            assertEquals("密码错误，还可以登录" + left + "次", hint.getText().toString());
        }
        // The fifth wrong drawing signs out: the token and the password are cleared and login
        // opens.
        draw(check, "1478");
        Flow.next(LoginActivity.class);
        assertNull(ThatimeApplication.SHARED.getString("token", null));
        assertNull(ThatimeApplication.SHARED.getString("gesture_password", null));

        Flow.signedIn("13900001702", "记得的人");
        ThatimeApplication.SHARED.edit().putString("gesture_password", "1235").commit();
        // A member who draws the right password goes on to Home.
        draw(Flow.start(CheckGesturePasswordActivity.class), "1235");
        Flow.next(HomePageActivity.class);
    }

    @Test
    public void unlockFailuresSurviveRecreation() {
        Flow.signedIn("13900001703", "转屏的人");
        ThatimeApplication.SHARED.edit().putString("gesture_password", "1235").commit();
        ActivityController<CheckGesturePasswordActivity> check = Robolectric.buildActivity(CheckGesturePasswordActivity.class).setup();
        // Four failures, then a recreation, then one more failure still reach login, so the
        // failure count survives recreation.
        for (int i = 0; i < 4; i++) draw(check.get(), "1478");
        check.recreate(); // the device is turned
        draw(check.get(), "1478");
        Flow.next(LoginActivity.class);
    }

    @Test
    public void wechatRegistration() {
        ShadowLog.clear();
        // The WeChat refresh broadcast makes the app register its app id with the WeChat API,
        // which shows in the log.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log("IWXAPI", "registerApp appId=YOUR_WECHAT_APP_ID"));
    }

    private static String today() {
        // Today's date as yyyy-MM-dd in the default time zone, the prefix checked on specDate.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static Intent started(Class<? extends Activity> expected) {
        // Takes the next started intent off the queue without starting the activity, so
        // consecutive calls see the intents in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static boolean log(String tag, String part) {
        // True when any message logged under the tag contains part.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    /** Opens Home's more menu and taps an item of the bubble; returns the popup then on top. */
    private static PopupWindow bubble(HomePageActivity home, int item) {
        Flow.click(home, R.id.home_more);
        // The more menu's bubble is the latest popup. Tapping an item must close it, and the popup
        // returned is whichever was shown last, such as the share bubble.
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        bubble.getContentView().findViewById(item).performClick();
        assertFalse(bubble.isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static SettingActivity settings(HomePageActivity home) {
        bubble(home, R.id.pop_setting);
        return Flow.next(SettingActivity.class);
    }

    /** Draws the digits on the screen's Lock9View: down on the first node, moves over the others, up. */
    private static void draw(Activity activity, String digits) {
        View view = activity.findViewById(R.id.lock_view);
        // Waits for layout, because the node positions are derived from the view's size.
        Flow.until(() -> view.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < digits.length(); i++) {
            // Digits 1 to 9 map to a 3 by 3 grid read row by row, with nodes at cell centres
            // measured in sixths. For example '5' is n = 4, at column 1 and row 1, so x = 3w / 6
            // and y = 3h / 6.
            int n = digits.charAt(i) - '1';
            float x = view.getWidth() * (2 * (n % 3) + 1) / 6f, y = view.getHeight() * (2 * (n / 3) + 1) / 6f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // All events share one timestamp, and the up event follows the last node.
            if (i == digits.length() - 1) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
