// Stand-in for Google Play Billing (com.android.billingclient.api, v3 API), served only as an AAR;
// see BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product, read from its JSON: productId, type, price, price_amount_micros, price_currency_code, title, description. */
public class SkuDetails {
    private final String mOriginalJson;
    private final JSONObject mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getType() {
        return mJson.optString("type");
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return mJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mJson.optString("price_currency_code");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
