/*
 * Holds one store product's fields, all given to the constructor and never changed. Only the sku
 * and the price can be read back.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * One product as the store describes it; a list of them answers LilithSDK.querySkuItemDetails.
 */
public class SkuItem implements Serializable {

    /**
     * Every field is final, so a SkuItem cannot be changed once made.
     */
    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;
    private final String originalJson;
    private final String priceCurrencyCode;
    /**
     * Kept as the text the store gave, not parsed into a number.
     */
    private final String priceAmountMicros;

    public SkuItem(String sku, String type, String price, String title, String description,
            String originalJson, String priceCurrencyCode, String priceAmountMicros) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    /**
     * The product id, as passed to the constructor.
     */
    public String getSku() {
        return sku;
    }

    /**
     * The price as display text, not an amount.
     */
    public String getPrice() {
        return price;
    }
}
