/*
 * Parses the JSON text describing one in-app product and keeps the raw text beside the fields read
 * from it. The item type is supplied by the caller, not read from the JSON.
 */
package it.selnebex.selnebex.iab.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app product as the billing service describes it in JSON: product id, type, price, title
 * and description.
 */
public class SkuDetails {
    private String mItemType;
    private String mSku;
    private String mType;
    private String mPrice;
    private String mTitle;
    private String mDescription;
    private String mJson;

    /**
     * Only malformed JSON throws. Absent fields are read with optString and never throw.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        // Prints the raw JSON as received, not the parsed fields.
        return "SkuDetails:" + mJson;
    }
}
