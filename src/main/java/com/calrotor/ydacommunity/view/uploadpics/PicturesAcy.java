/*
 * Shows every photo of one album in a grid and lets the user toggle photos, with a total cap of
 * nine across all albums. On create the incoming drr is split: paths that belong to this album
 * move into selectList and the rest stay in drr, so drr plus selectList makes up the full
 * selection. Tapping a cell adds or removes its path in selectList and updates the preview count.
 * The right-hand button merges selectList back into drr and returns it as the activity result.
 */
package com.calrotor.ydacommunity.view.uploadpics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：点击进入相册后的所有图片显示
 */
@ContentView(R.layout.community_uploadpic_image_bucket)
public class PicturesAcy extends BaseActivity {
	@ViewInject(R.id.top) 			private View top;
	@ViewInject(R.id.top_left) 		private TextView top_left;
	@ViewInject(R.id.top_center) 	private TextView top_center;
	@ViewInject(R.id.top_right) 	private TextView top_right;
	@ViewInject(R.id.tv_display) 	private TextView tv_display;
	
	private GridView gridView;
	private ImageLoader imageLoader;

	//该相册的图片集合
	private List<PhotoItem> picturesList = new ArrayList<PhotoItem>();
	/**
	 * Holds only the paths picked from this album; grid cells read their selected state from it.
	 */
	private List<String> selectList = new ArrayList<String>();
	//传递过来的已选中照片集合
	public ArrayList<String> drr = new ArrayList<String>();
	//传递过来的相册位置
	private int numberAlbum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  ViewUtils.inject(this);
		  getIntentData();//获取传过来的值
		  setView();
		  imageLoader = ImageLoader.getInstance();
		  
		  // The album is looked up again by the index from AlbumAcy. getIntentData must run before
		  // this so that numberAlbum is set.
		  picturesList = AlbumUtil.getPhotoAlbum(this).get(numberAlbum).getBitList();//获取该相册的图片列表
		  for(int i = 0;i<picturesList.size();i++){
			  String path = picturesList.get(i).getPath();
			  if(drr.contains(path)){//若传过来的list包含本相册的图片
				  selectList.add(path);//添加到该相册图片的selectList里
				  // Removing the path here keeps it from being counted twice, once in drr and once
				  // in selectList. For example, an incoming drr of 5 paths with 2 in this album
				  // leaves drr at 3 and selectList at 2.
				  drr.remove(path);//同时删除drr里的本相册的图片
			  }
		  }
		  gridView = (GridView)findViewById(R.id.gridview);
			gridView.setAdapter(new ImageAdapter());
	}
	
	/**
	 * 设置标题栏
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
		  //获取传过来的已选中的照片集合
		  if (intent.hasExtra("drr")) {
				drr.addAll(intent.getStringArrayListExtra("drr"));
			}
		  //获取相册位置
		  if (getIntent().hasExtra("NumberAlbum")) {
				numberAlbum = getIntent().getIntExtra("NumberAlbum", 0);
			}
	  }
	  
	  @OnClick({R.id.tv_display,R.id.top_right})
	  public void click(View v){
		  switch (v.getId()) {
		case R.id.tv_display:
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < selectList.size(); i++) {
				list.add("file://" + selectList.get(i));
			}
			for(int i = 0;i<drr.size();i++){
				list.add("file://" + drr.get(i));
			}
			if (list.size() > 0) {
				// Passes null as the last argument, where AlbumAcy passes its list, and recomputes
				// the count from both lists on dismiss.
				PicViewpagerPopup pop = new PicViewpagerPopup(context, list, 0,false,null);
				pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						tv_display.setText("预览（" + (drr.size() + selectList.size()) + "）");
					}
				});
			} else {
				Util.show("未选择图片");
			}
			break;
		case R.id.top_right:
			// Rebuilds the full selection: the other albums' paths first, then this album's picks.
			drr.addAll(selectList);
			Intent data = new Intent();
			data.putStringArrayListExtra("drr", drr); // 选中的go_pictures集合
			// Leaving by back skips this step, so no result data is sent and AlbumAcy keeps its
			// list.
			PicturesAcy.this.setResult(RESULT_OK, data); 
			PicturesAcy.this.finish();
			break;

		default:
			break;
		}
	  }


	  public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return picturesList.size();
		}

		@Override
		public Object getItem(int position) {
				return position;
		}
		@Override
		public long getItemId(int position) {
				return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		
			//复用view
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.community_uploadpic_item_image_grid, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.clickView = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//判断该照片项是否被选中，判断selectList是否包含此项图片
			if(selectList.contains(picturesList.get(position).getPath())){
				holder.clickView.setVisibility(View.VISIBLE);
			}else{
				holder.clickView.setVisibility(View.GONE);
			}
			
			imageLoader.displayImage("file://" + picturesList.get(position).getPath() ,holder.imageView, AnimeUtil.getImageViewPagerOption());
			
			
			// A fresh listener is attached on each bind, so a recycled cell toggles the photo at
			// its current position.
			final ViewHolder clickHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        // The check mark's visibility decides whether a tap selects or deselects.
			        if (clickHolder.clickView.getVisibility() == View.GONE) {//未选
			        	// The cap counts both lists. With 6 paths in drr and 3 in selectList the
			        	// sum is 9, so the tap is refused with a toast.
			        	if(selectList.size() + drr.size() >=9){
			        		Util.show("选择图片不能超过9张");
			        	}else{
			        		clickHolder.clickView.setVisibility(View.VISIBLE);
			        		selectList.add(picturesList.get(position).getPath());
			        		tv_display.setText("预览（" + (drr.size() + selectList.size()) + "）");
			        	}
			        } else {//已选
			        	clickHolder.clickView.setVisibility(View.GONE);
			        	selectList.remove(picturesList.get(position).getPath());
			        	tv_display.setText("预览（" + (drr.size() + selectList.size()) + "）");
			        }
			    }
			});
			return convertView;
		}

			class ViewHolder {
				ImageView imageView;
				ImageView clickView;
			}
	  }

	@Override
	protected void onResume() {
				super.onResume();
			// Shows drr plus selectList, the whole selection, including paths from other albums.
			tv_display.setText("预览（" + (drr.size() + selectList.size())+ "）");
	}
}
