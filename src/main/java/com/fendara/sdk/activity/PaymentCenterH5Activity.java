package com.fendara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fendara.sdk.R;
import com.fendara.sdk.log.Log;
import com.fendara.sdk.util.GooglepaymentApi;
import com.fendara.sdk.util.ResourcesUtil;

import org.json.JSONObject;

/**
 * The payment screen that FendaRaApi.regOrder opens: shows goods name and amount and buys the
 * product through Google Play (GooglepaymentApi). Extras: "jsonString" (the server's regOrder
 * answer with orderId and cpOrderId), "goodsName", "goodsAmount", "gameGoodsId", "goodsNum",
 * "goodsPrice". Play's answer comes back here and goes to the billing helper; then it closes.
 */
public class PaymentCenterH5Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendara_paymentcenter);
		Intent in = getIntent();
		float goodsAmount = in.getFloatExtra("goodsAmount", 0);
		((TextView) findViewById(ResourcesUtil.getViewID(this, "paygoodsname")))
				.setText(getString(R.string.pay_goods_name, in.getStringExtra("goodsName")));
		((TextView) findViewById(ResourcesUtil.getViewID(this, "paygoodsamount")))
				.setText(getString(R.string.pay_goods_amount, goodsAmount));
		try {
			JSONObject order = new JSONObject(in.getStringExtra("jsonString"));
			GooglepaymentApi.onPay(this, order.getString("orderId"), order.getString("cpOrderId"),
					in.getStringExtra("gameGoodsId"), in.getIntExtra("goodsNum", 0),
					in.getFloatExtra("goodsPrice", 0), goodsAmount);
		} catch (Exception e) {
			Log.e("PaymentCenterH5Activity", "bad order: " + e);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (GooglepaymentApi.mHelper != null
				&& GooglepaymentApi.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
