/*
 * Binds each diary entry to a preview row showing a photo, the city, an English formatted date,
 * the content, the current member's name and a share button. The photo is loaded with Picasso only
 * while the scroll flag is clear, and taps on the share button are reported by row position
 * through one OnShareClick listener.
 */
package com.jalmetia.thatime.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseRecyclerViewAdapter;
import com.jalmetia.thatime.model.ListByDate;
import com.jalmetia.thatime.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @package name：com.jalmetia.thatime.adapter
 * @class describe:日记预览
 */
public class DiaryListPreviewAdapter extends BaseRecyclerViewAdapter<ListByDate.DiariesBean>{

    /**
     * May be null, in which case share taps do nothing.
     */
    private OnShareClick listener;
    private Context context;
    private boolean isScroll;

    public DiaryListPreviewAdapter(Context context, List<ListByDate.DiariesBean> data, int layoutRes) {
        super(context, data, layoutRes);
        this.context = context;
    }

    @Override
    public void bindData(ViewHolder holder, ListByDate.DiariesBean item, int position) {
        ImageView photo = holder.getView(R.id.photo);
        ImageView share = holder.getView(R.id.share);
        TextView city = holder.getView(R.id.city);
        TextView date = holder.getView(R.id.date);
        TextView content = holder.getView(R.id.content);
        TextView name = holder.getView(R.id.name);

        // The tag is set even when the image load is skipped during scrolling.
        photo.setTag(position);
        if(!isScroll) {
            Picasso.with(context).load(item.getPhotoUrl()).error(R.mipmap.whitebg).placeholder(R.mipmap.whitebg).into(photo);
        }
        city.setText(item.getCity());//地点

        // Turns an ISO-style "2017-03-05T08:30:00" into "2017-03-05 08:30:00" for the parser,
        // which then formats as "05 Mar. 2017".
        String s = item.getSpecDate().replace("T", " ");
        Date d = TimeUtils.string2Date(s, "yyyy-MM-dd HH:mm:ss");
        // Locale.ENGLISH keeps the month abbreviation in English whatever the device locale is.
        SimpleDateFormat myFmt = new SimpleDateFormat("dd MMM. yyyy", Locale.ENGLISH);
        String format = myFmt.format(d);

        date.setText(format);//时间
        content.setText(item.getContent());
        StringBuffer nameBuffer = new StringBuffer();
        // The name comes from the static member on ThatimeApplication, so every row shows the same
        // name prefixed with "--".
        nameBuffer.append("--").append(ThatimeApplication.member.getName());
        name.setText(nameBuffer); //名称

        // The position is stored in the tag and read back at click time, so the listener gets the
        // position from the row's latest bind.
        share.setTag(position);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer shareTag = (Integer) v.getTag();
                if (listener != null) {
                    listener.shareClick(shareTag);
                }
            }
        });
    }


    public void setOnShareClick(OnShareClick listener) {
        this.listener = listener;
    }

    public interface OnShareClick {
        void shareClick(int position);
    }

    /**
     * 设置图像是否加载
     * @param scroll
     */
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
