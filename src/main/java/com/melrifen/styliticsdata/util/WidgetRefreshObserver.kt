/*
 * Marker interface with no members, used to register observers with WidgetRefreshObservable.
 */
package com.melrifen.styliticsdata.util

internal interface WidgetRefreshObserver
