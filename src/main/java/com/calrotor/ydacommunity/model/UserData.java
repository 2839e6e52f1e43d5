/*
 * Holds the current user for the whole process in one static field. Both accessors are
 * synchronized on the class, so a value set on one thread is visible to a read on any other.
 */
package com.calrotor.ydacommunity.model;

/**
 * 当前登录的用户，整个进程共用。
 * 这里只放在内存里：登录时 LoginFrame 把 User 存进 xUtils 的库，启动时 LeadingActivity 用
 * db.findFirst(User.class) 读出后 setUser；退出登录（SetActivity、UsermodpassFrame）先 setUser(null)，
 * 再删掉库里的 User 行。
 */
public class UserData {

    private static User user;

    /**
     * @return 当前登录的用户，没有登录时为 null
     */
    public static synchronized User getUser() {
        return user;
    }

    /**
     * @param u 新登录的用户；null 表示退出登录
     */
    public static synchronized void setUser(User u) {
        user = u;
    }
}
