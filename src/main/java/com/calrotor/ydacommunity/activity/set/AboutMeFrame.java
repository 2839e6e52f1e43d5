/*
 * Shows the about page. It injects the title bar views, titles the page and shows the close
 * control, which finishes the activity. It then writes the label text plus Util.version into the
 * version view.
 */
package com.calrotor.ydacommunity.activity.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.util.Util;

public class AboutMeFrame extends Activity {
	@ViewInject(R.id.top_left)
	private TextView top_left;// 关闭
	@ViewInject(R.id.top_center)
	private TextView top_center;// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me_frame);
		// Injection must follow setContentView, because the annotated views are looked up in that
		// layout; if it ran later, setView would hit null fields.
		ViewUtils.inject(this);
		setView();

		((TextView) findViewById(R.id.about_me_version)).setText("版本："
				+ Util.version);

	}

	/**
	 * 设置视图
	 */
	private void setView() {
		top_center.setText("关于我们");
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
