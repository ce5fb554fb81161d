/*
 * Drives the login screens through Robolectric, one test per route: SMS login, profile completion,
 * and WeChat, QQ and Weibo login followed by phone binding. Each test starts an activity with
 * Flow, types and clicks by view id, then checks toasts, the next started activity and the
 * signed-in member held in ThatimeApplication.member. StubServer plays the server: tests read the
 * SMS code it recorded for a number, make the next call to a named endpoint fail, and rely on it
 * remembering accounts, so a repeat login of the same phone or social account lands on Home. The
 * helpers sms, bind and logout chain these steps for reuse.
 */
package com.jalmetia.thatime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.jalmetia.thatime.activity.BindPhoneActivity;
import com.jalmetia.thatime.activity.HomePageActivity;
import com.jalmetia.thatime.activity.LoginActivity;
import com.jalmetia.thatime.activity.PerfectInformationActivity;
import com.jalmetia.thatime.activity.SettingActivity;
import com.jalmetia.thatime.stub.StubServer;
import com.jalmetia.thatime.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login, completing the profile, WeChat, QQ and Weibo login, binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * View ids in the order sms reads them: mobile field, send-code button, code field, submit
     * button; LOGIN is for the login screen and BIND for the bind-phone screen.
     */
    private static final int[] LOGIN = {R.id.login_mobile, R.id.login_sendSmsCode, R.id.login_code, R.id.login};
    private static final int[] BIND = {R.id.bind_mobile, R.id.bind_sendSmsCode, R.id.bind_code, R.id.bind};

    @Test
    public void phoneLogin() {
        LoginActivity login = Flow.start(LoginActivity.class);
        TextView send = login.findViewById(R.id.login_sendSmsCode);
        // Ten digits, one short of the eleven-digit number typed next, so sending is refused with
        // the format toast.
        Flow.type(login, R.id.login_mobile, "1380000050");
        Flow.click(login, R.id.login_sendSmsCode);
        Flow.toast("手机格式不正确！");
        Flow.type(login, R.id.login_mobile, "13800000501");
        Flow.click(login, R.id.login_sendSmsCode);
        Flow.toast("验证码发送成功！");
        // The countdown may already have ticked once by the time it is read, so both 60 and 59 are
        // accepted.
        assertTrue(send.getText().toString().matches("(60|59)秒后重新获取"));
        assertFalse(send.isEnabled());
        Flow.click(login, R.id.login);
        Flow.toast("验证码不能为空！");
        Flow.type(login, R.id.login_code, "x");
        Flow.click(login, R.id.login);
        // A wrong code is rejected by the server check, not by the empty-field check above.
        Flow.toast("验证码错误");
        Flow.type(login, R.id.login_code, StubServer.smsCode("13800000501"));
        Flow.click(login, R.id.login);
        // A number with no profile yet is sent to profile completion, and that screen shows the
        // mobile just verified.
        PerfectInformationActivity perfect = Flow.next(PerfectInformationActivity.class);
        assertEquals("13800000501", ((TextView) perfect.findViewById(R.id.perfect_mobile)).getText().toString());

        // Advancing the main looper clock by sixty seconds runs the countdown out, so the button
        // text resets and it is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        // Registering the number with a name beforehand makes this login skip profile completion
        // and go straight to Home.
        StubServer.signUp("13800000502", "老王");
        sms(login, LOGIN, "13800000502");
        Flow.next(HomePageActivity.class);
        assertEquals("老王", ThatimeApplication.member.getName());
        // A successful login finishes the login screen rather than leaving it under Home.
        assertTrue(login.isFinishing());
    }

    /**
     * By the test's name, each failed call must close the loading dialog the tap opened; failNext
     * targets only the next call to that endpoint.
     */
    @Test
    public void phoneLoginFailuresCloseTheLoadingDialog() {
        LoginActivity login = Flow.start(LoginActivity.class);
        StubServer.failNext("Member/SendSmsCode");
        Flow.type(login, R.id.login_mobile, "13800000511");
        Flow.click(login, R.id.login_sendSmsCode);
        Flow.failed();
        StubServer.failNext("Member/VerifySms");
        // The code value does not matter here, because Member/VerifySms is made to fail anyway.
        Flow.type(login, R.id.login_code, "123456");
        Flow.click(login, R.id.login);
        Flow.failed();
    }

    @Test
    public void completeProfile() {
        LoginActivity login = Flow.start(LoginActivity.class);
        sms(login, LOGIN, "13800000601");
        PerfectInformationActivity perfect = Flow.next(PerfectInformationActivity.class);
        Flow.click(perfect, R.id.perfect);
        Flow.toast("请选择头像！");
        Flow.click(perfect, R.id.perfect_head);
        // The avatar dialog's pick option must start a gallery ACTION_PICK, checked just below.
        ShadowDialog.getLatestDialog().findViewById(R.id.pick).performClick();
        ShadowActivity shadow = shadowOf(perfect);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a content Uri from the gallery makes the screen start the crop step on that
        // same Uri, with an output width of 180.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        assertEquals(180, crop.getIntExtra("outputX", 0));
        // The bitmap matches the 180 px crop size and comes back as the "data" extra, the way the
        // crop result is read.
        Bitmap avatar = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", avatar));
        Flow.click(perfect, R.id.perfect);
        Flow.toast("姓名不能为空！");
        Flow.type(perfect, R.id.perfect_name, "小林");
        Flow.click(perfect, R.id.perfect);
        Flow.toast("性别不能为空！");
        Flow.click(perfect, R.id.perfect_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_woman).performClick();
        assertEquals("女", ((TextView) perfect.findViewById(R.id.perfect_sex)).getText().toString());
        // After this failure the screen stays open, so the second tap on the same button retries
        // and succeeds.
        StubServer.failNext("Member/UpdateProfile");
        Flow.click(perfect, R.id.perfect);
        Flow.failed();
        Flow.click(perfect, R.id.perfect);
        HomePageActivity home = Flow.next(HomePageActivity.class);
        assertEquals("小林", ThatimeApplication.member.getName());
        // Completing the profile finishes both the login screen and the profile screen.
        assertTrue(login.isFinishing() && perfect.isFinishing());
        // The server kept the name: the next phone login goes straight to Home.
        login = logout(home);
        sms(login, LOGIN, "13800000601");
        Flow.next(HomePageActivity.class);
        assertEquals("小林", ThatimeApplication.member.getName());
    }

    @Test
    public void wechatLogin() {
        StubServer.wechatSex(null); // WeChat gives no sex: sent as unknown
        LoginActivity login = Flow.start(LoginActivity.class);
        Flow.click(login, R.id.login_wechat);
        // Only WeChat passes through WXEntryActivity; QQ and Weibo go straight to the bind-phone
        // screen.
        Flow.next(WXEntryActivity.class);
        BindPhoneActivity bind = Flow.next(BindPhoneActivity.class);
        // A null sex from WeChat reaches the server as an empty Gender.
        assertEquals("", StubServer.lastCall("Member/WeixinLogin").get("Gender"));
        HomePageActivity home = bind(bind, "13800000701", "微信用户");
        StubServer.wechatSex("0"); // unknown is not female
        Flow.click(logout(home), R.id.login_wechat);
        Flow.next(WXEntryActivity.class);
        // The WeChat account now has a bound phone, so this second login skips binding.
        Flow.next(HomePageActivity.class);
        assertEquals("微信用户", ThatimeApplication.member.getName());
        assertEquals("", StubServer.lastCall("Member/WeixinLogin").get("Gender"));
        StubServer.wechatSex("1");
    }

    @Test
    public void qqLoginAndBindPhone() {
        LoginActivity login = Flow.start(LoginActivity.class);
        Flow.click(login, R.id.login_qq);
        // A first QQ login has no bound phone, so it opens the bind screen.
        BindPhoneActivity bind = Flow.next(BindPhoneActivity.class);
        Flow.type(bind, R.id.bind_mobile, "13800000801");
        Flow.click(bind, R.id.bind_sendSmsCode);
        Flow.toast("验证码发送成功！");
        Flow.type(bind, R.id.bind_code, "x");
        Flow.click(bind, R.id.bind);
        Flow.toast("验证码错误");
        Flow.type(bind, R.id.bind_code, StubServer.smsCode("13800000801"));
        Flow.click(bind, R.id.bind);
        Flow.next(HomePageActivity.class);
        // The member's name comes from the QQ nickname, not from the phone number.
        assertEquals("QQ用户", ThatimeApplication.member.getName());
    }

    @Test
    public void weiboLogin() {
        LoginActivity login = Flow.start(LoginActivity.class);
        Flow.click(login, R.id.login_weibo);
        // The first Weibo login binds a phone; after logging out, the same Weibo account goes
        // straight to Home.
        HomePageActivity home = bind(Flow.next(BindPhoneActivity.class), "13800000901", "微博用户");
        Flow.click(logout(home), R.id.login_weibo);
        Flow.next(HomePageActivity.class);
        assertEquals("微博用户", ThatimeApplication.member.getName());
    }

    /** Binds the mobile on the screen a first social login led to; Home then has the social account. */
    private static HomePageActivity bind(BindPhoneActivity bind, String mobile, String nickname) {
        sms(bind, BIND, mobile);
        HomePageActivity home = Flow.next(HomePageActivity.class);
        assertEquals(nickname, ThatimeApplication.member.getName());
        return home;
    }

    /** Types the mobile, has a code sent, types it and taps the screen's login or bind button. */
    private static void sms(Activity screen, int[] ids, String mobile) {
        Flow.type(screen, ids[0], mobile);
        Flow.click(screen, ids[1]);
        // Sending may finish after the click returns, so the code is read only once StubServer has
        // one for this mobile; reading earlier would give null.
        Flow.until(() -> StubServer.smsCode(mobile) != null);
        Flow.type(screen, ids[2], StubServer.smsCode(mobile));
        Flow.click(screen, ids[3]);
    }

    /** Home, bubble menu, settings, log out, confirm: back on the login screen. */
    private static LoginActivity logout(HomePageActivity home) {
        // Settings is reached only through Home's popup menu, and logging out asks for
        // confirmation in a dialog.
        Flow.click(home, R.id.home_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_setting).performClick();
        SettingActivity setting = Flow.next(SettingActivity.class);
        Flow.click(setting, R.id.setting_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        return Flow.next(LoginActivity.class);
    }
}
