/*
 * Binds each UserMessageBoard post to one row of the community feed, filling in the avatar, name,
 * city, time, category, smiley text, images, praise and comment counts, and friend controls.
 * getView reuses a ViewCache holder kept in the row's tag and fills it from the list entry at the
 * row's position. It then attaches one shared click listener that plays a scale animation and
 * afterwards branches on the clicked view's id. Delete, add-friend, praise, phone lookup and
 * forward requests go through NewWebAPI or Web, and their callbacks update both the row and the
 * list model, calling notifyDataSetChanged when entries change. When isAll is false, row 0 also
 * serves as a profile header, and tag switches on friend-screen header buttons ("tag") or hides
 * per-post friend controls ("friend").
 */
package com.calrotor.ydacommunity.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calrotor.ydacommunity.CCPAppManager;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicDetailActivity;
import com.calrotor.ydacommunity.activity.find.FindDynamicUserActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.fragment.BaseReceiverFragment;
import com.calrotor.ydacommunity.model.DynamicInfo;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.service.DynamicService;
import com.calrotor.ydacommunity.service.LocationService;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.dialog.CustomProgressDialog;
import com.calrotor.ydacommunity.view.gridview.NoScrollGridView;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;
import com.calrotor.ydacommunity.view.smilies.SmiliesUtilities;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the context, inflater and list fields inherited from NewBaseAdapter; list holds the posts
 * that getView reads and that the delete and retry handlers remove from.
 */
@SuppressLint("NewApi") public class FindDynamicAdapter extends NewBaseAdapter<UserMessageBoard>{
	/**
	 * True for the full feed. False for a single user's feed, where row 0 also shows the header
	 * images and the call, chat and add-friend bar.
	 */
	private boolean isAll = true;
	/**
	 * Profile whose getFriend() value drives the row-0 header buttons on the "tag" screen, and
	 * whose userId is the number looked up by the call button.
	 */
	private UserMessageBoard info;
	//动态界面
	private BaseReceiverFragment fragment;
	/**
	 * Compared with the literals "tag" and "friend" in getView, so it must not be null.
	 */
	private String tag;
	/**
	 * Shared image loader taken once from AnimeUtil and used for avatars, header backgrounds and
	 * single images.
	 */
	private ImageLoader imageLoader;
	
	/** 此界面显示共有(所有栏目)  还是私有(某个栏目--isAll:false)  */
	public FindDynamicAdapter(Context c, List list, boolean isAll,
	        UserMessageBoard info,BaseReceiverFragment fragment,String tag) {
		super(c, list);
		this.isAll = isAll;
		this.info = info;
		this.fragment = fragment;
		this.tag = tag;
		imageLoader = AnimeUtil.getImageLoad();
	}

	/**
	 * Adds no extra header row, so in a single-user feed row 0 is a real post from the list that
	 * also carries the header views.
	 */
	@Override public int getCount() {
		return super.getCount();
	}

	/**
	 * Holds the row's child views so they are looked up once per inflated row. It is stored with
	 * setTag, and because rows are recycled, every field getView touches must be reset on each
	 * bind.
	 */
	class ViewCache {
		private NoScrollGridView csg_images;
		private TextView message_board_comment, message_board_praise;
		private ImageView message_board_face;
		private TextView message_board_userId,no_read;// 用户id
		private TextView get_top;// 置顶
		private TextView message_board_time;// 时间
		private TextView message_board_city;// 城市
		private LinearLayout message_board_priase_user;// 点赞用户
		private TextView message_board_message;// 聊天内容
		private TextView show_more;// 全文
		private TextView show_less;// 收起
		private TextView type, addFriend;//分类  ,添加好友
		private ImageView im_praise;//是否点赞
		private ImageView one_image;//单独一张图片
		private ImageView message_user_face,move_to_rubblish;//用户 呆酱，清空 按钮
		private RelativeLayout message_board_praise_REl, message_board_comment_REl,message_board_share_Rel,
		// 点赞，评论，分享按钮
		        addFriend_Rel, // 添加好友
		        isFriend_top_Rel,//呼叫、聊天图标
		        call_Rel,//拨电话
		        message_top_Rel,//聊天
		        add_friend_top_Rel;//添加好友  ，  等待同意
		private LinearLayout liner_bottom,// 点赞用户 ，评论内容，大的分割线
		        message_board_item;// 面板，点击后显示该用户详细信息和动态
 		private TextView add_friend_buttom_tv,username;//等待同意,用户名
		private View dynamic_user_head;// 所有用户的动态界面，用户头像
		private ImageView iv_user_bg,isFriend_img;//用户详情背景,是否加好友//头像下面的背景
	}
	
