/*
 * Shows every month from the year of the first returned diary date up to the current year as a
 * three-column grid of month calendars, with a full-width year header before each year. initData
 * posts to the ListYear endpoint and builds a flat list of 13 rows per year: a header followed by
 * 12 months. It also builds a parallel list holding each row's diary dates and hands both to the
 * adapter. The grid's span lookup, the scroll listener and the click handler all rely on that
 * 13-row layout. The scroll listener reads the adapter, so it only works once a response has set
 * one.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.mingle.widget.ShapeLoadingDialog;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.adapter.CalendarRecyclerViewAdapter;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.CalendarList;
import com.jalmetia.thatime.model.ListYear;
import com.jalmetia.thatime.view.CalendarScheduleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import static com.jalmetia.thatime.util.TimeUtils.date2String;
import static com.jalmetia.thatime.util.TimeUtils.string2Date;

/**
 * 全部回忆
 */
public class CalendarListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity; the anonymous callbacks use it for Toasts, Intents and the adapter.
     */
    private Context context;

    /**
     * Flat row list for the adapter; rows are only ever appended, in initData.
     */
    private List<CalendarList> data;
    private RecyclerView list_recycler;
    private CalendarRecyclerViewAdapter adapter;

    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_list);

        context = this;

        data = new ArrayList<>();

        initView();
        initData();
    }

    private void initView() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);

        ImageView list_back = (ImageView) findViewById(R.id.list_back);
        if (list_back != null) {
            list_back.setOnClickListener(this);
        }

        list_recycler = (RecyclerView) findViewById(R.id.list_recycler);
        final GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows 0, 13, 26 and so on are year headers and take all three spans. The 12
                // months between two headers take one span each, so they fill exactly four rows of
                // three.
                return position % 13 == 0 ? 3 : 1;
            }
        });
        list_recycler.setLayoutManager(manager);
        // Adds 10 px of spacing around each cell; see SpacesItemDecoration.
        list_recycler.addItemDecoration(new SpacesItemDecoration(10));
        list_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setScroll(true);
                // Once scrolling stops, each visible month calendar is refreshed with the diary
                // dates for its own month.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int start_index = manager.findFirstVisibleItemPosition();
                        int end_index = manager.findLastVisibleItemPosition();
                        for (int index = start_index; index <= end_index; index++) {
                            // Header rows have no CalendarScheduleView, so they are skipped.
                            if (index % 13 != 0) {
                                // Finds the calendar view whose tag equals its adapter position.
                                CalendarScheduleView calendarView = (CalendarScheduleView) list_recycler.findViewWithTag(index);
                                ArrayList<ArrayList<Date>> dataDiaries = adapter.getDataDiaries();
                                if (dataDiaries.size() > 0) {
                                    List<Date> list = new ArrayList<>();
                                    ArrayList<Date> dates = dataDiaries.get(index);
                                    for (int i = 0; i < dates.size(); i++) {
                                        Date diaryDate = dates.get(i);
                                        // Keeps only the dates whose year and month match this
                                        // row's month.
                                        if (date2String(diaryDate, "yyyy-MM").equals(date2String(adapter.getItem(index).getDate(), "yyyy-MM"))) {
                                            list.add(diaryDate);
                                        }
                                    }
                                    calendarView.setmSelectableDates(list);
                                }
                                // Runs even when there are no diary dates, so the calendar still
                                // shows its own month.
                                calendarView.setCurrentDate(adapter.getItem(index).getDate());
                            }
                        }
                        break;
                }
            }
        });
    }

    private void initData() {
        // Shown until a success or error callback dismisses it.
        shapeLoadingDialog.show();

        RequestParams params = new RequestParams("https://www.diary-app.example/i/api/Diary/ListYear");
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        // Sends the literal string "0" as Year.
        params.addBodyParameter("Year", String.valueOf(0));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ListYear listYear = new Gson().fromJson(result, ListYear.class);
                if (listYear.isSuccess()) {
                    // The first entry sets the starting year. It is parsed with a "T" separator
                    // and a time, while the loop below parses every entry as "yyyy-MM-dd".
                    List<String> diaries = listYear.getDiaries(); // 发表日记的年月日
                    if (diaries != null && diaries.size() > 0) {
                        String replace = diaries.get(0).replace("T", " ");
                        Date date = string2Date(replace, "yyyy-MM-dd HH:mm:ss");
                        String yearStr = date2String(date, "yyyy");
                        int yearInt = Integer.parseInt(yearStr);
                        int yearNow = Integer.parseInt(date2String(new Date(), "yyyy"));
                        // Number of years to show, inclusive. Example: a first diary year of Y and
                        // a current year of Y+1 give num = 2, so 24 months are built plus 2
                        // headers, 26 rows in all.
                        int num = yearNow - yearInt + 1;
                        for (int i = 0; i < num * 12; i++) {
                            // At the start of each year a type-1 header is added, dated to that
                            // year, before the year's first month.
                            if (i % 12 == 0) {
                                String year = String.valueOf(i / 12 + yearInt);
                                CalendarList calendarList = new CalendarList();
                                calendarList.setType(1);
                                calendarList.setDate(string2Date(year, "yyyy"));
                                data.add(calendarList);
                            }

                            StringBuffer monthStr = new StringBuffer();
                            int j = i / 12;
                            // Both branches build "year-month" with a 1-based month. Example: i =
                            // 13 gives j = 1 and k = 1, which is month 2 of yearInt + 1.
                            if (j == 0) { // 第一年
                                monthStr.append(yearStr).append("-").append(i + 1);
                            } else {
                                int k = i % 12;
                                monthStr.append(yearInt + j).append("-").append(k + 1);
                            }
                            Date monthDate = string2Date(monthStr.toString(), "yyyy-MM");
                            CalendarList calendarList = new CalendarList();
                            calendarList.setDate(monthDate);
                            calendarList.setType(0);
                            data.add(calendarList);
                        }

                        // One empty list per row, headers included, so dataDiaries can be indexed
                        // by the same adapter position.
                        ArrayList<ArrayList<Date>> dataDiaries = new ArrayList<>(); // 记录日历上有日记的日期
                        for (int i = 0; i < data.size(); i++) {
                            ArrayList<Date> list = new ArrayList<>();
                            dataDiaries.add(list);
                        }
                        Calendar calendar = Calendar.getInstance();
                        for (int i = 0; i < diaries.size(); i++) {
                            String diary = diaries.get(i);
                            Date diaryDate = string2Date(diary, "yyyy-MM-dd");
                            calendar.setTime(diaryDate);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int k = year - yearInt;
                            // Year offset k and the 0-based month map to row 1 + 13k + month,
                            // which skips the header. Example: the fourth month of the second year
                            // lands in row 1 + 13 + 3 = 17.
                            dataDiaries.get(1 + 13 * k + month).add(diaryDate);
                        }
                        adapter = new CalendarRecyclerViewAdapter(context, data, dataDiaries);
                        list_recycler.setAdapter(adapter);
                    } else {
                        // With no diaries, only the current year is shown: one header and 12
                        // months. No date lists are passed to the adapter.
                        int yearNow = Integer.parseInt(date2String(new Date(), "yyyy"));
                        for (int i = 0; i < 12; i++) {
                            if (i % 12 == 0) {
                                CalendarList calendarList = new CalendarList();
                                calendarList.setType(1);
                                calendarList.setDate(string2Date(String.valueOf(yearNow), "yyyy"));
                                data.add(calendarList);
                            }
                            StringBuffer monthStr = new StringBuffer();
                            monthStr.append(yearNow).append("-").append(i + 1);
                            Date monthDate = string2Date(monthStr.toString(), "yyyy-MM");
                            CalendarList calendarList = new CalendarList();
                            calendarList.setDate(monthDate);
                            calendarList.setType(0);
                            data.add(calendarList);
                        }
                        adapter = new CalendarRecyclerViewAdapter(context, data, null);
                        list_recycler.setAdapter(adapter);
                    }
                    adapter.setOnItemClickListener(new CalendarRecyclerViewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Header rows ignore clicks. A month row opens CalendarActivity with
                            // that month's Date as the "date" extra.
                            if (position % 13 != 0) {
                                Date date = adapter.getItem(position).getDate();
                                Intent intent = new Intent(context, CalendarActivity.class);
                                intent.putExtra("date", date);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // On a failed response no adapter is set, so the grid stays empty.
                    Toast.makeText(context, listYear.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // Dismissed on both the success and failure-message paths. onError dismisses it
                // separately.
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
        switch (v.getId()) {
            case R.id.list_back:
                finish();
                break;
        }
    }

    /**
     * Gives each cell space-sized left, right and bottom offsets, in pixels.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // Top margin only for the first item
            if (parent.getChildPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the Lotuseed.onPause call in onPause, so the two calls bracket each time
        // this screen is in the foreground.
        Lotuseed.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }
}
