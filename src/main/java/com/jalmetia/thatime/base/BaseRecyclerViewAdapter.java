/*
 * RecyclerView adapter for a single item layout. Subclasses fill each row in bindData through a
 * ViewHolder that caches child views by id. The adapter keeps the list it is given and changes
 * that same list in updateRes, addRes and insertRes, each followed by a full refresh. Row clicks
 * are passed to an optional OnItemClickListener as the adapter position.
 */
package com.jalmetia.thatime.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的RecyclerView适配器
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder> {

    private List<T> data;
    private LayoutInflater inflater;
    private int layoutRes;
    private OnItemClickListener listener;

    public BaseRecyclerViewAdapter(Context context, List<T> data, int layoutRes) {
        this.inflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one, so the count and the update methods work. A
        // non-null list is held directly, so the caller sees later changes to it.
        this.data = data != null ? data : new ArrayList<T>();
        this.layoutRes = layoutRes;
    }

    public abstract void bindData(ViewHolder holder, T item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bindData(holder, data.get(position), position);
        // The click handler reads the holder's adapter position when the click happens, not the
        // bound position, so it stays correct after inserts. This can be NO_POSITION while a
        // layout is pending.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * 替换全部数据
     */
    public void updateRes(List<T> items) {
        // items must not be null; the existing contents are cleared before the new ones are copied
        // in.
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 追加到末尾
     */
    public void addRes(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 插入到开头
     */
    public void insertRes(List<T> items) {
        // The new items go in front in their given order. For example, data [C] with insert [A, B]
        // becomes [A, B, C].
        data.addAll(0, items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Child views are cached per holder, so findViewById runs once per id for each recycled
         * item view.
         */
        private SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
