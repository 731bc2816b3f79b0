/*
 * Three process-wide feature flags, each false until code sets it.
 */
package com.valtalio

object ConfiguredFeatures {
  var notify: Boolean = false

  var pickup: Boolean = false

  var core: Boolean = false
}
