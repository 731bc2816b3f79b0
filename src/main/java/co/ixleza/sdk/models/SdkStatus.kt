/*
 * Maps each SDK state to three permission flags: database saving, preverified-list saving and
 * running the postman. Each constant overrides all three abstract methods, so callers ask the
 * state rather than switching on it. UNDEFINED and INACTIVE deny all three, and only ACTIVE allows
 * database saving.
 */
package co.ixleza.sdk.models

internal enum class SdkStatus {

    /**
     * INITIAL sends events to the preverified list instead of the database, and it still allows
     * the postman to run.
     */
    INITIAL {
        override fun allowsToSaveEventsToDatabase(): Boolean = false
        override fun allowsToSaveEventsToPreverifiedList(): Boolean = true
        override fun allowsRunningPostman(): Boolean = true
    },
    UNDEFINED {
        override fun allowsToSaveEventsToDatabase(): Boolean = false
        override fun allowsToSaveEventsToPreverifiedList(): Boolean = false
        override fun allowsRunningPostman(): Boolean = false
    },

    ACTIVE  {
        override fun allowsToSaveEventsToDatabase(): Boolean = true
        override fun allowsToSaveEventsToPreverifiedList(): Boolean = false
        override fun allowsRunningPostman(): Boolean = true
    },
    INACTIVE  {
        override fun allowsToSaveEventsToDatabase(): Boolean = false
        override fun allowsToSaveEventsToPreverifiedList(): Boolean = false
        override fun allowsRunningPostman(): Boolean = false
    };

    abstract fun allowsToSaveEventsToDatabase() : Boolean
    abstract fun allowsToSaveEventsToPreverifiedList() : Boolean
    abstract fun allowsRunningPostman() : Boolean
}
