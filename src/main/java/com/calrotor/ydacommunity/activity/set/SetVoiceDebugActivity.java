/*
 * Shows a titled screen whose only action opens SetVoiceDebugDetailActivity when tv_voice_debug is
 * tapped.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.util.Util;

@ContentView(R.layout.community_set_voice_debug_activity)
public class SetVoiceDebugActivity extends BaseActivity {

    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @OnClick method through xUtils before setView reads
        // the views.
        ViewUtils.inject(context);
        setView();
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_center.setText("声音调试");

    }

    @OnClick(value = { R.id.tv_voice_debug })
    public void click(View v) {
        // Only tv_voice_debug is registered in @OnClick, so the switch has a single case.
        switch (v.getId()) {
            case R.id.tv_voice_debug:
                Util.showIntent(context, SetVoiceDebugDetailActivity.class);
                break;
        }
    }

}
