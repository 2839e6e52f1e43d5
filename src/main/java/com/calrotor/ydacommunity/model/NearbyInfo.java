/*
 * A data bean for one nearby user, mapped to the xUtils table named NearbyInfo and serializable.
 * Most fields are Strings that start empty, noRead starts at 0, isOnline starts false, and
 * myUserId is copied from Configs.userId when the object is created. It can be built empty and
 * filled through setters, or built in one step with a constructor that sets all 31 fields;
 * toString prints every field.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Table;
import com.calrotor.ydacommunity.config.Configs;

import java.io.Serializable;

/**
 * The table name is fixed here, so renaming the class does not change the stored table.
 */
@Table(name = "NearbyInfo")
public class NearbyInfo implements Serializable {

	/**
	 * id is a primitive int, so an object that was never given one reports 0 rather than null.
	 */
	private int id;
	private String userId = "";
	private String userNo = "";
	private String userFace = "";
	private String shopLevel = "";
	private String userLevel = "";
	private String nickName = "";
	private String loginTime = "";
	private String phone = "";
	/**
	 * distance, lat and lon are held as text; turning them into numbers for sorting or map use is
	 * left to the caller.
	 */
	private String distance = "";
	private String tag = "";
	private String sex = "";
	private String flowers = "";
	private String city = "";
	private String voipAccount = "";
	private String signature = "";
	/**
	 * noRead starts at 0, and setNoRead accepts any int, negatives included, without checks.
	 */
	private int noRead;
	private String message = "";
	private String birthday = "";
	private String userRemark = "";
	private String lat = "";
	private String lon = "";
	
	private String topic = "";
	private String remarkPy = "";
	private String nickNamePy = "";
	/**
	 * Name and SortLetter begin with capitals, unlike the other fields; their accessors are
	 * getName, setName, getSortLetter and setSortLetter.
	 */
	private String Name = "";
	private String SortLetter = "";
	private String groupId = "";
	private String userIdPy = "";
	
	/**
	 * The getter is isOnline and the setter is setOnline, so the two names do not match in form.
	 */
	private boolean isOnline = false;
	
	/**
	 * Configs.userId is read only once, at construction; later changes to Configs.userId do not
	 * reach an object that already exists, and the full constructor replaces this value with its
	 * own argument.
	 */
	private String myUserId = Configs.userId;
	
	

	/**
	 * Each argument is copied straight into its field in declaration order. A null argument
	 * overwrites the empty-string default, so getters then return null.
	 */
	public NearbyInfo(int id, String userId, String userNo, String userFace,
			String shopLevel, String userLevel, String nickName,
			String loginTime, String phone, String distance, String tag,
			String sex, String flowers, String city, String voipAccount,
			String signature, int noRead, String message, String birthday,
			String userRemark, String lat, String lon, String topic,
			String remarkPy, String nickNamePy, String name, String sortLetter,
			String groupId, String userIdPy, boolean isOnline, String myUserId) {
		this.id = id;
		this.userId = userId;
		this.userNo = userNo;
		this.userFace = userFace;
		this.shopLevel = shopLevel;
		this.userLevel = userLevel;
		this.nickName = nickName;
		this.loginTime = loginTime;
		this.phone = phone;
		this.distance = distance;
		this.tag = tag;
		this.sex = sex;
		this.flowers = flowers;
		this.city = city;
		this.voipAccount = voipAccount;
		this.signature = signature;
		this.noRead = noRead;
		this.message = message;
		this.birthday = birthday;
		this.userRemark = userRemark;
		this.lat = lat;
		this.lon = lon;
		this.topic = topic;
		this.remarkPy = remarkPy;
		this.nickNamePy = nickNamePy;
		// The fields differ from the parameters name and sortLetter only by case, so no this.
		// prefix is needed.
		Name = name;
		SortLetter = sortLetter;
		this.groupId = groupId;
		this.userIdPy = userIdPy;
		this.isOnline = isOnline;
		this.myUserId = myUserId;
	}

	/**
	 * Strings are wrapped in single quotes and numbers and booleans are not, so an empty string
	 * prints as '' while a null String prints as 'null'. For example, a new object with only id 5
	 * set begins with NearbyInfo{id=5, userId=''.
	 */
	@Override
	public String toString() {
		return "NearbyInfo{" +
				"id=" + id +
				", userId='" + userId + '\'' +
				", userNo='" + userNo + '\'' +
				", userFace='" + userFace + '\'' +
				", shopLevel='" + shopLevel + '\'' +
				", userLevel='" + userLevel + '\'' +
				", nickName='" + nickName + '\'' +
				", loginTime='" + loginTime + '\'' +
				", phone='" + phone + '\'' +
				", distance='" + distance + '\'' +
				", tag='" + tag + '\'' +
				", sex='" + sex + '\'' +
				", flowers='" + flowers + '\'' +
				", city='" + city + '\'' +
				", voipAccount='" + voipAccount + '\'' +
				", signature='" + signature + '\'' +
				", noRead=" + noRead +
				", message='" + message + '\'' +
				", birthday='" + birthday + '\'' +
				", userRemark='" + userRemark + '\'' +
				", lat='" + lat + '\'' +
				", lon='" + lon + '\'' +
				", topic='" + topic + '\'' +
				", remarkPy='" + remarkPy + '\'' +
				", nickNamePy='" + nickNamePy + '\'' +
				", Name='" + Name + '\'' +
				", SortLetter='" + SortLetter + '\'' +
				", groupId='" + groupId + '\'' +
				", userIdPy='" + userIdPy + '\'' +
				", isOnline=" + isOnline +
				", myUserId='" + myUserId + '\'' +
				'}';
	}

	/**
	 * Leaves every field at its default: empty strings, 0, false, and myUserId taken from
	 * Configs.userId at that moment.
	 */
	public NearbyInfo() {
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getSortLetter() {
		return SortLetter;
	}

	public void setSortLetter(String sortLetter) {
		SortLetter = sortLetter;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	
	public String getNickNamePy() {
		return nickNamePy;
	}

	public void setNickNamePy(String nickNamePy) {
		this.nickNamePy = nickNamePy;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public boolean isOnline() {
		return isOnline;
	}

	/**
	 * Stores the flag that isOnline() returns; nothing else changes.
	 */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getNoRead() {
		return noRead;
	}

	public void setNoRead(int noRead) {
		this.noRead = noRead;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getShopLevel() {
		return shopLevel;
	}

	public void setShopLevel(String shopLevel) {
		this.shopLevel = shopLevel;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getRemarkPy() {
		return remarkPy;
	}

	public void setRemarkPy(String remarkPy) {
		this.remarkPy = remarkPy;
	}

	public String getUserIdPy() {
		return userIdPy;
	}

	public void setUserIdPy(String userIdPy) {
		this.userIdPy = userIdPy;
	}

	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}
	
	
}