	@SuppressLint("ResourceAsColor") @Override public View getView(
	        final int position, View v, ViewGroup parent) {
		final ViewCache h;
		// Inflates and looks up views only when no recycled row is supplied; otherwise the holder
		// comes back from the tag.
		if (v == null) {
			 v = inflater.inflate(R.layout.community_find_dynamic_item, null);
			h = new ViewCache();
			h.csg_images = (NoScrollGridView) v.findViewById(R.id.csg_images);
			h.message_board_comment = (TextView) v.findViewById(R.id.message_board_comment);
			h.message_board_face = (ImageView) v.findViewById(R.id.message_board_face);
			h.im_praise = (ImageView) v.findViewById(R.id.im_praise);
			h.one_image = (ImageView) v.findViewById(R.id.one_image);
			h.message_board_praise_REl = (RelativeLayout)v.
					  findViewById(R.id.message_board_praise_REl);
			h.message_board_share_Rel = (RelativeLayout)v.
					  findViewById(R.id.message_board_share_Rel);
			h.message_board_comment_REl = (RelativeLayout)v.
					  findViewById(R.id.message_board_comment_REl);//点赞，评论，分享按钮
			h.addFriend = (TextView) v.findViewById(R.id.addFriend);
			h.type = (TextView) v.findViewById(R.id.type);
			h.message_board_item = (LinearLayout)v.
					  findViewById(R.id.message_board_item);
			h.message_board_message = (TextView)v.
					  findViewById(R.id.message_board_message);
			h.show_more = (TextView)v.findViewById(R.id.show_more);
			h.message_board_praise = (TextView)v.
					  findViewById(R.id.message_board_praise);
			h.show_less = (TextView)v.findViewById(R.id.show_less);
			h.message_board_time = (TextView)v.
					  findViewById(R.id.message_board_time);//时间
			h.message_board_userId = (TextView)v.
					  findViewById(R.id.message_board_userId);//用户名
			h.get_top = (TextView)v.findViewById(R.id.get_top);
			h.username = (TextView) v.findViewById(R.id.username);//用户名
			h.isFriend_img = (ImageView) v.findViewById(R.id.isFriend_img);//是否加好友图标
			h.isFriend_top_Rel = (RelativeLayout)v.
					  findViewById(R.id.isFriend_top_Rel);//呼叫、聊天图标
			h.add_friend_top_Rel = (RelativeLayout) v.
					  findViewById(R.id.add_friend_top_Rel);//添加好友  ，  等待同意
			h.add_friend_buttom_tv = (TextView) v.
					  findViewById(R.id.add_friend_buttom_tv);//等待同意
			h.addFriend_Rel = (RelativeLayout) v.
					  findViewById(R.id.addFriend_Rel);//添加好友
			h.message_board_city = (TextView) v.
					  findViewById(R.id.message_board_city);//城市
			h.dynamic_user_head = v.findViewById(R.id.dynamic_user_head);//所有用户的动态界面，用户头像
			h.liner_bottom = (LinearLayout) v.findViewById(R.id.liner_bottom);//点赞用户 ，评论内容，大的分割线
			h.message_user_face = (ImageView) v.findViewById(R.id.message_user_face);//用户 呆酱
			h.message_top_Rel = (RelativeLayout) v.findViewById(R.id.message_top_Rel);//聊天
			h.call_Rel = (RelativeLayout) v.findViewById(R.id.call_Rel);//拨电话
			h.iv_user_bg = (ImageView) v.findViewById(R.id.iv_user_bg);//用户详情背景
			h.move_to_rubblish = (ImageView) v.findViewById(R.id.move_to_rubblish);//清空 按钮
			h.no_read = (TextView) v.findViewById(R.id.no_read);//未读评论
			v.setTag(h);
		} else {
			h = (ViewCache) v.getTag();
		}
		
		// index always ends up equal to position. The branches differ only in visibility: in a
		// single-user feed, row 0 leaves dynamic_user_head as it is, while every other row hides
		// it.
		final int index;
		if (isAll) {
			 index = position;
			h.dynamic_user_head.setVisibility(View.GONE);
			h.message_board_item.setVisibility(View.VISIBLE);
		} else {
			if (position == 0) {
				index = 0;
				h.message_board_item.setVisibility(View.VISIBLE);
			} else {
				index = position;
				h.dynamic_user_head.setVisibility(View.GONE);//所有用户的动态界面，用户头像
				h.message_board_item.setVisibility(View.VISIBLE);
			}
		}
		
		// 取出当前条目的动态数据
		final UserMessageBoard umb = list.get(index);

		//好友界面 - 控制 呼叫 和 聊天 的隐藏显示
		if (tag.equals("tag")) {
			h.addFriend_Rel.setVisibility(View.GONE);
			h.addFriend_Rel.setVisibility(View.GONE);
			if (position == 0) {	
				if (info.getFriend().contains("不是好友")) {
					h.call_Rel.setVisibility(View.GONE);
					h.message_top_Rel.setVisibility(View.GONE);
					h.isFriend_top_Rel.setVisibility(View.GONE);
					h.add_friend_top_Rel.setVisibility(View.VISIBLE);
				} else if (info.getFriend().contains("审核中")) {
					h.call_Rel.setVisibility(View.GONE);
					h.message_top_Rel.setVisibility(View.GONE);
					h.isFriend_top_Rel.setVisibility(View.GONE);
					h.add_friend_top_Rel.setVisibility(View.VISIBLE);
					h.add_friend_buttom_tv.setText("等待同意");
					h.addFriend_Rel.setClickable(false);
					h.add_friend_top_Rel.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							Util.show("已发送好友请求\n等待对方同意中……");
						}
					});
				} else if (info.getFriend().equals("通过")) {
					h.add_friend_top_Rel.setVisibility(View.GONE);
					h.call_Rel.setVisibility(View.VISIBLE);
					h.message_top_Rel.setVisibility(View.VISIBLE);
					h.isFriend_top_Rel.setVisibility(View.VISIBLE);
				} else if (info.getFriend().equals("未通过")) {
					h.call_Rel.setVisibility(View.GONE);
					h.message_top_Rel.setVisibility(View.GONE);
					h.isFriend_top_Rel.setVisibility(View.GONE);
					h.add_friend_top_Rel.setVisibility(View.VISIBLE);
					h.add_friend_buttom_tv.setText("未通过");
				} else {
					h.add_friend_top_Rel.setVisibility(View.GONE);
					h.call_Rel.setVisibility(View.VISIBLE);
					h.message_top_Rel.setVisibility(View.VISIBLE);
					h.isFriend_top_Rel.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		
		//自己的动态 隐藏底部栏
		if (umb.getUserId().equals(UserData.getUser().getUserId())) {
			h.liner_bottom.setVisibility(View.GONE);
		} else {
			h.liner_bottom.setVisibility(View.VISIBLE);
		}

		
		//自己头像界面 详情
		if (!isAll && position == 0) {
			imageLoader.displayImage(umb.getUserFace(),h.iv_user_bg);
			imageLoader.displayImage(umb.getUserFace(), h.message_user_face,
			        AnimeUtil.getImageRoundOption());
		}
		
		//全部动态界面  头像名字处理
		if (isAll && position == 0 &&umb.getUserId().equals("示例平台")) {
			h.message_board_userId.setTextColor(Color.RED);
		} else {
			h.message_board_userId.setTextColor(Color.BLACK);
		}
		
		//加载用户头像
		imageLoader.displayImage(umb.getUserFace(),
				h.message_board_face, AnimeUtil.getImageRoundOption());
		
		String name = umb.getUserRemark();
		if (TextUtils.isEmpty(name)) {
			name = Util.getNo_pUserId(umb.getUserId());
		}
		if (umb.getUserId().equals("示例平台")) {
			umb.getUserId();
		}
		
		//未读评论
		if (!umb.getNoRead().equals("0")) {
			h.no_read.setVisibility(View.VISIBLE);
			h.no_read.setText(umb.getNoRead()+"条未读评论");
		} else {
			h.no_read.setVisibility(View.GONE);
		}

		//添加城市信息
		if (!TextUtils.isEmpty(umb.getCity())) {
			if (!umb.getCity().equals("null")) {
				h.message_board_city.setText("来自" + umb.getCity());
			} else {
				h.message_board_city.setText("来自互动社区");
			}
		} else {
			h.message_board_city.setText("来自互动社区");
		}
		//发送时间
		h.message_board_time.setText(
				  Util.friendly_time(umb.getCreateTime()));
		//分类
		h.type.setText("#"+umb.getTypename()+"#");
		//内容
		h.message_board_message.setText(
		  SmiliesUtilities.getInstance().replace(umb.getContent()));
		
		// The tag keeps the smiley-replaced text so the collapse and expand handlers below can set
		// the same text again after changing maxLines.
		h.message_board_message.setTag(
		SmiliesUtilities.getInstance().replace(umb.getContent()));
		 
		// 收起 全文 功能处理
		h.message_board_message.postDelayed(new Runnable() {
			@Override public void run() {
				int lines = h.message_board_message.getLineCount();
				//拥有 全文/收起功能
				if (lines > 4 && (h.show_less.getVisibility()==View.GONE)) {
					h.message_board_message.setMaxLines(4);
					h.message_board_message.setEllipsize(TextUtils.TruncateAt.END);
					h.show_more.setVisibility(View.VISIBLE);
					h.message_board_message.setText((CharSequence) h.message_board_message.getTag());
					h.show_more.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							h.message_board_message.setMaxLines(20);
							h.message_board_message.setText((CharSequence) h.message_board_message.getTag());
							h.show_more.setVisibility(View.GONE);
							h.show_less.setVisibility(View.VISIBLE);
						}
					});
					h.show_less.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							h.message_board_message.setMaxLines(4);
							h.message_board_message.setText((CharSequence) h.message_board_message.getTag());
							h.show_less.setVisibility(View.GONE);
							h.show_more.setVisibility(View.VISIBLE);
						}
					});
				//没有 全文/收起功能
				} else if (lines < 4 && 
						(h.show_more.getVisibility() ==View.VISIBLE 
						|| h.show_less.getVisibility() == View.VISIBLE)) {
					h.show_less.setVisibility(View.GONE);
					h.show_more.setVisibility(View.GONE);
					h.message_board_message.setText((CharSequence) h.message_board_message.getTag());
				} else if (lines == 4 && h.show_more.getVisibility()==View.VISIBLE) {
					h.show_less.setVisibility(View.GONE);
					h.message_board_message.setText((CharSequence) h.message_board_message.getTag());
				}
			}
		}, 400);

		// Files are one string joined by the literal "|,|" separator; the regex escapes the pipes.
		if (Util.isNull(umb.getFiles())) {
			h.csg_images.setVisibility(View.GONE);
			h.one_image.setVisibility(View.GONE);
		} else {
			final String[] files = umb.getFiles().split("\\|,\\|");
			//去除 mood_ 前缀后的图片地址
			final List<String> pictureUrls = new ArrayList<String>();
			// The "mood_" prefix is removed only when there are two or more files; a single file
			// keeps its URL unchanged.
			if (files.length>1) {
				for (int i = 0; i < files.length; i++) {
					String newUrl = files[i];
					if (files[i].contains("mood_")){
						newUrl = files[i].replace("mood_", "");
					}
					pictureUrls.add(newUrl);
				}
			} else {
				pictureUrls.add(files[0]);
			}
		
			


			// One picture shows in the full-width ImageView. Tapping it opens PicViewpagerPopup
			// with that single URL, the row position and a one-picture marker tag.
			if (pictureUrls.size()==1) {
				h.csg_images.setVisibility(View.GONE);
				h.one_image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
				  pictureUrls.get(0).toString(),h.one_image, AnimeUtil.getImageOption());
				//添加监听事件
				h.one_image.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						ArrayList<String> arrayList = new ArrayList<String>();
						arrayList.add(pictureUrls.get(0).toString());
						List<String> listTAG = new ArrayList<String>(); 
						listTAG.add("onePic_NotRecycle"); 
						new PicViewpagerPopup(context, 
						arrayList, position, true, listTAG);
					}
				});
			}
			
			// With several pictures, the grid gets a new FindDynamicImagesAdapter on each bind.
			// Two or four pictures use 2 columns, others 3. Width is (screen − 30dp) / 3 ×
			// columns, with integer division first: on a 1080 px screen at density 3, (1080 − 90)
			// / 3 = 330, so 660 px or 990 px.
			if (pictureUrls.size()>1) {
				FindDynamicImagesAdapter adapter = new FindDynamicImagesAdapter(context, pictureUrls);
				h.csg_images.setAdapter(adapter);
				
				h.csg_images.setVisibility(View.VISIBLE);
				h.one_image.setVisibility(View.GONE);
				if (pictureUrls.size()==2 || pictureUrls.size()==4) {
					h.csg_images.setNumColumns(2);
					h.csg_images.getLayoutParams().width = (Util.getScreenWidth() - Util.dpToPx(30)) / 3 * 2;
				} else {
					h.csg_images.getLayoutParams().width = (Util.getScreenWidth() - Util.dpToPx(30)) / 3 * 3;
					h.csg_images.setNumColumns(3);
				}
			
				h.csg_images.setVisibility(View.VISIBLE);
				// Tapping a grid cell re-splits the raw files string, so these URLs keep any
				// "mood_" prefix, and opens the viewer at the tapped cell. This inner position
				// shadows the row position.
				h.csg_images.setOnItemClickListener(
						  new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String [] files = umb.getFiles().split("\\|,\\|");
						ArrayList<String> arrayList = new ArrayList<String>();
						for (int i = 0 ; i < files.length; i++) {
							arrayList.add(files[i]);
						}
						new PicViewpagerPopup(
								  context, arrayList , position , true , null);
					}
				});
			}
		}
		
		// The remark is used when present; otherwise the userId is. Both pass through
		// Util.getNo_pUserId before display.
		String displayName = umb.getUserRemark();
		if (Util.isNull(displayName) && Util.isNull(displayName)) {
			displayName = Util.getNo_pUserId(umb.getUserId());
		}
		displayName = Util.getNo_pUserId(displayName);
		h.message_board_userId.setText(displayName);
		h.username.setText(Util.getNo_pUserId(displayName));
		//点赞
		h.message_board_praise.setText(umb.getPraise());
		//评论
		h.message_board_comment.setText(umb.getComments());
		//清空
		if (umb.getUserId().equals(UserData.getUser().getUserId())) {
			h.move_to_rubblish.setVisibility(View.VISIBLE);
		} else {
			h.move_to_rubblish.setVisibility(View.GONE);
		}
		

		// 去处理  添加好友功能
		if (umb.getFriend().contains("不是好友")) {
			h.addFriend.setVisibility(View.VISIBLE);
			h.addFriend.setText("+好友");
			h.isFriend_img.setVisibility(View.GONE);
		} else if (umb.getFriend().contains("审核中")) {
			h.addFriend.setText("等待同意");
			h.addFriend.setClickable(false);
			h.isFriend_img.setVisibility(View.GONE);
		} else if (umb.getFriend().contains("未通过")) {
			h.addFriend.setText("未通过");
		} else if (umb.getFriend().contains("通过")){
			h.addFriend.setVisibility(View.GONE);
			h.isFriend_img.setVisibility(View.VISIBLE);
		}

		// These two checks run last so they override the friend-state branch above: your own
		// posts, and every post on the "friend" screen, hide the add-friend text and the friend
		// icon.
		if (umb.getUserId().equals(UserData.getUser().getUserId())) {
			h.addFriend.setVisibility(View.GONE);
			h.isFriend_img.setVisibility(View.GONE);
		}
		if (tag.equals("friend")) {
			h.addFriend.setVisibility(View.GONE);
			h.isFriend_img.setVisibility(View.GONE);
		}

		// 点赞功能
		if ("1".equals(umb.getPraiseState())) {
			h.im_praise.setImageResource(R.drawable.tv_praise_success);
		} else {
			h.im_praise.setImageResource(R.drawable.tv_praise);
		}
		
		//全局一个OnClickListener
		final View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(final View v) { 
				AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
					@Override
					public void start() {
						switch (v.getId()) {
						// From the full feed, the avatar opens FindDynamicUserActivity with the
						// whole post. From a single-user feed, it opens FriendsInformationActivity
						// with a NearbyInfo holding only the userId and face.
						case R.id.message_user_face :
						case R.id.message_board_face:
							if (isAll) {
								Util.showIntent(context, FindDynamicUserActivity.class, new String[] { "info" },
										new Serializable[] { umb });
							} else {
								NearbyInfo nInfo = new NearbyInfo();
									nInfo.setUserId(umb.getUserId());
									nInfo.setUserFace(umb.getUserFace());
								Util.showIntent(context, FriendsInformationActivity.class, 
								new String[] { "info" }, new Serializable[] { nInfo });
							}
							break;
						case R.id.move_to_rubblish:
							// The tag is "fail" only for posts whose local send failed (set
							// further down); every other state gets the server-delete
							// confirmation.
							if (!"fail".equals(h.move_to_rubblish.getTag())) {
							new CustomDialog("删除", "是否删除此条动态？", 
							context, "取消", "确定", null, new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								User user = UserData.getUser();
								NewWebAPI.getNewInstance().deleteMood(
									user.getUserId(), user.getMd5Pwd(), umb.getId(),new WebRequestCallBack() {
									@Override
									public void success(Object result) {
										super.success(result);
										Map<String, String> map = JsonUtil.getNewApiJson(result
												.toString());
										String message = map.get("message");
										// On code "200", the entry at the captured row position is
										// removed and the list refreshed. Otherwise a non-empty
										// server message is shown as a toast.
										if (map.get("code").equals("200")) {
											Util.show("删除成功！");
											if (isAll) {
												list.remove(position);
											} else {
												list.remove(position);
											}
											notifyDataSetChanged();
										} else if (!TextUtils.isEmpty(message)) {
											Util.show(message);
										}
									}
								});
							}
							}).show();
							
							} else {
								// Retry dialog. The left button deletes the local DynamicInfo
								// record and the post. The right button rebuilds a DynamicInfo
								// from the post and hands it to DynamicService. Both parse
								// umb.getId() as an int, so it must be numeric here.
								new CustomDialog("重发", "是否重发此条动态？", 
								context, "删除", "重发", new View.OnClickListener() {
							@Override public void onClick(View arg0) {
								try {
								DbUtils.create(context).deleteById(DynamicInfo.class, Integer.parseInt(umb.getId()));
								list.remove(umb);
								notifyDataSetChanged();
								} catch (DbException e) {
								e.printStackTrace();
								}
							}
							}, new View.OnClickListener() {
							@Override public void onClick(View arg0) {
							DynamicInfo info = new DynamicInfo();
							info.setId(Integer.parseInt(umb.getId()));
							info.setCity(umb.getCity());
							info.setComments(umb.getComments());
							info.setContent(umb.getContent());
							info.setCreateTime(umb.getCreateTime());
							info.setFiles(umb.getFiles());
							info.setNickName(umb.getNickName());
							info.setNoRead(umb.getNoRead());
							info.setPraise(umb.getPraise());
							info.setPraiseState(umb.getPraiseState());
							info.setSend_type(UserMessageBoard.type_sending);
							info.setUserFace(umb.getUserFace());
							info.setUserId(umb.getUserId());
							info.setUserRemark(umb.getUserRemark());
							// The action is DynamicService.TAG; setPackage limits delivery to this
							// app's package.
							Intent intent = new Intent(DynamicService.TAG);
							intent.putExtra("DynamicInfo", info);
							intent.setPackage(CCPAppManager.getPackageName());
							context.startService(intent);
							// Marking the post as sending and refreshing makes the next bind
							// detach the trash listener, so it cannot be tapped while the resend
							// runs.
							umb.setSend_type(UserMessageBoard.type_sending);
							notifyDataSetChanged();
							}
							}).show();
							}
							break;
						case R.id.add_friend_top_Rel:
						case R.id.addFriend:
							// Sends an add-friend request with your credentials and the post
							// author's id. An empty result shows a network-error toast. Otherwise
							// the server message is shown, and if it contains "已发送" both add
							// buttons are disabled and show the pending text.
							Map<String, String> map = new HashMap<String, String>();
							map.put("userId", UserData.getUser().getUserId());
							map.put("md5Pwd", UserData.getUser().getMd5Pwd());
							map.put("friendUserId", umb.getUserId());
							NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=addFriend",
									map, new WebRequestCallBack() {
								@Override public void success(Object result) {
								super.success(result);
								if (Util.isNull(result)) {
								Util.show("网络异常，请重试！");
								} else {
								JSONObject json = JSON.
										parseObject(result.toString());
								Util.show(json.getString("message"));
								if (json.getString("message").contains("已发送")) {		
								h.add_friend_top_Rel.setClickable(false);
								h.addFriend.setText("等待同意");
								h.addFriend.setClickable(false);
								}
								}
								}
								});
							break;
						case R.id.message_board_praise_REl:
							// Praise, and share below, are skipped when the post has an empty id.
							if (!TextUtils.isEmpty(umb.getId())) {
								praiseClick(v, h, umb);
							}
							break;
						case R.id.message_board_comment_REl:
							Util.showIntent(context, FindDynamicDetailActivity.class, 
							new String[] { "info" }, new Serializable[] { umb });
							break;
						case R.id.message_board_share_Rel:
							if (!TextUtils.isEmpty(umb.getId())) {
								// 分享接口
								fenxiangClick(umb);
							}
							break;
						default:
							break;
						}							
					}
					@Override public void repeat() {}
					@Override public void end() {}
				});
			}
		};
		
		// 详情页面用户点击事件
		h.message_user_face.setOnClickListener(clickListener);
		// Clears any "fail" or "finish" tag left by a recycled row, then sets it from send_type.
		// While a post is sending the trash click is detached; finish shows the normal icon, and
		// fail shows the fail icon and tags it "fail".
		h.move_to_rubblish.setTag(null);
		h.add_friend_top_Rel.setOnClickListener(clickListener);
		h.addFriend.setOnClickListener(clickListener);
		h.message_board_praise_REl.setOnClickListener(clickListener);
		h.message_board_comment_REl.setOnClickListener(clickListener);
		h.message_board_share_Rel.setOnClickListener(clickListener);
		h.message_board_face.setOnClickListener(clickListener);
		
		h.move_to_rubblish.setOnClickListener(clickListener);
		h.move_to_rubblish.setImageResource(R.drawable.delete_rubbsih);
		if (umb.getSend_type() == DynamicInfo.type_sending) {
			h.move_to_rubblish.setOnClickListener(null);
		} else if (umb.getSend_type() == DynamicInfo.type_finish) {
			h.move_to_rubblish.setImageResource(R.drawable.delete_rubbsih);
			h.move_to_rubblish.setTag("finish");
		} else if (umb.getSend_type() == DynamicInfo.type_fail) {
			h.move_to_rubblish.setImageResource(R.drawable.community_friends_chat_fail);
			h.move_to_rubblish.setTag("fail");
		}
		
				
		// 进入“动态详情页面” （详情页面 > 用户头像 ）
		h.message_board_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("动态详情", "动态详情11");
				// 条目点击事件
				Util.showIntent(context, FindDynamicDetailActivity.class, 
				new String[] { "info" }, new Serializable[] { umb });
				Log.e("用户详情", umb.getName() + "!!!" + umb.getId() + "!!!"
						+ umb.getUserRemark());
			}
		});
		

		// 拨打电话
		h.call_Rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCallPhone(info.getUserId());
			}
		});
		
		// 什么情况下，可以跟他聊天
		h.message_top_Rel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 好友之间才可以聊天
				if (h.isFriend_top_Rel.getVisibility() == View.VISIBLE) {
					NearbyInfo nInfo = new NearbyInfo();
						nInfo.setUserId(umb.getUserId());
						nInfo.setUserFace(umb.getUserFace());
				} else {
					Util.show("请先添加对方为好友，再聊天！");
				}
			}
		});
		
		// A long press on the text opens a dialog with copy and forward actions.
		h.message_board_message.setOnLongClickListener(new View.OnLongClickListener() {

			@Override public boolean onLongClick(View arg0) {
				final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.community_find_transmit);

				TextView tv_copy = (TextView) dialog.findViewById(R.id.tv_community_item_copy);
				TextView tv_zz = (TextView) dialog.findViewById(R.id.tv_community_item_zhuanzan);
				tv_copy.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						ClipboardManager clip = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the text as shown, after smiley replacement, not the raw content.
						clip.setText(h.message_board_message.getText().toString());

						dialog.dismiss();
						Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();

					}
				});

				tv_zz.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						final String text = umb.getContent();
						// For forwarding, the fixed image-host prefix is removed from each URL and
						// the "|,|" separators are replaced with "*|-_-|*" before sending.
						final String newFilesUrl = umb.getFiles().replaceAll(
								"http://img.example//", "").replaceAll(
								"\\|,\\|", "*|-_-|*");
						LogUtils.e("xxxxxxxxxxxxxx:" + newFilesUrl + "xxxxxxxxxxxxxx");
						final String address;
						String lat = "";
						String lon = "";
						String province = LocationService.getProvince();
						String city = LocationService.getCity();
						// The address is URL-encoded province plus city, or empty if either is
						// missing. Latitude and longitude stay empty strings when LocationService
						// has no fix.
						if (Util.isNull(province) || Util.isNull(city)) {
							address = "";
						} else {
							address = Util.urlEncode(province + city);
						}

						if (LocationService.getLocationLatlng() != null) {
							lat = LocationService.getLocationLatlng().getLatitude() + "";
							lon = LocationService.getLocationLatlng().getLongitude() + "";
						}
						final String fLat = lat;
						final String fLon = lon;
						dialog.cancel();
						dialog.dismiss();

						// run() builds the Web request and returns web.getPlan(). updateUI treats
						// any result whose text contains "success" as a successful forward and
						// broadcasts com_dynamic_flush; any other result, null included, is shown
						// as text.
						Util.asynTask(context, "转发中...", new IAsynTask() {
							@Override public void updateUI(Serializable runData) {
								LogUtils.e("=========" + runData + "=========");
								if (("" + runData).contains("success")) {
									Util.show("转发成功！");
									context.sendBroadcast(
											new Intent("com_dynamic_flush"));
								} else {
									Util.show("" + runData);
								}
							}

							@Override public Serializable run() {
								// Message and files go through encodeParam and the address is
								// already encoded; userId, password, lat and lon are added as they
								// are. forward is always -1.
								Web web = new Web("/addUserMessageBoard",
										"userId=" + UserData.getUser().getUserId() + "&userPaw="
												+ UserData.getUser().getMd5Pwd() + "&message="
												+ encodeParam(text) + "&files=" + encodeParam(newFilesUrl)
												+ "&forward=-1&city=" + address + "&lat=" + fLat
												+ "&lon=" + fLon);
								return web.getPlan();
							}
						});
					}

				});

				dialog.show();
				// Returns false, so the long click is not reported as consumed.
				return false;

			}
		});
		
		
		return v;
	}
	/**
	 * String.valueOf turns null into the text "null" before encoding. If UTF-8 were unsupported,
	 * the raw value would be returned instead.
	 */
	private static String encodeParam(String value) {
		String s = String.valueOf(value);
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	/**
	 * Looks up the user's phone number on the server. A progress dialog is shown first and closed
	 * in requestEnd. An empty result shows the "no phone bound" toast; otherwise the JSON
	 * "message" field is passed to Util.doPhone.
	 */
	private void doCallPhone(String userId) {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId );
		final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(context, "正在获取用户电话...");
		NewWebAPI.getNewInstance().getWebRequest("/User.aspx?call=getUserPhone", map, new WebRequestCallBack() {
		@Override public void success(Object result) {
			super.success(result);
			if (Util.isNull(result.toString())) {
				Util.show("对不起该用户还没有绑定电话！");
			} else {
				Util.doPhone(JSON.parseObject(result.toString()).getString("message"), context);
			}
		}
		@Override public void requestEnd() {
			super.requestEnd();
			cpd.cancel();
			cpd.dismiss();
		}
		});

	}
	/** 点赞 */
	private void praiseClick(View view, final ViewCache holder, final UserMessageBoard umb) {
		// The server toggles the praise and replies "1" (now praised) or "0" (now unpraised). The
		// model count uses parseInt on the post value and the label uses Util.getInt on its
		// current text. For example, "5" with reply "1" becomes "6" with the filled icon. Any code
		// other than 200 shows a network-error toast.
		view.setEnabled(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", UserData.getUser().getUserId());
		map.put("md5Pwd", UserData.getUser().getMd5Pwd());
		map.put("mid", umb.getId());
		NewWebAPI.getNewInstance().getWebRequest(
		"/Mood.aspx?call=moodPraise", map, new WebRequestCallBack() {
		@Override public void success(Object result) {
		super.success(result);
		if (Util.isNull(result)) {
			Util.show("网络异常，请重试!");
		} else {
			JSONObject json = JSON.parseObject(result.toString());
			if (200 != json.getIntValue("code")) {
				Util.show("网络异常，请重试!");
			} else {
				String currPraise = holder.message_board_praise.getText().toString();
				if (json.getString("message").equals("1")) {
					holder.im_praise.setImageResource(R.drawable.tv_praise_success);
					umb.setPraise((Integer.parseInt(umb.getPraise()) + 1) + "");
					umb.setPraiseState("1");
					holder.message_board_praise.setText((Util.getInt(currPraise) + 1) + "");
				} else if (json.getString("message").equals("0")) {
					holder.im_praise.setImageResource(R.drawable.tv_praise);
					umb.setPraise((Integer.parseInt(umb.getPraise()) - 1) + "");
					holder.message_board_praise.setText((Util.getInt(currPraise) - 1) + "");
					umb.setPraiseState("0");
				}
			}
		}
		}
		});
		view.setEnabled(true);
	}
	/** 分享 */
	public void fenxiangClick(UserMessageBoard umb) { // 标题
		String name = umb.getUserRemark();
		if (TextUtils.isEmpty(name)) {
			name = umb.getUserId();
		}
		String title = "分享" + name + "的心情";
		// 分享内容
		 String imageUrl = null;// 图片
		String imageFiles = umb.getFiles();
		if (!Util.isNull(imageFiles)){
			 imageUrl = imageFiles.split("\\|,\\|")[0].replace("mood_", "");
		} else if (!Util.isNull(umb.getUserFace())){
			 imageUrl = umb.getUserFace();
		}
		
		OnekeyShare oks = new OnekeyShare();
		// Only content, city and files are copied into a fresh UserMessageBoard for
		// OnekeyShare.setMood.
		UserMessageBoard  sharedMood = new UserMessageBoard();
		sharedMood.setContent(umb.getContent());
		sharedMood.setCity(umb.getCity());
		sharedMood.setFiles(umb.getFiles());
		oks.setMood(sharedMood);
		
		//通知栏上显示的内容
		oks.setNotification(R.drawable.ic_launcher, title);
		oks.setTitle(umb.getContent());
		oks.setAddress("10086");
		oks.setText(umb.getContent());
		oks.setSite("示例平台");
		oks.setSilent(false);
		oks.setVenueName("示例平台");
		oks.setVenueDescription("示例平台");

		// For the ShortMessage platform the image URL is cleared, so only text is sent.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("ShortMessage".equals(platform.getName())) {
					paramsToShare.setImageUrl(null);
				}
			}
		});
		oks.show(context);
	}
	
}
