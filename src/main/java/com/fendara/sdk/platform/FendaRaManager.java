package com.fendara.sdk.platform;

import android.content.Context;
import android.content.Intent;

import com.fendara.sdk.activity.BindAccountActivity;
import com.fendara.sdk.log.Log;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.SimpleCrypto;

import org.json.JSONObject;

/**
 * Login, payment and exit steps behind FendaRaPlatform.
 */
public class FendaRaManager {
	private static final String TAG = "FendaRaManager";

	public static void login(Context context) {
		FendaRaApi.doLogin(context);
	}

	/**
	 * A guest under forced binding binds an account first; BindAccountActivity gets the request
	 * as extra "payRequest" and resumes the payment after binding. Otherwise the order is
	 * registered with the encrypted order JSON.
	 */
	public static void pay(Context context, PayRequest request) {
		if (FendaRaGeneraryUsing.getGuestFlag(context) && FendaRaPlatform.isForceBindAccount()) {
			Intent intent = new Intent(context, BindAccountActivity.class);
			intent.putExtra("payRequest", request);
			context.startActivity(intent);
			return;
		}
		String p;
		try {
			JSONObject order = new JSONObject();
			order.put("uid", FendaRaGeneraryUsing.getLastLoginUid(context));
			order.put("gameId", FendaRaPlatform.App_ID);
			order.put("channelId", FendaRaApi.channelId);
			order.put("serverId", FendaRaGeneraryUsing.getServerId(context));
			order.put("cpOrderId", request.getCpOrderId());
			order.put("gameGoodsId", request.getGameGoodsId());
			order.put("goodsName", request.getGoodsName());
			order.put("goodsNum", request.getGoodsNum());
			// Boxed, so the JSON holds the float's own digits (0.99, not 0.9900000095367432).
			order.put("goodsPrice", Float.valueOf(request.getGoodsPrice()));
			order.put("goodsAmount", Float.valueOf(request.getGoodsAmount()));
			FendaRaPlatform.Log(context, order.toString());
			p = SimpleCrypto.getInstance().encrypt(order.toString());
		} catch (Exception e) {
			Log.e(TAG, "pay encrypt Error");
			return;
		}
		FendaRaApi.regOrder(context, p, request);
	}

	/**
	 * Ends the game session as the logout buttons do: the offline log goes out only while a
	 * character is in game, and that flag is cleared.
	 */
	public static void exitGame(Context context) {
		if (FendaRaPlatform.getLoginGame()) {
			FendaRaPlatform.getInstance().offLine(context);
			FendaRaPlatform.setLoginGame(false);
		}
	}
}
