/*
 * Fills each cell of yesterday's visitor grid with the visitor's name and a round avatar loaded by
 * Picasso through CircleTransform. An empty avatar URL shows the bundled head image directly,
 * while a real URL uses that same image as both placeholder and error fallback.
 */
package com.jalmetia.thatime.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.base.BaseListViewAdapter;
import com.jalmetia.thatime.model.ListVisitors;
import com.jalmetia.thatime.util.CircleTransform;

import java.util.List;

/**
 * @package name：com.jalmetia.thatime.adapter
 * @class describe:昨日访客
 */
public class VisitorsYesterdayGridViewAdapter extends BaseListViewAdapter<ListVisitors.YesterdayVisitorsBean> {


    private Context context;

    public VisitorsYesterdayGridViewAdapter(Context context, int layoutResId, List<ListVisitors.YesterdayVisitorsBean> data) {
        super(context, layoutResId, data);
        this.context = context;
    }


    @Override
    public void bindData(ViewHolder viewHolder, ListVisitors.YesterdayVisitorsBean yesterdayVisitorsBean) {
        ImageView headImage = viewHolder.getView(R.id.headImage);
        TextView name = viewHolder.getView(R.id.name);

        String avatar = yesterdayVisitorsBean.getAvatar();
        // TextUtils.isEmpty covers both null and "", so either case loads the local head drawable
        // instead of a URL.
        if (TextUtils.isEmpty(avatar)) {
            Picasso.with(context)
                    .load(R.mipmap.head)
                    .transform(new CircleTransform())
                    .into(headImage);
        } else {
            Picasso.with(context)
                    .load(avatar)
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.head)
                    .error(R.mipmap.head)
                    .into(headImage);
        }
        name.setText(yesterdayVisitorsBean.getName());
    }
}
