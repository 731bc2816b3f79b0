package com.garnora.granifysdk.models

data class Dimensions(val width: Int, val height: Int)
