/*
 * Lets the user write or edit the diary entry for one date, pairing a cropped photo with text,
 * then saves it to a remote API and can share the result to WeChat, QQ or Weibo as a rendered
 * image or as a link. The launching intent supplies the date string, the mode and whether to open
 * the share chooser at once; in edit mode the stored entry is fetched first. The screen swaps
 * between a preview panel headed by write_content and an edit panel holding write_edit; the
 * editor's text reaches the preview through the write_up handler, and save and share read the
 * preview, not the editor. The photo moves through one file, imageUrl: a camera shot or gallery
 * pick is cropped by uCrop back into it, and whether it exists decides if a save uploads a photo.
 * diaryId and thumbPhotoUrl, filled by the load or the save, are what link sharing needs.
 */
package com.jalmetia.thatime.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.mingle.widget.ShapeLoadingDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.jalmetia.thatime.MyApplicationManager;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.listener.BaseUiListener;
import com.jalmetia.thatime.model.LoadByDate;
import com.jalmetia.thatime.model.Report;
import com.jalmetia.thatime.model.SaveWithPhoto;
import com.jalmetia.thatime.util.CameraUtil;
import com.jalmetia.thatime.util.LocationUtils;
import com.jalmetia.thatime.util.ShareUtil;
import com.jalmetia.thatime.util.TimeUtils;
import com.jalmetia.thatime.util.Utils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * type:0代表首次写日记，1代表更新日记
 */
public class WriteActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, LocationUtils.OnLocationChangeListener, TextWatcher {

    /**
     * Request codes matched in onActivityResult; a camera or gallery result starts a crop under
     * PHOTO_CUT, whose result shows the photo.
     */
    private static final int PHOTO_CAMERA = 1;
    private static final int PHOTO_PICK = 2;
    private static final int PHOTO_CUT = 3;


    private Context context;
    private LinearLayout write_scroll;
    private ImageView write_photo;
    private TextView write_content;
    private ImageView write_pen;
    private LinearLayout write_content_linear;
    private LinearLayout write_preview_linear;
    private RelativeLayout write_save_rl;

    private TextView write_city;
    private TextView write_city_content;
    private TextView write_content_size;
    private EditText write_edit;
    private Dialog dialogPhotoChoose;
    private AlertDialog dialogGiveUp;
    private AlertDialog dialogShare;
    private PopupWindow popShare;
    private TextView pop_hint;
    private int shareType;

