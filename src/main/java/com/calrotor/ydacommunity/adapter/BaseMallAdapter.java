/*
 * Base adapter for lists that use one row layout. The framework getView inflates a row when none
 * can be reused, records it as currentView, and calls the subclass getView with that row's item.
 * During that call getCacheView and setText resolve ids against currentView and remember each
 * lookup per row. add, clear and setList change the data without notifying the list; callers
 * follow them with updateUI.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 单一条目布局的列表适配器：按 itemId 填充条目，子类在 getView(position, convertView, parent, t) 里
 * 用 getCacheView / setText 取当前条目里的控件（每个条目的控件按 id 缓存）。
 * 适配器持有自己的一份数据（构造和 setList 时复制）。
 */
public abstract class BaseMallAdapter<T> extends BaseAdapter {

    private final int itemId;
    protected Context context;
    private final List<T> list = new ArrayList<T>();
    /** 各条目里按 id 缓存的控件 */
    private final Map<View, SparseArray<View>> viewCaches = new WeakHashMap<View, SparseArray<View>>();
    /** 正在 getView 的条目 */
    private View currentView;

    public BaseMallAdapter(int itemId, Context context, T[] items) {
        this.itemId = itemId;
        this.context = context;
        if (items != null) {
            list.addAll(Arrays.asList(items));
        }
    }

    public BaseMallAdapter(int itemId, Context context, List<T> items) {
        this.itemId = itemId;
        this.context = context;
        if (items != null) {
            list.addAll(items);
        }
    }

    public abstract View getView(int position, View convertView, ViewGroup parent, T t);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view with no cache entry is replaced by a fresh inflate, so getCacheView
        // always finds a cache. The WeakHashMap lets rows the list has dropped be collected
        // together with their caches.
        if (convertView == null || !viewCaches.containsKey(convertView)) {
            convertView = LayoutInflater.from(context).inflate(itemId, parent, false);
            viewCaches.put(convertView, new SparseArray<View>());
        }
        currentView = convertView;
        // A subclass may return a different view; a null return falls back to the prepared row.
        View v = getView(position, convertView, parent, getItem(position));
        return v != null ? v : convertView;
    }

    /** 当前条目里 id 为 id 的控件 */
    @SuppressWarnings("unchecked")
    public <V extends View> V getCacheView(int id) {
        // Only meaningful while a subclass getView runs, because currentView is simply the row
        // bound last.
        SparseArray<View> cache = viewCaches.get(currentView);
        View v = cache.get(id);
        // An id missing from the row stores null, so it is looked up again on every call.
        if (v == null) {
            v = currentView.findViewById(id);
            cache.put(id, v);
        }
        // The cast is unchecked; a wrong target type shows up as a ClassCastException where the
        // caller assigns the result.
        return (V) v;
    }

    /** 给当前条目里 id 为 id 的 TextView 设文字 */
    public void setText(int id, CharSequence text) {
        TextView tv = getCacheView(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so it changes whenever the list is reordered.
        return position;
    }

    /**
     * add, clear and setList do not refresh the view; call updateUI afterwards.
     */
    public void add(T item) {
        list.add(item);
    }

    public void add(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public void clear() {
        list.clear();
    }

    public void setList(List<T> items) {
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
    }

    /** 数据变了，刷新列表 */
    public void updateUI() {
        notifyDataSetChanged();
    }
}
