/*
 * Shows one month's calendar for the Date passed in the "date" extra. It posts that date's year
 * with the member token, keeps only the returned diary dates that begin with the month's "yyyy-MM"
 * text, and hands them to the calendar view as selectable dates. A tap is mapped from touch
 * coordinates to a grid cell, then to a day of the month, and opens DiaryListPreviewActivity for
 * that day.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.ListYear;
import com.jalmetia.thatime.util.TimeUtils;
import com.jalmetia.thatime.view.CalendarScheduleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 某月的日历，点击日期查看当天的日记
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private Context context;
    /**
     * The date drives the title, the month shown by the view, the Year parameter and the month
     * filter.
     */
    private Date date;
    private CalendarScheduleView calendar_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        context = this;
        date = (Date) getIntent().getSerializableExtra("date");

        findViewById(R.id.calendar_back).setOnClickListener(this);
        TextView calendar_title = (TextView) findViewById(R.id.calendar_title);
        calendar_title.setText(TimeUtils.date2String(date, "M月 yyyy"));
        calendar_view = (CalendarScheduleView) findViewById(R.id.calendar_view);
        calendar_view.setCurrentDate(date);
        calendar_view.setOnTouchListener(this);
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.diary-app.example/i/api/Diary/ListYear");
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        params.addBodyParameter("Year", TimeUtils.date2String(date, "yyyy"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ListYear listYear = new Gson().fromJson(result, ListYear.class);
                if (listYear.isSuccess()) {
                    List<Date> list = new ArrayList<>();
                    // A diary string is kept only if it starts with this prefix, so dates from
                    // other months of the same year are dropped before parsing with "yyyy-MM-dd".
                    String month = TimeUtils.date2String(date, "yyyy-MM");
                    for (String diary : listYear.getDiaries()) {
                        if (diary.startsWith(month)) {
                            list.add(TimeUtils.string2Date(diary, "yyyy-MM-dd"));
                        }
                    }
                    calendar_view.setmSelectableDates(list);
                    // The view is invalidated so it redraws with the new selectable dates.
                    calendar_view.invalidate();
                } else {
                    Toast.makeText(context, listYear.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * 日历为7行7列，第0行是星期，1号在第1行第(星期几-1)列
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each cell is width/7 pixels, using integer division. For example, a width of 700
            // gives cells of 100 pixels, and a touch at x=250 falls in column 2.
            int column = (int) (event.getX() / (v.getWidth() / 7));
            int row = (int) (event.getY() / (v.getHeight() / 7));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The calendar is moved to the 1st so that getWeekIndex is evaluated for the first day
            // of the month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // If getWeekIndex gives 3 for the 1st, then row 1 column 2 gives 0+2+2-3=1, and row 2
            // column 0 gives 7+0+2-3=6.
            int day = (row - 1) * 7 + column + 2 - TimeUtils.getWeekIndex(calendar.getTime());
            // Row 0 is the weekday header. Days below 1 or above the month's length are the blank
            // cells before the 1st or after the last day, and they are ignored.
            if (row > 0 && day >= 1 && day <= calendar.getActualMaximum(Calendar.DATE)) {
                calendar.set(Calendar.DAY_OF_MONTH, day);
                Intent intent = new Intent(context, DiaryListPreviewActivity.class);
                intent.putExtra("specDate", TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                startActivity(intent);
            }
        }
        // Returning true for every action, ACTION_DOWN included, consumes the gesture, so the
        // later ACTION_UP reaches this listener.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_back:
                finish();
                break;
        }
    }
}
