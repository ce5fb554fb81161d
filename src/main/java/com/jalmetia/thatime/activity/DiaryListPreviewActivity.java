/*
 * Shows a horizontally paged strip of diary entries around the date passed in the "specDate"
 * extra, one entry per page. initData fetches the list for that date, fills the adapter and jumps
 * to the entry whose day matches, or to the last entry if none does. As the user pages,
 * OnPageChanged refreshes the "index/total" and visitor labels. At either end of the strip it
 * fetches earlier or later diaries, so the loaded window can grow in both directions. All three
 * fetches share the loading dialog, the adapter, layoutManager and the total count kept in
 * ThatimeApplication.today.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.Picasso;
import com.jalmetia.thatime.MyApplicationManager;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.adapter.DiaryListPreviewAdapter;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.base.BaseRecyclerViewAdapter;
import com.jalmetia.thatime.model.ListByDate;
import com.jalmetia.thatime.util.TimeUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Listens to its own pager, buttons and adapter items; the adapter starts empty and is filled only
 * by the network callbacks below.
 */
public class DiaryListPreviewActivity extends BaseActivity implements RecyclerViewPager.OnPageChangedListener, View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickListener {

    public static final String TAG = DiaryListPreviewActivity.class.getSimpleName();
    private Context context;
    private RecyclerViewPager list_recycler;
    private TextView list_scale;
    private TextView list_visitorCount;
    private DiaryListPreviewAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Date string received from the caller; it is posted as SpecDate in the first request and
     * reduced to its day when matching entries.
     */
    private String specDate;
    /**
     * Set when any loaded diary falls on the chosen day and never cleared afterwards, so it only
     * decides the fallback in the first load.
     */
    private boolean isContain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_list_preview);

        context = this;
        // Read before initData, which posts it unchanged; it is null if the caller set no such
        // extra.
        specDate = getIntent().getStringExtra("specDate");
        initView();
        initData();
    }

    private void initView() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);

        ImageView list_main_home = (ImageView) findViewById(R.id.list_main_home);
        // The null checks let the screen load even if the layout lacks these buttons.
        if (list_main_home != null) {
            list_main_home.setOnClickListener(this);
        }

        ImageView list_calendar = (ImageView) findViewById(R.id.list_calendar);
        if (list_calendar != null) {
            list_calendar.setOnClickListener(this);
        }

        list_scale = (TextView) findViewById(R.id.list_scale);

        list_visitorCount = (TextView) findViewById(R.id.list_visitorCount);

        list_recycler = (RecyclerViewPager) findViewById(R.id.list_recycler);
        layoutManager = new LinearLayoutManager(context);
        // A horizontal linear layout makes the pager move sideways, one diary per page.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list_recycler.setLayoutManager(layoutManager);
        // Created with no data; updateRes in initData supplies the first list.
        adapter = new DiaryListPreviewAdapter(context, null, R.layout.recycler_preview_item);
        list_recycler.setAdapter(adapter);

        list_recycler.addOnPageChangedListener(this);
        list_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setScroll(true);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Load the full photo of the current page once scrolling has stopped
                        ImageView photo = (ImageView) list_recycler.findViewWithTag(list_recycler.getCurrentPosition());
                        // The page is found only if the adapter tagged its item view with the same
                        // position value. The white background shows while the photo loads and if
                        // it fails.
                        Picasso.with(context).load(adapter.getItem(list_recycler.getCurrentPosition()).getPhotoUrl()).error(R.mipmap.whitebg).placeholder(R.mipmap.whitebg).into(photo);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter.setOnItemClickListener(this);
        // Sharing opens the editor the same way a tap on the item does, with the extra "state"
        // flag set to 1.
        adapter.setOnShareClick(new DiaryListPreviewAdapter.OnShareClick() {
            @Override
            public void shareClick(int position) {
                ListByDate.DiariesBean bean = adapter.getItem(position);
                Intent intent = new Intent(context, WriteActivity.class);
                // The server separates date and time with T; replacing it gives the space form,
                // e.g. yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss.
                intent.putExtra("specDate", bean.getSpecDate().replace("T", " "));
                intent.putExtra("type", 1);
                intent.putExtra("state", 1);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Shown here and dismissed at the end of onSuccess or in onError.
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.diary-service.example/i/api/Diary/ListByDate");
        // Uses the token that GuidePageActivity stores in ThatimeApplication.member after
        // verifying it at startup.
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        params.addBodyParameter("SpecDate", specDate);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                ListByDate listByDate = gson.fromJson(result, ListByDate.class);
                if (listByDate.isSuccess()) {
                    List<ListByDate.DiariesBean> diaries = listByDate.getDiaries();
                    adapter.updateRes(diaries);
                    // The total is saved globally so OnPageChanged can build the same label
                    // without this response.
                    ThatimeApplication.today.setTotalDiaryCount(listByDate.getTotalCount());
                    for (int i = 0; i < diaries.size(); i++) {
                        ListByDate.DiariesBean bean = diaries.get(i);
                        String afterDate = bean.getSpecDate().replace("T", " ");
                        // Both dates are cut to yyyy-MM-dd so only the day counts: an entry at
                        // 08:30 still matches a chosen day given at midnight.
                        String listDate = TimeUtils.date2String(TimeUtils.string2Date(afterDate, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
                        String clickDate = TimeUtils.date2String(TimeUtils.string2Date(specDate), "yyyy-MM-dd");
                        // If several entries share the chosen day, each match scrolls again and
                        // rewrites the labels, so the last match in the list wins.
                        if (listDate.equals(clickDate)) {
                            isContain = true;
                            layoutManager.scrollToPosition(i);
                            StringBuffer buffer = new StringBuffer();
                            // The label reads index/total, e.g. entry 3 of 10 shows "3/10".
                            buffer.append(bean.getIndexNo()).append("/").append(listByDate.getTotalCount());
                            list_scale.setText(buffer);
                            list_visitorCount.setText(String.valueOf(bean.getVisitorCount()));
                        }
                    }

                    // No diary on the chosen date: show the last one
                    if (!isContain && diaries.size() > 0) {
                        // Index is the size minus one, e.g. 5 entries gives position 4.
                        int lastPosition = diaries.size() - 1;
                        ListByDate.DiariesBean bean = diaries.get(lastPosition);
                        layoutManager.scrollToPosition(lastPosition);
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(bean.getIndexNo()).append("/").append(listByDate.getTotalCount());
                        list_scale.setText(buffer);
                        list_visitorCount.setText(String.valueOf(bean.getVisitorCount()));
                    }
                } else {
                    Toast.makeText(context, listByDate.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        // These are the bounds of the loaded window. Reaching index 0 or the last index fetches
        // beyond it, and with a single item both fetches start.
        int lastPosition = adapter.getItemCount() - 1;

        ListByDate.DiariesBean bean = adapter.getItem(newPosition);

        if (newPosition == lastPosition) {
            listAfterByDate(bean.getSpecDate());
        }
        if (newPosition == 0) {
            listPrevByDate(bean.getSpecDate());
        }
        StringBuffer buffer = new StringBuffer();
        // Uses the total saved by initData, not any count from the later fetches.
        buffer.append(bean.getIndexNo()).append("/").append(ThatimeApplication.today.getTotalDiaryCount());
        list_scale.setText(buffer);
        list_visitorCount.setText(String.valueOf(bean.getVisitorCount()));
    }

    /**
     * 获取之前的日记
     */
    private void listPrevByDate(String specDate) {
        // Called with the date of the entry at index 0, to load entries before it.
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.diary-service.example/i/api/Diary/ListPrevByDate");
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        params.addBodyParameter("SpecDate", specDate);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                ListByDate listByDate = gson.fromJson(result, ListByDate.class);
                if (listByDate.isSuccess()) {
                    List<ListByDate.DiariesBean> diaries = listByDate.getDiaries();
                    if (diaries != null && diaries.size() > 0) {
                        // Scrolling to the count of new entries keeps the viewed entry on screen
                        // if insertRes puts the new ones ahead of it, e.g. 4 fetched moves the old
                        // index 0 to 4.
                        adapter.insertRes(diaries);
                        layoutManager.scrollToPosition(diaries.size());
                    }
                } else {
                    Toast.makeText(context, listByDate.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * 获取之后的日记
     */
    private void listAfterByDate(String specDate) {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.diary-service.example/i/api/Diary/ListAfterByDate");
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        params.addBodyParameter("SpecDate", specDate);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                ListByDate listByDate = gson.fromJson(result, ListByDate.class);
                if (listByDate.isSuccess()) {
                    List<ListByDate.DiariesBean> diaries = listByDate.getDiaries();
                    if (diaries != null && diaries.size() > 0) {
                        // Unlike the earlier-entries case there is no scroll here, so the current
                        // position index stays as it was.
                        adapter.addRes(diaries);
                    }
                } else {
                    Toast.makeText(context, listByDate.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Override
    public void onClick(View v) {
        // Both buttons call exit on the app manager; the calendar button then also starts
        // CalendarListActivity from this context.
        switch (v.getId()) {
            case R.id.list_main_home:
                MyApplicationManager.getInstance().exit();
                break;
            case R.id.list_calendar:
                MyApplicationManager.getInstance().exit();
                startActivity(new Intent(context, CalendarListActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        ListByDate.DiariesBean bean = adapter.getItem(position);
        Intent intent = new Intent(context, WriteActivity.class);
        intent.putExtra("specDate", bean.getSpecDate().replace("T", " "));
        // Same extras as the share path except that no "state" extra is added.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Lotuseed.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }
}
