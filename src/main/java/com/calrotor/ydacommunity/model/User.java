/*
 * Describes the logged-in account as one serializable bean that a JSON parser fills and an xUtils
 * table stores as a single row. The only non-String field is id, a primitive long, so it reads 0
 * until setId runs. Every other field is a String that stays null when the reply leaves it out, so
 * flags such as levelId, isSite and secondPwd must be checked for null before they are compared.
 * Getters and setters only read and write their field and have no side effects.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 登录用户。登录接口的回复由 fastjson 直接解析成本类（LoginFrame），再由 xUtils DbUtils 存为一行，
 * 下次启动时 LeadingActivity / SDKCoreHelper 用 findFirst(User.class) 读回；退出登录时删除。
 * id 是 xUtils 的表键，登录后设为 userNo 的数值。
 */
@Table(name = "User")
public class User implements Serializable {

    /**
     * Needed because the class is Serializable; changing it makes instances serialized under the
     * old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so a freshly parsed object holds 0 here until setId is called with the numeric
     * user number.
     */
    private long id;
    /**
     * Sent as the userId form field by the named NewWebAPI methods, always paired with md5Pwd.
     */
    private String userId; // 用户名（登录账号）
    private String userNo; // 用户编号
    /**
     * Passed with userId as the md5Pwd form field; NewWebAPI sends it exactly as stored and does
     * no hashing itself.
     */
    private String md5Pwd; // MD5 后的密码，接口调用都带着它
    private String pwd; // 明文密码
    private String sessionId;
    /**
     * Kept as the text the server sent; nothing here parses it into a date.
     */
    private String loginDate;
    /**
     * The cloud-messaging credentials are stored on the same row, so they survive a restart
     * together with the rest of the login data.
     */
    private String subAccountSid; // 云通讯子账号
    private String voipAccount; // 云通讯 VoIP 账号
    private String voipPwd;
    private String name; // 真实姓名
    private String nickName;
    private String userRemark;
    private String userFace; // 头像地址
    private String mobilePhone;
    private String tag;
    private String signature;
    private String flowers;
    private String city;
    private String birthday;
    /**
     * A String, so the merchant test is a text comparison with "2", not a numeric one, and it is
     * null when the reply omits the field.
     */
    private String levelId; // 会员等级，"2" 为商家
    private String shopTypeId;
    /**
     * Also a text flag; null and any value other than "1" fail a comparison with "1".
     */
    private String isSite; // "1" 为站点用户
    private String secondPwd; // 交易密码（MD5），未设置时为空或 "0"

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getMd5Pwd() {
        return md5Pwd;
    }

    public void setMd5Pwd(String md5Pwd) {
        this.md5Pwd = md5Pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }

    public String getSubAccountSid() {
        return subAccountSid;
    }

    public void setSubAccountSid(String subAccountSid) {
        this.subAccountSid = subAccountSid;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getVoipPwd() {
        return voipPwd;
    }

    public void setVoipPwd(String voipPwd) {
        this.voipPwd = voipPwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFlowers() {
        return flowers;
    }

    public void setFlowers(String flowers) {
        this.flowers = flowers;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getShopTypeId() {
        return shopTypeId;
    }

    public void setShopTypeId(String shopTypeId) {
        this.shopTypeId = shopTypeId;
    }

    public String getIsSite() {
        return isSite;
    }

    public void setIsSite(String isSite) {
        this.isSite = isSite;
    }

    public String getSecondPwd() {
        return secondPwd;
    }

    public void setSecondPwd(String secondPwd) {
        this.secondPwd = secondPwd;
    }
}
