package com.cyvanex.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 更多服务适配器, ids依次为名称和图标的控件
 */
public class MoreAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    private final ArrayList<MoreBean> list;
    private final int[] ids;

    public MoreAdapter(Context context, int layout, ArrayList<MoreBean> list, int[] ids) {
        this.context = context;
        this.layout = layout;
        this.list = list;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        MoreBean bean = list.get(position);
        ((TextView) convertView.findViewById(ids[0])).setText(bean.name);
        ImageLoader.getInstance().displayImage(bean.imgurl, (ImageView) convertView.findViewById(ids[1]));
        return convertView;
    }
}
