/*
 * Robolectric tests that drive the app through Flow against StubServer. They cover browsing
 * diaries page by page in the preview pager, a failure of each listing call, the calendar list and
 * the month grid, the visitors screen, and lunar date names. Each test signs in a fresh member,
 * saves diaries on days counted back from today, starts the app from its launcher, and then waits
 * on the main looper for screens and texts. Activities the app opens are taken from the
 * application's queue of started intents with Flow.next, or are built directly with a specDate
 * extra.
 */
package com.jalmetia.thatime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.TextView;

import com.jalmetia.thatime.activity.CalendarActivity;
import com.jalmetia.thatime.activity.CalendarListActivity;
import com.jalmetia.thatime.activity.DiaryListPreviewActivity;
import com.jalmetia.thatime.activity.HomePageActivity;
import com.jalmetia.thatime.activity.VisitorsRecordActivity;
import com.jalmetia.thatime.activity.WriteActivity;
import com.jalmetia.thatime.stub.StubServer;
import com.jalmetia.thatime.util.Lunar;
import com.jalmetia.thatime.view.CalendarScheduleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse the diaries, the calendar, the visitors. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Fixed when the test instance is created, so every relative day within one test uses the same
     * today.
     */
    private final LocalDate today = LocalDate.now();

    /**
     * LocalDate prints as ISO yyyy-MM-dd, so the result matches the yyyy-MM-dd HH:mm:ss pattern
     * with a fixed morning time.
     */
    private String daysAgo(int n) {
        return today.minusDays(n) + " 09:30:00";
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the main looper's clock run: animation frames, layout. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pages as a fling does: the pager calls the app's OnPageChanged when it settles. */
    private static void page(RecyclerView pager, int position, int count) {
        pager.smoothScrollToPosition(position);
        // Loading neighbouring diaries grows the adapter, so reaching the expected item count
        // shows that the settled page has loaded.
        Flow.until(() -> {
            frames();
            return pager.getAdapter().getItemCount() == count;
        });
    }

    @Test
    public void browseDiaries() {
        String token = Flow.signedIn("13900001201", "小林");
        String[] ids = new String[10];
        for (int i = 0; i < 10; i++) { // diary i+1 on the day 20 - 2i days ago
            ids[i] = StubServer.saveDiary(token, daysAgo(20 - 2 * i), "日记" + (i + 1), "杭州", new byte[]{1});
        }
        // Diary 10 (ids[9]) gets two visitors and diary 5 (ids[4]) gets three. The visitor count
        // shown follows the diary on screen.
        for (String name : new String[]{"甲", "乙"}) StubServer.visit(ids[9], name, "", System.currentTimeMillis());
        for (String name : new String[]{"丙", "丁", "戊"}) StubServer.visit(ids[4], name, "", System.currentTimeMillis());

        HomePageActivity home = Flow.start(HomePageActivity.class);
        Flow.until(() -> text(home, R.id.home_totalDiaryCount).equals("你已经写过10天日记"));
        Flow.click(home, R.id.home_totalDiaryCount);
        DiaryListPreviewActivity list = Flow.next(DiaryListPreviewActivity.class);
        RecyclerView pager = list.findViewById(R.id.list_recycler);
        // no diary today: the last of the window, diaries 7-10
        Flow.until(() -> text(list, R.id.list_scale).equals("10/10"));
        // These are diary 10's two visitors.
        assertEquals("2", text(list, R.id.list_visitorCount));
        // The first window holds diaries 7 to 10.
        assertEquals(4, pager.getAdapter().getItemCount());
        page(pager, 0, 7); // diaries 4-6 put in front
        // Three items were put in front, so adapter position 3 now holds diary 7, which shows as
        // 7/10.
        assertEquals("7/10", text(list, R.id.list_scale));
        frames();
        pager.findViewHolderForAdapterPosition(3).itemView.performClick(); // the page shown, diary 7
        Intent write = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), write.getComponent().getClassName());
        // Diary 7 is i = 6, saved 20 - 12 = 8 days ago. The type here is 1, while HomeTest's write
        // button for an empty today sends 0.
        assertEquals(daysAgo(8), write.getStringExtra("specDate"));
        assertEquals(1, write.getIntExtra("type", -1));

        // opened on diary 5's day: window 2-8; the last page adds diaries 9 and 10
        DiaryListPreviewActivity fifth = preview(daysAgo(12), "5/10");
        assertEquals("3", text(fifth, R.id.list_visitorCount));
        RecyclerView fifthPager = fifth.findViewById(R.id.list_recycler);
        // Diaries 2 to 8 make seven items.
        assertEquals(7, fifthPager.getAdapter().getItemCount());
        // Position 6 is diary 8, the last in the window. Loading after it appends diaries 9 and
        // 10, giving nine items.
        page(fifthPager, 6, 9);
        assertEquals("8/10", text(fifth, R.id.list_scale));
        Flow.click(fifth, R.id.list_main_home);
        // The home button closes both preview screens but leaves Home open.
        assertTrue(fifth.isFinishing() && list.isFinishing() && !home.isFinishing());

        // a day without a diary, between diaries 5 and 6: the last of the window 2-8
        DiaryListPreviewActivity gap = preview(daysAgo(11), "8/10");
        // The calendar button finishes the preview and opens the calendar list.
        Flow.click(gap, R.id.list_calendar);
        assertTrue(gap.isFinishing());
        Flow.next(CalendarListActivity.class);
    }

    @Test
    public void browseFailuresCloseTheLoadingDialog() {
        String token = Flow.signedIn("13900001202", "小断");
        for (int i = 1; i <= 3; i++) StubServer.saveDiary(token, daysAgo(2 * i), "日记" + i, "杭州", new byte[]{1});
        Flow.start(HomePageActivity.class);
        StubServer.failNext("Diary/ListByDate");
        // This first open fails while loading, and its screen is not used further.
        open(daysAgo(4));
        Flow.failed();
        // A second open loads. The date 4 days ago is the middle diary, which is 2 of 3 counting
        // from the oldest.
        RecyclerView pager = preview(daysAgo(4), "2/3").findViewById(R.id.list_recycler);
        StubServer.failNext("Diary/ListPrevByDate");
        // Scrolling to the first and then the last position requests earlier and then later
        // diaries.
        pager.smoothScrollToPosition(0);
        Flow.failed();
        StubServer.failNext("Diary/ListAfterByDate");
        pager.smoothScrollToPosition(2);
        Flow.failed();
    }

    /**
     * Builds the preview directly with the specDate extra, without going through Home. The screen
     * returned has run setup but may still be loading.
     */
    private static DiaryListPreviewActivity open(String specDate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryListPreviewActivity.class).putExtra("specDate", specDate);
        return Robolectric.buildActivity(DiaryListPreviewActivity.class, intent).setup().get();
    }

    private static DiaryListPreviewActivity preview(String specDate, String scale) {
        DiaryListPreviewActivity preview = open(specDate);
        Flow.until(() -> text(preview, R.id.list_scale).equals(scale));
        return preview;
    }

    /**
     * Reads the grid's selectable dates as yyyy-MM-dd strings in the default time zone.
     */
    private static List<String> marks(CalendarScheduleView grid) {
        List<String> days = new ArrayList<>();
        for (Date d : grid.getmSelectableDates()) days.add(new SimpleDateFormat("yyyy-MM-dd").format(d));
        return days;
    }

    @Test
    public void calendar() throws Exception {
        String token = Flow.signedIn("13900001301", "小历");
        // Two diaries fall in March 2016, one in July 2016 and one in March 2018, so the list
        // starts at 2016.
        for (String day : new String[]{"2016-03-05", "2016-03-20", "2016-07-01", "2018-03-20"}) {
            StubServer.saveDiary(token, day + " 20:00:00", "日记", "上海", new byte[]{1});
        }
        HomePageActivity home = Flow.start(HomePageActivity.class);
        // The first year listing fails. The calendar list still opens and shows the error, and a
        // second tap then loads it.
        StubServer.failNext("Diary/ListYear");
        Flow.click(home, R.id.home_calendar);
        Flow.next(CalendarListActivity.class);
        Flow.failed();
        Flow.click(home, R.id.home_calendar);
        CalendarListActivity list = Flow.next(CalendarListActivity.class);
        RecyclerView months = list.findViewById(R.id.list_recycler);
        Flow.until(() -> months.getAdapter() != null);
        // Each year is a header plus twelve months, which makes 13 items.
        assertEquals(13 * (today.getYear() - 2016 + 1), months.getAdapter().getItemCount()); // 2016 to now
        frames();
        View header = months.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2016年", text(header, R.id.year));
        // Position 0 is the 2016 header, whose lunar year is named by Lunar: 2016 - 4 = 2012
        // selects 丙 and 申.
        assertTrue(text(header, R.id.lunarYear), text(header, R.id.lunarYear).startsWith("丙申年"));
        // Position 3 is March, after the header at 0, January at 1 and February at 2.
        View march = months.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("3月 2016", text(march, R.id.title));
        assertEquals(List.of("2016-03-05", "2016-03-20"), marks(march.findViewById(R.id.calendarView)));
        // The click starts CalendarActivity. Its intent stays queued until the Flow.next below,
        // which runs after the scroll checks.
        march.performClick();
        // 29 = 2 * 13 + 3: the 2018 block starts at 26, and March is 3 past its header.
        months.smoothScrollToPosition(29); // 3月 2018: filled when the scroll settles
        Flow.until(() -> {
            frames();
            return months.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && months.findViewHolderForAdapterPosition(29) != null;
        });
        assertEquals(List.of("2018-03-20"), marks(months.findViewHolderForAdapterPosition(29).itemView.findViewById(R.id.calendarView)));
        CalendarActivity month = Flow.next(CalendarActivity.class);
        // The month screen receives the first day of the tapped month.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2016-03-01"), month.getIntent().getSerializableExtra("date"));
        assertEquals("3月 2016", text(month, R.id.calendar_title));
        CalendarScheduleView grid = month.findViewById(R.id.calendar_view);
        Flow.until(() -> marks(grid).equals(List.of("2016-03-05", "2016-03-20")));
        // 2016-03-01 is a Tuesday: day 1 in row 1, column 2, so day 20 in row 4, column 0
        float w = grid.getWidth() / 7f, h = grid.getHeight() / 7f;
        // A down event and an up event at the same point make a tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, w / 2, 4.5f * h, 0));
        }
        DiaryListPreviewActivity preview = Flow.next(DiaryListPreviewActivity.class);
        // The tapped day, at midnight.
        assertEquals("2016-03-20 00:00:00", preview.getIntent().getStringExtra("specDate"));
        // 2016-03-20 is the second of the four diaries by date.
        Flow.until(() -> text(preview, R.id.list_scale).equals("2/4"));
    }

    @Test
    public void monthGrid() throws Exception {
        CalendarScheduleView grid = new CalendarScheduleView(RuntimeEnvironment.getApplication(), null);
        // An exact spec is honoured as given, and AT_MOST keeps the measured size within its
        // limits.
        grid.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(840, MeasureSpec.EXACTLY));
        assertEquals(840, grid.getMeasuredHeight());
        grid.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(900, MeasureSpec.AT_MOST));
        assertTrue(grid.getMeasuredWidth() <= 700 && grid.getMeasuredHeight() <= 900);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        grid.setCurrentDate(day.parse("2016-03-01"));
        // The list returned is changed in place and then passed back through the setter.
        List<Date> dates = grid.getmSelectableDates();
        dates.add(day.parse("2016-03-05"));
        dates.add(day.parse("2016-04-20")); // another month: no circle on 20 March
        grid.setmSelectableDates(dates);
        assertEquals(List.of("2016-03-05", "2016-04-20"), marks(grid));
        grid.layout(0, 0, 700, 700);
        int[] circles = {0};
        // This Canvas only counts drawCircle calls. Exactly one circle means only 5 March is
        // marked in the shown month, and the April date is left out.
        grid.draw(new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles[0]++;
            }
        });
        assertEquals(1, circles[0]);
    }

    /**
     * Builds each item view from the adapter with no view to reuse and reads its name text, so the
     * names come in the adapter's order.
     */
    private static List<String> names(Activity screen, int grid) {
        GridView view = screen.findViewById(grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) names.add(text(view.getAdapter().getView(i, null, view), R.id.name));
        return names;
    }

    /**
     * Noon local time is far from midnight, so the instant falls on the intended local day.
     */
    private long noonAgo(int days) {
        return today.minusDays(days).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void visitors() throws Exception {
        String token = Flow.signedIn("13900001401", "小访");
        // One diary gets two visits through the stub server, today and five days ago. A third
        // visit comes through the diary's shared page.
        String id = StubServer.saveDiary(token, daysAgo(6), "日记", "北京", new byte[]{1});
        StubServer.visit(id, "今天", "", System.currentTimeMillis());
        StubServer.visit(id, "五天前", "", noonAgo(5));
        // a visitor opens the shared diary's page
        URL page = new URL("http://www.diary-app.example/m/" + id + "?Name=%E5%88%86%E4%BA%AB%E5%AE%A2&Avatar=");
        // The page request must be answered with 200 before the app reads the counts.
        assertEquals(200, ((HttpURLConnection) page.openConnection()).getResponseCode());

        HomePageActivity home = Flow.start(HomePageActivity.class);
        Flow.until(() -> text(home, R.id.home_totalVisitors).equals("有3人来访问过了"));
        Flow.click(home, R.id.home_totalVisitors);
        VisitorsRecordActivity screen = Flow.next(VisitorsRecordActivity.class);
        Flow.until(() -> ((GridView) screen.findViewById(R.id.visitors_today_gv)).getAdapter() != null);
        // Both of today's visits appear, in the order asserted. The visit from five days ago is in
        // the history grid.
        assertEquals(List.of("分享客", "今天"), names(screen, R.id.visitors_today_gv));
        assertEquals(List.of("五天前"), names(screen, R.id.visitors_history_gv));
        // There is no visit from yesterday, so the yesterday section is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.visitors_yesterday_layout).getVisibility());

        // Adding a visit at noon yesterday and reopening the screen makes that section appear.
        StubServer.visit(id, "昨天", "", noonAgo(1));
        Flow.click(home, R.id.home_totalVisitors);
        VisitorsRecordActivity again = Flow.next(VisitorsRecordActivity.class);
        Flow.until(() -> ((GridView) again.findViewById(R.id.visitors_yesterday_gv)).getAdapter() != null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.visitors_yesterday_layout).getVisibility());
        assertEquals(List.of("昨天"), names(again, R.id.visitors_yesterday_gv));
    }

    @Test
    public void lunarDates() {
        // The cases cover a leap second month, the last day of a lunar year next to the next
        // year's first day, a day 20, and a leap eleventh month.
        String[][] cases = {{"2017-01-01", "丙申年腊月初四"}, {"2024-02-10", "甲辰年正月初一"}, {"2023-03-22", "癸卯年闰二月初一"},
                {"2024-02-09", "癸卯年腊月三十"}, {"2024-02-29", "甲辰年正月二十"},
                {"2033-12-22", "癸丑年闰冬月初一"}};
        for (String[] c : cases) {
            LocalDate d = LocalDate.parse(c[0]);
            // Calendar months are zero-based, hence getMonthValue() - 1. The Gregorian date serves
            // as the assertion message.
            assertEquals(c[0], c[1], new Lunar(new GregorianCalendar(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth())).toString());
        }
    }
}
