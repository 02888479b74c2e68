/*
 * Describes one product. Gson fills its fields from the snake_case and camelCase keys named in
 * SerializedName. The mutable isSelectSKU has no annotation and starts false.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

data class SKUModel(
    @SerializedName("description")
    var description: String,
    @SerializedName("price")
    var price: String,
    @SerializedName("price_amount_micros")
    var priceAmountMicros: Int,
    @SerializedName("price_currency_code")
    var priceCurrencyCode: String,
    @SerializedName("productId")
    var productId: String,
    @SerializedName("skuDetailsToken")
    var skuDetailsToken: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("type")
    var type: String,
    var isSelectSKU: Boolean = false
)
