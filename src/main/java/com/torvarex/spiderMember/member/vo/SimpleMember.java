/*
 * Holds five string fields of a member summary with plain getters and setters; since it implements
 * Serializable and no field is transient, Java serialization writes all five fields.
 */
package com.torvarex.spiderMember.member.vo;

import java.io.Serializable;

public class SimpleMember implements Serializable {
	private String taskId;
	private String nickname;
	private String userLevel;
	private String avatar;
	private String mobile;

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}

}
