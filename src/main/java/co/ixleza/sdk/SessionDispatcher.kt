/*
 * Function object that passes each ActiveSession it receives to the dispatcher's trackSessionEnd.
 */
package co.ixleza.sdk

internal class SessionDispatcher(
    private val manager: EventDispatcher
) : (ActiveSession) -> Unit {
    private fun dispatchSession(session: ActiveSession) {
            manager.trackSessionEnd(session)
        }

    override fun invoke(session: ActiveSession) =
        dispatchSession(session)
}
