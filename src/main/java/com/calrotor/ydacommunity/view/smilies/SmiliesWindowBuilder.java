/*
 * Sets up a smiley picker. buidSmiliesWindow links a RadioGroup and a ViewPager so that each
 * follows the other, then initViews fills the pager with one grid page per 20 smilies from the
 * shared SmiliesUtilities list. Each page has a delete button, which sends a DEL key to the edit
 * box, and a SmiliesAdapter, whose clicks call insertEditText. setWindowListener is separate: it
 * shows a send view only while the edit box holds text.
 */
package com.calrotor.ydacommunity.view.smilies;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情窗口生成类
 * 
 */
public class SmiliesWindowBuilder {
	/**
	 * 生成一个表情窗口
	 * 
	 * @param context
	 *            上下文对象
	 * @param rg_smilies
	 *            窗口底部的表情选择器radiogroup
	 * @param vp_smilies
	 *            包含表情的ViewPager控件
	 * @param et
	 *            发生表情事件的那个编辑框
	 */
	public static void buidSmiliesWindow(final Context context,
			final RadioGroup rg_smilies, final ViewPager vp_smilies, EditText et) {
		rg_smilies
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int page = 0;
						// The six radio ids map to pages 0 to 5; any other checked id leaves page
						// at 0.
						switch (checkedId) {
						case R.id.radio_smilies1:
							page = 0;
							break;
						case R.id.radio_smilies2:
							page = 1;
							break;
						case R.id.radio_smilies3:
							page = 2;
							break;
						case R.id.radio_smilies4:
							page = 3;
							break;
						case R.id.radio_smilies5:
							page = 4;
							break;
						case R.id.radio_smilies6:
							page = 5;
							break;
						}
						vp_smilies.setCurrentItem(page);
					}

				});
		// When the page changes, the radio button at the same index is checked, so the group must
		// have a RadioButton child for every page index, in page order.
		vp_smilies.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((RadioButton) rg_smilies.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The pages are built only after both listeners are attached.
		initViews(context, et, vp_smilies);
	}

	/**
	 * 点击表情时向编辑框中插入表情的代码，如何获取请在点击事件中参照
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            表情实体类
	 * @param et
	 *            相关编辑框
	 */
	static void insertEditText(Context context, SmiliesInfo info, EditText et) {
		// 这里获取的是一个span类型的文本，这样
		// spanned.toString()就是表情信息
		SpannableString spannableString = SmiliesUtilities.getInstance()
				.faceReplace(info.getImgId(), info.getImgName());
		// getSelectionStart gives -1 when there is no cursor. Then, or when the cursor is at the
		// end, the smiley is appended; otherwise it goes in at the cursor.
		int index = et.getSelectionStart();
		Editable editable = et.getEditableText();

		Log.e("index", "index" + index + "editable.length()" + editable.length());

		// Example: with text "ab", a cursor at 1 inserts between a and b, and a cursor at 2
		// appends after b.
		if (index < 0 || index >= editable.length()) {
			editable.append(spannableString);
		} else {
			editable.insert(index, spannableString);
		}
	}

	/**
	 * 初始化页面数据
	 * 
	 * @param context
	 * @param et
	 * @param vp_smilies
	 *            包含表情的ViewPager
	 */
	private static void initViews(Context context, EditText et,
			ViewPager vp_smilies) {
		List<View> pageList = new ArrayList<View>();
		// 每页显示的表情数目
		final int PAGE_SIZE = 20;
		List<SmiliesInfo> smilieslist = SmiliesUtilities.getInstance()
				.getSmiliesList();
		SmiliesPageAdapter pageAdapter = new SmiliesPageAdapter(context,
				pageList);
		vp_smilies.setAdapter(pageAdapter);
		// 页数向上取整
		for (int i = 0; i < (int) (smilieslist.size() / (double) PAGE_SIZE
				+ 0.999); i++) {
			// The page count rounds up: 41 smilies gives 2.05 + 0.999, which is 3 pages; 40 gives
			// 2.999, which is 2; and 0 smilies gives no pages.
			View view = LayoutInflater.from(context).inflate(
					R.layout.community_smilies_gridview_layout, null);
			GridView smiliesPage = (GridView) view.findViewById(R.id.gv_smilies);
			ImageView iv_smilies_delete = (ImageView) view
					.findViewById(R.id.iv_smilies_delete);
			iv_smilies_delete.setFocusable(true);
			// One key-down event is built per page and reused on every click; no key-up is sent.
			final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			iv_smilies_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					et.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
				}
			});
			// The loop index chooses the page, so adapter i shows smilies 20*i onward.
			SmiliesAdapter adapter = new SmiliesAdapter(context, smilieslist,
					i, et);
			smiliesPage.setAdapter(adapter);
			pageList.add(view);
		}

		// The pager height is three eighths of the screen width, for example 405 for a width of
		// 1080.
		int pagerHeight = (int) (Util.getScreenWidth() / 8.0 * 3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				pagerHeight);
		vp_smilies.setLayoutParams(params);
		// The pager adapter is notified once, after every page has been added to pageList.
		pageAdapter.notifyDataSetChanged();
	}

	public static void setWindowListener(final Context context, EditText et,
			final TextView tv_send) {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This runs on every change: an empty edit box hides the send view, and any text
				// shows it.
				if (s.toString().equals("")) {
					tv_send.setVisibility(View.GONE);
				} else {
					tv_send.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
}
