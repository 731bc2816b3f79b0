/*
 * An empty model class that has no fields or behaviour.
 */
package com.melrifen.styliticsdata.model

class CollageDimensions
