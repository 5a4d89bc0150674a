/*
 * Binds each MoreBean's name to the first control in ids and loads its imgurl into the second
 * through ImageLoader. Inflation and recycling come from BaseListAdapter.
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
 * 更多服务适配器, ids依次为名称和图标的控件; 图标为"drawable://<id>"
 */
public class MoreAdapter extends BaseListAdapter<MoreBean> {

    public MoreAdapter(Context context, int layout, ArrayList<MoreBean> list, int[] ids) {
        super(context, layout, list, ids);
    }

    @Override
    protected void bind(View view, MoreBean bean) {
        ((TextView) view.findViewById(ids[0])).setText(bean.name);
        ImageLoader.getInstance().displayImage(bean.imgurl, (ImageView) view.findViewById(ids[1]));
    }
}
