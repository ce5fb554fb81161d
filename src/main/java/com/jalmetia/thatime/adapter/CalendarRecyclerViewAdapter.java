/*
 * Feeds a RecyclerView with two kinds of rows built from CalendarList items. Type 0 rows show a
 * month title and a CalendarScheduleView, and type 1 rows show a year heading with a Lunar text.
 * Diary dates arrive as a parallel list of lists indexed by the same position as the rows, and
 * when a month row is bound, the dates in that row's month go to its calendar view. A scroll flag
 * set from outside skips that calendar work while scrolling. Clicks on any row go to one listener,
 * which needs the RecyclerView recorded on attach to turn a view back into a position.
 */
package com.jalmetia.thatime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmetia.thatime.R;
import com.jalmetia.thatime.model.CalendarList;
import com.jalmetia.thatime.util.Lunar;
import com.jalmetia.thatime.util.TimeUtils;
import com.jalmetia.thatime.view.CalendarScheduleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarRecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<CalendarList> data;
    private LayoutInflater inflater;
    private RecyclerView mRecyclerView;
    private OnItemClickListener listener;
    private Context context;
    /**
     * Diary dates per row, with the outer index matching positions in data; it may be empty but is
     * never null after construction.
     */
    private ArrayList<ArrayList<Date>> dataDiaries;
    /**
     * While true, binding a month row skips the diary filtering and the setCurrentDate call.
     */
    private boolean isScroll;

    /**
     * Null arguments are replaced by empty lists, so the later size checks and addAll calls need
     * no null guards.
     */
    public CalendarRecyclerViewAdapter(Context context, List<CalendarList> data ,ArrayList<ArrayList<Date>> dataDiaries) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        if (data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<>();
        }
        if (dataDiaries == null){
            this.dataDiaries = new ArrayList<>();
        }else{
            this.dataDiaries = dataDiaries;
        }
    }

    /**
     * Appends to the end and redraws every row; a null list is ignored. dataDiaries is not
     * extended here.
     */
    public void addRes(List<CalendarList> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties and refills the same list instance, so a list handed to the constructor is changed
     * as well; a null list is ignored.
     */
    public void updateRes(List<CalendarList> data) {
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's view type is the item's own type; only 0 and 1 get a layout in
        // onCreateViewHolder.
        return data.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.recycler_calendar_item, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.recycler_title_item, parent, false);
                break;
        }
        if (view != null) {
            // Every row view shares this adapter as its click listener, and onClick maps the view
            // back to its position.
            view.setOnClickListener(this);
        }
        return new ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final View view = holder.itemView;
        final Date date = getItem(position).getDate();
        int type = data.get(position).getType();
        switch (type) {
            case 0:
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(TimeUtils.date2String(date,"M月 yyyy"));

                CalendarScheduleView calendarView = (CalendarScheduleView) view.findViewById(R.id.calendarView);
                // The tag is set before the scroll check, so it is updated even while the calendar
                // content is not.
                calendarView.setTag(position);
                if(!isScroll) {
                    // When there is no diary data at all, the selectable dates are not set; only
                    // setCurrentDate is called.
                    if (dataDiaries.size()>0){
                        final List<Date> list = new ArrayList();
                        ArrayList<Date> tempArr = dataDiaries.get(position);
                        if(tempArr !=null) {
                            for (int i = 0; i < tempArr.size(); i++) {
                                Date diaryDate = tempArr.get(i);
                                // Keeps only diary dates in the row's month, e.g. for a row dated
                                // 2017-03-15, a diary date in 2017-03 is kept and one in 2017-04
                                // is dropped.
                                String dateKey = TimeUtils.date2String(diaryDate, "yyyy-MM");
                                String yearMonth = TimeUtils.date2String(date, "yyyy-MM");
                                if (dateKey.equals(yearMonth)) {
                                    list.add(diaryDate);
                                }
                            }
                        }
                        // An empty list is passed when the row's entry is null or nothing matches.
                        calendarView.setmSelectableDates(list);
                    }
                    calendarView.setCurrentDate(date);
                }
                break;
            case 1:
                TextView year = (TextView) view.findViewById(R.id.year);
                TextView lunarYear = (TextView) view.findViewById(R.id.lunarYear);
                String dateStr = TimeUtils.date2String(date,"yyyy");
                year.setText(new StringBuffer().append(dateStr).append("年"));
                Calendar calendar = Calendar.getInstance();
                // Builds a date from the year after the row's year, e.g. a row in 2017 parses
                // "2018" with the "yyyy" pattern, and the Lunar text comes from that date.
                calendar.setTime(TimeUtils.string2Date(String.valueOf(Integer.valueOf(dateStr) + 1),"yyyy"));
                Lunar lunar = new Lunar(calendar);
                lunarYear.setText(lunar.toString());
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onClick can resolve positions; cleared again on detach.
        mRecyclerView = recyclerView;
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void onClick(View v) {
        // Relies on the adapter being attached, because mRecyclerView is null otherwise.
        final int viewPosition = mRecyclerView.getChildAdapterPosition(v);
        if (listener != null) {
            listener.onItemClick(viewPosition);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CalendarList getItem(int position) {
        return data.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 设置是否正在滚动，滚动时不加载日程数据
     *
     * @param scroll
     */
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<ArrayList<Date>> getDataDiaries() {
        return dataDiaries;
    }
}
