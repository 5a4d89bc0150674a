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
 * 资讯列表适配器, ids依次为标题、类别、日期和图片的控件
 */
public class NewAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    private final ArrayList<NewBean> list;
    private final int[] ids;

    public NewAdapter(Context context, int layout, ArrayList<NewBean> list, int[] ids) {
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
        return list.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        NewBean bean = list.get(position);
        ((TextView) convertView.findViewById(ids[0])).setText(bean.name);
        ((TextView) convertView.findViewById(ids[1])).setText(bean.type);
        ((TextView) convertView.findViewById(ids[2])).setText(bean.date);
        ImageLoader.getInstance().displayImage(bean.imgurl, (ImageView) convertView.findViewById(ids[3]));
        return convertView;
    }
}
