/*
 * Shows the signed-in user's own tab: display name, avatar and personal signature, plus entry
 * points to the profile, the signature editor, topics, the user's own posts and settings.
 * onCreateView binds the annotated views and then runs fragementOnResume. That method asks the
 * server for the signature and fills the name and avatar from UserData, or opens the login screen
 * when no user is stored. The signature field keeps the last value the server returned so the
 * signature editor can be opened with it. Broadcasts about the messaging SDK connecting or
 * dropping redraw the name line.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.activity.find.FindDynamicUserActivity;
import com.calrotor.ydacommunity.activity.find.MyTopicActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.activity.set.SetActivity;
import com.calrotor.ydacommunity.activity.set.SetSignActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.util.Map;

public class MineFragment extends BaseReceiverFragment
{
    // 签名
    private String signature = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.community_mine_fragment, container, false);
        // Injection has to come before setView and fragementOnResume, because both use the
        // annotated view fields, which stay null until ViewUtils binds them from this inflated
        // layout.
        ViewUtils.inject(this, view);
        setView();

        // 获取新的用户登录信息
        fragementOnResume();

        return view;
    }

    private void setView()
    {
        top_center.setText("我的");
    }

    //头像
    @ViewInject(R.id.iv_head)
    CircleImageView iv_head;
    // 我的 用户信息
    @ViewInject(R.id.mine)
    View mine;
    //用户名称
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    //签名内容
    @ViewInject(R.id.tv_sign)
    TextView tv_sign;
    //签名
    @ViewInject(R.id.tv_signature)
    TextView tv_signature;

    //消息按钮
    @ViewInject(R.id.top_left)
    private TextView top_left;
    // 标题
    @ViewInject(R.id.top_center)
    private TextView top_center;
    // 菜单按钮
    @ViewInject(R.id.top_right)
    private TextView top_right;
    // 图标
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;

    @OnClick({R.id.top_left, R.id.top_right})
    public void click(View v)
    {
        switch (v.getId())
        {
            case R.id.top_left: // 消息
                // Only sets the shared Configs.isNotify flag and opens no screen; the menu case
                // below does nothing at all.
                Configs.isNotify = true;
            break;
            case R.id.top_right: // 菜单

            break;
        }
    }

    @ViewInject(R.id.tv_dynamic)
    TextView tv_dynamic;
    @ViewInject(R.id.tv_huati)
    TextView tv_huati;
    @ViewInject(R.id.tv_set)
    TextView tv_set;

    /**
     * Returns the first value that Util.isNull does not reject, in the order remark, nickname,
     * name, user id, or "" when no user is stored or all four are rejected; e.g. remark null and
     * nickname "Tom" gives "Tom" even when name is also set.
     */
    private String getUsername()
    {
        String username = "";
        if (null == UserData.getUser())
        {
            Log.e("getUsername", username + "!!1");
        }
        else
        {
            final String userRemark = UserData.getUser().getUserRemark();
            final String nikename = UserData.getUser().getNickName();
            final String name = UserData.getUser().getName();
            final String userid = UserData.getUser().getUserId();
            Log.e("getUsername", "userRemark" + userRemark + "nikename" + nikename + "name" + name + "userid" + userid);
            if (!Util.isNull(userRemark))
            {
                username = userRemark;
            }
            else if (!Util.isNull(nikename))
            {
                username = nikename;
            }
            else if (!Util.isNull(name))
            {
                username = name;
            }
            else if (!Util.isNull(userid))
            {
                username = userid;
            }
            Log.e("getUsername", username + "!!2");
        }
        return username;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if (hidden)
        {
            Log.e("Fragment", "不可见");
        }
        else
        {
            // Showing the fragment again re-reads the name from UserData so that changes made on
            // other screens appear; the signature and avatar are not reloaded on this path.
            Log.e("Fragment", "可见");

            if (AnimeUtil.checkMyOnline())
            {
                tv_name.setText(Util.getNo_pUserId(getUsername()));
            }
            else
            {
                tv_name.setText(Util.getNo_pUserId(getUsername()));
            }

        }
    }

    /**
     * Empty override that does not call super, so visibility hints have no effect here; showing
     * and hiding are handled in onHiddenChanged instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
    }

    @Override
    public void fragementOnResume()
    {
        super.fragementOnResume();

        // The signature request is sent before the user check; getNewSignature itself does nothing
        // when no user is stored.
        getNewSignature(tv_sign);

        if (null == UserData.getUser())
        {
            // With no stored user the login screen opens, and the name, avatar and signature views
            // keep whatever they showed before.
            Util.showIntent(getActivity(), LoginFrame.class);
        }
        else
        {
            if (AnimeUtil.checkMyOnline())
            {
                tv_name.setText(Util.getNo_pUserId(getUsername()));
            }
            else
            {
                tv_name.setText(Util.getNo_pUserId(getUsername()));
            }

            Log.e("头像iv77", "" + UserData.getUser().getUserFace());
            // Glide loads the avatar given by getUserFace into the circular view in the
            // background; the view updates when loading finishes.
            Glide.with(getActivity()).load(UserData.getUser().getUserFace()).into(iv_head);

        }

    }

    @OnClick({R.id.mine, R.id.tv_signature, R.id.tv_huati, R.id.tv_dynamic, R.id.tv_set})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 基本资料
            case R.id.mine:
                // Opens the user's own profile with extra "from" set to the Integer 1.
                Util.showIntent(context, FriendsInformationActivity.class, new String[]{"from"}, new Serializable[]{1});

            break;
            // 签名
            case R.id.tv_signature:

                // Passes the cached signature, which is "" until a request has returned code "200"
                // with a non-empty message.
                Util.showIntent(context, SetSignActivity.class, new String[]{"sign"}, new String[]{this.signature});

            break;
            // 话题
            case R.id.tv_huati:
                Util.showIntent(context, MyTopicActivity.class);
            break;
            // 我的动态
            case R.id.tv_dynamic:
                // Expects a stored user, because getUser() is dereferenced directly; the id,
                // avatar and nickname are packed into a UserMessageBoard and sent under "info".
                String myUserId = UserData.getUser().getUserId();
                String userFace = UserData.getUser().getUserFace();
                String nickName = UserData.getUser().getNickName();

                UserMessageBoard messageBoard = new UserMessageBoard();
                messageBoard.setUserId(myUserId);
                messageBoard.setUserFace(userFace);
                messageBoard.setNickName(nickName);
                Util.showIntent(context, FindDynamicUserActivity.class, new String[]{"info"}, new Serializable[]{messageBoard});

            break;
            // 设置
            case R.id.tv_set:
                Util.showIntent(context, SetActivity.class);
            break;
        }
    }

    /**
     * 获取个性签名
     */
    private void getNewSignature(final TextView tv)
    {
        User u = UserData.getUser();
        if (null != u)
        {
            // The request is authenticated with the stored user id and md5Pwd; the outcome comes
            // back asynchronously through the callback below.
            NewWebAPI.getNewInstance().getNewSignature(u.getUserId(), u.getMd5Pwd(), new WebRequestCallBack()
            {
                @Override
                public void success(Object result)
                {
                    super.success(result);
                    // The response is turned into a string map in which code "200" means success
                    // and message holds the signature text or an error text.
                    Map<String, String> retMap = JsonUtil.getNewApiJson(result.toString());
                    String code = retMap.get("code");
                    String message = retMap.get("message");
                    if (code.equals("200"))
                    {
                        // A successful response with an empty message leaves both the cached
                        // signature and tv_sign unchanged.
                        if (!TextUtils.isEmpty(message))
                        {
                            signature = message;
                            tv.setText(message);
                        }
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(message))
                        {
                            // For any other code, a non-empty message is shown to the user as a
                            // toast-style notice and the signature stays as it was.
                            Util.show(message);
                        }
                    }
                }

                @Override
                public void fail(Throwable e)
                {
                    super.fail(e);
                }

            });
        }

    }

    @Override
    public void onReceiveBroadcast(final Intent intent)
    {
        super.onReceiveBroadcast(intent);
        System.out.println("mine onReceiveBroadcast");
        if (null != intent)
        {
            if (SDKCoreHelper.ACTION_SDK_CONNECT.equals(intent.getAction()))
            {
                // On SDK connect the name is set from getUsername without passing it through
                // Util.getNo_pUserId, and the "com.yda.action.friend.change" broadcast is sent.
                tv_name.setText(getUsername());
                context.sendBroadcast(new Intent("com.yda.action.friend.change"));
            }
            else if ("com.voice.demo.INTENT_KICKEDOFF".equals(intent.getAction()) || "com.voice.demo.INTENT_INVALIDPROXY".equals(intent.getAction()) || "com.voice.demo.INTENT_DISCONNECT_CCP".equals(intent.getAction()))
            {
                // Being kicked off, an invalid proxy or a disconnect only redraws the name line.
                tv_name.setText(getUsername());
            }
        }
    }
}
