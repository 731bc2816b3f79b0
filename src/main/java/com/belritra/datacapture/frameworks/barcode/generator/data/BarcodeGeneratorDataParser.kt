/*
 * Builds an immutable barcode generator settings record from a JSON string through the companion
 * fromJson factory. It reads the optional styling fields leniently and the required id and type
 * strictly, then hands all six values to the constructor.
 */
package com.belritra.datacapture.frameworks.barcode.generator.data

import android.graphics.Color
import com.belritra.datacapture.barcode.generator.QrCodeErrorCorrectionLevel
import com.belritra.datacapture.frameworks.core.extensions.toAARRGGBB
import org.json.JSONException
import org.json.JSONObject

data class BarcodeGeneratorDataParser(
    val id: String,
    val type: String,
    val backgroundColor: Int?,
    val foregroundColor: Int?,
    val errorCorrectionLevel: QrCodeErrorCorrectionLevel?,
    val versionNumber: Int?
) {

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: String): BarcodeGeneratorDataParser {
            val jsonObject = JSONObject(json)

            val errorCorrectionLevel: QrCodeErrorCorrectionLevel? =
                (jsonObject.opt("errorCorrectionLevel") as? String)?.let {
                    // An unrecognized level string, or a non-string value, yields null rather than
                    // an error.
                    when (it) {
                        "low" -> QrCodeErrorCorrectionLevel.LOW
                        "medium" -> QrCodeErrorCorrectionLevel.MEDIUM
                        "quartile" -> QrCodeErrorCorrectionLevel.QUARTILE
                        "high" -> QrCodeErrorCorrectionLevel.HIGH
                        else -> null
                    }
                }

            // Colors are normalized with toAARRGGBB before parsing; Color.parseColor throws
            // IllegalArgumentException, not JSONException, on an unparseable color.
            val backgroundColor = (jsonObject.opt("backgroundColor") as? String)?.let {
                Color.parseColor(it.toAARRGGBB())
            }

            val foregroundColor =
                (jsonObject.opt("foregroundColor") as? String)?.let {
                    Color.parseColor(it.toAARRGGBB())
                }

            // getString throws JSONException when the key is absent or null.
            val id: String = jsonObject.getString("id")
            val type: String = jsonObject.getString("type")

            val versionNumberJsonString = "versionNumber"
            // isNull is true both for a missing key and an explicit JSON null, so either yields a
            // null version.
            val versionNumber = if (jsonObject.isNull(versionNumberJsonString)) {
                null
            } else {
                jsonObject.getInt(versionNumberJsonString)
            }

            return BarcodeGeneratorDataParser(
                id,
                type,
                backgroundColor,
                foregroundColor,
                errorCorrectionLevel,
                versionNumber
            )
        }
    }
}
