/*
 * Declares an empty model class with no fields or behavior.
 */
package com.obrito.plugin.model;

public class Notification
{
}
