/*
 * Declares an empty abstract base class with no members or behaviour.
 */
package com.obrito.plugin;

public abstract class BaseCardModule {

}
