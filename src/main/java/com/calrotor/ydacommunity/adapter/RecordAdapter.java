/*
 * Swipe-list adapter for chat session records, each a NearbyInfo. generateView inflates a row,
 * sets the left drag edge, sizes the bottom panel and turns swiping off. fillValues caches the
 * row's views in its tag and binds one record into them. User ids "1", "2" and "3" use the system
 * layout, and tapping "1" or "2" opens RecordApplyActivity. Any other user gets the chat layout,
 * and a long press or double click on it opens CustomRecordDialog. The trash button asks for
 * confirmation and then deletes that session's stored messages and session row.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.record.RecordApplyActivity;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.dialog.CustomRecordDialog;

import java.io.Serializable;
import java.util.List;

public class RecordAdapter extends BaseSwipeAdapter {

	private Context context;
	/**
	 * Held by reference; getCount, getItem and fillValues read it directly, so changes to it show
	 * on the next refresh.
	 */
	private List list;

	public RecordAdapter(Context mContext, List list) {
		this.context = mContext;
		this.list = list;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The same id finds the SwipeLayout both here and in fillValues, for every position.
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.community_record_swipe_message_item, null);
		SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.setLongClickable(true);
		swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);
		View ll_bottom = v.findViewById(R.id.ll_bottom3);
		// The hidden bottom panel spans the screen width less 70dp and the full row height.
		ll_bottom.setLayoutParams(new FrameLayout.LayoutParams(Util.getScreenWidth()
				- Util.dpToPx(70), FrameLayout.LayoutParams.MATCH_PARENT));
		// With swiping off as set here, fillValues attaches its click and long-click handlers to
		// ll_item rather than to the whole row.
		swipeLayout.setSwipeEnabled(false);
		return v;
	}

	@Override
	public void fillValues(final int position, View v) {
		// The tag is empty only on the first bind of a generated view; later binds reuse the
		// cached lookups.
		if (v.getTag() == null) {
			ViewCache cache = new ViewCache();
			cache.swipeLayout = (SwipeLayout) v
					.findViewById(getSwipeLayoutResourceId(position));
			cache.ll_item = v.findViewById(R.id.ll_item);
			cache.iv_send_message = (ImageView) v
					.findViewById(R.id.iv_send_message);
			cache.iv_phone = (ImageView) v.findViewById(R.id.iv_phone);
			cache.iv_trash = (ImageView) v.findViewById(R.id.iv_trash);

			cache.iv_message = (ImageView) v.findViewById(R.id.iv_message);
			cache.tv_unread = (TextView) v.findViewById(R.id.tv_unread);
			cache.tv_message_name = (TextView) v
					.findViewById(R.id.tv_message_name);
			cache.tv_message_time = (TextView) v
					.findViewById(R.id.tv_message_time);
			cache.tv_message_message = (TextView) v
					.findViewById(R.id.tv_message_message);

			cache.tv_sys_name = (TextView) v.findViewById(R.id.tv_sys_name);
			cache.tv_sys_message = (TextView) v
					.findViewById(R.id.tv_sys_message);
			cache.ll_sys_record = v.findViewById(R.id.ll_sys_record);
			cache.ll_chat_record = v.findViewById(R.id.ll_chat_record);

			v.setTag(cache);
		}
		ViewCache cache = (ViewCache) v.getTag();

		final NearbyInfo info = (NearbyInfo) list.get(position);
		// user ids "1", "2" and "3" are system records
		if (info.getUserId().equals("1") || info.getUserId().equals("2")
				|| info.getUserId().equals("3")) {
			// System rows show nickname and message in their own block. The chat fields below are
			// still filled for them, but stay hidden.
			cache.ll_chat_record.setVisibility(View.GONE);
			cache.ll_sys_record.setVisibility(View.VISIBLE);
			cache.tv_sys_name.setText(info.getNickName());
			cache.tv_sys_message.setText(info.getMessage());
		} else {
			cache.ll_chat_record.setVisibility(View.VISIBLE);
			cache.ll_sys_record.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so it always refers to the record now shown in
		// this row.
		cache.swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
				System.out.println("OnLongClickListener");
				if (!(info.getUserId().equals("1")
						|| info.getUserId().equals("2") || info.getUserId()
						.equals("3"))) {
					new CustomRecordDialog(context, info).show();
				}

			}
		});
		String name = info.getUserRemark();
		String time = info.getLoginTime();
		String userFace = info.getUserFace();
		String message = info.getMessage();
		AnimeUtil.getImageLoad().displayImage(userFace, cache.iv_message,
				AnimeUtil.getImageRectOption());
		// System rows and online users get factor 1f, and every other user gets 0f.
		if (info.getUserId().equals("1") || info.getUserId().equals("2")
				|| info.getUserId().equals("3") || info.isOnline()) {
			AnimeUtil.setImageViewGray(cache.iv_message, 1f);
		} else {
			AnimeUtil.setImageViewGray(cache.iv_message, 0f);
		}
		// The name falls back from remark to nickname to user id. Example: an empty remark and a
		// null nickname show the user id.
		if (TextUtils.isEmpty(name)) {
			name = info.getNickName();
			if (TextUtils.isEmpty(name)) {
				name = info.getUserId();
			}
		}
		cache.tv_message_name.setText(Util.getNo_pUserId(name));
		int noRead = info.getNoRead();
		// A zero or negative count hides the badge.
		if (noRead > 0) {
			cache.tv_unread.setVisibility(View.VISIBLE);
			cache.tv_unread.setText(noRead + "");
		} else {
			cache.tv_unread.setVisibility(View.GONE);
		}
		// A null or empty time leaves the time view's text as it was.
		if (!TextUtils.isEmpty(time)) {
			String formatDateTime = Util.formatDateTime(
					"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", time);
			cache.tv_message_time.setText(Util.friendly_time(formatDateTime));
		}
		if (TextUtils.isEmpty(message)) {
			message = "聊天记录";
		}
		cache.tv_message_message.setText(message);
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(final View vi) {
				// Each button plays small_2_big on the tapped view and acts only in end(),
				// dispatching on the view id.
				AnimeUtil.startAnimation(context, vi, R.anim.small_2_big,
						new AnimeUtil.OnAnimEnd() {

							@Override
							public void start() {

							}

							@Override
							public void repeat() {
							}

							@Override
							public void end() {
								switch (vi.getId()) {
								case R.id.iv_send_message:
									break;
								case R.id.iv_phone:
									break;
								case R.id.iv_trash:
									// Opens a confirm dialog with cancel and delete buttons; only
									// the delete button's listener runs the removal.
									new CustomDialog(null, "是否删除此条记录？",
											context, "取消", "删除", null,
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Deletes this session's chat messages and its
													// session row for the current user, both matched by
													// the row's voipAccount. The broadcasts then let
													// listeners reload. A DbException skips every later
													// step, including the broadcast.
													try {
														DbUtils chatDb = DbUtils
																.create(App
																		.getContext());
														WhereBuilder chatWhere = WhereBuilder
																.b("myUserId",
																		"=",
																		UserData.getUser()
																				.getUserId());
														chatWhere.and("sessionId", "=",
																info.getVoipAccount());
														chatDb.delete(
																IMChatMessageDetail.class,
																chatWhere);
														DbUtils sessionDb = DbUtils
																.create(App
																		.getContext());
														WhereBuilder sessionWhere = WhereBuilder
																.b("myUserId",
																		"=",
																		UserData.getUser()
																				.getUserId());
														sessionWhere.and("voipAccount",
																"=",
																info.getVoipAccount());
														sessionDb.delete(
																NearbyInfo.class,
																sessionWhere);
														Intent i = new Intent(
																"com.yda.intent.im.recive");
														context.sendBroadcast(i);
														// the record list reloads on this one
														context.sendBroadcast(new Intent("com.yda.intent.im.recive.record"));
													} catch (DbException e) {
														e.printStackTrace();
													}

												}
											}).show();
									break;
								}
							}
						});
			}
		};

		cache.iv_send_message.setOnClickListener(click);
		cache.iv_phone.setOnClickListener(click);
		cache.iv_trash.setOnClickListener(click);
		// Both handlers target the whole row only when swiping is on; otherwise they target
		// ll_item.
		View clickView = cache.swipeLayout.isSwipeEnabled() ? v : cache.ll_item;
		View onLongClickView = cache.swipeLayout.isSwipeEnabled() ? cache.swipeLayout
				: cache.ll_item;
		clickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" opens RecordApplyActivity with no extras, and "2" opens it with "from" set
				// to 1.
				if (info.getUserId().equals("1")) {
					Util.showIntent(context, RecordApplyActivity.class);
				} else if (info.getUserId().equals("2")) {
					Util.showIntent(context, RecordApplyActivity.class,
							new String[] { "from" },
							new Serializable[] { 1 });
				} else if (info.getUserId().equals("3")) {
				}
			}
		});
		onLongClickView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				System.out.println("OnLongClickListener");
				if (!(info.getUserId().equals("1")
						|| info.getUserId().equals("2") || info.getUserId()
						.equals("3"))) {
					new CustomRecordDialog(context, info).show();
				}
				// Returning false leaves the long press unconsumed, so Android may also deliver
				// the click listener on the same view when the finger lifts.
				return false;
			}
		});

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
		// The row id is simply the position, so it shifts when the list changes.
		return position;
	}

	/**
	 * Stored as the row's tag, so findViewById runs once per generated view.
	 */
	class ViewCache {
		private SwipeLayout swipeLayout;
		private View ll_item;
		private View ll_sys_record;
		private View ll_chat_record;
		private ImageView iv_send_message;
		private ImageView iv_phone;
		private ImageView iv_trash;
		private ImageView iv_message;// 头像视图
		private TextView tv_message_name;// 姓名
		private TextView tv_unread;// 未读
		private TextView tv_message_time;// 时间
		private TextView tv_message_message;// 最后的消息内容
		private TextView tv_sys_name;// 姓名
		private TextView tv_sys_message;// 最后的消息内容

	}
}
