/*
 * Wraps an inflated layout that holds an EditText and a clear icon, and passes hint, input type,
 * text and line settings on to that inner EditText. A text watcher shows the icon once the text is
 * non-empty. Tapping the icon empties the field and hides the icon. setForkGone hides the icon and
 * sets isGone, which the watcher checks before it shows the icon again.
 */
package com.calrotor.ydacommunity.view.textview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrotor.ydacommunity.R;

/**
 * Description：带叉叉的EditText
 */
public class CustomEditText extends LinearLayout {
	private EditText et_custom;
	private ImageView iv_fork;//取消叉叉
	/**
	 * Once set to true it is never reset, so the watcher can no longer show the clear icon.
	 */
	private boolean isGone = false;
	
	public CustomEditText(Context context, AttributeSet attrs) {
	super(context, attrs);
	  // The layout is inflated with a null root, so its own root layout params are not applied.
	  // The next lines set match-parent width and wrap-content height in code instead.
	  View view = LayoutInflater.from(context).inflate(R.layout.community_custom_edittext, null);
	  et_custom = (EditText) view.findViewById(R.id.et_custom);
	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	  view.setLayoutParams(params);
	  addView(view);
	  
	  //取消叉叉
	  iv_fork = (ImageView) view.findViewById(R.id.iv_fork);
	  iv_fork.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			et_custom.setText("");
			v.setVisibility(View.GONE);
		}
	});
	  et_custom.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// This only ever shows the icon: deleting the text by typing leaves it visible, and it
			// is hidden only by the icon's click handler or by setForkGone.
			if(!s.toString().equals("")&&!isGone){
				iv_fork.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {
		}
		
	});
}
	
	public void setHint(CharSequence str){
		et_custom.setHint(str);
	}
	
	public void setInputType(int type){
		et_custom.setInputType(type);;
	}
	
	public Editable getText(){
		return et_custom.getText();
	}
	
	public String getString(){
		return et_custom.getText().toString();
	}
	
	public void setText(CharSequence text){
		et_custom.setText(text);;
	}
	/**
	 * 设置最小行数
	 * <br/>void
	 * @param minlines
	 */
	public void setMinLine(int minlines){
		// Single-line mode would limit the field to one line, so it is turned off before the
		// minimum line count is applied.
		et_custom.setSingleLine(false);
		et_custom.setMinLines(minlines);
	}
	/**
	 * 设置最大行数
	 * <br/>void
	 * @param maxlines
	 */
	public void setMaxLine(int maxlines){
		// Single-line mode is turned off here too, otherwise a maximum above one line would have
		// no effect.
		et_custom.setSingleLine(false);
		et_custom.setMaxLines(maxlines);
	}
	/**
	 * 隐藏叉叉
	 * <br/>void
	 */
	public void setForkGone(){
		iv_fork.setVisibility(View.GONE);
		isGone = true;
	}
	
}
