// Stand-in for Google Play's in-app billing service: prices the asked products, and its buy flow
// ends unpaid (user canceled) unless code among the tests sets paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A host binds an instance as the store's service. The buy flow is the BUY_INTENT's own intent:
 * its extras are the result the store would send back (RESPONSE_CODE 1, user canceled, or with
 * paid RESPONSE_CODE 0 with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE).
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {

	/**
	 * Set only by code among the tests: buy flows then end in a purchase, kept until consumed.
	 */
	public static boolean paid;

	private final Context context;
	/** Bought, unconsumed purchases: purchase token to INAPP_PURCHASE_DATA JSON. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private int buys;

	public InAppBillingStandIn(Context context) {
		this.context = context;
	}

	/**
	 * Each asked product costs $1 per 10,000 of the digits in its id, and at least $0.99: for
	 * example "com.miviza.wofa.coinspack225000" costs $22.50.
	 */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			String digits = sku.replaceAll("\\D", "");
			long cents = Math.max(99, digits.isEmpty() ? 0 : Long.parseLong(digits) / 100);
			details.add(json("productId", sku, "type", type, "title", sku,
					"price", String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100),
					"price_amount_micros", cents * 10000, "price_currency_code", "USD").toString());
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
			String type, String developerPayload) {
		Intent flow = new Intent("com.android.vending.billing.PURCHASE");
		flow.setPackage("com.android.vending");
		if (paid) {
			String token = UUID.randomUUID().toString();
			JSONObject purchase = json("orderId", "standin." + token, "packageName", packageName,
					"productId", sku, "purchaseTime", System.currentTimeMillis(),
					"purchaseState", 0, "developerPayload", developerPayload,
					"purchaseToken", token);
			owned.put(token, purchase);
			flow.putExtra("RESPONSE_CODE", 0);
			flow.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			flow.putExtra("INAPP_DATA_SIGNATURE", "standin-signature");
		} else {
			flow.putExtra("RESPONSE_CODE", 1);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++buys, flow,
				PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			skus.add(purchase.optString("productId"));
			data.add(purchase.toString());
			signatures.add("standin-signature");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName,
			String purchaseToken) {
		owned.remove(purchaseToken);
		return 0;
	}

	private static JSONObject json(Object... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				object.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return object;
	}
}
