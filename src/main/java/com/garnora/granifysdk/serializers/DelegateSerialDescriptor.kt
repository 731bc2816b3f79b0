package com.garnora.granifysdk.serializers

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * The original descriptor under another serial name.
 */
@OptIn(SealedSerializationApi::class)
class DelegateSerialDescriptor(
    override val serialName: String,
    private val original: SerialDescriptor
) : SerialDescriptor by original
