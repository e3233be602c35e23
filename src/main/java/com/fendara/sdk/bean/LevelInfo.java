package com.fendara.sdk.bean;

/**
 * A log line about a character: the LogBean fields plus step, level, server and character.
 */
public class LevelInfo extends LogBean {
	private String step;
	private int gameLevel;
	private String serverId;
	private String character;

	public void setStep(String step) {
		this.step = step;
	}

	public void setGameLevel(int gameLevel) {
		this.gameLevel = gameLevel;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
