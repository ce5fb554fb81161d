/*
 * Fetches the current member's visitor lists and shows them in three grids: today, yesterday and
 * earlier. A request to ListVisitors carries the member's token, and the JSON reply is parsed into
 * ListVisitors. Each section gets its own adapter built on the gridview_visitor item layout. A
 * section whose list is null or empty is hidden instead of being left as an empty grid. Errors
 * from the server or the network are shown only as toasts, and the grids stay unfilled.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.adapter.VisitorsHistoryGridViewAdapter;
import com.jalmetia.thatime.adapter.VisitorsTodayGridViewAdapter;
import com.jalmetia.thatime.adapter.VisitorsYesterdayGridViewAdapter;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.ListVisitors;
import com.jalmetia.thatime.view.CustomGridView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 访客记录
 */
public class VisitorsRecordActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * CustomGridView is used for all three grids. Each grid sits inside the matching LinearLayout
     * below, and hiding that layout hides its heading area as well.
     */
    private CustomGridView visitors_today_gv;
    private CustomGridView visitors_yesterday_gv;
    private CustomGridView visitors_history_gv;
    private VisitorsTodayGridViewAdapter todayAdapter;
    private VisitorsYesterdayGridViewAdapter yesterdayAdapter;
    private VisitorsHistoryGridViewAdapter historyAdapter;
    private LinearLayout visitors_yesterday_layout;
    private LinearLayout visitors_history_layout;
    /**
     * These section containers start out visible. setData only ever hides them, so a section is
     * shown whenever its list has at least one entry.
     */
    private LinearLayout visitors_today_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors_record);

        context = this;
        initView();
        // The request starts once the views are bound, because setData writes into the grid and
        // layout fields that initView sets.
        initData();
    }

    private void initView() {
        ImageView visitors_back = (ImageView) findViewById(R.id.visitors_back);
        visitors_back.setOnClickListener(this);

        visitors_today_gv = (CustomGridView) findViewById(R.id.visitors_today_gv);
        visitors_yesterday_gv = (CustomGridView) findViewById(R.id.visitors_yesterday_gv);
        visitors_history_gv = (CustomGridView) findViewById(R.id.visitors_history_gv);

        visitors_today_layout = (LinearLayout) findViewById(R.id.visitors_today_layout);
        visitors_yesterday_layout = (LinearLayout) findViewById(R.id.visitors_yesterday_layout);
        visitors_history_layout = (LinearLayout) findViewById(R.id.visitors_history_layout);
    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.diary.example/i/api/Member/ListVisitors");
        // The token is read from the shared member when the request is built, so it must already
        // be set, for example by a login that stored it there.
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ListVisitors listVisitors = new Gson().fromJson(result, ListVisitors.class);
                // A reply that parses but reports failure shows the server's error message. The
                // sections then keep their default visibility and have no adapters.
                if (listVisitors.isSuccess()) {
                    setData(listVisitors);
                } else {
                    Toast.makeText(context, listVisitors.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures show a generic retry message, and no section is filled or
                // hidden.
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
     * The three sections are handled independently in the same way. For example, if today has 3
     * visitors, yesterday's list is null and the earlier list is empty, only the today grid gets
     * an adapter and the other two layouts are set to GONE.
     */
    private void setData(ListVisitors listVisitors) {
        List<ListVisitors.TodayVisitorsBean> todayVisitors = listVisitors.getTodayVisitors();
        if (todayVisitors != null && todayVisitors.size() > 0) {
            // All three adapters share the gridview_visitor item layout and differ only in the
            // bean type of their list.
            todayAdapter = new VisitorsTodayGridViewAdapter(context, R.layout.gridview_visitor, todayVisitors);
            visitors_today_gv.setAdapter(todayAdapter);
        } else {
            visitors_today_layout.setVisibility(View.GONE);
        }

        List<ListVisitors.YesterdayVisitorsBean> yesterdayVisitors = listVisitors.getYesterdayVisitors();
        if (yesterdayVisitors != null && yesterdayVisitors.size() > 0) {
            yesterdayAdapter = new VisitorsYesterdayGridViewAdapter(context, R.layout.gridview_visitor, yesterdayVisitors);
            visitors_yesterday_gv.setAdapter(yesterdayAdapter);
        } else {
            visitors_yesterday_layout.setVisibility(View.GONE);
        }

        List<ListVisitors.AgoVisitorsBean> agoVisitors = listVisitors.getAgoVisitors();
        if (agoVisitors != null && agoVisitors.size() > 0) {
            historyAdapter = new VisitorsHistoryGridViewAdapter(context, R.layout.gridview_visitor, agoVisitors);
            visitors_history_gv.setAdapter(historyAdapter);
        } else {
            visitors_history_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so that the Lotuseed library sees each time this screen
        // is shown and hidden.
        Lotuseed.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.visitors_back:
                finish();
                break;
        }
    }
}
