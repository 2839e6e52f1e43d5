/*
 * Sends a report about another user. The reported user's id comes from the "userId" intent extra,
 * and each checked reason box adds its label text to a list. The send button joins that list with
 * "|_|" and posts it with the trimmed free text and the current user's credentials. Any server
 * message is shown, and the screen closes only on code 200.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 举报
 */
@ContentView(R.layout.community_find_report_activity)
public class FindReportActivity extends BaseActivity {

    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;


    @ViewInject(R.id.et_report)
    private EditText et_report;
    @ViewInject(R.id.cb_report_abuse)
    private CheckBox cb_report_abuse;
    @ViewInject(R.id.cb_report_ad)
    private CheckBox cb_report_ad;
    @ViewInject(R.id.cb_report_cheat)
    private CheckBox cb_report_cheat;
    @ViewInject(R.id.cb_report_political)
    private CheckBox cb_report_political;
    @ViewInject(R.id.cb_report_porn)
    private CheckBox cb_report_porn;


    /**
     * Label texts of the currently checked reason boxes, in the order they were checked.
     */
    private List<String> list;
    /**
     * Stays empty when the intent carries no "userId" extra, and is then sent as an empty id.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(context);
        setView();
        getIntentData();

        list = new ArrayList<>();
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
        top_center.setText("举报");
        top_right.setText("发送");
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("userId")) {
            userId = intent.getStringExtra("userId");
        }
    }

    @OnClick({R.id.top_right})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.top_right:
                userReport();
                break;
        }
    }


    @OnCompoundButtonCheckedChange({R.id.cb_report_abuse, R.id.cb_report_ad, R.id.cb_report_cheat, R.id.cb_report_political, R.id.cb_report_porn})
    public void onCheckedChanged(CompoundButton view, boolean isCheck) {
        switch (view.getId()) {

        }
        // The box's visible text is what gets sent, so the layout labels are the report reasons.
        // Unchecking removes the first matching entry.
        String checkStr = view.getText().toString();
        if (isCheck) {
            list.add(checkStr);
        } else {
            list.remove(checkStr);
        }
    }

    /**
     * 用户举报
     */
    private void userReport() {
        String listStr = listToString();
        String txt = et_report.getText().toString().trim();
        // Shows the loading image for the duration of the request; requestEnd hides it whatever
        // the result.
        AnimeUtil.startImageAnimation(iv_center);
        NewWebAPI.getNewInstance().userReport(userId, listStr, txt, UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String message = map.get("message");
                // The server message is shown before the code is checked, so it appears on failure
                // as well as success.
                if (!TextUtils.isEmpty(message)) {
                    Util.show(message);
                }
                if (map.get("code").equals("200")) {
                    finish();
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                iv_center.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Puts the separator only between entries. For example, ["A", "B"] gives "A|_|B", one entry
     * gives just that entry, and an empty list gives "".
     */
    private String listToString() {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            str += s;
            if (i != list.size() - 1) {
                str += "|_|";
            }
        }
        return str;
    }

}
