/*
 * Drives the login screen, which offers SMS-code login plus third-party sign-in through Weibo,
 * WeChat and QQ. A single click handler validates the phone field. It then either starts a
 * 60-second countdown and requests an SMS code, or verifies the code the user entered. The Weibo
 * and QQ buttons run that provider's authorization, fetch the user's profile and pass it to a
 * server login method. Every server request shows the shared loading dialog, posts form fields
 * with xUtils and parses the JSON reply with Gson. On success the request either routes to a
 * follow-up screen or calls the application manager's exit(), stores the token and opens the home
 * page. onActivityResult forwards each result to the Weibo SSO handler and the Tencent SDK so
 * their authorization flows can complete.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.mingle.widget.ShapeLoadingDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalmetia.thatime.MyApplicationManager;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.listener.BaseUiListener;
import com.jalmetia.thatime.model.QQLogin;
import com.jalmetia.thatime.model.Report;
import com.jalmetia.thatime.model.VerifySms;
import com.jalmetia.thatime.model.WeiBoInformation;
import com.jalmetia.thatime.util.CheckUtils;
import com.jalmetia.thatime.util.CountDownTimerUtils;
import com.jalmetia.thatime.util.PhoneUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registered as the click listener for every tappable view, so all buttons are dispatched through
 * the single onClick switch on view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Holds the activity itself so the anonymous callbacks below can build toasts and intents
     * without writing LoginActivity.this.
     */
    private Context context;

    /**
     * Created only when the Weibo button is tapped and null until then, which is why
     * onActivityResult checks it before forwarding a result.
     */
    private SsoHandler ssoHandler;

    /**
     * One dialog shared by every request: each request method shows it before posting and
     * dismisses it in onError or at the end of onSuccess.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * The inputs are read when a button is clicked and again inside the request methods, so each
     * request sends whatever the fields hold when it is built.
     */
    private EditText login_mobile, login_code;
    /**
     * Also handed to the countdown helper, together with the total duration and tick interval.
     */
    private TextView login_sendSmsCode;
    private Button login;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // initView must run after setContentView, because every findViewById in it searches the
        // inflated layout.
        initView();
    }


    /**
     * 初始化
     */
    private void initView() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        // Touches outside the dialog do not cancel it, so it stays up until a request callback
        // dismisses it.
        shapeLoadingDialog.setCanceledOnTouchOutside(false);

        login = (Button) findViewById(R.id.login);
        // Each clickable view is null-checked before being wired, so a layout without one of these
        // ids still opens and that button simply has no handler.
        if (login != null) {
            login.setOnClickListener(this);
        }
        ImageView login_wechat = (ImageView) findViewById(R.id.login_wechat);
        if (login_wechat != null) {
            login_wechat.setOnClickListener(this);
        }
        login_sendSmsCode = (TextView) findViewById(R.id.login_sendSmsCode);
        if (login_sendSmsCode != null) {
            login_sendSmsCode.setOnClickListener(this);
        }

        login_mobile = (EditText) findViewById(R.id.login_mobile);
        login_code = (EditText) findViewById(R.id.login_code);

        ImageView login_qq = (ImageView) findViewById(R.id.login_qq);
        if (login_qq != null) {
            login_qq.setOnClickListener(this);
        }
        ImageView login_weibo = (ImageView) findViewById(R.id.login_weibo);
        if (login_weibo != null) {
            login_weibo.setOnClickListener(this);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(final View view) {
        // Read once at the top for every branch, including the social-login branches that never
        // use it.
        String mobile = login_mobile.getText().toString().trim();
        switch (view.getId()) {
            case R.id.login_sendSmsCode:
                // A number that fails the phone check only shows a toast. A valid one starts a
                // 60000 ms timer with 1000 ms ticks, which is 60 ticks, before the request is
                // sent, so the countdown runs whatever the send's outcome.
                if (CheckUtils.checkPhoneNumber(mobile)) {
                    CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(login_sendSmsCode, 60000, 1000);
                    countDownTimerUtils.start();
                    sendSmsCode();
                } else {
                    Toast.makeText(context, "手机格式不正确！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login:
                // Login needs both a valid phone and a non-empty trimmed code; for example, a code
                // of three spaces trims to empty and shows the empty-code toast without sending
                // any request.
                String code = login_code.getText().toString().trim();
                if (CheckUtils.checkPhoneNumber(mobile)) {
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        verifySms();
                    }
                } else {
                    Toast.makeText(context, "手机格式不正确！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_weibo:
                // 微博授权所需权限
                final String SCOPE = "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read," + "friendships_groups_write," + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write";

                // Kept in a field because the authorization result comes back through
                // onActivityResult, which must hand it to this same handler via authorizeCallBack.
                ssoHandler = new SsoHandler(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://", SCOPE));
                ssoHandler.authorize(new WeiboAuthListener() {
                    @Override
                    public void onComplete(final Bundle bundle) {
                        // The bundle is parsed into a token object only to check validity; the raw
                        // access_token and uid strings are read separately to build the profile
                        // query.
                        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                        final String access_token = bundle.getString("access_token");
                        final String uid = bundle.getString("uid");
                        // Only a valid session triggers the profile lookup; with an invalid token
                        // the flow ends with no message.
                        if (accessToken.isSessionValid()) {
                            // The token and uid are sent in the query string of a GET to the Weibo
                            // user profile endpoint.
                            RequestParams params = new RequestParams("https://api.weibo.com/2/users/show.json?access_token=" + access_token + "&uid=" + uid);
                            x.http().get(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }

                                @Override
                                public void onSuccess(final String result) {
                                    WeiBoInformation weiBoInformation = new Gson().fromJson(result, WeiBoInformation.class);
                                    // This string id is later sent as both OpenId and UnionId by
                                    // weiBoLogin.
                                    String id = weiBoInformation.getIdstr();
                                    String avatar = weiBoInformation.getAvatar_hd();
                                    String name = weiBoInformation.getName();
                                    String gender = ""; // 未知
                                    // Only "m" and "f" are mapped to the male and female labels;
                                    // any other value, including null, leaves gender as the empty
                                    // string.
                                    if ("m".equals(weiBoInformation.getGender())) {
                                        gender = "男";
                                    } else if ("f".equals(weiBoInformation.getGender())) {
                                        gender = "女";
                                    }
                                    String city = weiBoInformation.getLocation();
                                    // Hands the extracted profile fields to weiBoLogin, which
                                    // performs the app-server login and the routing that follows.
                                    weiBoLogin(id, avatar, name, gender, city);

                                }

                                @Override
                                public void onFinished() {

                                }
                            });


                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.login_wechat:
                // Only the authorization request is sent here; nothing in this class receives the
                // WeChat response.
                SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope asks for profile access, and the state string is
                // returned with the response so the reply can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = "carjob_wx_login";
                // Relies on the application-wide API instance having been created before this
                // click.
                ThatimeApplication.wxApi.sendReq(req);
                break;
            case R.id.login_qq:

                // If the shared Tencent session is already valid the click does nothing;
                // authorization and the profile fetch run only when no valid session exists.
                if (!ThatimeApplication.tencent.isSessionValid()) {
                    ThatimeApplication.tencent.login(this, "all", new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            try {
                                final String access_token = ((JSONObject) o).getString("access_token");
                                final String openid = ((JSONObject) o).getString("openid");
                                final String expires_in = ((JSONObject) o).getString("expires_in");
                                // The openid and token are stored on the shared Tencent instance
                                // before UserInfo is built, because getQQToken supplies the
                                // credentials that the profile call uses.
                                ThatimeApplication.tencent.setOpenId(openid);
                                ThatimeApplication.tencent.setAccessToken(access_token, expires_in);
                                UserInfo userInfo = new UserInfo(context, ThatimeApplication.tencent.getQQToken());
                                userInfo.getUserInfo(new IUiListener() {
                                    @Override
                                    public void onComplete(Object o) {
                                        try {
                                            // If any of these keys is missing, a JSONException is
                                            // thrown and printed, and the flow ends without a
                                            // server login.
                                            String avatar = ((JSONObject) o).getString("figureurl_qq_2");
                                            String nickname = ((JSONObject) o).getString("nickname");
                                            String gender = ((JSONObject) o).getString("gender");
                                            // The openid is later sent as both Openid and UnionId
                                            // by qqLogin.
                                            qqLogin(openid, avatar, nickname, gender);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(UiError uiError) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(UiError uiError) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                break;
            default:
                break;
        }
    }


    /*--------------------------------------------------  网络请求  --------------------------------------------------*/

    /**
     * 微博登录http请求
     */
    private void weiBoLogin(String id, String avatar, String name, String gender, String city) {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.app-server.example/i/api/Member/WeiboLogin");
        // Token, Country and Province are sent empty; of the location fields, only City comes from
        // the Weibo profile.
        params.addBodyParameter("Token", "");
        params.addBodyParameter("OpenId", id);
        params.addBodyParameter("UnionId", id);
        // Every server request in this class sends the same device id from PhoneUtil.
        params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(context));
        params.addBodyParameter("Avatar", avatar);
        params.addBodyParameter("NickName", name);
        params.addBodyParameter("Gender", gender);
        params.addBodyParameter("Country", "");
        params.addBodyParameter("Province", "");
        params.addBodyParameter("City", city);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure closes the dialog and shows a generic retry toast without
                // changing any stored state.
                shapeLoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(final String result) {
                // The reply is parsed with the same QQLogin model the QQ flow uses, so both
                // endpoints supply the success flag, token, mobile, name and diary status.
                QQLogin qqLogin = new Gson().fromJson(result, QQLogin.class);
                if (qqLogin.isSuccess()) {
                    // An account with no mobile on record goes to BindPhoneActivity; nothing is
                    // saved locally in this branch, so the token exists only in the intent extra.
                    if (TextUtils.isEmpty(qqLogin.getMobile())) {
                        Intent intent = new Intent(context, BindPhoneActivity.class);
                        intent.putExtra("token", qqLogin.getToken());
                        startActivity(intent);
                    } else {
                        // The application manager's exit() is called first; then the token is
                        // committed synchronously to shared preferences and copied into the
                        // in-memory member along with the name, mobile and diary flag, and finally
                        // the home page starts.
                        MyApplicationManager.getInstance().exit();
                        ThatimeApplication.SHARED.edit().putString("token", qqLogin.getToken()).commit();
                        ThatimeApplication.member.setToken(qqLogin.getToken());
                        ThatimeApplication.member.setName(qqLogin.getName());
                        ThatimeApplication.member.setMobile(qqLogin.getMobile());
                        ThatimeApplication.member.setHasTodayDiary(qqLogin.isHasTodayDiary());
                        startActivity(new Intent(context, HomePageActivity.class));
                    }
                } else {
                    Toast.makeText(context, qqLogin.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // Reached after both the success and the failure branch, so the dialog closes
                // however the server answered.
                shapeLoadingDialog.dismiss();

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * qq登录http请求
     */
    private void qqLogin(String openid, String avatar, String nickname, String gender) {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.app-server.example/i/api/Member/QQLogin");
        params.addBodyParameter("Token", "");
        // The field names Openid and Nickname are cased differently from the OpenId and NickName
        // sent by weiBoLogin; each is sent exactly as written here.
        params.addBodyParameter("Openid", openid);
        params.addBodyParameter("UnionId", openid);
        params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(context));
        params.addBodyParameter("Avatar", avatar);
        params.addBodyParameter("Nickname", nickname);
        params.addBodyParameter("Gender", gender);
        params.addBodyParameter("Country", "");
        params.addBodyParameter("Province", "");
        // The QQ profile supplies no location, so City is sent empty along with Country and
        // Province.
        params.addBodyParameter("City", "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                shapeLoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(final String result) {
                QQLogin qqLogin = new Gson().fromJson(result, QQLogin.class);
                // Routes the same way as weiBoLogin: with no mobile the user goes to phone
                // binding, otherwise the session is stored and the home page opens.
                if (qqLogin.isSuccess()) {
                    if (TextUtils.isEmpty(qqLogin.getMobile())) {
                        Intent intent = new Intent(context, BindPhoneActivity.class);
                        intent.putExtra("token", qqLogin.getToken());
                        startActivity(intent);
                    } else {
                        MyApplicationManager.getInstance().exit();
                        ThatimeApplication.SHARED.edit().putString("token", qqLogin.getToken()).commit();
                        ThatimeApplication.member.setToken(qqLogin.getToken());
                        ThatimeApplication.member.setName(qqLogin.getName());
                        ThatimeApplication.member.setMobile(qqLogin.getMobile());
                        ThatimeApplication.member.setHasTodayDiary(qqLogin.isHasTodayDiary());
                        startActivity(new Intent(context, HomePageActivity.class));
                    }
                } else {
                    Toast.makeText(context, qqLogin.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * verifySms http请求
     */
    private void verifySms() {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.app-server.example/i/api/Member/VerifySms");
        params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(context));
        // The mobile and code are read from the fields again at request time rather than passed in
        // from onClick.
        params.addBodyParameter("Mobile", login_mobile.getText().toString().trim());
        params.addBodyParameter("Code", login_code.getText().toString().trim());
        // InviteCode and Token are always sent empty from this screen.
        params.addBodyParameter("InviteCode", "");
        params.addBodyParameter("Token", "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                shapeLoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(String result) {
                VerifySms verifySms = new Gson().fromJson(result, VerifySms.class);
                if (verifySms.isSuccess()) {
                    String name = verifySms.getName();
                    // A successful verification with an empty name sends the user to
                    // PerfectInformationActivity with the token and the typed mobile; only a
                    // non-empty name saves the session here.
                    if (TextUtils.isEmpty(name)) {
                        Intent intent = new Intent(context, PerfectInformationActivity.class);
                        intent.putExtra("token", verifySms.getToken());
                        intent.putExtra("mobile", login_mobile.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        MyApplicationManager.getInstance().exit();
                        ThatimeApplication.SHARED.edit().putString("token", verifySms.getToken()).commit();
                        ThatimeApplication.member.setToken(verifySms.getToken());
                        ThatimeApplication.member.setName(verifySms.getName());
                        ThatimeApplication.member.setHasTodayDiary(verifySms.isHasTodayDiary());
                        // The stored mobile comes from the input field rather than from the reply,
                        // unlike the social flows, which take it from the server.
                        ThatimeApplication.member.setMobile(login_mobile.getText().toString().trim());
                        startActivity(new Intent(context, HomePageActivity.class));
                    }
                } else {
                    Toast.makeText(context, verifySms.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * sendSmsCode http请求
     */
    private void sendSmsCode() {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.app-server.example/i/api/Member/SendSmsCode");
        params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(context));
        params.addBodyParameter("Mobile", login_mobile.getText().toString().trim());
        // Mode is sent as the string "0".
        params.addBodyParameter("Mode", String.valueOf(0));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                shapeLoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(final String result) {
                Report report = new Gson().fromJson(result, Report.class);
                // Only the success flag and error message are used from the reply; the countdown
                // started in onClick keeps running either way.
                if (report.isSuccess()) {
                    Toast.makeText(context, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, report.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /*--------------------------------------------------  生命周期  --------------------------------------------------*/

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Non-null only after the Weibo button has been tapped; the SSO result must go back to the
        // handler that started the authorization.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Every activity result is also passed to the Tencent SDK for the QQ login flow; no
        // request code is filtered here, so both SDKs receive each result.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired: onResume here is matched by onPause below.
        Lotuseed.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }
}
