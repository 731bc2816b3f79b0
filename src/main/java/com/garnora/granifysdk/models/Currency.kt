package com.garnora.granifysdk.models

enum class Currency(val description: String) {
    USD("USD"),
    CAD("CAD"),
    EUR("EUR"),
    GBP("GBP")
}
