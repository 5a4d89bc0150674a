/*
 * Shared adapter over an ArrayList. Counts and items come straight from the list, each row is
 * inflated once from layout and then reused, and subclasses fill rows through bind using the view
 * IDs in ids.
 */
package com.cyvanex.park.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类: 每项用layout显示, ids为子类填写的控件
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layout;
    private final ArrayList<T> list;
    protected final int[] ids;

    public BaseListAdapter(Context context, int layout, ArrayList<T> list, int[] ids) {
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
        // The position doubles as the ID, so IDs do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is passed to bind again, so bind must set every control it uses or old
        // values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        bind(convertView, list.get(position));
        return convertView;
    }

    /** 把一项填入它的控件 */
    protected abstract void bind(View view, T item);
}
