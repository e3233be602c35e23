/*
 * Holds one purchase and is Serializable, so FendaRaManager.pay can pass it to BindAccountActivity
 * as the Intent extra "payRequest". pay also copies each of its fields into the order JSON it
 * encrypts.
 */
package com.fendara.sdk.platform;

import java.io.Serializable;

/**
 * The purchase the game asks doPay for.
 */
public class PayRequest implements Serializable {
	/**
	 * Fixed, so Java serialization does not compute an id from the class; change it only to reject
	 * requests serialized before the change.
	 */
	private static final long serialVersionUID = 1L;
	private String gameGoodsId;
	private String goodsName;
	private String cpOrderId;
	private int goodsNum;
	/**
	 * Price and amount are floats; pay boxes them, so the JSON keeps their short form, such as
	 * 0.99.
	 */
	private float goodsPrice;
	private float goodsAmount;

	public String getGameGoodsId() {
		return gameGoodsId;
	}

	public void setGameGoodsId(String gameGoodsId) {
		this.gameGoodsId = gameGoodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public float getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public float getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(float goodsAmount) {
		this.goodsAmount = goodsAmount;
	}
}
