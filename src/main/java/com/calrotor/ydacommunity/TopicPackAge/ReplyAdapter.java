/*
 * Binds a list of message-board posts into RecyclerView rows through a generated data binding, and
 * holds the row actions: liking, opening a post, opening its author's profile and sharing. Each
 * row gets the post, its position and this adapter as binding variables. The list is kept by
 * reference, so refreshData and loadMoreData change the caller's list in place before notifying
 * the view. A like goes through TopicAdapterVM to ReplyNetData, whose callback then rewrites the
 * post's like count and state.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.calrotor.ydacommunity.BR;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicDetailActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.databinding.LayoutreplyitemBinding;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.util.SelectorFactory;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.MyViewHolder> implements ITopicDetailsView {
    /**
     * Taken from the application context; onCreateViewHolder uses it for every row.
     */
    public LayoutInflater inflater;
    private Context mContext;
    /**
     * Backing rows, shared with whoever passed the list in. getItemCount treats null as empty,
     * while refreshData and loadMoreData call methods on it directly.
     */
    private List<UserMessageBoard> mList;
    public Context getmContext() {
        if (mContext!= null) {
            return mContext;
        }
        return null;
    }

    /**
     * context must be non-null, because the inflater is looked up from it immediately.
     */
    public ReplyAdapter(Context context, List<UserMessageBoard> list) {
        this.mContext = context;
        this.mList = list;
        this.inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces every row with the given page; clear runs before addAll so a refresh never keeps
     * rows from earlier pages.
     */
    public void refreshData(List<UserMessageBoard> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a later page after the existing rows; notifyDataSetChanged rebinds all rows, not
     * only the new ones.
     */
    public void loadMoreData(List<UserMessageBoard> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached; the RecyclerView attaches the row itself.
        LayoutreplyitemBinding binding=DataBindingUtil.inflate(inflater, R.layout.layoutreplyitem,parent,false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final UserMessageBoard itemBean=mList.get(position);
        LayoutreplyitemBinding mbinding=holder.getBinding();
        // Binding variables for the row layout: the post, its index and this adapter.
        mbinding.setVariable(BR.item,itemBean);
        mbinding.setVariable(BR.position,position);
        mbinding.setVariable(BR.adapter,this );
        // Only the exact string "True" sets isboy; "true", "False" or any other value gives false,
        // and a null sex throws here.
        if (itemBean.getSex().equals("True")){
            mbinding.setVariable(BR.isboy,true);
        }else {
            mbinding.setVariable(BR.isboy,false);
        }
        // Each bind builds a new rounded, bordered card background with a 1dp stroke and 3dp
        // corners, so rows never share a drawable.
        mbinding.root.setBackground(SelectorFactory.newShapeSelector().setDefaultBgColor(Color.parseColor("#ffffff")).setStrokeWidth(Util.dpToPx(1)).setCornerRadius(Util.dpToPx(3)).setDefaultStrokeColor(Color.parseColor("#DDDDDD")).create());
        // Applies bindings now instead of on the next frame, so a recycled row does not briefly
        // show the previous post's values.
        mbinding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList != null ? mList.size() : 0;
    }
    /**
     * Keeps the row's binding so onBindViewHolder can set variables without looking up views.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LayoutreplyitemBinding mbinding;
        public LayoutreplyitemBinding getBinding(){
            return mbinding;
        }
        public MyViewHolder(LayoutreplyitemBinding binding) {
            super(binding.getRoot());
            this.mbinding = binding;
        }
    }

    /**
     * clickDianZan passes this adapter to TopicAdapterVM as its ITopicDetailsView; these three
     * callbacks do nothing.
     */
    @Override
    public void loadStart(int loadType) {

    }

    @Override
    public void loadComplete() {

    }

    @Override
    public void loadFailure(String string) {

    }

        /**
         * Toggles a like on the post and keeps v disabled until the response arrives. A server
         * message of "1" means liked and raises the count by one; any other message lowers it by
         * one. Example: praise "5" with reply "1" becomes praise "6" and state "1"; with reply "0"
         * it becomes "4" and state "0".
         */
        public void clickDianZan(final UserMessageBoard user, final View v){
        v.setEnabled(false);//避免重复点击
        // Read at click time and used as the base for the new count; praise must be a decimal
        // integer string, or parseInt throws before any request is sent.
        final  int praiseCount = Integer.parseInt(user.getPraise());

        //发送请求
        //设置状态
        TopicAdapterVM adapterVM = new TopicAdapterVM(this);
        adapterVM.getPraise(user, new TopicAdapterVM.callBack() {
            @Override
            public void loadSuccess(String str) {
                Log.e("点赞回调","str"+str);
                if (str.equals("1")){
                    user.setPraiseState("1");
                    user.setPraise((praiseCount+1+""));
                }else {
                    user.setPraiseState("0");
                    user.setPraise((praiseCount-1+""));
                }
            }

            @Override
            public void loadFailure(String str) {
                Log.e("点赞请求异常","String"+str);
            }

            @Override
            public void loadcomplete() {
                // ReplyNetData calls this first on each response, before loadSuccess or
                // loadFailure.
                v.setEnabled(true);
            }

        });

    }

    /**
     * Opens the post's detail screen with the whole post as the serializable "info" extra; i is
     * only logged.
     */
    public void itemclick(UserMessageBoard user,int i) {
        Log.e("条状id","position"+i);

        //跳转数据
        Util.showIntent(mContext, FindDynamicDetailActivity.class, new String[]{"info"}, new Serializable[]{user});//context，上传的数据
    }

    /**
     * Opens the author's profile by copying the fields this post carries into a NearbyInfo, passed
     * as the "info" extra; fields the post lacks are sent as empty strings.
     */
    public void goUserDetails(UserMessageBoard umb) {

        // id and noRead must be integer strings: Integer.parseInt throws on null, empty or
        // non-numeric values.
        NearbyInfo nearbyInfo = new NearbyInfo(Integer.parseInt(umb.getId()), //用户数字ID
                umb.getUserId(), //用户编号
                "", //头像全路径
                umb.getUserFace(), //头像缩略图全路径
                "", //用户编号
                "", //真实姓名
                umb.getNickName(),//昵称
                "", //公司
                "", //职务
                "", //职称
                "", //邮箱
                umb.getSex(), //性别,布尔类型
                "", //类型ID
                umb.getCity(), //城市
                "",
                "",
                Integer.parseInt(umb.getNoRead()), //未读数量
                "", //入会时间
                "", //手机
                umb.getUserRemark(), //用户备注
                umb.getLat(), //纬度
                umb.getLon(), //经度
                "", //距离
                umb.getUserRemark(), //备注
                umb.getNickName(), //微信名
                umb.getName(), //真实姓名
                "", //所在地
                "", //微信标签
                umb.getUserId(), //犇犇号
                true, //可否编辑
                umb.getUserId() //游客接口投注
        );

        Util.showIntent(mContext, FriendsInformationActivity.class, new String[]{"info"}, new Serializable[]{nearbyInfo});

    }
//    分享

    public void fenxiangClick(UserMessageBoard item) {
        Log.e("分享id","position"+item.getId());
        // 构造分享内容·
        String name = item.getUserRemark();
        // Names the author by remark, falling back to the user id when the remark is null or
        // empty; example: remark "" and id "u7" give the title "分享u7的心情".
        if ((TextUtils.isEmpty(name))) {
            name = item.getUserId();
        }
        String title = "分享"+ name +"的心情";//标题

        String mPicPaths = null;
        String files = item.getFiles();
        if (!Util.isNull(files)) {
            mPicPaths = files.split("\\|,\\|")[0].replace("mood_", "");//图片地址
        } else {
            // 图文
            if (!Util.isNull(item.getUserFace())) {
                mPicPaths = item.getUserFace();
            }
        }
        // 启动分享
        OnekeyShare oks = new OnekeyShare();


        // A fresh post carrying only content, city and files is handed to the share UI instead of
        // the original item.
        UserMessageBoard umb=new UserMessageBoard();
        umb.setContent(item.getContent());
        umb.setCity(item.getCity());
        umb.setFiles(item.getFiles());
        oks.setMood(umb);
        // The built title is used only for the notification; the share title and text are both the
        // post content.
        oks.setNotification(R.drawable.ic_launcher, title);
        oks.setTitle(item.getContent());//标题
        oks.setAddress("10086");//地址
        oks.setText(item.getContent());//描述
        oks.setSite("示例商城");//site 是分享此内容的网站名称，仅在QQ空间使用
        oks.setSilent(false);
        oks.setVenueName("示例商城");
        oks.setVenueDescription("示例商城");

        // Clears the image URL only for the platform named "ShortMessage"; every other platform
        // gets the parameters unchanged.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("ShortMessage".equals(platform.getName())) {
                    paramsToShare.setImageUrl(null);
                }
            }
        });
        oks.show(mContext);


    }


    //开始闪动
    @SuppressLint("WrongConstant")
    private void floatAnim(View btnSexView, int delay) {
        // ---------------第一步：第一个动画：缩放和淡入效果---------------------------
        // 1:使用PropertyValuesHolder实现在0.8-1.0之间的变换过程，之后再执行ObjectAnimator动画
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0.8f, 1.0f);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(btnSexView, pvhX, pvhY, pvhAlpha);
        scaleAnimator.setDuration(1500);
        scaleAnimator.setInterpolator(new OvershootInterpolator());//超出后回弹
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);//设置动画的循环播放次数
        scaleAnimator.setRepeatMode(ObjectAnimator.INFINITE);//选择动画的重复模式，是从头播放还是倒序播放
        // ---------------第二步：水平方向的平移 ---------------------------
        // 只有第一个动画加入动画集合播放
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(btnSexView, "translationX", -6.0f, 6.0f, -6.0f);
        translateXAnimator.setDuration(1500);
        translateXAnimator.setRepeatCount(ObjectAnimator.INFINITE);//设置动画的循环播放次数
        translateXAnimator.setRepeatMode(ObjectAnimator.INFINITE);//选择动画的重复模式，是从头播放还是倒序播放
        // ---------------第三步：竖直方向的平移 ---------------------------
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(btnSexView, "translationY", -3.0f, 3.0f, -3.0f);
        translateYAnimator.setDuration(1000);
        translateYAnimator.setRepeatCount(ObjectAnimator.INFINITE);//设置动画的循环播放次数
        translateYAnimator.setRepeatMode(ObjectAnimator.INFINITE);//选择动画的重复模式，是从头播放还是倒序播放
        animators.add(scaleAnimator);
        AnimatorSet btnSexAnimatorSet = new AnimatorSet();
        btnSexAnimatorSet.playSequentially(animators);//连起来播放
        btnSexAnimatorSet.setStartDelay(delay);
        btnSexAnimatorSet.start();
    }

}
