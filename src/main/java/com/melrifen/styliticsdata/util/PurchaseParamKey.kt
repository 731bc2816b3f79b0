package com.melrifen.styliticsdata.util

enum class PurchaseParamKey(val value: String) {
    ID("id"),
    PRICE("price"),
    AB_GROUP("ab_group"),
    CAMPAIGN_ID("campaign_id"),
    CURRENCY("currency"),
    ITEMS("items"),
    ORDER_ID("order_id"),
    ORDER_TOTAL("order_total"),
    ITEM_IDS("item_ids"),
    SCREEN_WIDTH("screen_width"),
    SCREEN_HEIGHT("screen_height"),
    CLIENT("client"),
    SOURCE("source"),
    EXPERIENCE_CONFIG("experience_config"),
    INSTANCE_ID("instance_id")
}
