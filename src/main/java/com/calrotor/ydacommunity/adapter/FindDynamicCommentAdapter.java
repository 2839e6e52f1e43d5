/*
 * Feeds a PinnedHeaderListView on the mood detail screen. The first row carries a header with the
 * mood's comment and praise counts, a praise toggle and a share button, and each row holds either
 * a praise entry or a comment, chosen by the isPraise flag. All positions belong to a single
 * section 0, so the header shows only at position 0 and the section methods return fixed values.
 * With an empty list, getCount still reports one row, which shows a loading panel while isLoad is
 * true and an empty notice once it is cleared. The praise button posts to the server and writes
 * the reply into both the row and the shared UserMessageBoard; the share button builds a
 * OnekeyShare from the same mood.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicDetailActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.model.MessageBoardCommentModel;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.model.UserMessageBoardPraise;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.listview.PinnedHeaderListView;
import com.calrotor.ydacommunity.view.smilies.SmiliesUtilities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现动态
 *
 *
 */
public class FindDynamicCommentAdapter extends NewBaseAdapter implements
        SectionIndexer, AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * The mood whose praise state, counts and share content drive the header; the praise handler
     * changes its state and count in place.
     */
    private UserMessageBoard info;
    /**
     * A position at which getPinnedHeaderState reports state 0; -1 means none, and every other
     * call resets it to -1.
     */
    private int mLocationPosition = -1;
    /**
     * Selects the element type getView casts list items to: UserMessageBoardPraise when true,
     * MessageBoardCommentModel when false. The list contents and this flag must be switched
     * together, or the cast fails.
     */
    private boolean isPraise = false;
    //加载数据中
    private boolean isLoad = true;
    private FindDynamicDetailActivity activity;

    public FindDynamicCommentAdapter(Context c, List list, UserMessageBoard info, FindDynamicDetailActivity activity) {
        super(c, list);
        this.info = info;
        this.activity = activity;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public boolean isLoad() {
        return isLoad;
    }

    /**
     * Clearing this after a load ends makes an empty list show the "暂无他人评论..." notice instead of
     * the loading panel.
     */
    public void setLoad(boolean isLoad) {
        this.isLoad = isLoad;
    }

    @Override
    public int getCount() {
        // 无数据时仍保留一项，用于显示加载中或空提示
        return list.size() == 0 ? 1 : list.size();
    }

    /**
     * Each row's id is simply its position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Every valid position, including the placeholder row of an empty list, falls in section
        // 0.
        final int section = getSectionForPosition(position);

        if (v == null) {
            ViewCache cache = new ViewCache();

            v = inflater.inflate(R.layout.community_find_dynamic_comment_item,
                    null);
            cache.head = v.findViewById(R.id.comment_head);
            cache.tv_comment = (TextView) v.findViewById(R.id.tv_comment);
            cache.all_commnet = (TextView) v.findViewById(R.id.all_commnet);
            cache.tv_praise = (TextView) v.findViewById(R.id.tv_praise);
            cache.comment_title = (TextView) v.findViewById(R.id.comment_title);
            cache.im_praise = (ImageView) v.findViewById(R.id.im_praise);
            cache.comment_time = (TextView) v.findViewById(R.id.comment_time);
            cache.comment_detail = (TextView) v
                    .findViewById(R.id.comment_detail);
            cache.message_board_user_face = (CircleImageView) v
                    .findViewById(R.id.message_board_user_face);
            cache.ll_loading = v.findViewById(R.id.ll_loading);
            cache.message_board_list_item = v
                    .findViewById(R.id.message_board_list_item);
            cache.tv_praise_Rel = (RelativeLayout) v.findViewById(R.id.tv_praise_Rel);//点赞按钮
            cache.tv_share_Rel = (RelativeLayout) v.findViewById(R.id.tv_share_Rel);//分享按钮
            cache.tv_empty = (TextView) v.findViewById(R.id.tv_empty);
            v.setTag(cache);
        }
        final ViewCache cache = (ViewCache) v.getTag();

        if (list.size() == 0) {// 数据为空显示 加载中...
            // isLoad only matters for the placeholder row; when there is data, both the loading
            // panel and the empty notice are hidden.
            if (isLoad) {
                cache.message_board_list_item.setVisibility(View.GONE);
                cache.ll_loading.setVisibility(View.VISIBLE);
                cache.tv_empty.setVisibility(View.GONE);
            } else {
                cache.message_board_list_item.setVisibility(View.GONE);
                cache.ll_loading.setVisibility(View.GONE);
                cache.tv_empty.setVisibility(View.VISIBLE);
            }

        } else {
            cache.message_board_list_item.setVisibility(View.VISIBLE);
            cache.ll_loading.setVisibility(View.GONE);
            cache.tv_empty.setVisibility(View.GONE);
        }
        cache.tv_empty.setText("暂无他人评论...");
        //设置初始点赞状态
        if (info.getPraiseState().equals("1")) {
            // The icon follows the mood's own praise state rather than any per-row value, and the
            // click handler updates that state, so a rebind after a toggle keeps the new icon.
            cache.im_praise.setImageResource(R.drawable.tv_praise_success);
        } else {
            cache.im_praise.setImageResource(R.drawable.tv_praise);
        }

        cache.tv_praise_Rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A logged-out user is stopped here, before UserData.getUser() is read for
                // credentials.
                if (UserData.getUser() == null) {
                    Util.show("对不起，请先登录！");
                    return;
                }
                v.setEnabled(false);
                //网络点赞请求
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", UserData.getUser().getUserId());
                map.put("md5Pwd", UserData.getUser().getMd5Pwd());
                map.put("mid", info.getId());
                // The mood id goes as "mid" with the current user's credentials; the reply is
                // handled in the callback below.
                NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=moodPraise", map, new WebRequestCallBack() {

                    @Override
                    public void success(Object result) {
                        super.success(result);


                        // A null or empty reply is reported as a network error.
                        if (Util.isNull(result)) {
                            Util.show("网络异常，请重试!");
                        } else {
                            JSONObject json = JSON.parseObject(result.toString());

                            // The server reports the new state in "message": "1" means praised and
                            // "0" means unpraised. The count is derived from this row's displayed
                            // text, so "5" becomes "6" after "1" and "4" after "0", and the mood keeps
                            // both for the next bind.
                            if (200 == json.getIntValue("code")) {//如果点赞提交成功
                                // The base count is read from the header TextView, which was
                                // filled from info.getPraise() when position 0 was bound.
                                String currPraise = cache.tv_praise.getText().toString();
                                if (json.getString("message").equals("1")) {
                                    cache.im_praise.setImageResource(R.drawable.tv_praise_success);
                                    //赞数+1
                                    cache.tv_praise.setText((Util.getInt(currPraise) + 1) + "");
                                    info.setPraiseState("1");
                                    info.setPraise(cache.tv_praise.getText().toString());

                                } else if (json.getString("message").equals("0")) {
                                    cache.im_praise.setImageResource(R.drawable.tv_praise);
                                    //赞数-1
                                    cache.tv_praise.setText((Util.getInt(currPraise) - 1) + "");
                                    info.setPraiseState("0");
                                    info.setPraise(cache.tv_praise.getText().toString());
                                }


                            } else {
                                // Any reply code other than 200 leaves the icon, count and mood
                                // unchanged.
                                Util.show("网络异常，请重试!");
                            }
                        }
                    }
                });
                v.setEnabled(true);
            }

        });
        cache.tv_share_Rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing always uses the mood this adapter was built with, whichever row holds
                // the button.
                fenxiangClick(info);
            }

        });
        // The header appears only at position 0, and its counts are refreshed from info on every
        // bind.
        if (getPositionForSection(section) == position) {
            cache.head.setVisibility(View.VISIBLE);
            cache.tv_comment.setText(info.getComments());
            cache.all_commnet.setText("评论" + info.getComments());
            cache.tv_praise.setText(info.getPraise());
        } else {
            cache.head.setVisibility(View.GONE);
        }

        // The placeholder row of an empty list is skipped, since there is no element to read.
        if (list.size() > 0) {
            if (isPraise) {
                final UserMessageBoardPraise data = (UserMessageBoardPraise) list
                        .get(position);
                // A praise entry shows the praiser's userId, through getNo_pUserId, as its title.
                cache.comment_title.setText(Util.getNo_pUserId(data.getUserId()));
                cache.comment_time.setText(data.getCreateTime());
                cache.comment_detail.setText(data.getUserId() + "为其点了个赞");

                // Without a face URL the default head image is set, so a recycled row does not
                // keep the previous user's picture.
                if (!Util.isNull(data.getUserFace())) {
                    Picasso.with(context).load(data.getUserFace())
                            .into(cache.message_board_user_face);
                } else {// 否则显示默认的
                    cache.message_board_user_face
                            .setImageResource(R.drawable.community_image_head_ciycle);
                }
            } else {
                final MessageBoardCommentModel data = (MessageBoardCommentModel) list
                        .get(position);

                // The display name falls back from remark to nickname to name to the userId. For
                // example, an empty remark and a nickname "Tom" give "Tom", which still passes
                // through getNo_pUserId below.
                String userName = data.getUserRemark();
                if (Util.isNull(userName)) {
                    userName = data.getNickName();
                    if (Util.isNull(userName)) {
                        userName = data.getName();
                        if (Util.isNull(userName)) {
                            userName = Util.getNo_pUserId(data.getUserId());
                        }
                    }
                }
                userName = Util.getNo_pUserId(userName);
                cache.comment_title.setText(userName);
                cache.comment_time.setText(Util.friendly_time(data
                        .getCreateTime()));
                // The comment text passes through SmiliesUtilities.replace before it is shown.
                cache.comment_detail.setText(SmiliesUtilities.getInstance()
                        .replace(data.getMessage()));

                if (!Util.isNull(data.getUserFace())) {
                    Picasso.with(context).load(data.getUserFace())
                            .into(cache.message_board_user_face);
                } else {// 否则显示默认的
                    cache.message_board_user_face
                            .setImageResource(R.drawable.community_image_head_ciycle);
                }

                //点击用户头像进入好友详情
                cache.message_board_user_face.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a commenter's face opens FriendsInformationActivity with that
                        // commenter's userId.
                        Util.showIntent(context, FriendsInformationActivity.class, new String[]{"userId"}, new Serializable[]{data.getUserId()});
                    }
                });
            }

        }

        return v;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible position is forwarded so the list can place its pinned header.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * A negative position, or one equal to mLocationPosition, gives 0. Because
     * getPositionForSection(1) is always -1, state 2 is never reached, so any other position gives
     * 1: position 3 maps to section 0, the next section start is -1, and the result is 1.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // 超出一定项了，头部就不在悬停了
        if (position < 0 || (mLocationPosition != -1 && mLocationPosition == position)) {
            return 0;
        }
        mLocationPosition = -1;

        final int section = getSectionForPosition(position);
        final int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Only section 0 exists, and it starts at position 0; any other section gives -1.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= 1) {
            return -1;
        }
        return 0;
    }

    /**
     * Positions from 0 up to getCount() minus one map to section 0, and anything else gives -1;
     * with an empty list, position 0 is still valid because of the placeholder row.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        return 0;
    }

    class ViewCache {

        private View head;
        private TextView tv_comment;
        private TextView all_commnet;
        private TextView tv_praise;
        private TextView comment_title;
        private TextView comment_time;
        private TextView comment_detail;
        private CircleImageView message_board_user_face;
        private View message_board_list_item;
        private View ll_loading;
        private TextView tv_empty;
        private ImageView im_praise;//点赞的小icon
        private RelativeLayout tv_praise_Rel;//点赞按钮一整个
        private RelativeLayout tv_share_Rel;

    }

    /**
     * The title uses the mood's nickname, or its userId when the nickname is empty, and becomes
     * the text of the share notification.
     */
    private void fenxiangClick(UserMessageBoard info) {
        String name = info.getNickName();
        if (TextUtils.isEmpty(name))
            name = info.getUserId();

        String title = "分享" + name + "的心情";
        String imageUrl = "";

        if (!Util.isNull(info.getFiles())) {
            String[] files = info.getFiles().split("\\|,\\|");
            imageUrl = files[0].replace("mood_", "");
        } else if (!Util.isNull(info.getUserFace())) {
            imageUrl = info.getUserFace();
        }

        OnekeyShare oks = new OnekeyShare();
        // The shared mood is a fresh UserMessageBoard that copies only the content, city and
        // files, not the whole mood.
        UserMessageBoard sharedMood = new UserMessageBoard();

        sharedMood.setContent(info.getContent());

        sharedMood.setCity(info.getCity());
        sharedMood.setFiles(info.getFiles());
        oks.setMood(sharedMood);

        oks.setNotification(R.drawable.ic_launcher, title);

        oks.setTitle(info.getContent());
        oks.setAddress("10086");
        oks.setText(info.getContent());
        oks.setSite("示例商城");

        oks.setSilent(false);
        oks.setVenueName("示例商城");
        oks.setVenueDescription("示例商城");

        // For the ShortMessage platform the image URL is cleared just before sharing; other
        // platforms keep their parameters.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("ShortMessage".equals(platform.getName())) {
                    paramsToShare.setImageUrl(null);// 短信接口不支持图片参数

                }
            }
        });

        oks.show(context);
    }
}
