/*
 * Lets the user complete a profile with a name, a gender and an avatar, then submits it and moves
 * on to HomePageActivity. The token and mobile arrive as Intent extras, and the mobile is only
 * displayed. The avatar comes from the camera or the gallery and goes through a crop step back
 * into onActivityResult. The result is saved into the file imageUrl, which the submit check and
 * the upload then read. On a successful upload the shared member and SHARED preferences are
 * updated before the next screen starts.
 */
package com.jalmetia.thatime.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.jalmetia.thatime.MyApplicationManager;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.Report;
import com.jalmetia.thatime.util.CameraUtil;
import com.jalmetia.thatime.util.CircleTransform;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 完善信息
 */
public class PerfectInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag when the raw server response is logged in updateProfile.
     */
    public static final String TAG = PerfectInformationActivity.class.getSimpleName();
    private Context context;
    private Dialog dialog;
    private Dialog dialogSex;

    private ImageView perfect_head;
    private EditText perfect_name;
    private TextView perfect_sex;

    // 请求码
    private static final int PHOTO_CAMERA = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct.
     */
    private static final int PHOTO_PICK = 2;
    /**
     * Both the camera and the gallery paths end in a crop launched with this code, so the cropped
     * bitmap is handled in one place.
     */
    private static final int PHOTO_CUT = 3;

    /**
     * One file per activity instance, named once when the activity is constructed. The camera
     * writes into it, the crop result is saved over it, and it is uploaded as Avatar. Whether it
     * exists is the only test that an avatar has been chosen.
     */
    private File imageUrl = new File(ThatimeApplication.FILE_THATIME, "headImage" + CameraUtil.getPhotoFileName());
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Taken from the Intent extras. Written to the shared member only after the server accepts the
     * profile.
     */
    private String mobile;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);

        context = this;
        // The extras must be read before initView, because initView puts mobile into
        // perfect_mobile.
        token = getIntent().getStringExtra("token");
        mobile = getIntent().getStringExtra("mobile");

        initView();

    }

    private void initView() {

        // Built first so that dialog and dialogSex are not null by the time a click handler calls
        // show() on them.
        initDialog();

        ImageView perfect_back = (ImageView) findViewById(R.id.perfect_back);
        if (perfect_back != null) {
            perfect_back.setOnClickListener(this);
        }

        Button perfect = (Button) findViewById(R.id.perfect);
        if (perfect != null) {
            perfect.setOnClickListener(this);
        }

        perfect_head = (ImageView) findViewById(R.id.perfect_head);
        if (perfect_head != null) {
            perfect_head.setOnClickListener(this);
        }

        TextView perfect_mobile = (TextView) findViewById(R.id.perfect_mobile);
        if (perfect_mobile != null) {
            perfect_mobile.setText(mobile);
        }

        perfect_name = (EditText) findViewById(R.id.perfect_name);
        perfect_sex = (TextView) findViewById(R.id.perfect_sex);
        if (perfect_sex != null) {
            perfect_sex.setOnClickListener(this);
        }

    }

    /**
     * Builds the loading dialog and two dialogs with the same window setup, one for choosing a
     * photo source and one for choosing a gender. Their buttons all report to this activity's
     * onClick, so every button id across the layouts must be unique.
     */
    private void initDialog() {

        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);

        View view = getLayoutInflater().inflate(R.layout.dialog_photo_choose, null);

        Button pick = (Button) view.findViewById(R.id.pick);
        Button camera = (Button) view.findViewById(R.id.camera);
        Button cancel = (Button) view.findViewById(R.id.cancel);

        pick.setOnClickListener(this);
        camera.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // 创建对话框
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The y offset is set to the full display height while x stays 0. Width and height below
        // make the dialog span the screen width and wrap its content.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示位置
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);

        View sex = getLayoutInflater().inflate(R.layout.dialog_sex_choose, null);

        Button sex_man = (Button) sex.findViewById(R.id.sex_man);
        Button sex_woman = (Button) sex.findViewById(R.id.sex_woman);
        Button sex_cancel = (Button) sex.findViewById(R.id.sex_cancel);

        sex_man.setOnClickListener(this);
        sex_woman.setOnClickListener(this);
        sex_cancel.setOnClickListener(this);

        // 创建对话框
        dialogSex = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialogSex.setContentView(sex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window windowSex = dialogSex.getWindow();
        // 设置显示动画
        windowSex.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wlSex = windowSex.getAttributes();
        wlSex.x = 0;
        wlSex.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示位置
        wlSex.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlSex.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialogSex.onWindowAttributesChanged(wlSex);
        // 设置点击外围解散
        dialogSex.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // A single switch handles the activity's own views and the buttons inside both dialogs.
        switch (v.getId()) {
            case R.id.perfect_back:
                finish();
                break;
            case R.id.perfect_head:
                dialog.show();
                break;
            case R.id.perfect_sex:
                dialogSex.show();
                break;
            case R.id.perfect:
                // Checks run in a fixed order: avatar file, then name, then gender. Only the first
                // failure is shown as a toast, and nothing is sent until all three pass.
                if (imageUrl.exists()) {
                    final String name = perfect_name.getText().toString().trim();
                    String sex = perfect_sex.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(context, "姓名不能为空！", Toast.LENGTH_SHORT).show();
                    } else if (sex.equals("性别")) {
                        Toast.makeText(context, "性别不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        updateProfile();
                    }
                } else {
                    Toast.makeText(context, "请选择头像！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pick:
                // The dialog is dismissed right after launching the picker. The chosen image
                // arrives later in onActivityResult under PHOTO_PICK.
                CameraUtil.startPick(context, PHOTO_PICK);
                dialog.dismiss();
                break;
            case R.id.camera:
                // The camera is given imageUrl as its target, and the PHOTO_CAMERA branch later
                // reads the photo back from that same file.
                CameraUtil.startCamera(context, imageUrl, PHOTO_CAMERA);
                dialog.dismiss();
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.sex_man:
                perfect_sex.setText("男");
                // Gives the label the same colour after either choice. It is set on every pick
                // because the label's starting colour comes from the layout.
                perfect_sex.setTextColor(Color.parseColor("#464646"));
                dialogSex.dismiss();
                break;
            case R.id.sex_woman:
                perfect_sex.setText("女");
                perfect_sex.setTextColor(Color.parseColor("#464646"));
                dialogSex.dismiss();
                break;
            case R.id.sex_cancel:
                dialogSex.dismiss();
                break;
        }
    }

    /**
     * Sends the profile as a multipart POST. Name and gender are read again from the views, so
     * they match what onClick just validated, since nothing runs in between.
     */
    private void updateProfile() {

        shapeLoadingDialog.show();

        RequestParams params = new RequestParams("https://www.diary.example/i/api/Member/UpdateProfile");
        // Multipart is needed because Avatar is sent as a File body part, not as plain text.
        params.setMultipart(true);
        final String name = perfect_name.getText().toString().trim();
        String sex = perfect_sex.getText().toString().trim();
        params.addBodyParameter("Name", name);
        params.addBodyParameter("Gender", sex);
        params.addBodyParameter("Token", token);
        params.addBodyParameter("Avatar", imageUrl);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, result);
                Report report = new Gson().fromJson(result, Report.class);
                // On success, MyApplicationManager exit() runs first. Then the member gets the
                // token, name and mobile, and hasTodayDiary is set to false. The token is stored
                // under 'token' and HomePageActivity is started.
                if (report.isSuccess()) {
                    MyApplicationManager.getInstance().exit();
                    ThatimeApplication.member.setToken(token);
                    ThatimeApplication.member.setName(name);
                    ThatimeApplication.member.setMobile(mobile);
                    ThatimeApplication.member.setHasTodayDiary(false);
                    // commit() writes the preference synchronously, so the token is stored before
                    // HomePageActivity starts.
                    ThatimeApplication.SHARED.edit().putString("token", token).commit();
                    startActivity(new Intent(context, HomePageActivity.class));
                } else {
                    Toast.makeText(context, report.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // The loading dialog is dismissed on both branches of onSuccess, and onError
                // dismisses it as well.
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                shapeLoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera and gallery branches both pass 1, 1, 180, 180 and PHOTO_CUT to
        // CameraUtil.startPhotoZoom. Only a PHOTO_CUT result ever writes the avatar file.
        switch (requestCode) {
            case PHOTO_CAMERA:
                // 当处理图片结果有返回时进行返回图片处理
                if (resultCode == RESULT_OK) {
                    // The crop input is the camera's output file, reached through a file Uri.
                    CameraUtil.startPhotoZoom(context, Uri.fromFile(imageUrl), 1, 1, 180, 180, PHOTO_CUT);
                }
                break;
            case PHOTO_PICK:
                // 当处理图片结果有返回时进行返回图片处理
                if (resultCode == RESULT_OK) {
                    // For a gallery pick, the source is the content Uri carried in the result
                    // Intent.
                    CameraUtil.startPhotoZoom(context, data.getData(), 1, 1, 180, 180, PHOTO_CUT);
                }
                break;
            case PHOTO_CUT:
                if (resultCode == RESULT_OK) {
                    // The cropped image is read as a Bitmap from the extras under 'data'. Saving
                    // it over imageUrl makes imageUrl.exists() true even when the image came from
                    // the gallery.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap bmp = bundle.getParcelable("data");
                        CameraUtil.saveBitmap(imageUrl, bmp);
                        // NO_CACHE stops Picasso from reusing a memory-cached bitmap for this
                        // path. The same file is rewritten on every crop, so without it the view
                        // could show an older image.
                        Picasso.with(context).load(imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CircleTransform()).into(perfect_head);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so that the Lotuseed library sees each time the screen
        // is shown and hidden.
        Lotuseed.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }
}
