/*
 * Fills each row from a NewBean: name, type and date go into the first three ids as text, and
 * imgurl goes into the fourth as an image through ImageLoader.
 */
package com.cyvanex.park;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvanex.park.base.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 资讯列表适配器, ids依次为标题、类别、日期和图片的控件
 */
public class NewAdapter extends BaseListAdapter<NewBean> {

    public NewAdapter(Context context, int layout, ArrayList<NewBean> list, int[] ids) {
        super(context, layout, list, ids);
    }

    @Override
    protected void bind(View view, NewBean bean) {
        ((TextView) view.findViewById(ids[0])).setText(bean.name);
        ((TextView) view.findViewById(ids[1])).setText(bean.type);
        ((TextView) view.findViewById(ids[2])).setText(bean.date);
        // ImageLoader loads asynchronously, and when BaseListAdapter reuses the view it replaces
        // any request still pending for the earlier row.
        ImageLoader.getInstance().displayImage(bean.imgurl, (ImageView) view.findViewById(ids[3]));
    }
}
