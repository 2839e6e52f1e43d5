/*
 * Serves one page of smilies to a grid. The constructor copies the part of the full list that
 * belongs to the given page. Each cell shows that smiley's image, and a click on it inserts the
 * smiley into the bound edit box through SmiliesWindowBuilder.insertEditText. List items are cast
 * to SmiliesInfo when a cell is bound.
 */
package com.calrotor.ydacommunity.view.smilies;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrotor.ydacommunity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情adapter类
 * 
 */
public class SmiliesAdapter extends BaseAdapter {
	// 表情信息
	private List gridList;
	private Context context;
	private EditText et;
	// 每页显示的表情数目
	private final int PAGE_SIZE = 20;

	/**
	 * 
	 * @param context
	 *            上下文对象
	 * @param list
	 *            全部表情
	 * @param page
	 *            当前第？页
	 * @param et
	 *            相关编辑框
	 */
	public SmiliesAdapter(Context context, List list, int page,EditText et) {
		this.context = context;
		this.et=et;
		gridList = new ArrayList();
		int size = 0;
		// The page covers indices 20*page up to 20*page+20, clamped to the list end. With 45
		// items, page 0 copies 0 to 19 and page 2 copies 40 to 44. With 40 items, page 1 has
		// exactly 20 left, so the else branch takes size 40 and copies 20 to 39.
		if (list.size() - PAGE_SIZE * page > PAGE_SIZE) {
			size = PAGE_SIZE * page + PAGE_SIZE;
		} else {
			size = list.size();
		}
		for (int i = PAGE_SIZE * page; i < size; i++) {
			gridList.add(list.get(i));
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Cells are reused: a new cell stores its holder in the view tag, and a recycled cell
		// reads the holder back instead of searching the layout again.
		if (convertView == null) {
			// 获取引用
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater
					.inflate(R.layout.community_smilie_imageview_layout, null);
			holder = new ViewHolder();
			holder.smileyImageView = (ImageView) convertView
					.findViewById(R.id.iv_smilies);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SmiliesInfo info = (SmiliesInfo) gridList.get(position);
		holder.smileyImageView.setImageResource(info.getImgId());
		// The listener is replaced on every bind, so a recycled cell inserts the smiley it now
		// shows, not the one it showed before.
		holder.smileyImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("表情", "arg0" + info.toString());
				SmiliesWindowBuilder.insertEditText(context, info,et);
				
			}
		});
		return convertView;
	}

	// 内部类
	class ViewHolder {
		ImageView smileyImageView;
	}

	@Override
	public int getCount() {
		// The list is always created in the constructor, so the null guard never triggers here; a
		// page with no items gives 0.
		return gridList == null ? 0 : gridList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
