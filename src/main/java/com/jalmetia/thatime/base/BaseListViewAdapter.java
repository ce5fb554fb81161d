/*
 * Adapter for ListView or GridView where every row uses one layout. getView inflates a row only
 * when none is recycled, keeps a ViewHolder in the row's tag, and calls the subclass's bindData
 * with that holder and the item. The ViewHolder caches findViewById results by id.
 */
package com.jalmetia.thatime.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的ListView、GridView适配器
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    private LayoutInflater inflater;
    private int layoutResId;
    private List<T> data;

    public BaseListViewAdapter(Context context, int layoutResId, List<T> data) {
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.data = data;
    }

    public abstract void bindData(ViewHolder viewHolder, T item);

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never asked for a position.
        return data != null ? data.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row; otherwise the holder created for that
        // row is taken back from its tag.
        if (convertView == null) {
            // attachToRoot is false because the parent only supplies layout params; the list adds
            // the row itself.
            convertView = inflater.inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindData(viewHolder, getItem(position));
        return convertView;
    }

    public static class ViewHolder {

        private SparseArray<View> views = new SparseArray<>();
        private View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // Each id is looked up once per row and then served from the cache.
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with
            // ClassCastException where the result is used.
            return (V) view;
        }
    }
}
