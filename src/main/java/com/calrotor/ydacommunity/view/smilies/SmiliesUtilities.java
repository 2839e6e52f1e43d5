/*
 * Reads smiley definitions from FileUtils.getEmojiFile. Each line is split on commas: the first
 * field, with its extension removed, names a drawable resource, and the second field is the text
 * token. From that list it builds a token-to-resource map and an alternation regex, both only
 * once, in the constructor. replace() scans any text for tokens and covers each match with a
 * scaled image. faceReplace builds a single-token span for insertion. getInstance returns one
 * shared instance, created on the first call.
 */
package com.calrotor.ydacommunity.view.smilies;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.calrotor.ydacommunity.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情帮助类
 * 
 * 
 */
public class SmiliesUtilities {
	// 表情布局信息list：包含每个表情的名字和资源id
	private List<SmiliesInfo> list = new ArrayList<SmiliesInfo>();
	/**
	 * The shared instance is created lazily by getInstance and then reused for the rest of the
	 * process.
	 */
	private static SmiliesUtilities utilities;
	/** 保存smiley的<name,resId>映射 */
	private HashMap<String, Integer> mSmileyToRes;
	/** 匹配smiley的图片字符串的pattern对象 */
	private Pattern mPattern;

	/**
	 * The order matters: the list must be parsed first because both the map and the pattern are
	 * built from it. Later changes to the list do not rebuild either of them.
	 */
	public SmiliesUtilities() {
		getFileText(App.getContext());
		// 初始化mSmileyToRes和mPattern
		mSmileyToRes = buildSmileyToRes();
		mPattern = buildPattern();
	}

	public static SmiliesUtilities getInstance() {
		if (utilities == null) {
			utilities = new SmiliesUtilities();
		}
		return utilities;
	}

	public void getFileText(Context context) {
		List<String> list = FileUtils.getEmojiFile(context);
		parseData(list, context);
	}

	private void parseData(List<String> data, Context c) {
		int id;
		if (data != null) {
			// Old entries are cleared so that calling getFileText again replaces the list instead
			// of duplicating it.
			if (null != list && list.size() > 0) {
				list.clear();
			}
			try {
				for (String str : data) {
					// For example, a line "a.png,[x]" gives the drawable name "a" and the token
					// "[x]". A line with no dot or no comma throws; the loop stops there and keeps
					// the entries already added.
					String[] text = str.split(",");
					String drawableName = text[0].substring(0, text[0]
							.lastIndexOf("."));
					id = c.getResources().getIdentifier(drawableName, "drawable",
							c.getPackageName());
					// Entries whose drawable name has no matching resource (id 0) are skipped
					// silently.
					if (id != 0) {
						SmiliesInfo entry = new SmiliesInfo();
						entry.setImgId(id);
						entry.setImgName(text[1]);
						list.add(entry);
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 重置表情信息list为一个新的空列表
	 * 
	 * @return
	 */
	public List<SmiliesInfo> buildListData() {

		// The new empty list is what getSmiliesList returns from now on, but the map and pattern
		// still hold the old tokens.
		list = new ArrayList<SmiliesInfo>();
		return list;
	}

	/**
	 * 取出表情list<SmiliesInfo>列表
	 * 
	 * @return
	 */
	public List<SmiliesInfo> getSmiliesList() {
		return list;
	}

	/**
	 * 这里用来把一个文本替换为一个表情
	 */
	public SpannableString faceReplace(int id, String faceText) {
		SpannableString spannableString = null;
		try {
			Drawable drawable = App.getContext().getResources()
					.getDrawable(id);
			// The image is scaled to 40 percent: a 100x80 drawable gets bounds of 40x32. The span
			// covers the whole token text.
			drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.4f),
					(int) (drawable.getIntrinsicHeight() * 0.4f));
			ImageSpan imageSpan = new ImageSpan(drawable,
					ImageSpan.ALIGN_BOTTOM);
			spannableString = new SpannableString(faceText);
			// 用ImageSpan替换face
			spannableString.setSpan(imageSpan, 0, faceText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Null is returned if one of the two caught exceptions occurs before the string is built.
		return spannableString;
	}
	/** 匹配emotion图片pattern */
	private Pattern buildPattern() {
		// Builds "(a|b|c)": each name is followed by '|', and the last '|' is then replaced by
		// ')'. With no names it builds "(?!)", which matches nothing.
		final StringBuilder patternString = new StringBuilder(list.size() * 3);
		patternString.append('(');
		for (int i = 0; i < list.size(); i++) {
			SmiliesInfo s = list.get(i);
			// Quoting makes each token match as literal text, even if it holds regex symbols. The
			// alternatives keep list order, so when one token is a prefix of another, the one
			// listed first wins.
			patternString.append(Pattern.quote(s.getImgName()));
			patternString.append('|');
		}
		if (list.isEmpty()) {
			patternString.append("?!|");
		}
		// 去掉多余的|，并加上结尾符,这样的好处就是不用担心正则表达式的"("和")"个数是否相同了
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	/**
	 * 替换表情文本为实际的图片
	 * @param text
	 * @return
	 */
	public CharSequence replace(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				text);
		// 匹配表情图片
		Matcher matcher = mPattern.matcher(text);
		// 若有表情文本，取出其相对应的图片
		while (matcher.find()) {
			// 取出映射map中对应的资源
			int resId = mSmileyToRes.get(matcher.group());
			Drawable d = App.getContext().getResources().getDrawable(resId);
			//缩小标签写法
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.4f),
					(int) (d.getIntrinsicHeight() * 0.4f));
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			builder.setSpan(span, matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	/** 实现smiley和对应的resId映射 */
	private HashMap<String, Integer> buildSmileyToRes() {

		HashMap<String, Integer> hashMap = new HashMap<String, Integer>(
				list.size());
		for (int i = 0; i < list.size(); i++) {
			SmiliesInfo s = list.get(i);
			// If two entries share a token name, the later one's resource id replaces the earlier
			// one.
			hashMap.put(s.getImgName(), s.getImgId());
		}
		return hashMap;
	}


}
