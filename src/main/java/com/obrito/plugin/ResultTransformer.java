/*
 * Turns an HttpResponse into whatever result object the caller needs.
 */
package com.obrito.plugin;

public interface ResultTransformer {
    Object transform(HttpResponse result);
}
