/*
 * Supplies a polymorphic serializer over the abstract site state surrogate class each time it is
 * invoked.
 */
package com.garnora.granifysdk.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer

internal object AbstractSiteStateDataSurrogateSerializerProvider :
    () -> KSerializer<Any> {
    /**
     * Unchecked cast; erased generics mean no runtime check occurs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> = PolymorphicSerializer(
        SiteStateDataSerializer.SiteStateDataSurrogateSerializer.AbstractSiteStateDataSurrogate::class
    ) as KSerializer<Any>
}
