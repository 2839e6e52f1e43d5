/*
 * Rebuilds a row of tag icons from a tag string: each segment is matched to a configured tag
 * title, shown as that tag's image, and on click plays a grow animation before opening
 * FindESPActivity with the matched title as the "tag" extra.
 */
package com.calrotor.ydacommunity.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindESPActivity;
import com.calrotor.ydacommunity.config.Configs;

public class TagUtil {
	public static void initTag(final Context context,
			LinearLayout ll_tags, String tags) {
  		// Clearing first means repeated calls replace the row instead of appending to it.
  		ll_tags.removeAllViews();

  		if(!TextUtils.isEmpty(tags)){
  			// Commas are dropped before splitting on the literal |_| separator, so "a|_|b,c"
  			// yields "a" and "bc".
  			tags = tags.replace(",", "");
  			String[] tagTexts = tags.split("\\|_\\|");
  			
  			for(int i=0;i<tagTexts.length;i++){
  				// 未匹配到任何标签标题时使用第一个标签
  				int tagNum = 0;
  				for(int j=0;j<Configs.tagTitle.length;j++){
  					// Substring match: the first title contained in the segment wins, and
  					// Configs.tag is indexed by the same position.
  					if(tagTexts[i].contains(Configs.tagTitle[j])){
  						tagNum = j;
  						break;
  					}
  				}
  				final int  matchedTag = tagNum;
  				ImageView iv = new ImageView(context);
  				iv.setImageResource(Configs.tag[tagNum]);
  				iv.setOnClickListener(new View.OnClickListener() {
  					
  					@Override
  					public void onClick(View v) {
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
  										Util.showIntent(context,
  												FindESPActivity.class,
  												new String[] { "tag" },
  												new String[] { Configs.tagTitle[matchedTag] });
  									}
  								});
  					}
  				});
  				ll_tags.addView(iv);
  			}
  		}
	}

}
