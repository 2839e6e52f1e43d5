/*
 * Holder for one row of the city picker: a name, a kind code and a spelling used for ordering. The
 * int id is filled in by storage when rows are saved.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 城市选择列表的一行。服务器的城市列表由 fastjson 解析后用 xUtils saveBindingIdAll 存起来（id 自增）。
 */
@Table(name = "CityInfo")
public class CityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until the row is saved, because int ids are generated by the table.
     */
    private int id;
    private String areaName; // 城市名
    /**
     * Defaults to 0 when unset, which is the first of the listed kinds.
     */
    private int city_type; // 0 定位城市，1 热门城市，2 全部城市
    private String pinyin; // 城市名全拼，用于排序和字母索引

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getCity_type() {
        return city_type;
    }

    public void setCity_type(int city_type) {
        this.city_type = city_type;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
