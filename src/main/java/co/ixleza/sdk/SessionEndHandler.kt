package co.ixleza.sdk

import java.util.Date

/**
 * Ends a session and clears the active session of the [Sdk].
 *
 * @property sdk reference to interactive [Sdk] object.
 */
internal class SessionEndHandler(private val sdk: Sdk)
    : (ActiveSession, ((ActiveSession) -> Unit)) -> Unit {


    /**
     * Marks the session as ended, clears [Sdk.activeSession] and passes the session on.
     *
     * @param unwrappedSession session to end.
     * @param unwrappedEndSessionHandler handler that receives the ended session.
     */
    override operator fun invoke(unwrappedSession: ActiveSession, unwrappedEndSessionHandler: (ActiveSession) -> Unit) {
        endSession(unwrappedSession, unwrappedEndSessionHandler)
    }

    /**
     * The end time is set and the active session cleared before the handler runs. That way the
     * handler sees an ended session and sdk has no active session.
     */
    private fun endSession(unwrappedSession: ActiveSession, unwrappedEndSessionHandler: (ActiveSession) -> Unit) {
        unwrappedSession.endedAt = Date()
        sdk.activeSession = null
        unwrappedEndSessionHandler.invoke(unwrappedSession)
    }
}
