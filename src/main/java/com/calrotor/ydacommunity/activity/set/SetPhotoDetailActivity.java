/*
 * Shows the photos of either the signed-in user's photo wall or one album in a grid with a header,
 * and handles uploading and multi-select deletion. Whether an AlbumsInfo arrives in the intent
 * picks the mode: without one, fetches, uploads and deletes go to the photo-wall calls; with one,
 * they go to the album calls keyed by its id. Each list reply refills the shared list, creates the
 * adapter on the first reply and, for the owner, shows a cover header. Uploads come back through
 * onActivityResult, go up as files first, and then each returned path is registered by its own
 * request; deletes send one request per selected photo and reload once the last of them ends.
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseUpPicActivity;
import com.calrotor.ydacommunity.adapter.PhotoGridviewAdapter;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.DialogUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.UpLoadPicUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.PhotoManagePopupwindow;
import com.calrotor.ydacommunity.view.gridview.GridViewWithHeaderAndFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.community_find_gridview)
public class SetPhotoDetailActivity extends BaseUpPicActivity {

	@ViewInject(R.id.gridview) private GridViewWithHeaderAndFooter gridview;
	@ViewInject(R.id.top_left) private TextView top_left;
	@ViewInject(R.id.top_right) private TextView top_right;
	@ViewInject(R.id.top_center)private TextView top_center;
	@ViewInject(R.id.ll_bottom) private View ll_bottom;
	@ViewInject(R.id.iv_center) private ImageView iv_center;
	
	/**
	 * list holds the grid's rows; selectList is shared with the adapter, read by deletePhoto as
	 * the photos to remove, and cleared when a delete batch ends.
	 */
	private List list, selectList;
	private PhotoGridviewAdapter adapter;
	private AlbumsInfo info;
	/**
	 * Stays true in photo-wall mode, since only an intent carrying info can change it.
	 */
	private boolean isMyself = true;
	private View view;
	private ImageView iv_head ;
	private PhotoManagePopupwindow popupwindow;
	/** Delete requests of the current batch still unanswered */
	private int deleting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(context);
		getIntentData();
		setView();
		list = new ArrayList();
		selectList = new ArrayList();
		AnimeUtil.setAnimationEmptyView(context, gridview, true);
		// No album in the intent means photo-wall mode.
		if(info==null)
			getMyPhotoWall();
		else
			getAlbumsPhoto();
	}

	/**
	 * Guarded so the header and adapter are made once, on the first list reply; later replies only
	 * refresh. The header exists only for the owner, and setIVHead relies on it being there.
	 */
	public void setAdapter(){
		if(adapter == null){
			if(isMyself) addHeaderView();
			adapter = new PhotoGridviewAdapter(context, list, selectList);
			gridview.setAdapter(adapter);
		}
	}
	
	private void setView() {
		top_right.setVisibility(View.VISIBLE);
		top_left.setVisibility(View.VISIBLE);
		top_right.setText("管理");
		if (!isMyself)
			top_right.setVisibility(View.GONE);
		if(info!=null){
			top_center.setText(info.getAlbumsName());
		}else{
			top_center.setText("我的照片墙");
		}
	}
	
	@OnClick({ R.id.top_right, R.id.tv_delete,R.id.tv_cacel})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_right:
			// The grid has no adapter until the first list reply is in, so there is nothing to
			// manage yet.
			if(adapter == null) return;
			// Photo wall: the manage button switches straight into selection mode with the bottom
			// delete bar; an album opens the popup menu instead.
			if(info == null){
				ll_bottom.setVisibility(View.VISIBLE);
				adapter.setDisplay(true);
				adapter.notifyDataSetChanged();
				return;
			}
			openMenu();
			break;
		case R.id.tv_delete:
			if(selectList.size() == 0){
				Util.show("暂未选择图片！");
				return;
			}
			// No break: after starting the deletes it falls into the cancel case, which hides the
			// bar and leaves selection mode at once.
			deletePhoto();
		case R.id.tv_cacel:
			ll_bottom.setVisibility(View.GONE);
			adapter.setDisplay(false);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	 /**
	  * Paths gathered for the next upload; cleared when the upload button is pressed, then filled
	  * in onActivityResult from the picked list and the camera file.
	  */
	 private ArrayList<String> picturePaths = new ArrayList<String>();

	/**
	 * 添加头部视图（封面图和上传按钮）
	 */
	private void addHeaderView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.community_set_photo_detail_head, null);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		TextView tv_upload = (TextView) view.findViewById(R.id.tv_upload);
		// Full-width cover fixed at 120 dp high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,Util.dpToPx(120));
		iv_head.setLayoutParams(params);
		 tv_upload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Cleared first so a new pick does not resend paths from an earlier upload.
					picturePaths.clear();
					DialogUtil.ShowPictrueDialog(context, 1); 
				}
			});
		// Hidden until setIVHead runs after a list reply.
		view.setVisibility(View.GONE);
		gridview.addHeaderView(view);
	}
	
	private void setIVHead() {
		// The first row's picture serves as the cover; with no rows the cover image is hidden, but
		// the header and its upload button still show.
		if(list.size()>0){
			AlbumsInfo info = (AlbumsInfo) list.get(0);
			AnimeUtil.getImageLoad().displayImage(
					"http://" + Web.imgServer + info.getPicture(),
					iv_head, AnimeUtil.getImageOption());
			iv_head.setVisibility(View.VISIBLE);
		}else{
			iv_head.setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
	}
	
	private void openMenu() {
		if(isMyself){
			// Built lazily; the dismiss listener nulls it, so the next click builds a fresh popup.
			if(popupwindow == null)
				popupwindow = new PhotoManagePopupwindow(context, top_right, info, adapter, ll_bottom);
			popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupwindow = null;
			}
			});
			if(popupwindow.isShowing()){
				popupwindow.dismiss();
			}else{
				popupwindow.show();
			}
		}		
	}

	/**
	 * 获取intent中的数据
	 */
	private void getIntentData() {
		Intent i = getIntent();
		if (i.hasExtra("info")) {
			info = (AlbumsInfo) i.getSerializableExtra("info");
			// Read only when an album is present, defaulting to true.
			isMyself  = i.getBooleanExtra("isMyself", true);
		}

	}

	

	@Override
	public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes the full picture to a timestamped file; its path goes into the
        // inherited path field, which onActivityResult adds under request code 0.
        File dir = new File("/sdcard/yuanda/YdaCommunity/");

        dir.mkdirs();

        File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");

        path = file.getPath();

        Uri imageUri = Uri.fromFile(file);

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(openCameraIntent, 0);
	}
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Paths picked elsewhere come back as a string list under "drr" and are appended.
	        if(data!=null && data.hasExtra("drr")){
	        	ArrayList<String>  morePaths = data.getStringArrayListExtra("drr");
		        this.picturePaths.addAll(morePaths);
	        }
	        switch (requestCode) {
	        case 0:
	            // The camera shot is added only on success and while fewer than nine paths are
	            // held.
	            if (this.picturePaths.size() < 9 && resultCode == RESULT_OK) 
	                this.picturePaths.add(path);
	            break;
	      }
	      if(this.picturePaths.size()>0){
	    	  AnimeUtil.startImageAnimation(iv_center);
	    	  String[] paths = new String[this.picturePaths.size()];
			  this.picturePaths.toArray(paths);
			  String address = "";
			  String id = "";
	    	  String url = "upPhotoWall";
		      // Wall uploads send an empty address and id; album uploads send the user number and
		      // the album id.
		      if(info!=null){
	    		  url = "upAlbumsPhoto";
	    		  address = UserData.getUser().getUserNo();
	    		  id = info.getId();
	    	  }
		      if(!Util.isNetworkConnected()) iv_center.setVisibility(View.GONE); 
	    	  // In photo-wall mode the page returns RESULT_OK with "wall" true and closes right
	    	  // away, while the upload below still starts.
	    	  if(info==null && !isFinishing()){
	    		  Intent i = new Intent();
	    		  i.putExtra("wall", true);
	    		  this.setResult(RESULT_OK, i);
	    		  finish(); 
	    	  }
			  UpLoadPicUtil.uploadImageFromLocalFiles(url, address,id,paths, new UpLoadPicUtil.UpLoadPicCallBack() {
					@Override
					public void success(String result) {
						// The reply joins the uploaded paths with the literal "|_|"; each is
						// registered separately with its index and the count, e.g. "a|_|b|_|c"
						// gives calls with i 0, 1, 2 and size 3.
						String[] paths = result.split("\\|_\\|");
						for (int i = 0; i < paths.length; i++) {
	    					 if(info==null)
	    						  uploadPhotoWall("", paths[i],i,paths.length);
	    					 else
	    						  uploadPhotoItem(info.getId(),"", paths[i],i,paths.length); 
						}
					}  
					@Override
					public void fail() {
						Util.show("上传失败");
						iv_center.setVisibility(View.GONE);
					}
				}); 
			
	      }
	    }
	  
	
	private void getAlbumsPhoto() {
		NewWebAPI.getNewInstance().getAlbumsPhoto(
				info.getId(), UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil
								.getNewApiJson(result.toString());
						String message = map.get("message");
						if (map.get("code").equals("200")) { // 返回正常
							String lists = map.get("list");
							if (!TextUtils.isEmpty(lists)) {
								List<AlbumsInfo> mlist = JsonUtil.getPersons(
										lists,
										new TypeToken<List<AlbumsInfo>>() {
										});
								list.clear();
								list.addAll(mlist);
								// setAdapter must come before setIVHead, which uses the header it
								// adds, and before the adapter is notified.
								setAdapter();
								if (isMyself) {
									setIVHead();
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							if (!TextUtils.isEmpty(message))
								Util.show(message);
						}
					}

					@Override
					public void requestEnd() {
						super.requestEnd();
						// Installed when each request ends, success or not, so an empty grid shows
						// the no-data hint.
						AnimeUtil.setNoDataEmptyView("暂未有照片...",
								R.drawable.community_dynamic_empty, context,
								gridview, true, null);
					}
				});
	}
	
	private void getMyPhotoWall() {
		NewWebAPI.getNewInstance().getMyPhotoWall(
				UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(),
				new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						Map<String, String> map = JsonUtil
								.getNewApiJson(result.toString());
						String message = map.get("message");
						if (map.get("code").equals("200")) { // 返回正常
							String lists = map.get("list");
							if (!TextUtils.isEmpty(lists)) {
								List<AlbumsInfo> mlist = JsonUtil.getPersons(
										lists,
										new TypeToken<List<AlbumsInfo>>() {
										});
								list.clear();
								list.addAll(mlist);
								setAdapter();	
								setIVHead();
								adapter.notifyDataSetChanged();
							}
						} else {
							if (!TextUtils.isEmpty(message))
								Util.show(message);
						}
					}
				});
	}
	
	private void deletePhoto() {
		// Set to the batch size before any request goes out, so an early reply cannot bring it to
		// zero; e.g. three selected photos give 3, and the third requestEnd clears the selection
		// and reloads.
		deleting = selectList.size();
		for (int i = 0; i < selectList.size(); i++) {
			// This local info shadows the field; this.info still decides between wall and album.
			AlbumsInfo info = (AlbumsInfo) selectList.get(i);
			if(this.info == null) 
				deleteMyPhotoWall(i,info.getId());
			else 
				deletePhotoItem(i,info.getId());
		} 
	}
	
	private void  deletePhotoItem(final int i,String photoIds){
		 NewWebAPI.getNewInstance().deletePhotoItem(photoIds,
				 UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(),
				 new WebRequestCallBack() {
			 @Override
			 public void success(Object result) {
				 super.success(result);
					Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
					String message = map.get("message");
					if (!map.get("code").equals("200")) {
						if(!TextUtils.isEmpty(message))
						Util.show(message);
					}
		  }
			 @Override
			 public void requestEnd() {
				 super.requestEnd();
				 // The last request of the batch to end, whatever its answer, clears the selection
				 // and reloads, so a multi-photo delete refreshes once.
				 if(--deleting == 0){
						selectList.clear();
						getAlbumsPhoto();
				}
			 }
		 });
	}
	
	private void  deleteMyPhotoWall(final int i,String photoIds){
		 NewWebAPI.getNewInstance()
												.deleteMyPhotoWall(photoIds, UserData.getUser().getUserId(),
														 UserData.getUser().getMd5Pwd(),
														 new WebRequestCallBack() {
					 @Override
					 public void success(Object result) {
						 super.success(result);
							Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
							String message = map.get("message");
							if (!map.get("code").equals("200")) {
								if(!TextUtils.isEmpty(message))
								Util.show(message);
							}
						 }
					 @Override
					 public void requestEnd() {
						 super.requestEnd();
						 if(--deleting == 0){
								selectList.clear(); 
								getMyPhotoWall();
							}
					 }
				 });
	}
	
	private void uploadPhotoItem(String appId,String name,String picture,final int i,final int size){
		NewWebAPI.getNewInstance().uploadPhotoItem(appId, name, picture, 
				UserData.getUser().getUserId(),UserData.getUser().getMd5Pwd(),
				new WebRequestCallBack() {
			 		@Override
			 		public void success(Object result) {
			 			super.success(result);
			 			Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
			 			String message = map.get("message");
			 			if (map.get("code").equals("200")) { 
			 				// Only the call for the last index reloads the album; e.g. with three
			 				// paths, the call with i 2 reloads once it succeeds.
			 				if (i == size-1) 
			 					getAlbumsPhoto();
			 			} else {
			 				if(!TextUtils.isEmpty(message))
			 				Util.show(message);
			 			}
			 		}
					@Override
					public void requestEnd() {
						super.requestEnd();
						// The loading image is hidden when the last-index request ends, success or
						// not.
						if(i == size-1){
							iv_center.setVisibility(View.GONE);
						}
					}
		  });
	}

	private void uploadPhotoWall(String name,String picture,final int i,final int size){
		NewWebAPI.getNewInstance().uploadPhotoWall( name, picture, UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
			 		@Override
			 		public void success(Object result) {
			 			super.success(result);
			 			Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
			 			String message = map.get("message");
			 			if (map.get("code").equals("200")) { 
			 				if (i == size-1) {
			 					getMyPhotoWall();
			 					// After the last-index wall upload succeeds, the wall reloads and
			 					// a photowall broadcast goes out for any receivers listening for
			 					// it.
			 					context.sendBroadcast(new Intent("com.yda.action.photowall")); 
			 				}
			 			} else {
			 				if(!TextUtils.isEmpty(message))
			 				Util.show(message);
			 			}
			 		}
					@Override
					public void requestEnd() {
						super.requestEnd();
						if(i == size-1){
							iv_center.setVisibility(View.GONE);
						}
					}
		  });
	}
}
