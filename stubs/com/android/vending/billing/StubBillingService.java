/*
 * Stand-in: the Play billing service of package com.android.vending and its buy screen.
 *
 * A test binds it under Robolectric:
 *   shadowOf(app).setComponentNameAndServiceForBindService(
 *       new ComponentName("com.android.vending", StubBillingService.class.getName()),
 *       Robolectric.setupService(StubBillingService.class).onBind(null));
 * getBuyIntent answers a PendingIntent for BuyActivity (the Play buy screen); IabHelper sends it
 * with startIntentSenderForResult, which Robolectric records as a started activity. The test
 * builds BuyActivity from that Intent (shadowOf(paymentScreen).getNextStartedActivity()) and hands
 * its result (request code 10001) to the payment screen (shadowOf(screen).callOnActivityResult)
 * or to FendaRaPlatform.getInstance().onActivityResult, as the game's activity would.
 * BuyActivity answers unpaid (RESULT_CANCELED, RESPONSE_CODE 1 = user cancelled) unless the
 * test called approveNextPurchase(); an approved purchase is owned until consumed and is signed
 * (SHA1withRSA) with StubBillingKeys.PRIVATE_KEY over its JSON, which holds the productId and
 * developerPayload the SDK passed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.fendara.stub.StubBillingKeys;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class StubBillingService extends Service {
    private static boolean approveNext;
    private static int purchases;
    /** purchaseToken -> {productId, purchase JSON, signature} of purchases not yet consumed. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    /** The next buy screen approves the purchase (once). */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    /** Forgets the approval and the owned purchases. */
    public static synchronized void reset() {
        approveNext = false;
        owned.clear();
    }

    /** Whether a purchase of the product is owned and not yet consumed. */
    public static synchronized boolean owns(String productId) {
        for (String[] p : owned.values()) {
            if (p[0].equals(productId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Intent buy = new Intent(StubBillingService.this, BuyActivity.class);
                buy.putExtra("packageName", packageName);
                buy.putExtra("productId", sku);
                buy.putExtra("developerPayload", developerPayload);
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(StubBillingService.this, 0, buy,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return b;
            }

            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(),
                        sigs = new ArrayList<String>();
                synchronized (StubBillingService.class) {
                    for (String[] p : owned.values()) {
                        skus.add(p[0]);
                        data.add(p[1]);
                        sigs.add(p[2]);
                    }
                }
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
                return b;
            }

            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (StubBillingService.class) {
                    return owned.remove(purchaseToken) != null ? 0 : 8;
                }
            }
        };
    }

    /** Stand-in: the Play buy screen. It answers at once: approved by the test, or cancelled. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            Intent data = new Intent();
            synchronized (StubBillingService.class) {
                if (approveNext) {
                    approveNext = false;
                    try {
                        int n = ++purchases;
                        JSONObject p = new JSONObject();
                        p.put("orderId", "GPA.STUB-" + n);
                        p.put("packageName", in.getStringExtra("packageName"));
                        p.put("productId", in.getStringExtra("productId"));
                        p.put("purchaseTime", System.currentTimeMillis());
                        p.put("purchaseState", 0);
                        p.put("developerPayload", in.getStringExtra("developerPayload"));
                        p.put("purchaseToken", "stub-token-" + n);
                        String json = p.toString();
                        Signature s = Signature.getInstance("SHA1withRSA");
                        s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                                Base64.decode(StubBillingKeys.PRIVATE_KEY, Base64.DEFAULT))));
                        s.update(json.getBytes("UTF-8"));
                        String sig = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
                        owned.put("stub-token-" + n, new String[] {p.getString("productId"), json, sig});
                        data.putExtra("RESPONSE_CODE", 0);
                        data.putExtra("INAPP_PURCHASE_DATA", json);
                        data.putExtra("INAPP_DATA_SIGNATURE", sig);
                        setResult(RESULT_OK, data);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    data.putExtra("RESPONSE_CODE", 1);
                    setResult(RESULT_CANCELED, data);
                }
            }
            finish();
        }
    }
}
