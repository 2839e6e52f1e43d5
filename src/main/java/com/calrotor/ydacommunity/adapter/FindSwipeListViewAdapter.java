/*
 * Binds rows of a swipe-capable list of users (NearbyInfo), with the int type choosing the row
 * mode. Types 0 and 1 reserve position 0 as a header row and shift list items down by one, while
 * types 4, 6 and 7 map positions directly. generateView inflates a row and turns swiping off.
 * fillValues then gathers the row's views into a ViewCache, sets which sections show for the type,
 * fills the user fields and attaches profile, dynamics, apply-dialog and CustomNearbyDialog
 * actions. For type 1, getUserInfoDataByUserId loads the current user's tag string into the shared
 * tagStr field, and addTag sends an edited string and flips the add/delete button.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicUserActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.ConstellationUtil;
import com.calrotor.ydacommunity.util.DialogUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.TagUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomNearbyDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Extends the swipe library's base adapter, which calls generateView to create a row and
 * fillValues to bind it to a position.
 */
public class FindSwipeListViewAdapter extends BaseSwipeAdapter {
	private Context context;
	private List list;
	/**
	 * Row mode read by getCount and fillValues: it selects header handling, the visible sections,
	 * the call button and the canCall extra.
	 */
	private int type;
	/**
	 * Tag title used by type 1 rows: it is looked up in Configs.tagTitle for the header card and
	 * added to or removed from tagStr.
	 */
	private String tag;
	/**
	 * Current user's tags joined with a trailing "|_|" after each, shared by all rows; set by the
	 * user info callback and after a successful addTag.
	 */
	private String tagStr;
	private boolean longclick = false;
	private String randomPerson = "";

	public String getRandomPerson() {
		return randomPerson;
	}

	public void setRandomPerson(String randomPerson) {
		this.randomPerson = randomPerson;
	}

	/**
	 * The list is stored by reference, so getCount and fillValues see changes made to it elsewhere
	 * on the next bind.
	 */
	public FindSwipeListViewAdapter(Context ctx, List list, int type,
			String tag) {
		this.context = ctx;
		this.list = list;
		this.type = type;
		this.tag = tag;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row looks up its SwipeLayout under the same id, whatever the position.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.community_find_swipe_list_item, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);
		v.findViewById(R.id.ll_bottom3);
		// Rows made here never swipe; fillValues reads this flag to decide which view gets the
		// click and long-click listeners.
		swipeLayout.setSwipeEnabled(false);

