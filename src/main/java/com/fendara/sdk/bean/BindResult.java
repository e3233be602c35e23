/*
 * A plain holder for the account a bind request returns: user id, email, nickname, sign, token,
 * its expiry and the field named third. All are strings, set one by one through setters, and the
 * class declares no getters.
 */
package com.fendara.sdk.bean;

/**
 * The account a bind request answered with.
 */
public class BindResult {
	private String userId;
	private String email;
	private String nickname;
	private String sign;
	private String token;
	/**
	 * Kept as a string, so whoever reads the expiry must parse it.
	 */
	private String tokenExpire;
	private String third;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenExpire(String tokenExpire) {
		this.tokenExpire = tokenExpire;
	}

	public void setThird(String third) {
		this.third = third;
	}
}
