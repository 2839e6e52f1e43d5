/*
 * Lists the device's photo albums in a grid and keeps drr, the chosen photo paths, across visits
 * to single albums. drr starts from the launching intent. It is handed to PicturesAcy along with
 * the tapped album's position under request code 10, and is replaced by whatever list comes back.
 * The preview button shows the current selection in a popup, and onResume refreshes the count
 * label. The right-hand button sets drr on the launching intent, returns it to the caller and
 * finishes.
 */
package com.calrotor.ydacommunity.view.uploadpics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：相册页
 */
@ContentView(R.layout.community_uploadpic_image_bucket)
public class AlbumAcy extends BaseActivity {
	@ViewInject(R.id.top) private View top;
	@ViewInject(R.id.top_left) private TextView top_left;
	@ViewInject(R.id.top_center) private TextView top_center;
	@ViewInject(R.id.top_right) private TextView top_right;
	@ViewInject(R.id.tv_display) private TextView tv_display;
	@ViewInject(R.id.gridview) private GridView gridView;
	/**
	 * Loaded once in onCreate. Grid positions index into this list, and PicturesAcy picks its
	 * album by that same index from its own AlbumUtil call.
	 */
	List<PhotoAibum> albumList = null;
	//选中的照片路径集合,用以返回上一页
	private ArrayList<String> drr = new ArrayList<String>();
	
	  @Override
		protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  ViewUtils.inject(this);
		  setView();
		  // Runs after setView, so a type of 1 can overwrite the right-hand label that setView has
		  // just set.
		  getIntentData();
		  albumList = AlbumUtil.getPhotoAlbum(this);
		  AlbumAdapt adapt = new AlbumAdapt(this, albumList);
		  gridView.setAdapter(adapt);
		  gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(AlbumAcy.this,PicturesAcy.class);
					intent.putExtra("NumberAlbum", position);//相册位置
					// The whole current selection goes along, so the album page can apply the
					// total limit and mark the pictures already picked.
					intent.putStringArrayListExtra("drr", drr);// 添加上一页的已选照片
					startActivityForResult(intent, 10);
				}
			});
	}
		  
		  /**
		   * 设置标题
		   * <br/>void
		   */
		  private void setView(){
			  top_center.setText("相册");
			  top_left.setVisibility(View.VISIBLE);
			  top_right.setVisibility(View.VISIBLE);
			  top_right.setText("确定");
		  }
		  
		  /**
		   * 取出上一Acy传过来的值，已选照片路径
		   * <br/>void
		   */
		private void getIntentData(){
			  Intent intent = getIntent();
			  if (intent.hasExtra("drr")) {
					drr.addAll(intent.getStringArrayListExtra("drr"));//将选中的照片路径集合加入drr
				}
			  if(intent.hasExtra("type")){
				  if(intent.getIntExtra("type", 0)==1){
					  top_right.setText("上传");
				  }
			  }
		  }
		  
		@OnClick(R.id.top_right)
		public void clickConfirm(View v){
		    switch (v.getId())
		    {
		    case R.id.top_right:
		    	// Reuses the launching intent as the result, so any other extras it carried, such
		    	// as type, go back too, with drr replacing the original list.
		    	Intent data = getIntent();
				data.putStringArrayListExtra("drr", drr); // 选中的go_pictures集合
				setResult(RESULT_OK, data);
		    	finish();
		    	break;
		    default:
		    	break;
		    	}
				}
	  
	  @OnClick(R.id.tv_display)
	  public void click(View v){
		  switch (v.getId())
		    {
		    case R.id.tv_display:
		    	ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < drr.size(); i++) {
					list.add("file://" + drr.get(i));
				}
				if(list.size()>0){
					// drr itself is passed as the last argument. On dismiss the label is
					// recomputed from drr's size at that moment.
					PicViewpagerPopup pop = new PicViewpagerPopup(context, list, 0,false,drr);
					pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							tv_display.setText("预览（" + drr.size()+ "）");
						}
					});
				}else{
					Util.show("未选择图片");
				}
		    	break;
		    default:
		    	break;
		    }
	  }
	  
	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// When PicturesAcy is left without confirming, no result data is set, so data is null
			// here and drr keeps its previous contents.
			if(null==data){return;}
			if (data.hasExtra("drr")) {
				ArrayList<String> picked = data.getStringArrayListExtra("drr");
				// The list is replaced rather than merged, because the returned list already holds
				// the other albums' paths plus this album's picks. Android delivers this result
				// before onResume, which then shows the new count.
				drr.clear();
				drr.addAll(picked);
			}
		}
	  
	  @Override
	protected void onResume() {
			super.onResume();
			tv_display.setText("预览（" + drr.size()+ "）");
		}
	  
	  @SuppressWarnings("unused")
	class AlbumAdapt extends BaseAdapter{
		  Context context;
		  List<PhotoAibum> list;
		  public AlbumAdapt(Context context,List<PhotoAibum> list){
			  this.context = context;
			  this.list = list;
		  }
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the album object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.community_uploadpic_item_image_bucket, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.txt = (TextView) convertView.findViewById(R.id.name);
				viewHolder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The cover is the album's first photo, so each album is expected to hold at least one
			// photo.
			String path = list.get(position).getBitList().get(0).getPath();//显示相册列表预览图
			// Names longer than 10 characters are cut down: a 14-character name shows only its
			// first 10 characters.
			if(list.get(position).getName().length()>10){
				viewHolder.txt.setText(list.get(position).getName().substring(0, 10));//设置相册名
			}else{
				viewHolder.txt.setText(list.get(position).getName());//设置相册名
			}
			AnimeUtil.getImageLoad().displayImage("file://" + path ,viewHolder.img, AnimeUtil.getImageViewPagerOption());
			viewHolder.count.setText(list.get(position).getBitList().size()+"");//显示相册包含照片个数
			return convertView;
		}
		
		private class ViewHolder {
			private ImageView img;
			private TextView txt;
			private TextView count;
		}
		
		
	  }
}
