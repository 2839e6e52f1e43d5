/*
 * Lets the user pick hobbies from one category and returns the result through static fields. The
 * intent gives a category index, which selects an option array and a title from Configs. It also
 * gives a prior hobby string separated by full-width commas. On confirm, the checked options and
 * the free-text box are joined with that same separator. A non-empty result is stored in
 * Configs.hobby and the category in Configs.hobby_type, and then the screen finishes.
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.SetHobbyAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.util.Util;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.community_set_hobby_activity)
public class SetHobbyActivity extends BaseActivity{
	    @ViewInject(R.id.top_left)
	    private TextView top_left;
		@ViewInject(R.id.top_right)
		private TextView top_right;
		@ViewInject(R.id.top_center)
		private TextView top_center;
		@ViewInject(R.id.iv_center)
		private ImageView iv_center;
		@ViewInject(R.id.et_report)
		private EditText et_report;//其他爱好
		@ViewInject(R.id.listview)
		 private ListView listview;//列表试图 
		private String [] strs;
		/**
		 * Values 0 to 5 pick an option array; any other value leaves strs null, which arrayToList
		 * turns into an empty option list.
		 */
		int hobby;//所要获取的数据类型
		private String other="";
		private List<String> selectList;//获取已经选择的爱好
		private List<String> checkedList;//获取已经选择的爱好
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ViewUtils.inject(context);
			selectList=new ArrayList<String>();
			checkedList=new ArrayList<String>();
			// Must run before the switch, since it sets hobby and fills selectList.
			getIntentData();
			switch(hobby){
				case 0:
					strs=Configs.hobby_0;
					break;
			    case 1:
			    	strs=Configs.hobby_1;
					break;
			    case 2:
			    	strs=Configs.hobby_2;
					break;
			    case 3:
			    	strs=Configs.hobby_3;
					break;
			    case 4:
			    	strs=Configs.hobby_4;
					break;
			    case 5:
			    	strs=Configs.hobby_5;
					break;
			}
			setView();
			List<String> list= arrayToList(strs);
			// Earlier picks that match an option are pre-checked; the rest are joined into the
			// free-text box, joined by the same separator. With options {A} and picks A, x, y, the
			// box shows "x，y".
			for(String str:selectList){
				if(list.contains(str)){
					checkedList.add(str);
				}else{
					other=other.length()>0?other+"，"+str:str;
				}
			}
			et_report.setText(other);
			// The confirm handler builds its result from checkedList, the same list given to the
			// adapter.
			SetHobbyAdapter adapter = new SetHobbyAdapter(context,list,checkedList);
			listview.setAdapter(adapter);
		}
		private void setView() {
			top_left.setVisibility(View.VISIBLE);
			top_right.setVisibility(View.VISIBLE);
			top_center.setText(Configs.hobby_title[hobby]);
			top_right.setText("确定");
		}
		
		/**
		 * 读取传入的爱好类型和已选爱好
		 */
		private void getIntentData() {
			Intent intent = getIntent();
			if (intent.hasExtra("hobby")) {
				hobby = intent.getIntExtra("hobby", 0);
			}
			if(intent.hasExtra("select")) {
					String select=intent.getStringExtra("select");
					// The "不公开" marker is stripped first with its trailing separator, then alone;
					// for example "不公开，A，B" becomes "A，B".
					if (select.contains("不公开，")) {
						 select=select.replace("不公开，", "");
					 }
					if (select.contains("不公开")) {
						 select=select.replace("不公开", "");
					 }
					// A string that is empty after stripping adds no picks, so a bare marker
					// pre-selects nothing.
					if(!TextUtils.isEmpty(select)){
						 String [] split = select.split("，");
						 List<String> arrayToList = arrayToList(split);
						 selectList.addAll( arrayToList);
					}
			}
	    }

    @OnClick({R.id.top_right})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_right://确定
			// Reset first, so a blocked confirm leaves Configs.hobby empty rather than holding an
			// earlier result.
			Configs.hobby="";
			String Hobby="";
			// Checked options are joined with the separator between them, so [A, B] gives "A，B".
			// Box text "x" is then appended as "A，B，x", or as just "x" when nothing is checked.
			for(int i=0;i<checkedList.size();i++){
				String string= checkedList.get(i);
				if(i==(checkedList.size()-1)){
					Hobby=Hobby+string;
				} else{
					Hobby=Hobby+string+"，";
				}
			}
			String string=et_report.getText().toString();
			if(!TextUtils.isEmpty(string)){
				if(checkedList.size()==0){
					Hobby=Hobby+string;
				}else{
					Hobby=Hobby+"，"+string;
				}
			}
			// An empty result shows a prompt and keeps the screen open.
			if(TextUtils.isEmpty(Hobby)) {
				Util.show("请至少选择一项！");
			}else{//有东西才回去
				Configs.hobby=Hobby;
				Configs.hobby_type=hobby;
			    finish();
			}
			break;
		}
	}
	/**
	 * Copies the array into a new mutable list; a null array gives an empty list instead of
	 * failing.
	 */
	private List<String> arrayToList(String []strs){
		List<String> list = new ArrayList<String>();
		if(strs!=null){
			for(int i=0;i<strs.length;i++){
				 list.add(strs[i]);
			}
		}
		return list;
	}
}
