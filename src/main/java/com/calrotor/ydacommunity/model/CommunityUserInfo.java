/*
 * A serializable bag of user-profile text fields, read and written only through plain getters and
 * setters. Every field is a String that starts as an empty string, so a fresh object never returns
 * null. There is no parsing or checking anywhere, and values such as levels, flower counts and
 * dates stay in whatever text form they were set with.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

public class CommunityUserInfo implements Serializable {

	/**
	 * The empty-string defaults hold only until a setter runs; passing null to any setter stores
	 * null, and the matching getter then returns null.
	 */
	private String code = "";
	private String message = "";
	private String sex = "";
	private String birthday = "";
	private String emotion = "";
	private String nickName = "";
	private String sexuality = "";
	private String city = "";
	private String userFace = "";
	/**
	 * userFace_97 is a field of its own with its own accessors, separate from userFace; setting
	 * one never changes the other.
	 */
	private String userFace_97 = "";
	private String userId = "";
	private String constellation = "";
	private String doing = "";
	private String hasResources = "";
	private String needResources = "";
	private String zodiac = "";
	private String signature = "";
	
	/**
	 * flowers, userNo, userLevel and showLevel are kept as text even where the values look
	 * numeric, so any arithmetic or ordering on them is left to the caller after conversion.
	 */
	private String flowers = "";
	private String userNo = "";
	private String userLevel = "";
	private String showLevel = "";
	private String tag = "";
	
	/**
	 * These four fields sit apart from the first group but follow the same rules: empty by default
	 * and stored exactly as given.
	 */
	private String userRemark = "";
	private String ilike = "";
	private String ihate = "";
	private String callTime = "";
	
	/**
	 * Every accessor from here down is a direct read or write of one field, with no trimming,
	 * validation or copying.
	 */
	public String getCallTime() {
		return callTime;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public String getUserFace_97() {
		return userFace_97;
	}

	public void setUserFace_97(String userFace_97) {
		this.userFace_97 = userFace_97;
	}

	public String getIlike() {
		return ilike;
	}

	public void setIlike(String ilike) {
		this.ilike = ilike;
	}

	public String getIhate() {
		return ihate;
	}

	public void setIhate(String ihate) {
		this.ihate = ihate;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getFlowers() {
		return flowers;
	}

	public void setFlowers(String flowers) {
		this.flowers = flowers;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(String showLevel) {
		this.showLevel = showLevel;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * code and message are plain fields like the rest; nothing in the class sets or reads them on
	 * its own.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSexuality() {
		return sexuality;
	}

	public void setSexuality(String sexuality) {
		this.sexuality = sexuality;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getDoing() {
		return doing;
	}

	public void setDoing(String doing) {
		this.doing = doing;
	}

	public String getHasResources() {
		return hasResources;
	}

	public void setHasResources(String hasResources) {
		this.hasResources = hasResources;
	}

	public String getNeedResources() {
		return needResources;
	}

	public void setNeedResources(String needResources) {
		this.needResources = needResources;
	}

	public String getZodiac() {
		return zodiac;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
