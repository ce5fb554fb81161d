/*
 * Receives WeChat SDK callbacks for login authorization and message sharing. On creation it builds
 * and registers an API handle, then hands it the launching intent, which leads to a call to onResp
 * on this activity. A successful authorization starts a chain of three asynchronous HTTP calls.
 * The first exchanges the code for an access token and openid, the second fetches the user
 * profile, and the third posts that profile to the app's own server. The server reply either opens
 * phone binding when no mobile is on record, or stores the token and member fields in
 * application-wide state and opens the home page. Error replies and network errors show a toast
 * and close the activity.
 */
package com.jalmetia.thatime.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalmetia.thatime.MyApplicationManager;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.activity.BindPhoneActivity;
import com.jalmetia.thatime.activity.HomePageActivity;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.QQLogin;
import com.jalmetia.thatime.model.WxInformation;
import com.jalmetia.thatime.model.WxToken;
import com.jalmetia.thatime.util.PhoneUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信登录、分享回调操作
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    public static final String TAG = WXEntryActivity.class.getSimpleName();
    /**
     * SDK handle created in onCreate; handleIntent uses it to deliver results to this activity's
     * onReq or onResp.
     */
    private IWXAPI api;

    /**
     * Activity reference kept so the anonymous HTTP callbacks can show toasts, build intents and
     * read the device id.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        context = WXEntryActivity.this;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);// false表示不校验签名
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Parses the WeChat result carried in the launching intent and calls back onReq or onResp
        // on this object.
        api.handleIntent(getIntent(), this);
    }

    /**
     * Requests started from the WeChat side are ignored, and the activity stays open in that case.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Dispatches on response type: login authorization continues the network chain, share results
     * close the activity with a toast, and any other type does nothing.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:// 授权
                // Only ERR_OK continues; cancellation, denial and every other code end the login
                // here.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // 授权成功
                    getUserInformation(baseResp);
                }
                else {
                    Toast.makeText(this, "微信授权登录失败！", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:// 分享消息到微信
                // Every share outcome closes the activity; only the toast text differs by error
                // code.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        finish();
                        Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        finish();
                        Toast.makeText(this, "分享已取消！", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        finish();
                        Toast.makeText(this, "分享被拒绝！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        finish();
                        Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * 登录失败：提示并关闭回调页
     */
    private void loginFailed(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 得到用户微信token
     */
    public void getUserInformation(BaseResp baseResp) {
        // The cast holds because onResp calls this only for COMMAND_SENDAUTH responses; the code
        // is WeChat's one-time authorization code.
        String code = ((SendAuth.Resp) baseResp).code;
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                + "&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        RequestParams params = new RequestParams(path);
        // Asynchronous GET, so this method returns before the token is known and the chain
        // continues in onSuccess.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // 解析json，获取access_token和openid
                Gson gson = new Gson();
                WxToken wxToken = gson.fromJson(s, WxToken.class);
                String access_token = wxToken.getAccess_token();
                String openid = wxToken.getOpenid();
                // An error body still parses, just without access_token, so an empty token is the
                // failure test.
                if (TextUtils.isEmpty(access_token)) { // 错误回复，如code已失效
                    loginFailed("微信授权登录失败！");
                    return;
                }
                // unionid is saved with a synchronous commit before the profile request starts.
                SharedPreferences.Editor editor = ThatimeApplication.SHARED.edit();
                editor.putString("unionid", wxToken.getUnionid());
                editor.commit();
                // Second step of the chain, reached only with a non-empty token.
                getInformation(access_token, openid);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loginFailed("网络异常，请稍后重试！");
            }

            // Cancellation is not handled, so the activity stays open if the request is cancelled.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 得到用户信息
     */
    public void getInformation(String access_token, String openid) {
        // Profile request authorized by the token and openid from the first step.
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        RequestParams params = new RequestParams(path);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // 解析json，获取用户个人信息
                Gson gson = new Gson();
                WxInformation wxInformation = gson.fromJson(s, WxInformation.class);
                // The profile error reply lacks openid, so an empty openid marks failure.
                if (TextUtils.isEmpty(wxInformation.getOpenid())) { // 错误回复
                    loginFailed("微信授权登录失败！");
                    return;
                }
                // 将信息传给服务器
                RequestParams params = new RequestParams("https://www.app.example/i/api/Member/WeixinLogin");
                String deviceId = PhoneUtil.getDeviceId(context);
                // Token is posted empty in this request; the server's token comes back in the
                // reply.
                params.addBodyParameter("Token", "");
                params.addBodyParameter("DeviceId", deviceId);
                params.addBodyParameter("OpenId", wxInformation.getOpenid());
                params.addBodyParameter("UnionId", wxInformation.getUnionid());
                params.addBodyParameter("NickName", wxInformation.getNickname());
                params.addBodyParameter("Avatar", wxInformation.getHeadimgurl());
                params.addBodyParameter("Country", wxInformation.getCountry());
                params.addBodyParameter("Province", wxInformation.getProvince());
                params.addBodyParameter("City", wxInformation.getCity());
                // 1:男 2：女 其他：未知
                if ("1".equals(wxInformation.getSex())) {
                    params.addBodyParameter("Gender", "男");
                }
                else if ("2".equals(wxInformation.getSex())) {
                    params.addBodyParameter("Gender", "女");
                }
                else {
                    params.addBodyParameter("Gender", "");
                }
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Gson gson = new Gson();
                        // The server reply is parsed with the QQLogin model, which supplies the
                        // success flag, token, mobile, name and today-diary flag.
                        QQLogin qqLogin = gson.fromJson(s, QQLogin.class);
                        if (qqLogin.isSuccess()) {
                            // A login with no mobile number goes to phone binding, passing the
                            // server token as the "token" extra; nothing is saved locally in this
                            // branch.
                            if (TextUtils.isEmpty(qqLogin.getMobile())) {
                                Intent intent = new Intent(context, BindPhoneActivity.class);
                                intent.putExtra("token", qqLogin.getToken());
                                startActivity(intent);
                                finish();
                            }
                            else {
                                // 登录成功保存token
                                MyApplicationManager.getInstance().exit();
                                // Only in this branch is the login kept: after the application
                                // manager's exit call, the token is committed to preferences and
                                // copied with name, mobile and the today-diary flag into
                                // ThatimeApplication.member before the home page opens.
                                ThatimeApplication.SHARED.edit().putString("token", qqLogin.getToken()).commit();
                                ThatimeApplication.member.setToken(qqLogin.getToken());
                                ThatimeApplication.member.setName(qqLogin.getName());
                                ThatimeApplication.member.setMobile(qqLogin.getMobile());
                                ThatimeApplication.member.setHasTodayDiary(qqLogin.isHasTodayDiary());
                                startActivity(new Intent(context, HomePageActivity.class));
                            }
                        }
                        else {
                            // A failure reported by the server shows the server's own message
                            // instead of a fixed text.
                            Toast.makeText(context, qqLogin.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Network failure of the server login step ends the login.
                        loginFailed("网络异常，请稍后重试！");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network failure of the profile request ends the login.
                loginFailed("网络异常，请稍后重试！");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
