/*
 * Forwards each response unchanged to the wrapped handler.
 */
package co.ixleza.sdk

internal class CallbackAdapter(
    private val handler: (HttpResponse2) -> Unit
) :
    (HttpResponse2) -> Unit {
    override fun invoke(objection: HttpResponse2) {
        handler.invoke(objection)
    }
}
