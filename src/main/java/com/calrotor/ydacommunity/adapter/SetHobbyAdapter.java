/*
 * Shows each hobby string as a checkbox and keeps the caller's selectList in step with the boxes.
 * A box starts checked when its string is already in selectList. Checking or unchecking edits that
 * list in place. Checking "暂时保密" clears all other choices, and checking any other box drops it.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calrotor.ydacommunity.R;

import java.util.List;

public class SetHobbyAdapter extends NewBaseAdapter {
	private List selectList;
	public SetHobbyAdapter(Context c, List list,  List selectList) {
		super(c, list);
		this.selectList = selectList;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no old listener or
		// checked state carries over.
		View view = inflater.inflate(R.layout.community_custom_checkbox_item, null);
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_hobby);
		final String str = (String) list.get(position);
		cb.setText(str);
		for(int i = 0 ;i< selectList.size(); i++){
			String sel = (String) selectList.get(i);
			if(sel.equals(str)){
				cb.setChecked(true);
				break;
			}
		}
		// Attached after the initial setChecked, so restoring the state does not fire this
		// callback and re-add the string.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					System.out.println(str);
					// "暂时保密" excludes every other choice
					if(str.equals("暂时保密")){
						selectList.clear();
						selectList.add(str);
						// Rebuilds every row so the boxes that were just removed from the list
						// show unchecked.
						SetHobbyAdapter.this.notifyDataSetChanged();
					}else{
						selectList.add(str);
						if(selectList.contains("暂时保密")){
							selectList.remove("暂时保密");
							SetHobbyAdapter.this.notifyDataSetChanged();
						}
					}
					
				}else{
					selectList.remove(str);
				}
				
			}
		});
		return view;
	}
}
