/*
 * Wraps a site identifier and rejects bad input in init: length is checked first, then each
 * character, and each failure throws IllegalArgumentException via require.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.SiteIdentifierSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SiteIdentifierSerializer::class)
class SiteIdentifier @Throws(IllegalArgumentException::class) constructor(internal val identifier: String) {

    init {
        validateLength(identifier)
        validateAlphanumeric(identifier)
    }

    private fun validateLength(identifier: String) {
        require(identifier.length == 5) {
            "Site identifier must be a 5 character string, was ${identifier.length} characters"
        }
    }

    private fun validateAlphanumeric(identifier: String) {
        // isLetterOrDigit accepts any Unicode letter or digit, not only ASCII; "ab12Z" passes,
        // while "ab-12" fails at the hyphen.
        identifier.forEach { character ->
            require(character.isLetterOrDigit()) {
                "Site identifier must be an alphanumeric string, was \"$identifier\""
            }
        }
    }

    override fun toString() = "SiteIdentifier(identifier=${identifier})"

    companion object {
    }
}
