/*
 * Shows the app's home screen. On creation and on every resume it posts the member's token to the
 * diary "Today" endpoint. On success it writes the diary and visitor counts with the number
 * coloured, stores the parsed result in ThatimeApplication.today and sets the member's
 * has-today-diary flag. That flag decides which child of the write button is visible and whether a
 * tap opens today's diary list or the write screen. A top-right bubble popup offers share and
 * settings, and share opens a bottom popup with four share targets, each popup dimming the window
 * to half opacity until onDismiss restores it.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.mingle.widget.ShapeLoadingDialog;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.Today;
import com.jalmetia.thatime.util.CameraUtil;
import com.jalmetia.thatime.util.ShareUtil;
import com.jalmetia.thatime.util.TimeUtils;
import com.jalmetia.thatime.view.BubblePopupWindow;

import java.io.File;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页
 *
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener{

    /**
     * Filled in onSuccess with the total diary count; a tap opens the diary list preview for the
     * current date.
     */
    private TextView home_totalDiaryCount;

    /**
     * Holds this activity, set in onCreate before any request or click can use it; the request
     * callbacks and the intents use it as their Context.
     */
    private Context context;

    private TextView home_totalVisitors;

    /**
     * Top-right popup holding the share and settings entries; built in initPop and shown from the
     * more button.
     */
    private BubblePopupWindow bubblePopupWindow;

    /**
     * Write button with two children: the first is shown when no diary exists for today and the
     * second when one does, and onSuccess switches them.
     */
    private RelativeLayout home_write;

    /**
     * Title, summary and link are the same for all four share targets handled in onClick.
     */
    public static final String  SHARE_TITLE ="我在用“那时”记录生活，你也来吧";
    public static final String  SHARE_SUMMARY ="帮你留住回忆，把每天的心情、留影凝固成册";
    public static final String  SHARE_URL ="http://www.diary.example/m/Home/About";

    /**
     * Created once in initView and reused by every initData call; the request callbacks dismiss
     * it.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * Bottom share popup; every share and cancel branch in onClick dismisses it.
     */
    private PopupWindow popShare;

    /**
     * Local file that the QQ branch writes the share icon into before passing its absolute path;
     * it is rewritten on each QQ tap.
     */
    private File imageUrl = new File(ThatimeApplication.FILE_THATIME,"share_icon.png");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        context = this;
        // initView must run first, because initData shows shapeLoadingDialog at once and its
        // callback writes into the text views and the write button, all of which initView creates.
        initView();
        initData();
    }

    private void initData() {
        // The dialog is shown on every call, including each resume. Because it cannot be cancelled
        // by an outside touch, it stays up until onSuccess or onError dismisses it.
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.diary.example/i/api/Diary/Today");
        // ThatimeApplication.member must already be set; its token is the only body parameter of
        // the POST.
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The JSON is parsed with Gson into Today; isSuccess decides whether the counts
                // are applied or the server's error message is shown.
                Today today = new Gson().fromJson(result, Today.class);
                if (today.isSuccess()) {
                    // Stored on the application so other screens can read the latest result
                    // without a new request.
                    ThatimeApplication.today = today;
                    StringBuffer buffer = new StringBuffer().append("你已经写过").
                            append(today.getTotalDiaryCount()).append("天日记");
                    SpannableStringBuilder builder = new SpannableStringBuilder(buffer);
                    // The prefix 你已经写过 is exactly five characters and contains no 天, so the span
                    // starts right after it and ends at the first 天, covering only the count: for
                    // a count of 12 the text is 你已经写过12天日记 and indices 5 to 7 colour "12".
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00bcbe")), 5, buffer.indexOf("天"),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    home_totalDiaryCount.setText(builder);
                    StringBuffer bufferOne = new StringBuffer().append("有").append(today.getTotalVisitors()).
                            append("人来访问过了");
                    SpannableStringBuilder builderOne = new SpannableStringBuilder(bufferOne);
                    // Same approach with a one-character prefix: for 3 visitors the text 有3人来访问过了
                    // gets indices 1 to 2 coloured, which is just "3".
                    builderOne.setSpan(new ForegroundColorSpan(Color.parseColor("#00bcbe")), 1, bufferOne.indexOf("人"),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    home_totalVisitors.setText(builderOne);

                    // Missing or empty content means no diary has been written today; this flag
                    // also drives the home_write branch in onClick.
                    if (TextUtils.isEmpty(today.getContent())) {
                        ThatimeApplication.member.setHasTodayDiary(false);
                    } else {
                        ThatimeApplication.member.setHasTodayDiary(true);
                    }

                    if (ThatimeApplication.member.isHasTodayDiary()) {
                        // Exactly one of the two children is visible: the second when today's
                        // diary exists, the first otherwise.
                        home_write.getChildAt(0).setVisibility(View.GONE);
                        home_write.getChildAt(1).setVisibility(View.VISIBLE);
                    } else {
                        home_write.getChildAt(0).setVisibility(View.VISIBLE);
                        home_write.getChildAt(1).setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(context, today.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // Reached on both the success and the error-message paths, so the dialog closes
                // once the server has answered.
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request or parse failures land here; the dialog is closed and a generic network
                // error is shown instead of the server's message.
                shapeLoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        initPop();
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        home_write = (RelativeLayout) findViewById(R.id.home_write);
        if (home_write != null) {
            home_write.setOnClickListener(this);
        }
        ImageView home_calendar = (ImageView) findViewById(R.id.home_calendar);
        if (home_calendar != null) {
            home_calendar.setOnClickListener(this);
        }
        home_totalDiaryCount = (TextView) findViewById(R.id.home_totalDiaryCount);
        // Both counts are clickable: this one opens the diary list preview, the visitor count the
        // visitors record.
        home_totalDiaryCount.setOnClickListener(this);
        home_totalVisitors = (TextView) findViewById(R.id.home_totalVisitors);
        home_totalVisitors.setOnClickListener(this);
        ImageView home_more = (ImageView) findViewById(R.id.home_more);
        home_more.setOnClickListener(this);
    }

    //设置悬浮框
    private void initPop() {
        //右上角悬浮框
        bubblePopupWindow = new BubblePopupWindow(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_setting, null);
        LinearLayout pop_share = (LinearLayout) inflate.findViewById(R.id.pop_share);
        pop_share.setOnClickListener(this);
        LinearLayout pop_setting = (LinearLayout) inflate.findViewById(R.id.pop_setting);
        pop_setting.setOnClickListener(this);
        // Both popups register this activity as their dismiss listener, so closing either one
        // returns the window alpha to 1 in onDismiss.
        bubblePopupWindow.setBubbleView(inflate);
        bubblePopupWindow.setOutsideTouchable(true);
        bubblePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        bubblePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        bubblePopupWindow.setOnDismissListener(this);

        //底部分享弹出框
        popShare = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.pop_share, null);
        ImageView pop_moments = (ImageView) view.findViewById(R.id.pop_moments);
        ImageView pop_friend = (ImageView) view.findViewById(R.id.pop_friend);
        ImageView pop_qq = (ImageView) view.findViewById(R.id.pop_qq);
        ImageView pop_weibo = (ImageView) view.findViewById(R.id.pop_weibo);
        TextView pop_cancel = (TextView) view.findViewById(R.id.pop_cancel);
        TextView pop_hint = (TextView) view.findViewById(R.id.pop_hint);
        pop_hint.setText("将APP分享至");
        pop_moments.setOnClickListener(this);
        pop_friend.setOnClickListener(this);
        pop_qq.setOnClickListener(this);
        pop_weibo.setOnClickListener(this);
        pop_cancel.setOnClickListener(this);
        popShare.setContentView(view);
        popShare.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#dcddde"));
        // The pale grey drawable becomes the share popup's background, and setOutsideTouchable
        // lets a touch outside close it.
        popShare.setBackgroundDrawable(dw);
        popShare.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popShare.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popShare.setAnimationStyle(R.style.popwin_anim_style);
        popShare.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // Computed on every click as the current time in yyyy-MM-dd HH:mm:ss; only the write
        // branch and the diary-count branch pass it on as specDate.
        String dateStr = TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
        switch (v.getId()) {
            case R.id.home_write://左下角提笔按钮 进行写日记
                // The flag comes from the last successful initData, so a diary written on another
                // screen is reflected here after the next resume.
                if (ThatimeApplication.member.isHasTodayDiary()) {
                    Intent intent=new Intent(context,DiaryListPreviewActivity.class);
                    intent.putExtra("specDate",dateStr);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, WriteActivity.class);
                    intent.putExtra("specDate", dateStr);
                    intent.putExtra("type", 0);//为0时候主动写日记
                    startActivity(intent);
                }
                break;
            case R.id.home_calendar://进入日历列表
                Intent intent = new Intent(this, CalendarListActivity.class);
                startActivity(intent);
                break;
            case R.id.home_more://更多 悬浮对话框 分享和设置
                View view = findViewById(R.id.home_view);
                // The bubble is anchored to home_view, and the window is then dimmed to half
                // opacity until onDismiss restores it.
                bubblePopupWindow.show(view, Gravity.BOTTOM, 300);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                break;
            case R.id.home_totalDiaryCount://日记汇总
                Intent intent2=new Intent(context,DiaryListPreviewActivity.class);
                intent2.putExtra("specDate",dateStr);
                startActivity(intent2);
                break;
            case R.id.home_totalVisitors://日记访问记录
                Intent intent1 = new Intent(context, VisitorsRecordActivity.class);
                startActivity(intent1);
                break;
            case R.id.pop_share://悬浮对话框-分享 进行弹出分享窗口
                // The bubble is closed before showPop, so the alpha reset from its dismissal comes
                // before the share popup dims the window again.
                bubblePopupWindow.dismiss();
                showPop();
                break;
            case R.id.pop_setting://悬浮对话框-设置 页面进行跳转
                bubblePopupWindow.dismiss();
                Intent settingIntent = new Intent(context, SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.pop_moments:
                popShare.dismiss();
                // The two chat share calls differ only in their second argument, 1 here and 0 for
                // pop_friend; this branch closes the popup before sharing, while the others close
                // it after.
                ShareUtil.shareWechat(context, 1, SHARE_TITLE, SHARE_SUMMARY, SHARE_URL, R.mipmap.share_icon);
                break;
            case R.id.pop_friend:
                ShareUtil.shareWechat(context, 0, SHARE_TITLE, SHARE_SUMMARY, SHARE_URL, R.mipmap.share_icon);
                popShare.dismiss();
                break;
            case R.id.pop_qq:
                /**
                 * 先保存图片至SD卡，然后获取SD卡上该图片的路径作为参数进行传递
                 */
                CameraUtil.saveBitmap(imageUrl, BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon));
                ShareUtil.shareQQ(this, SHARE_TITLE, SHARE_SUMMARY, SHARE_URL, imageUrl.getAbsolutePath());
                popShare.dismiss();
                break;
            case R.id.pop_weibo:
                ShareUtil.shareWeiBo(this, SHARE_TITLE, SHARE_SUMMARY, SHARE_URL, R.mipmap.share_icon);
                popShare.dismiss();
                break;
            case R.id.pop_cancel:
                popShare.dismiss();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here updates the counts and the has-today-diary flag each time the screen
        // comes back into view, for example after returning from the write screen.
        initData();
        /** 自动统计应用时长*/
        Lotuseed.onResume(this);
    }

    @Override
    public void onDismiss() {
        // Shared by both popups; setting alpha back to 1 undoes the 0.5 applied when either one
        // was shown.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    /**
     * 底部分享弹出框
     */
    private void showPop() {
        // 弹出悬浮窗口
        View rootview = getLayoutInflater().inflate(R.layout.activity_home_page, null);
        // The share popup is shown at bottom centre with no offset, and the window is then dimmed
        // in the same way as for the bubble.
        popShare.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onPause() {
        // The analytics pause call that follows pairs with the resume call in onResume.
        super.onPause();
        /** 自动统计应用时长 */
        Lotuseed.onPause(this);
    }
}
