/*
 * A greenDAO-registered bean for one group in the community list, with a Long id and eleven String
 * fields. It can be built with no arguments and filled through setters, or built in one call to
 * the twelve-argument constructor. Flags such as isJoin and isDisband, and the member count in
 * person, are stored as text, and nothing here checks or converts them.
 */
package com.calrotor.ydacommunity.model;

/**
 * 社区列表的群组信息
 * 
 * @ClassName: groupInfo
 */
public class groupInfo {

	/**
	 * A boxed Long, so id can be null; getId returns null in that case, and unboxing the result to
	 * long would throw.
	 */
	private Long id;

	private String createUserId; // 创建人Id

	private String createUserFace; // 创建人头像

	private String joinUserId;

	private String joinUserFace;

	private String title;

	private String city;

	/**
	 * person is stored as text, so counting or comparing members needs a conversion first.
	 */
	private String person; // 参与人数

	/**
	 * isJoin and isDisband are strings rather than booleans, so their checks have to compare text.
	 */
	private String isJoin; // 是否已经加入

	private String level;

	private String yunId; // 群云信ID

	private String isDisband;// 是否解散

	/**
	 * Strings print inside single quotes, so a null field shows as 'null' and an empty one shows
	 * as ''.
	 */
	@Override
	public String toString() {
		return "groupInfo{" +
				"id=" + id +
				", createUserId='" + createUserId + '\'' +
				", createUserFace='" + createUserFace + '\'' +
				", joinUserId='" + joinUserId + '\'' +
				", joinUserFace='" + joinUserFace + '\'' +
				", title='" + title + '\'' +
				", city='" + city + '\'' +
				", person='" + person + '\'' +
				", isJoin='" + isJoin + '\'' +
				", level='" + level + '\'' +
				", yunId='" + yunId + '\'' +
				", isDisband='" + isDisband + '\'' +
				'}';
	}

	/**
	 * The parameters follow field order exactly. Every parameter after id is a String, so swapped
	 * arguments still compile but end up in the wrong fields.
	 */
	public groupInfo(Long id, String createUserId, String createUserFace, String joinUserId, String joinUserFace, String title, String city, String person, String isJoin, String level, String yunId, String isDisband) {
		this.id = id;
		this.createUserId = createUserId;
		this.createUserFace = createUserFace;
		this.joinUserId = joinUserId;
		this.joinUserFace = joinUserFace;
		this.title = title;
		this.city = city;
		this.person = person;
		this.isJoin = isJoin;
		this.level = level;
		this.yunId = yunId;
		this.isDisband = isDisband;
	}

	/**
	 * Every field stays null until a setter runs, the id included.
	 */
	public groupInfo() {
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserFace() {
		return createUserFace;
	}

	public void setCreateUserFace(String createUserFace) {
		this.createUserFace = createUserFace;
	}

	public String getJoinUserId() {
		return joinUserId;
	}

	public void setJoinUserId(String joinUserId) {
		this.joinUserId = joinUserId;
	}

	public String getJoinUserFace() {
		return joinUserFace;
	}

	public void setJoinUserFace(String joinUserFace) {
		this.joinUserFace = joinUserFace;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getYunId() {
		return yunId;
	}

	public void setYunId(String yunId) {
		this.yunId = yunId;
	}

	public String getIsDisband() {
		return isDisband;
	}

	public void setIsDisband(String isDisband) {
		this.isDisband = isDisband;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Accepts null, which clears the id.
	 */
	public void setId(Long id) {
		this.id = id;
	}
}
