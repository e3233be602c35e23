/*
 * Drives the SDK in the order a game uses it: doInit in onCreate, doLogin only from doInit's
 * success callback, then loginGame, recordlevel and doPay once login succeeds. Lifecycle events
 * and activity results are forwarded to the platform.
 */
package com.fendara.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fendara.sdk.bean.FendaRaInitInfo;
import com.fendara.sdk.bean.JFLoginResult;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.sdk.platform.PayRequest;

/** An example game: the part a game plays, calling the SDK and printing what it answers. */
public class ExampleGameActivity extends Activity {
	private final FendaRaPlatform platform = FendaRaPlatform.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FendaRaInitInfo info = new FendaRaInitInfo();
		info.setAppId("10001");
		info.setChannelId("1");
		platform.doInit(this, info, new FendaRaPlatform.IRequestResult() {
			public void onSuccess(String result) {
				System.out.println("doInit: " + result);
				// Login starts only after init has reported success.
				FendaRaPlatform.doLogin(ExampleGameActivity.this, auth);
			}
		});
	}

	/**
	 * Field initialisers run at construction, before onCreate, so auth is set by the time doInit's
	 * callback uses it.
	 */
	private final FendaRaPlatform.IAuthResult auth = new FendaRaPlatform.IAuthResult() {
		public void onLoginSuccess(JFLoginResult result) {
			System.out.println("onLoginSuccess: uid " + result.getUserId());
			Activity game = ExampleGameActivity.this;
			platform.loginGame(game, "1", 1, "server1", "hero");
			platform.recordlevel(game, "2", 2, "server1", "hero");
			PayRequest request = new PayRequest();
			request.setGameGoodsId("gold_100");
			request.setGoodsName("100 gold");
			// The timestamp gives a different game order id on each run.
			request.setCpOrderId("cp-" + System.currentTimeMillis());
			request.setGoodsNum(1);
			request.setGoodsPrice(0.99f);
			request.setGoodsAmount(0.99f);
			platform.doPay(game, request, new FendaRaPlatform.IPayResult() {
				public void onFinish() {
					System.out.println("onFinish: payment done");
				}

				public void onPayFaile(String message) {
					System.out.println("onPayFaile: " + message);
				}
			});
		}

		public void onLoginCancel() {
			System.out.println("onLoginCancel");
		}

		public void onLogOut() {
			System.out.println("onLogOut");
		}

		public void onMoreGame(String url) {
			System.out.println("onMoreGame: " + url);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		platform.onResume(this);
	}

	@Override
	protected void onPause() {
		// The platform pauses before the activity does and resumes after it.
		platform.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		platform.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from the game go to the SDK unchanged.
		platform.onActivityResult(requestCode, resultCode, data);
	}
}