    /**
     * The single photo file shared by camera capture, crop output and upload; its name is computed
     * once, when the field is initialized, and imageUrl.exists() is the test for whether a photo
     * has been chosen.
     */
    private File imageUrl = new File(ThatimeApplication.FILE_THATIME, "photo" + CameraUtil.getPhotoFileName());
    /**
     * Where the composed share image is written, because the QQ image share takes a local file
     * path and the Weibo branch also saves it here.
     */
    private File imageUrlShare = new File(ThatimeApplication.FILE_THATIME, "share" + CameraUtil.getPhotoFileName());
    /**
     * Date string from the intent; parsed by TimeUtils for the two date labels and sent as
     * SpecDate in every request.
     */
    private String specDate;
    private int type;
    /**
     * Intent extra; a value of 1 opens the share-type dialog as soon as the views are built.
     */
    private int state;
    /**
     * Filled by initData in edit mode or by saveWithPhoto before sharing; link sharing builds its
     * URL from diaryId and passes thumbPhotoUrl as the thumbnail, so both are null until one of
     * those succeeds.
     */
    private String diaryId;
    private String thumbPhotoUrl;

    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * In edit mode the first change to write_content does not touch the save controls' visibility;
     * this flag is cleared after that first change, and later changes are handled as in create
     * mode.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before initView because initView branches on type and state and
        // formats specDate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        context = this;
        specDate = getIntent().getStringExtra("specDate");
        type = getIntent().getIntExtra("type", 0);
        state = getIntent().getIntExtra("state", 0);
        initView();
        // Only edit mode loads the stored entry; create mode starts from the layout's placeholder.
        if (type == 1) {
            initData();
        }
    }

    private void initView() {
        initDialog();
        initPop();

        write_scroll = (LinearLayout) findViewById(R.id.write_scroll);
        write_content = (TextView) findViewById(R.id.write_content);
        if (write_content != null) {
            write_content.setOnClickListener(this);
        }
        // Keeps the save controls hidden while the preview shows the placeholder and visible
        // otherwise; in create mode every change is applied, in edit mode every change after the
        // first.
        write_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (type == 0) {
                    // Example: the user collapses the editor with nothing typed, write_up sets the
                    // placeholder, and this branch hides write_save_rl.
                    if (s.toString().equals("在此留下您的印记...")) {
                        write_save_rl.setVisibility(View.INVISIBLE);
                    } else {
                        write_save_rl.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!isFirst) {
                        if (s.toString().equals("在此留下您的印记...")) {
                            write_save_rl.setVisibility(View.INVISIBLE);
                        } else {
                            write_save_rl.setVisibility(View.VISIBLE);
                        }
                    }
                    isFirst = false;
                }
            }
        });
        write_preview_linear = (LinearLayout) findViewById(R.id.write_preview_linear);
        write_content_linear = (LinearLayout) findViewById(R.id.write_content_linear);
        ImageView write_close = (ImageView) findViewById(R.id.write_close);
        if (write_close != null) {
            write_close.setOnClickListener(this);
        }
        write_edit = (EditText) findViewById(R.id.write_edit);
        if (write_edit != null) {
            // The activity itself is the editor's TextWatcher; only its afterTextChanged does
            // work, updating the length counter.
            write_edit.addTextChangedListener(this);
        }
        ImageView write_share = (ImageView) findViewById(R.id.write_share);
        if (write_share != null) {
            write_share.setOnClickListener(this);
        }
        ImageView write_back = (ImageView) findViewById(R.id.write_back);
        if (write_back != null) {
            write_back.setOnClickListener(this);
        }

        TextView write_date = (TextView) findViewById(R.id.write_date);
        TextView write_date_content = (TextView) findViewById(R.id.write_date_content);
        // The format gives a two-digit day, the English abbreviated month followed by a period,
        // and a four-digit year; Locale.ENGLISH keeps the month name in English whatever the
        // device language.
        Date date = TimeUtils.string2Date(specDate);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM. yyyy", Locale.ENGLISH);
        if (write_date != null) {
            write_date.setText(sdf.format(date));
        }
        if (write_date_content != null) {
            write_date_content.setText(sdf.format(date));
        }
        write_pen = (ImageView) findViewById(R.id.write_pen);
        // The pen is the way into the editor in edit mode, since onClick ignores taps on
        // write_content when type is 1.
        if (type == 0) {
            write_pen.setVisibility(View.GONE);
        } else {
            write_pen.setVisibility(View.VISIBLE);
            write_pen.setOnClickListener(this);
        }
        TextView write_name = (TextView) findViewById(R.id.write_name);

        // Signature line: "--" followed by the signed-in member's name.
        StringBuffer buffer = new StringBuffer();
        buffer.append("--").append(ThatimeApplication.member.getName());
        if (write_name != null) {
            write_name.setText(buffer);
        }

        write_city = (TextView) findViewById(R.id.write_city);
        write_city_content = (TextView) findViewById(R.id.write_city_content);
        // Only create mode asks for a location; the city labels are filled later by the
        // getLastKnownLocation callback, while edit mode shows the stored city from initData.
        if (type == 0) {
            Utils.init(this);
            LocationUtils.register(600000L, 1000L, this);
        }
        TextView write_up = (TextView) findViewById(R.id.write_up);
        if (write_up != null) {
            write_up.setOnClickListener(this);
        }
        write_content_size = (TextView) findViewById(R.id.write_content_size);

        write_photo = (ImageView) findViewById(R.id.write_photo);
        write_photo.setOnClickListener(this);

        ImageView write_save = (ImageView) findViewById(R.id.write_save);
        write_save.setOnClickListener(this);

        write_save_rl = (RelativeLayout) findViewById(R.id.write_save_rl);

        // dialogShare must already exist here, which is why initDialog runs at the top of
        // initView.
        if (state == 1) {
            dialogShare.show();
        }
    }

    /**
     * Builds the share popup; its four targets and cancel button all route to onClick, and the
     * dismiss listener undoes the window dimming that showPop applies.
     */
    private void initPop() {
        popShare = new PopupWindow(this);

        View pop_share = getLayoutInflater().inflate(R.layout.pop_share, null);
        ImageView pop_moments = (ImageView) pop_share.findViewById(R.id.pop_moments);
        ImageView pop_friend = (ImageView) pop_share.findViewById(R.id.pop_friend);
        ImageView pop_qq = (ImageView) pop_share.findViewById(R.id.pop_qq);
        ImageView pop_weibo = (ImageView) pop_share.findViewById(R.id.pop_weibo);
        TextView pop_cancel = (TextView) pop_share.findViewById(R.id.pop_cancel);

        pop_hint = (TextView) pop_share.findViewById(R.id.pop_hint);

        pop_moments.setOnClickListener(this);
        pop_friend.setOnClickListener(this);
        pop_qq.setOnClickListener(this);
        pop_weibo.setOnClickListener(this);
        pop_cancel.setOnClickListener(this);

        popShare.setContentView(pop_share);
        // A background drawable is set along with outside-touch so that touches outside the popup
        // dismiss it.
        popShare.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#dcddde"));
        popShare.setBackgroundDrawable(dw);
        popShare.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popShare.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popShare.setAnimationStyle(R.style.popwin_anim_style);
        popShare.setOnDismissListener(this);
    }


    /**
     * Creates the give-up dialog, the photo-vs-link share dialog, the photo source sheet and the
     * loading indicator; all must exist before any click or request that shows them.
     */
    private void initDialog() {
        View dialog_give_up_edit = getLayoutInflater().inflate(R.layout.dialog_give_up_edit, null);
        Button give_up_continue = (Button) dialog_give_up_edit.findViewById(R.id.give_up_continue);
        give_up_continue.setOnClickListener(this);
        Button give_up = (Button) dialog_give_up_edit.findViewById(R.id.give_up);
        give_up.setOnClickListener(this);
        dialogGiveUp = new AlertDialog.Builder(this, R.style.NoBackGroundDialog)
                .setView(dialog_give_up_edit)
                .create();
        // Not cancelable, so the user has to choose continue or give up.
        dialogGiveUp.setCancelable(false);
        // Looks up the platform's title divider by resource name and makes it fully transparent;
        // if the id or view is not found, nothing changes.
        int dividerId = dialogGiveUp.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogGiveUp.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.parseColor("#00ffffff"));
        }


        View dialog_share = getLayoutInflater().inflate(R.layout.dialog_share, null);
        Button share_photo = (Button) dialog_share.findViewById(R.id.share_photo);
        share_photo.setOnClickListener(this);
        Button share_link = (Button) dialog_share.findViewById(R.id.share_link);
        share_link.setOnClickListener(this);
        // Its two buttons set shareType to image (0) or link (1) before the target popup opens.
        dialogShare = new AlertDialog.Builder(this)
                .setView(dialog_share)
                .create();
        dialogShare.setCancelable(true);


        View view = getLayoutInflater().inflate(R.layout.dialog_photo_choose, null);
        Button pick = (Button) view.findViewById(R.id.pick);
        Button camera = (Button) view.findViewById(R.id.camera);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        pick.setOnClickListener(this);
        camera.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // The photo source sheet fills the width and sits at the bottom: y is set to the display
        // height so the window is placed against the bottom edge.
        dialogPhotoChoose = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialogPhotoChoose.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialogPhotoChoose.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogPhotoChoose.onWindowAttributesChanged(wl);
        dialogPhotoChoose.setCanceledOnTouchOutside(true);

        // Shown at the start of each request and dismissed in the success and error callbacks.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Posts Token and SpecDate; on success fills the photo, both text views, both city labels and
     * the ids used for link sharing, otherwise shows the server's error message.
     */
    private void initData() {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.diary-app.example/i/api/Diary/LoadByDate");
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        params.addBodyParameter("SpecDate", specDate);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Gson maps the response body onto LoadByDate; isSuccess decides which branch
                // runs.
                LoadByDate loadByDate = new Gson().fromJson(result, LoadByDate.class);
                if (loadByDate.isSuccess()) {
                    Picasso.with(context).load(loadByDate.getPhotoUrl()).into(write_photo);
                    write_content.setText(loadByDate.getContent());
                    // The editor gets the same text so edits start from the stored entry; the
                    // cursor is then placed after the last character.
                    write_edit.setText(loadByDate.getContent());
                    write_edit.setSelection(loadByDate.getContent().length());
                    write_city.setText(loadByDate.getCity());
                    write_city_content.setText(loadByDate.getCity());
                    diaryId = loadByDate.getDiaryId();
                    thumbPhotoUrl = loadByDate.getThumbPhotoUrl();
                } else {
                    Toast.makeText(context, loadByDate.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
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


    /**
     * One dispatcher, keyed by view id, for the screen's own views, the share popup and all three
     * dialogs.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Read once from the preview; save and share validate it against the placeholder and link
        // sharing uses it for the title and description.
        String content = write_content.getText().toString();
        switch (v.getId()) {
            case R.id.write_content:
                // Create mode only; in edit mode the pen button opens the editor.
                if (type == 0) {
                    write_preview_linear.setVisibility(View.GONE);
                    write_content_linear.setVisibility(View.VISIBLE);
                    write_edit.requestFocus();
                    // toggleSoftInput brings up the keyboard when it is hidden, so the focused
                    // editor can be typed into at once.
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.write_pen:
                write_preview_linear.setVisibility(View.GONE);
                write_content_linear.setVisibility(View.VISIBLE);
                write_edit.requestFocus();
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.write_photo:
                dialogPhotoChoose.show();
                break;
            case R.id.write_back:
                WriteActivity.this.finish();
                break;
            // Create mode needs both a photo and text; edit mode needs text and uploads a photo
            // only if a new one exists, else it sends just the text. Argument 0 means leave for
            // the preview list after saving. Example: edit mode, no new photo, changed text leads
            // to updateContent(0).
            case R.id.write_save:
                if (type == 0) {
                    if (imageUrl.exists()) {
                        if (content.equals("在此留下您的印记...")) {
                            Toast.makeText(context, "请添加一段文字！", Toast.LENGTH_SHORT).show();
                        } else {
                            saveWithPhoto(0);
                        }
                    } else {
                        Toast.makeText(context, "请选择一张图片哦！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (content.equals("在此留下您的印记...")) {
                        Toast.makeText(context, "请添加一段文字！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (imageUrl.exists()) {
                            saveWithPhoto(0);
                        } else {
                            updateContent(0);
                        }
                    }
                }
                break;
            // Same checks as save, but argument 1 makes a successful save open the share-type
            // dialog instead of leaving.
            case R.id.write_share:
                if (type == 0) {
                    if (imageUrl.exists()) {
                        if (content.equals("在此留下您的印记...")) {
                            Toast.makeText(context, "请添加一段文字！", Toast.LENGTH_SHORT).show();
                        } else {
                            saveWithPhoto(1);
                        }
                    } else {
                        Toast.makeText(context, "请选择一张图片哦！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (content.equals("在此留下您的印记...")) {
                        Toast.makeText(context, "请添加一段文字！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (imageUrl.exists()) {
                            saveWithPhoto(1);
                        } else {
                            updateContent(1);
                        }
                    }
                }
                break;
            // Gallery pick; its result returns under PHOTO_PICK and goes on to the crop.
            case R.id.pick:
                CameraUtil.startPick(context, PHOTO_PICK);
                dialogPhotoChoose.dismiss();
                break;
            case R.id.camera:
                // The camera writes straight into imageUrl, which onActivityResult then crops in
                // place.
                CameraUtil.startCamera(context, imageUrl, PHOTO_CAMERA);
                dialogPhotoChoose.dismiss();
                break;
            case R.id.cancel:
                dialogPhotoChoose.dismiss();
                break;
            // shareType is read by the four target buttons; the hint text tells the user which
            // mode they picked.
            case R.id.share_photo:
                shareType = 0;
                pop_hint.setText("以图片形式分享");
                dialogShare.dismiss();
                showPop();
                break;
            case R.id.share_link:
                shareType = 1;
                pop_hint.setText("以链接形式分享");
                dialogShare.dismiss();
                showPop();
                break;
            // Image mode renders the page, appends the QR bitmap beneath it and sends the result
            // as a WeChat image to the timeline scene; link mode calls ShareUtil with 1 here and 0
            // from the friend button.
            case R.id.pop_moments:
                if (shareType == 0) {
                    Bitmap cachebmp = loadBitmapFromView(write_scroll);
                    Bitmap second = BitmapFactory.decodeResource(getResources(), R.mipmap.qr_code);
                    Bitmap bitmap = addBitmap(cachebmp, second);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = new WXImageObject(bitmap);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the request's transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    ThatimeApplication.wxApi.sendReq(req);
                } else {
                    ShareUtil.shareWechat(context, 1, "那时Thatime:" + content, content, "http://www.diary-app.example/m/" + diaryId, thumbPhotoUrl);
                }
                popShare.dismiss();
                break;
            // Same image as the timeline share, sent to the WXSceneSession chat scene instead.
            case R.id.pop_friend:
                if (shareType == 0) {
                    Bitmap cachebmp = loadBitmapFromView(write_scroll);
                    Bitmap second = BitmapFactory.decodeResource(getResources(), R.mipmap.qr_code);
                    Bitmap bitmap = addBitmap(cachebmp, second);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = new WXImageObject(bitmap);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    ThatimeApplication.wxApi.sendReq(req);
                } else {
                    ShareUtil.shareWechat(context, 0, "那时Thatime:" + content, content, "http://www.diary-app.example/m/" + diaryId, thumbPhotoUrl);
                }
                popShare.dismiss();
                break;
            case R.id.pop_qq:
                if (shareType == 0) {
                    Bitmap cachebmp = loadBitmapFromView(write_scroll);
                    Bitmap second = BitmapFactory.decodeResource(getResources(), R.mipmap.qr_code);
                    Bitmap bitmap = addBitmap(cachebmp, second);
                    // The QQ image share is given a file path rather than a bitmap, so the
                    // composed image is saved to imageUrlShare first.
                    CameraUtil.saveBitmap(imageUrlShare, bitmap);
                    final Bundle params = new Bundle();
                    params.putString("imageLocalUrl", imageUrlShare.getAbsolutePath());
                    params.putString("appName", "那时Thatime");
                    // 5: share to QQ as an image
                    params.putInt("req_type", 5);
                    ThatimeApplication.tencent.shareToQQ(this, params, new BaseUiListener());
                } else {
                    ShareUtil.shareQQ(this, "那时Thatime:" + content, content, "http://www.diary-app.example/m/" + diaryId, thumbPhotoUrl);
                }
                popShare.dismiss();
                break;
            // The Weibo image share embeds the bitmap in the message itself; it is also saved to
            // imageUrlShare.
            case R.id.pop_weibo:
                if (shareType == 0) {
                    Bitmap cachebmp = loadBitmapFromView(write_scroll);
                    Bitmap second = BitmapFactory.decodeResource(getResources(), R.mipmap.qr_code);
                    Bitmap bitmap = addBitmap(cachebmp, second);
                    CameraUtil.saveBitmap(imageUrlShare, bitmap);
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
                    weiboMessage.imageObject = new ImageObject();
                    weiboMessage.imageObject.setImageObject(bitmap);
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    ThatimeApplication.weiboAPI.sendRequest(this, request);
                } else {
                    ShareUtil.shareWeiBo(this, "那时Thatime:" + content, content, "http://www.diary-app.example/m/" + diaryId, thumbPhotoUrl);
                }
                popShare.dismiss();
                break;
            case R.id.pop_cancel:
                popShare.dismiss();
                break;
            // Closing the editor asks first; give_up_continue keeps editing, give_up discards
            // changes.
            case R.id.write_close:
                dialogGiveUp.show();
                break;
            case R.id.give_up_continue:
                dialogGiveUp.dismiss();
                break;
            // Returns to the preview and copies the editor text into it; empty text becomes the
            // placeholder, which the write_content watcher uses to hide the save controls.
            case R.id.write_up:
                write_preview_linear.setVisibility(View.VISIBLE);
                write_content_linear.setVisibility(View.GONE);
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                String text = write_edit.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    write_content.setText("在此留下您的印记...");
                } else {
                    write_content.setText(text);
                }
                break;
            // Discards edits by resetting the editor to what the preview shows, mapping the
            // placeholder back to an empty string, then returns to the preview.
            case R.id.give_up:
                dialogGiveUp.dismiss();
                String trim = write_content.getText().toString();
                if (trim.equals("在此留下您的印记...")) {
                    write_edit.setText("");
                } else {
                    write_edit.setText(trim);
                }

                write_preview_linear.setVisibility(View.VISIBLE);
                write_content_linear.setVisibility(View.GONE);
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }


    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap, so it must have a
     * non-zero width and height. The pen icon is hidden during the draw so it is not in the shared
     * image, and shown again only in edit mode, the only mode where it is visible.
     */
    private Bitmap loadBitmapFromView(View v) {
        write_pen.setVisibility(View.GONE);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        if (type == 1) {
            write_pen.setVisibility(View.VISIBLE);
        }
        return b;
    }

    /**
     * Stacks second directly under first on a canvas as wide as first. Example: a 1080x1500 page
     * and a 300x300 code give a 1080x1800 result with the code drawn at x 0, y 1500; any part of
     * second wider than first is cut off.
     */
    private Bitmap addBitmap(Bitmap first, Bitmap second) {
        int width = first.getWidth();
        int height = first.getHeight() + second.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, 0, first.getHeight(), null);
        return result;
    }

    /**
     * Sends the preview text for the existing entry without a photo. The parameter hides the type
     * field: 0 leaves for the preview list, 1 opens the share-type dialog. diaryId and
     * thumbPhotoUrl are not refreshed here, so link sharing keeps the values from initData.
     */
    private void updateContent(final int type) {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.diary-app.example/i/api/Diary/UpdateContent");
        params.addBodyParameter("SpecDate", specDate);
        params.addBodyParameter("Content", write_content.getText().toString());
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Report report = new Gson().fromJson(result, Report.class);
                if (report.isSuccess()) {
                    if (type == 0) {
                        // On success MyApplicationManager.exit() is called before
                        // DiaryListPreviewActivity is started with the same date.
                        MyApplicationManager.getInstance().exit();
                        Intent intent = new Intent(context, DiaryListPreviewActivity.class);
                        intent.putExtra("specDate", specDate);
                        startActivity(intent);
                    } else {
                        dialogShare.show();
                    }
                } else {
                    Toast.makeText(context, report.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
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

    /**
     * Sends the city label, date, preview text, token and the imageUrl file in one post; the
     * parameter has the same meaning as in updateContent. Before the share path opens the dialog
     * it stores the returned diaryId and thumbnail, so a link share points at the saved entry.
     */
    private void saveWithPhoto(final int type) {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.diary-app.example/i/api/Diary/SaveWithPhoto");
        params.addBodyParameter("City", write_city.getText().toString());
        params.addBodyParameter("SpecDate", specDate);
        params.addBodyParameter("Content", write_content.getText().toString());
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        // The photo is added as a File body parameter, unlike the other parameters, which are
        // strings.
        params.addBodyParameter("Photo", imageUrl);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SaveWithPhoto saveWithPhoto = new Gson().fromJson(result, SaveWithPhoto.class);
                if (saveWithPhoto.isSuccess()) {
                    if (type == 0) {
                        MyApplicationManager.getInstance().exit();
                        Intent intent = new Intent(context, DiaryListPreviewActivity.class);
                        intent.putExtra("specDate", specDate);
                        startActivity(intent);
                    } else {
                        thumbPhotoUrl = saveWithPhoto.getThumbPhotoUrl();
                        diaryId = saveWithPhoto.getDiaryId();
                        dialogShare.show();
                    }
                } else {
                    Toast.makeText(context, saveWithPhoto.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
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

    /**
     * Shows the popup at the bottom centre, anchored via a freshly inflated copy of the layout,
     * and dims the activity window to half opacity; onDismiss sets it back to 1.0.
     */
    private void showPop() {
        popShare.showAtLocation(getLayoutInflater().inflate(R.layout.activity_write, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }


    /**
     * Callback registered in create mode: the coordinates are turned into a locality name that is
     * put in both city labels, and saveWithPhoto later sends the first of them as City.
     */
    @Override
    public void getLastKnownLocation(Location location) {
        if (write_city != null) {
            write_city.setText(LocationUtils.getLocality(location.getLatitude(), location.getLongitude()));
            write_city_content.setText(LocationUtils.getLocality(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows the editor's length over 4000. Example: 12 characters typed gives "12/4000".
     */
    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        write_content_size.setText(new StringBuffer().append(length).append("/4000"));
    }

    /**
     * Camera and gallery results both go to uCrop with imageUrl as the destination, so the cropped
     * photo replaces whatever the file held. The camera case crops the file in place, using it as
     * source and destination; a result other than RESULT_OK in any step does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_CAMERA:
                if (resultCode == RESULT_OK) {
                    Uri destinationUri = Uri.fromFile(imageUrl);
                    UCrop uCrop = UCrop.of(destinationUri, destinationUri);
                    UCrop.Options options = new UCrop.Options();
                    // Three preset ratios, with the one at index 1 (4:3) selected first;
                    // free-style cropping is off, so only these shapes are offered.
                    options.setAspectRatioOptions(1, new AspectRatio("1:1", 1, 1), new AspectRatio("4:3", 4, 3), new AspectRatio("3:4", 3, 4));
                    options.setFreeStyleCropEnabled(false);
                    options.setHideBottomControls(false);
                    options.setCropFrameColor(Color.parseColor("#ffffff"));
                    options.setShowCropGrid(false);
                    // NONE for all three tabs' gestures, so the image cannot be scaled, rotated or
                    // moved while cropping.
                    options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.NONE);
                    uCrop.withOptions(options);
                    uCrop.start(this, PHOTO_CUT);
                }
                break;
            case PHOTO_PICK:
                if (resultCode == RESULT_OK) {
                    Uri sourceUri = data.getData();
                    Uri destinationUri = Uri.fromFile(imageUrl);
                    UCrop uCrop = UCrop.of(sourceUri, destinationUri);
                    UCrop.Options options = new UCrop.Options();
                    options.setAspectRatioOptions(1, new AspectRatio("1:1", 1, 1), new AspectRatio("4:3", 4, 3), new AspectRatio("3:4", 3, 4));
                    options.setFreeStyleCropEnabled(false);
                    options.setHideBottomControls(false);
                    options.setCropFrameColor(Color.parseColor("#ffffff"));
                    options.setShowCropGrid(false);
                    options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.NONE);
                    uCrop.withOptions(options);
                    uCrop.start(this, PHOTO_CUT);
                }
                break;
            case PHOTO_CUT:
                if (resultCode == RESULT_OK) {
                    // Decodes the cropped file at full size for the preview and shows the save
                    // controls, since a photo is now ready.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUrl.getAbsolutePath());
                    write_photo.setImageBitmap(bitmap);
                    write_save_rl.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics SDK session tracking, paired with the onPause call below so each visible
        // period is recorded.
        Lotuseed.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }
}
