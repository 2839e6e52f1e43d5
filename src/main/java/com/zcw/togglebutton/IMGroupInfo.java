/*
 * Offers static create, read, update and delete helpers for groupInfo rows. Each call fetches the
 * group DAO afresh from App.getDaoInstant() and delegates to it, so the shared DAO session must
 * exist before any of these are called.
 */
package com.zcw.togglebutton;

import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.greentest.gen.groupInfoDao;
import com.calrotor.ydacommunity.model.groupInfo;

import java.util.List;

/**
 * 群
 */
public class IMGroupInfo {

    /**
     * insertOrReplace overwrites an existing row with the same key instead of failing on it.
     */
    public static void insert(groupInfo info) {
        App.getDaoInstant().getGroupInfoDao().insertOrReplace(info);
    }

    public static void deleteByKey(long id) {
        App.getDaoInstant().getGroupInfoDao().deleteByKey(id);
    }

    public static void deleteAll() {
        App.getDaoInstant().getGroupInfoDao().deleteAll();
    }

    public static void deleteInfo(groupInfo info){
        App.getDaoInstant().getGroupInfoDao().delete(info);
    }

    public static void update(groupInfo info) {
        App.getDaoInstant().getGroupInfoDao().update(info);
    }

    /**
     * Matches YunId exactly and returns every matching row, which may be an empty list.
     */
    public static List<groupInfo> queryByYunId(String id) {
        return App.getDaoInstant().getGroupInfoDao().queryBuilder().where(groupInfoDao.Properties.YunId.eq(id)).list();
    }

    public static List<groupInfo> queryAll() {
        return App.getDaoInstant().getGroupInfoDao().loadAll();
    }
}
