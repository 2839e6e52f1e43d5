/*
 * Builds the city-picker list, whose rows are grouped under headers. The constructor maps each
 * header key to the first row that carries it and hands that map to the QuickAlphabeticBar. An
 * alphabetical city (type 2) is keyed by the uppercase first letter of its pinyin, and every other
 * row is keyed by "#". getView shows a header only on the first row of each group. Tapping a city
 * returns its name as the "city" extra with result code 0 and finishes the hosting Activity, so
 * the context must be an Activity.
 */
package com.calrotor.ydacommunity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.CityInfo;
import com.calrotor.ydacommunity.view.alphabeticbar.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class LocationCityAdapter extends NewBaseAdapter<CityInfo> {

	/**
	 * Maps a header key to the first list position with that key; later rows with the same key
	 * never overwrite it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private QuickAlphabeticBar alpha;
	/**
	 * One flag per position, all starting false, flipped by setSelectedPosition; keys exist only
	 * for 0 to size-1 at construction time.
	 */
	private Map<Integer, Boolean> hashMap;

	public LocationCityAdapter(Context c, List<CityInfo> list,
			QuickAlphabeticBar alpha) {
		super(c, list);
		this.alpha = alpha;
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		hashMap = new HashMap<Integer, Boolean>(list.size());
		alphaIndexer.clear();
		hashMap.clear();
		sections = new String[list.size()];
		for (int k = 0; k < list.size(); k++) {
			hashMap.put(k, false);
		}
		for (int i = 0; i < list.size(); i++) {
			CityInfo info = list.get(i);
			// Only type 2 rows are keyed by pinyin; GPS and hot rows all fall under "#". Example:
			// [GPS, hot, hot, "beijing"] gives "#"→0 and "B"→3.
			if (info.getCity_type() == 2) {
				// 得到每个汉语拼音首字母
				String name = getAlpha(list.get(i).getPinyin());
				if (!alphaIndexer.containsKey(name)) {
					alphaIndexer.put(name, i);
				}
			} else {
				if (!alphaIndexer.containsKey("#")) {
					alphaIndexer.put("#", i);
				}
			}
		}
		Set<String> sectionLetters = alphaIndexer.keySet();
		// sort the array
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// 按照首字母
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		alpha.setAlphaIndexer(alphaIndexer);
	}

	class ViewCache {
		TextView sort_key;
		TextView tv_city;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewCache cache;
		if (v == null) {
			cache = new ViewCache();
			v = inflater.inflate(R.layout.community_location_city_item, null);
			cache.tv_city = (TextView) v.findViewById(R.id.tv_city);
			cache.sort_key = (TextView) v.findViewById(R.id.alpha);
			v.setTag(cache);
		}
		cache = (ViewCache) v.getTag();
		final CityInfo info = list.get(position);
		// city types: 0 = GPS located, 1 = hot city, 2 = alphabetical
		switch (info.getCity_type()) {
		case 0:
			cache.sort_key.setVisibility(View.VISIBLE);
			cache.sort_key.setText("GPS定位城市");
			break;
		case 1:
			CityInfo cityInfo = list.get(position - 1);
			int beforType = cityInfo.getCity_type();
			if (beforType != 1) {
				cache.sort_key.setVisibility(View.VISIBLE);
				cache.sort_key.setText("热门城市");
			} else {
				cache.sort_key.setVisibility(View.GONE);
			}
			break;
		case 2:
			String currentStr = getAlpha(list.get(position).getPinyin());
			// Position 0 compares against " ", which getAlpha never returns, so the first row
			// always shows its header.
			String previewStr = (position - 1) >= 0 ? getAlpha(list.get(
					position - 1).getPinyin()) : " ";
			if (!previewStr.equals(currentStr)) {
				cache.sort_key.setVisibility(View.VISIBLE);
				cache.sort_key.setText(currentStr);
			} else {
				cache.sort_key.setVisibility(View.GONE);
			}
			break;
		}
		cache.tv_city.setText(info.getAreaName());
		cache.tv_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity ac = (Activity) context;
				Intent intent = new Intent();
				intent.putExtra("city", info.getAreaName());
				ac.setResult(0, intent);
				ac.finish();
			}
		});
		return v;
	}

	/**
	 * 获取首字母
	 */
	private String getAlpha(String zhongwen) {
		if (zhongwen == null) {
			return "#";
		}
		if (zhongwen.trim().length() == 0) {
			return "#";
		}
		// Takes the first non-blank character and returns it uppercased only if it is an ASCII
		// letter, otherwise "#". Example: "beijing" gives "B", and a Chinese character or a digit
		// gives "#".
		char c = zhongwen.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	public void setSelectedPosition(int position) {
		// The position must lie within the list size given to the constructor, since an absent key
		// yields null and unboxing it throws.
		hashMap.put(position, !hashMap.get(position));
	}
}
