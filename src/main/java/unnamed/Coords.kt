/*
 * Mirrors the model Coords as a Serializable copy and converts between the two, field by field.
 */
package unnamed

import java.io.Serializable

data class Coords(
    val height: Int?,
    val width: Int?,
    val x: Int?,
    val y: Int?,
    val z: Int?
) : Serializable {
    /**
     * Copies the five values unchanged, so nulls stay null.
     */
    constructor(other: com.melrifen.styliticsdata.model.Coords) :
            this(other.height, other.width, other.x, other.y, other.z)

    fun toCoords(): com.melrifen.styliticsdata.model.Coords =
        com.melrifen.styliticsdata.model.Coords(height, width, x, y, z)
}
