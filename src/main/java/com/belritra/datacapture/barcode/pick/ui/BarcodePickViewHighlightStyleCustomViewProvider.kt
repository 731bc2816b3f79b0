/*
 * Declares an empty interface that has no members for other code to implement.
 */
package com.belritra.datacapture.barcode.pick.ui

interface BarcodePickViewHighlightStyleCustomViewProvider
