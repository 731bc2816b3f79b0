/*
 * Supplies a new HttpClient2 on each invocation.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0

object ResponseFactory : Function0<HttpClient2> {
    override fun invoke(): HttpClient2 = HttpClient2()
}
