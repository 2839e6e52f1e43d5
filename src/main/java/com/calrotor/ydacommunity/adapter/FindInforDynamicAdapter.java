package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotor.ydacommunity.activity.find.FindDynamicDetailActivity;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.smilies.SmiliesUtilities;

import java.io.Serializable;
import java.util.List;

/**
 * 个人资料页里“最新动态”的列表：每行是时间、动态文字（含表情）和第一张图片，
 * 点击打开动态详情。
 */
public class FindInforDynamicAdapter extends NewBaseAdapter<UserMessageBoard> {

    public FindInforDynamicAdapter(Context context, List<UserMessageBoard> list) {
        super(context, list);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static class ViewCache {
        TextView tvTime;
        TextView tvContent;
        ImageView ivPic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache cache;
        if (convertView == null) {
            cache = new ViewCache();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            row.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            cache.tvTime = new TextView(context);
            cache.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cache.tvTime.setTextColor(Color.GRAY);
            row.addView(cache.tvTime, new LinearLayout.LayoutParams(dp(72),
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            cache.tvContent = new TextView(context);
            cache.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            cache.tvContent.setTextColor(Color.parseColor("#FF333333"));
            cache.tvContent.setMaxLines(3);
            cache.tvContent.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(cache.tvContent, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            cache.ivPic = new ImageView(context);
            cache.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams picLp = new LinearLayout.LayoutParams(dp(56), dp(56));
            picLp.leftMargin = dp(8);
            row.addView(cache.ivPic, picLp);

            row.setTag(cache);
            convertView = row;
        }
        cache = (ViewCache) convertView.getTag();
        final UserMessageBoard umb = list.get(position);

        cache.tvTime.setText(Util.friendly_time(umb.getCreateTime()));
        String content = umb.getContent();
        if (Util.isNull(content)) {
            cache.tvContent.setText("");
        } else {
            cache.tvContent.setText(SmiliesUtilities.getInstance().replace(content));
        }

        // 多张图片用 "|,|" 分隔，只显示第一张
        String files = umb.getFiles();
        if (Util.isNull(files)) {
            cache.ivPic.setVisibility(View.GONE);
        } else {
            String first = files.split("\\|,\\|")[0];
            cache.ivPic.setVisibility(View.VISIBLE);
            AnimeUtil.getImageLoad().displayImage(first, cache.ivPic, AnimeUtil.getImageOption());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(context, FindDynamicDetailActivity.class,
                        new String[]{"info"}, new Serializable[]{umb});
            }
        });
        return convertView;
    }
}
