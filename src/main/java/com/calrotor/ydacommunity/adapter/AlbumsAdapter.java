/*
 * Binds each AlbumsInfo in the adapter's list into a shared message-row layout that shows the
 * cover image, album name, creation time and a visibility label taken from the album's mode. What
 * a tap does depends on the result string given at construction: "result" hands the tapped album
 * back to the hosting SetPhotoActivity, and any other value opens the album detail screen, gated
 * by mode and by the friend and self flags. When the self flag is on at bind time, a long press
 * asks for confirmation and then calls deleteAlbums. deleteAlbums drops the album from the list
 * and refreshes only after the server answers with code "200". The self flag must be set before
 * rows are bound, because getView reads it to decide whether a row gets the long-press handler.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.set.SetPhotoActivity;
import com.calrotor.ydacommunity.activity.set.SetPhotoDetailActivity;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 相册列表adapter
 * 
 */
public class AlbumsAdapter extends NewBaseAdapter{

	//为"result"时点击选取一个相册并返回
	private String result;
	//是否好友
	private boolean isMyFriend;
	//是否自己
	private boolean isMyself;
	
	/**
	 * Only the exact string "result" switches rows into pick mode; any other value, including
	 * null, keeps the detail-opening behaviour, because the check is "result".equals(result).
	 */
	public AlbumsAdapter(Context c, List list,String result) {
		super(c, list);
		this.result = result;
	}

	public boolean isMyFriend() {
		return isMyFriend;
	}

	public void setMyFriend(boolean isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public boolean isMyself() {
		return isMyself;
	}

	public void setMyself(boolean isMyself) {
		this.isMyself = isMyself;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewCache cache = null;
		// A new row stores its looked-up views in a ViewCache tag, so recycled rows skip
		// findViewById and just read the tag back below.
		if (v == null) {
			cache = new ViewCache();
			
			v = inflater.inflate(R.layout.community_record_message_item,
					null);
			cache.iv_message = (ImageView) v.findViewById(R.id.iv_message);
			cache.tv_unread = (TextView) v.findViewById(R.id.tv_unread);
			cache.tv_message_name = (TextView) v
					.findViewById(R.id.tv_message_name);
			cache.tv_message_time = (TextView) v
					.findViewById(R.id.tv_message_time);
			cache.tv_message_message = (TextView) v
					.findViewById(R.id.tv_message_message);
			v.setTag(cache);
		}
		cache = (ViewCache) v.getTag();

		final AlbumsInfo info = (AlbumsInfo)list.get(position);
		final String name = info.getAlbumsName();
		String time = info.getCreateTime();
		String userFace = info.getPicture();
		final String mode = info.getMode();

		//长按删除
		if(isMyself){
			// Returning true consumes the long press, so lifting the finger does not also run the
			// row's click listener.
			v.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					new CustomDialog(name, "是否删除此相册？", context, "取消", "确定", null,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteAlbums(info);
						}
							}).show();
					return true;
				}
			});
		}
		
		//点击跳转到相册详情
		if(!"result".equals(result)){
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isMyself){
						// The owner always reaches the detail screen whatever the mode; isMyself
						// is boxed to a Boolean so it can travel in the Serializable array.
						Util.showIntent(context, SetPhotoDetailActivity.class, new String[]{"info","isMyself"}, new Serializable[]{info,isMyself});
					}else{
						//0-所有人可见，1-好友可见，2-仅自己可见
						if(mode.equals("0")){
							Util.showIntent(context, SetPhotoDetailActivity.class, new String[]{"info","isMyself"}, new Serializable[]{info,isMyself});
						}
						// A friends-only album opens only when isMyFriend is true. A mode other
						// than "0", "1" or "2" fails all three checks, so the tap does nothing.
						if(mode.equals("1")){
							if(isMyFriend){
								Util.showIntent(context, SetPhotoDetailActivity.class, new String[]{"info","isMyself"}, new Serializable[]{info,isMyself});
							}else{
								Util.show("还未加对方为好友！");
							}
						}
						if(mode.equals("2")){
							Util.show("此相册不对外公开！");
						}
					}
				}
			});
		}else{
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In pick mode the context must be a SetPhotoActivity; it returns result code
					// 200 with the AlbumsInfo under the "info" extra, then closes.
					SetPhotoActivity activity = (SetPhotoActivity)context;
					Intent intent = new Intent();
					intent.putExtra("info",info);
					activity.setResult(200, intent);
					activity.finish();
				}
			});
		}

		

		
		// Album rows never show the unread badge that the shared layout contains.
		cache.tv_unread.setVisibility(View.GONE);
		
		AnimeUtil.getImageLoad().displayImage("http://"
				+ Web.imgServer + userFace.replace("fm_","") , cache.iv_message,
				AnimeUtil.getImageRectOption());
		cache.tv_message_name.setText(name);
		// For an unknown mode the label stays empty, so the row shows no visibility text.
		String message = "";
		
		//0-所有人可见，1-好友可见，2-仅自己可见
		if(mode.equals("0")){
			message = "所有人可见";
		}
		if(mode.equals("1")){
			message = "好友可见";
		}
		if(mode.equals("2")){
			message = "仅自己可见";
		}
		cache.tv_message_message.setText(message);
		if(!TextUtils.isEmpty(time)){
			cache.tv_message_time.setText(time);
		}else{
			cache.tv_message_time.setVisibility(View.GONE);
		}


		return v;
	}

	class ViewCache {
		private ImageView iv_message;

		private TextView tv_unread;

		private TextView tv_message_name;

		private TextView tv_message_time;
		private TextView tv_message_message;

	}
	
	//删除相册
	private void deleteAlbums(final AlbumsInfo info){
		// The album id is sent together with the current user's id and md5Pwd.
		NewWebAPI.getNewInstance().deleteAlbums(info.getId(), UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack(){
			
			@Override
			public void success(Object result) {
				super.success(result);
				
				Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
				String message = map.get("message");
				// The server's message is shown whenever it is non-empty, including on failure.
				if(!TextUtils.isEmpty(message)){
					Util.show(message);
				}
				String code = map.get("code");
				// The album is removed from the backing list by equality only on code "200", and
				// notifyDataSetChanged then redraws the list without that row.
				if(code.equals("200")){
					list.remove(info);
					notifyDataSetChanged();
				}
			}
			
		});
	}

}
