/*
 * Holds the login result handed to the game. Private fields are each paired with a getter and a
 * setter, so the game reads only what the SDK has set. Every field is a string except bindFB.
 */
package com.fendara.sdk.bean;

/**
 * The login handed to the game's onLoginSuccess.
 */
public class JFLoginResult {
	private String userId;
	private String email;
	private String nickname;
	private String sign;
	private String token;
	/**
	 * A string, not a number, so the game must parse it to compare it with a time.
	 */
	private String tokenExpire;
	private String third;
	/**
	 * Both invitation fields stay null unless something sets them, so a reader must handle null.
	 */
	private String invitationFromUid;
	private String invitationFromPlatformId;
	private String phone;
	/**
	 * A primitive boolean defaults to false, so an account whose Facebook state was never set
	 * reads as not bound.
	 */
	private boolean bindFB;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenExpire() {
		return tokenExpire;
	}

	public void setTokenExpire(String tokenExpire) {
		this.tokenExpire = tokenExpire;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public String getInvitationFromUid() {
		return invitationFromUid;
	}

	public void setInvitationFromUid(String invitationFromUid) {
		this.invitationFromUid = invitationFromUid;
	}

	public String getInvitationFromPlatformId() {
		return invitationFromPlatformId;
	}

	public void setInvitationFromPlatformId(String invitationFromPlatformId) {
		this.invitationFromPlatformId = invitationFromPlatformId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isBindFB() {
		return bindFB;
	}

	public void setBindFB(boolean bindFB) {
		this.bindFB = bindFB;
	}
}
