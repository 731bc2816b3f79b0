/*
 * Function object that calls restoreSession on the dispatcher and ignores the session it receives.
 */
package co.ixleza.sdk

internal class SessionEventHandler(
    private val manager: EventDispatcher
) : (ActiveSession) -> Unit {
    private fun handleSessionEvent(session: ActiveSession) {
        manager.restoreSession()
    }

    override fun invoke(session: ActiveSession) =
        handleSessionEvent(session)
}