		return v;
	}

	@Override
	public void fillValues(final int position, View v) {
		Log.e("position :", position + "");
		// A reused row may have been hidden as a header row below, so it is shown again first.
		v.setVisibility(View.VISIBLE);
		// A fresh ViewCache is filled on each bind rather than kept on the view, so every bind
		// repeats these lookups.
		final ViewCache cache = new ViewCache();
		cache.swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		cache.tv_find_randdom = (TextView) v.findViewById(R.id.tv_find_randdom);
		cache.nearby_random = v.findViewById(R.id.nearby_random);
		cache.esp_item = v.findViewById(R.id.esp_item);
		cache.friends_item = v.findViewById(R.id.friends_item);
		cache.tv_name = (TextView) v.findViewById(R.id.tv_name);
		cache.lv_head = (CircleImageView) v.findViewById(R.id.lv_head);
		cache.tv_zodiak = (TextView) v.findViewById(R.id.tv_zodiak);
		cache.tv_constellation = (TextView) v
				.findViewById(R.id.tv_constellation);
		cache.iv_gender = (ImageView) v.findViewById(R.id.iv_gender);
		cache.tv_age = (TextView) v.findViewById(R.id.tv_age);
		cache.tv_city = (TextView) v.findViewById(R.id.tv_city);
		cache.tv_flower_sum = (TextView) v.findViewById(R.id.tv_flower_sum);
		cache.tv_time = (TextView) v.findViewById(R.id.tv_time);
		cache.tv_signature = (TextView) v.findViewById(R.id.tv_signature);
		cache.ll_tags = (LinearLayout) v.findViewById(R.id.ll_tags);
		cache.tv_rankList = (TextView) v.findViewById(R.id.tv_rankList);
		cache.iv_swipe_call = (ImageView) v.findViewById(R.id.iv_swipe_call);
		cache.iv_swipe_friend = (ImageView) v
				.findViewById(R.id.iv_swipe_friend);
		cache.iv_swipe_dynamic = (ImageView) v
				.findViewById(R.id.iv_swipe_dynamic);
		cache.iv_swipe_info = (ImageView) v.findViewById(R.id.iv_swipe_info);
		cache.ll_swipe_call = v.findViewById(R.id.ll_swipe_call);

		cache.tv_addtag = (TextView) v.findViewById(R.id.tv_addtag);
		cache.tv_tagMessage = (TextView) v.findViewById(R.id.tv_tagMessage);
		cache.tv_tagTitle = (TextView) v.findViewById(R.id.tv_tagTitle);
		cache.iv_tag = (ImageView) v.findViewById(R.id.iv_tag);

		// Chooses which of the tag card, random and user sections show. Case 0 has no break, so
		// type 0 runs on into the type 6/7 branch and its position 0 row is hidden there too.
		switch (type) {
		case 0:
			cache.esp_item.setVisibility(View.GONE);
			cache.nearby_random.setVisibility(View.GONE);
			cache.friends_item.setVisibility(View.VISIBLE);
		case 6:
		case 7:
			cache.esp_item.setVisibility(View.GONE);
			cache.nearby_random.setVisibility(View.GONE);
			cache.friends_item.setVisibility(View.VISIBLE);
			if (position == 0) {
				cache.esp_item.setVisibility(View.GONE);
				cache.friends_item.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
			}
			break;
		// Type 1 shows the tag card at position 0 and the user section at every other position.
		case 1:
			cache.nearby_random.setVisibility(View.GONE);
			if (position == 0) {
				cache.esp_item.setVisibility(View.VISIBLE);
				cache.friends_item.setVisibility(View.GONE);
			} else {
				cache.esp_item.setVisibility(View.GONE);
				cache.friends_item.setVisibility(View.VISIBLE);
			}
			// Finds tag in Configs.tagTitle; if no title matches, index stays 0 and the first
			// entry's message, title and background are used. For example, tag equal to
			// tagTitle[2] gives index 2.
			int index = 0;
			for (int i = 0; i < Configs.tagTitle.length; i++) {
				if (tag.equals(Configs.tagTitle[i])) {
					index = i;
					break;
				}
			}

			cache.tv_tagMessage.setText(Configs.tagMessage[index]);
			cache.tv_tagTitle.setText(Configs.tagTitle[index]);
			try {
				cache.esp_item
						.setBackgroundResource(Configs.tag_bg[index]);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
			// Sends the user info request on every bind of a type 1 row; its callback writes into
			// this row's cache.
			getUserInfoDataByUserId(cache);
			cache.esp_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			break;
		// Type 4 shows only the user section; further down it also shows the call button and sends
		// canCall 2 to the profile screen.
		case 4:
			cache.nearby_random.setVisibility(View.GONE);
			cache.esp_item.setVisibility(View.GONE);
			cache.friends_item.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// types 0 and 1 use position 0 as a header row, so list items are shifted by one
		int index = 0;
		switch (type) {
		case 1:
		case 0:
			Log.e("点击数", position + "");
			if (position > 0) {
				// For example, position 3 in type 1 binds list item 2.
				index = position - 1;
				// longclick is a single field for the whole adapter, so each row's double click
				// and long click listeners read the copy taken below for that row.
				longclick = true;
			} else {
				// At position 0 the row is hidden and index stays 0, so list item 0 is still bound
				// to this hidden row.
				longclick = false;
				v.setVisibility(View.GONE);
			}
			break;
		case 7:
		case 6:
		case 4:
			index = position;
			longclick = true;
			break;
		// Any other type returns before data binding, so its rows keep whatever the layout or an
		// earlier bind left in them.
		default:
			return;
		}
		final NearbyInfo info = (NearbyInfo) list.get(index);
		final boolean rowLongClick = longclick;
		cache.swipeLayout.setLongClickable(true);

		// A double tap opens the same CustomNearbyDialog as a long press, and only on rows where
		// rowLongClick is true.
		cache.swipeLayout
				.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
					@Override
					public void onDoubleClick(SwipeLayout layout,
							boolean surface) {
						if (rowLongClick) {
							CustomNearbyDialog dialog = new CustomNearbyDialog(
									context, info, type);
							dialog.show();
						}

					}
				});
		// The name falls back from remark to nickname to name to the user id, and
		// Util.getNo_pUserId is then applied to whichever value was chosen.
		String name = info.getUserRemark();
		if (Util.isNull(name)) {
			name = info.getNickName();
			if (Util.isNull(name)) {
				name = info.getName();
				if (Util.isNull(name)) {
					name = Util.getNo_pUserId(info.getUserId());
				}
			}
		}
		name = Util.getNo_pUserId(name);
		cache.tv_name.setText(Util.getNo_pUserId(name));

		// The login time, when present, is run through Util.formatDateTime with the two patterns
		// below; an empty time passes an empty string to getRecentTime.
		String distance = info.getDistance();
		String time = info.getLoginTime();
		String strTime = "";
		if (!TextUtils.isEmpty(time))
			strTime = Util.formatDateTime("yyyy/MM/dd HH:mm:ss",
					"yyyy-MM-dd HH:mm:ss", time);
		cache.tv_time.setText(Util.getRecentTime(strTime));

		// With a distance, tv_time is overwritten as distance plus "km|" plus the recent time. For
		// example, "1.236" becomes "1.24"; a value BigDecimal cannot parse is shown unchanged.
		if (!TextUtils.isEmpty(distance)) {
			try {
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				distance = decimalFormat.format(new BigDecimal(distance));
			} catch (Exception e) {
			}
			cache.tv_time.setText(distance + "km|"
					+ Util.getRecentTime(strTime));
		}
		// A non-empty face URL is loaded by Picasso, with the default head shown on error; an
		// empty one shows the default head directly.
		if (!info.getUserFace().equals("")) {
			Picasso.with(context).load(info.getUserFace())
					.error(R.drawable.community_image_head_rect)
					.into(cache.lv_head);
		} else {
			cache.lv_head.setImageResource(R.drawable.community_image_head_rect);
		}

		// The text "null" is treated the same as an empty city and replaced by the default label.
		if (TextUtils.isEmpty(info.getCity())
				|| info.getCity().equals("null")) {
			cache.tv_city.setText("互动社区");
		} else {
			cache.tv_city.setText(info.getCity());
		}

		if (!TextUtils.isEmpty(info.getFlowers())) {
			cache.tv_flower_sum.setText(info.getFlowers());
		} else {
			cache.tv_flower_sum.setText("0");
		}


		if (!TextUtils.isEmpty(info.getSignature())) {
			cache.tv_signature.setText(info.getSignature());
		} else {
			cache.tv_signature.setText("这家伙很懒，还没有签名。");
		}

		// Only a sex value containing 男 shows the boy icon; an empty or any other value shows the
		// girl icon.
		if (!TextUtils.isEmpty(info.getSex())
				&& info.getSex().contains("男")) {
			cache.iv_gender.setImageResource(R.drawable.community_boy);
		} else {
			cache.iv_gender.setImageResource(R.drawable.community_girl);
		}
		
		// Date.getYear counts from 1900 and getMonth from 0. A parsed date with getYear() 90 and
		// getMonth() 4 gives year 1990 and month 5. With no birthday, the age, zodiac and
		// constellation views are left empty. Only ParseException is caught.
		cache.tv_age.setText("");
		cache.tv_zodiak.setText("");
		cache.tv_constellation.setText("");
		try {
			if (!TextUtils.isEmpty(info.getBirthday())) {
				Date date = Configs.sdfDate.parse(info.getBirthday());
				int year = date.getYear() + 1900;
				cache.tv_age
						.setText(ConstellationUtil.date2age(year) + "岁");
				cache.tv_zodiak
						.setText(ConstellationUtil.date2Zodica(year));
				int month = date.getMonth() + 1;
				int day = date.getDate();
				cache.tv_constellation
						.setText(ConstellationUtil.date2Constellation(month,
								day));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		

		// TagUtil.initTag builds the tag views in ll_tags from the user's tag string.
		TagUtil.initTag(context, cache.ll_tags, info.getTag());

		// One listener serves all four swipe buttons: it plays the grow animation and chooses the
		// action by the clicked view's id when the animation ends. iv_swipe_call matches no case,
		// so it only animates.
		View.OnClickListener swipeclick = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AnimeUtil.startAnimation(context, v, R.anim.small_2_big,
						new AnimeUtil.OnAnimEnd() {

							@Override
							public void start() {
							}

							@Override
							public void repeat() {
							}

							@Override
							public void end() {
								switch (v.getId()) {
								case R.id.iv_swipe_info:
									if (type == 4) {
										Util.showIntent(
												context,
												FriendsInformationActivity.class,
												new String[] { "info",
														"canCall" },
												new Serializable[] { info, 2 });
									} else {
										Util.showIntent(context,
												FriendsInformationActivity.class,
												new String[] { "info" },
												new Serializable[] { info });
									}

									break;
								case R.id.iv_swipe_dynamic:
									// Only id, face, remark and nickname are copied into the
									// UserMessageBoard handed to the dynamics screen.
									UserMessageBoard umb = new UserMessageBoard();
									umb.setUserId(info.getUserId());
									umb.setUserFace(info.getUserFace());
									umb.setUserRemark(info.getUserRemark());
									umb.setNickName(info.getNickName());
									Util.showIntent(context,
											FindDynamicUserActivity.class,
											new String[] { "info" },
											new Serializable[] { umb });
									break;
								case R.id.iv_swipe_friend:
									DialogUtil.showApplyDialog(context, false,
											info);
									break;
								default:
									break;

								}
							}
						});

			}
		};

		cache.iv_swipe_call.setOnClickListener(swipeclick);
		cache.iv_swipe_dynamic.setOnClickListener(swipeclick);
		cache.iv_swipe_friend.setOnClickListener(swipeclick);
		cache.iv_swipe_info.setOnClickListener(swipeclick);
		// The call button's container is shown only for type 4.
		if (type == 4) {
			cache.ll_swipe_call.setVisibility(View.VISIBLE);
		} else {
			cache.ll_swipe_call.setVisibility(View.GONE);
		}

		View.OnClickListener infoclick;
		View clickView;
		View longClickView;

		// generateView turns swiping off, so for its rows clickView and longClickView are both friends_item.
		if (cache.swipeLayout.isSwipeEnabled()) {
			clickView = v;
			longClickView = cache.swipeLayout;
		} else {
			clickView = cache.friends_item;
			longClickView = cache.friends_item;
		}

		// Opens the same profile screen as the info button, without the animation.
		infoclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 4) {
					Util.showIntent(context,
							FriendsInformationActivity.class, new String[] {
									"info", "canCall" }, new Serializable[] {
									info, 2 });
				} else {
					Util.showIntent(context,
							FriendsInformationActivity.class,
							new String[] { "info" }, new Serializable[] { info });
				}
			}
		};

		clickView.setOnClickListener(infoclick);

		longClickView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (rowLongClick) {
					CustomNearbyDialog dialog = new CustomNearbyDialog(context,
							info, type);
					dialog.show();
				}

				// The long press is consumed, so the release is not also taken as a click.
				return true;
			}
		});

	}

	@Override
	public int getCount() {
		// A null or empty list gives 0, so no header row appears either. Types 0 and 1 add one row
		// for the header; for example, 5 items give 6 rows.
		int len = 0;
		if (list != null && list.size() != 0) {
			switch (type) {
			case 1:
			case 0:
				len = list.size() + 1;
				Log.e("这个是长度1", list.size() + "");
				break;
			default:
				len = list.size();
				Log.e("这个是长度2", list.size() + "");
			}
		}
		return len;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one bind's view references; fillValues and the user info callback both use the same
	 * instance.
	 */
	class ViewCache {

		private SwipeLayout swipeLayout;
		private LinearLayout ll_tags;

		private TextView tv_find_randdom;
		private View esp_item;

		private View friends_item;
		private View nearby_random;

		private TextView tv_name;
		private TextView tv_zodiak;
		private CircleImageView lv_head;
		private TextView tv_constellation;
		private ImageView iv_gender;
		private TextView tv_age;
		private TextView tv_city;
		private TextView tv_flower_sum;
		private TextView tv_time;
		private TextView tv_signature;
		private TextView tv_rankList;

		private ImageView iv_swipe_call;
		private ImageView iv_swipe_dynamic;
		private ImageView iv_swipe_info;
		private ImageView iv_swipe_friend;
		private View ll_swipe_call;

		private TextView tv_addtag;
		private TextView tv_tagMessage;
		private TextView tv_tagTitle;
		private ImageView iv_tag;

	}

	/**
	 * Sends the complete new tag string. On code "200" it stores that string in tagStr and flips
	 * button: a null view tag means the button offers adding, and an empty-string tag means it offers
	 * deleting. Any other code shows the server message, if there is one.
	 */
	private void addTag(final String newTagStr, final TextView button) {

		NewWebAPI.getNewInstance().addTag(UserData.getUser().getUserId(),
				newTagStr, UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						Map<String, String> map = JsonUtil
								.getNewApiJson(result.toString());
						String message = map.get("message");
						String code = map.get("code");
						if (code.equals("200")) {
							tagStr = newTagStr;
							if (button.getTag() == null) {
								button.setTag("");
								button.setText("删除爱好特长");
							} else {
								button.setTag(null);
								button.setText("添加爱好特长");
							}
						} else {
							if (!TextUtils.isEmpty(message)) {
								Util.show(message);
							}
						}
					}
				});
	}

	/**
	 * Requests the current user's own info. The callback stores its tag string in tagStr, marks
	 * tv_addtag as delete (empty-string view tag) when tagStr contains tag and as add (null view
	 * tag) otherwise, and attaches the click that edits the string.
	 */
	private void getUserInfoDataByUserId(final ViewCache cache) {
		NewWebAPI.getNewInstance().getUserInfoDataByUserId(
				UserData.getUser().getUserId(), UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						CommunityUserInfo info = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
						tagStr = info.getTag();
						// contains is a substring test, so a tag that appears inside a longer tag
						// also counts as present.
						if (tagStr.contains(tag)) {
							cache.tv_addtag.setText("删除爱好特长");
							cache.tv_addtag.setTag("");
						} else {
							cache.tv_addtag.setText("添加爱好特长");
							cache.tv_addtag.setTag(null);
						}

						cache.tv_addtag
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(final View v) {
										AnimeUtil.startAnimation(context, v,
												R.anim.small_2_big,
												new AnimeUtil.OnAnimEnd() {
													@Override
													public void start() {
													}

													@Override
													public void repeat() {
													}

													@Override
													public void end() {
														// Adding goes ahead only when tagStr is empty or
														// already holds a separator; a non-empty string with
														// no "|_|" does nothing. The split counts tags:
														// "a|_|b|_|" gives 2 because the trailing empty
														// piece is dropped, and a count of 7 or more blocks
														// the add.
														if (cache.tv_addtag
																.getTag() == null) {
															if (TextUtils
																	.isEmpty(tagStr)
																	|| tagStr
																			.contains("|_|")) {
																String[] tags = tagStr
																		.split("\\|_\\|");

																if (tags.length >= 7) {
																	Util.show("爱好特长最多7个");
																} else {
																	// The new tag is appended with its separator, so
																	// "a|_|" with tag "b" becomes "a|_|b|_|".
																	addTag(tagStr
																			+ tag
																			+ "|_|",
																			cache.tv_addtag);
																}
															}
														} else {
															// Deleting removes every occurrence of tag plus
															// separator, so "a|_|b|_|" without "a" becomes
															// "b|_|".
															addTag(tagStr.replace(
																	tag + "|_|",
																	""),
																	cache.tv_addtag);
														}
													}
												});

									}
								});
					}
				});
	}

}
