/*
 * Declares an empty Serializable type that holds no fields or behavior.
 */
package com.garravel.model

import java.io.Serializable

class CollageDimensions : Serializable
