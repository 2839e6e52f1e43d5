/*
 * Lets the user type a member name, nickname or phone number and hands it to FindAllESPActivity as
 * a search. setView runs once from onCreate after view injection. It picks the mode from whether
 * the launching Intent carries a "random" extra and stores it in isRandom, which the confirm
 * handler reads to decide which extras to send.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.find.FindAllESPActivity;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;

/**  查找好友
 *
 */
@ContentView(R.layout.community_friends_add_activity)
public class FriendsAddActivity extends BaseActivity {

    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.et_user)
    private EditText et_user;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    /**
     * True when opened with a "random" extra (plain search) and false for the add-friend flow;
     * only setView sets it.
     */
    private boolean isRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before setView, because the annotated view fields stay null until it
        // runs.
        ViewUtils.inject(context);
        setView();
    }

    private void setView() {
        Intent it = getIntent();
        et_user.setEnabled(true);
        top_right.setText("确定");
        et_user.setHint("会员名/昵称/手机号");
        // Only the presence of the key matters; its value is never read.
        if (it.hasExtra("random")) {
            top_center.setText("搜索");
            isRandom=true;
        } else {
            top_center.setText("添加好友");
            isRandom=false;
        }
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
    }

    /** 确定按钮 */
    @OnClick(R.id.top_right)
    public void click(View v) {
        // The input is trimmed first, so a value of only spaces counts as empty and gets the
        // prompt instead.
        String adduserName = et_user.getText().toString().trim();
        if (TextUtils.isEmpty(adduserName)) {
            Util.show("请输入用户名或昵称或手机号");
            return;
        }
        if (isRandom) {
            Util.showIntent(context, FindAllESPActivity.class,
                    new String[]{"search"},
                    new Serializable[]{adduserName});
        } else {
            // Friend mode sends "friend" = true along with the same "search" term, so input "bob"
            // gives search=bob, friend=true; search mode sends only search.
            Util.showIntent(context, FindAllESPActivity.class,
                    new String[]{"search", "friend"},
                    new Serializable[]{adduserName, true});
        }
    }

}
