package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：持有 context、数据 list 和 inflater，子类只写 getView。
 * list 就是调用者传入的那个列表，调用者改了它之后 notifyDataSetChanged 即可。
 */
public abstract class NewBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    protected LayoutInflater inflater;

    public NewBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 停止条目上的语音播放动画（有语音条目的子类覆盖） */
    public void releaseVoiceAnim() {
    }
}
