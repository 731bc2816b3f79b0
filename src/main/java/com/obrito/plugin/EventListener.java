/*
 * Defines the callback a listener implements to receive plugin events through onEvent2, together
 * with the enum of event kinds it can receive. The enum also offers allEventTypes, a hand-written
 * array of its constants.
 */
package com.obrito.plugin;

/**
 * Receives events raised by the plugin.
 */
public interface EventListener {

    /**
     * The kinds of events that can be raised.
     */
    enum EventType2 {
        INITIALIZE,
        BANNERS,
        LOGIN_UPDATED,
        LOG_OUT,
        ACCOUNT_INFO,
        ACCOUNT_ACTIVITY,
        ACCOUNT_ACTIVITY_FETCH_ERROR,
        AUTOMATIC_PAYMENT,
        AUTOPAYMENT_TERMS,
        PAYMENT,
        REWARDS,
        OFFERS,
        NEW_ENVIRONMENT,
        NEW_APPLY_DATA,
        SESSION_TIMED_OUT,
        SHOP_WITH_POINTS,
        ESTATEMENT_STATUS,
        ESTATEMENT_ENROLLMENT,
        PDF_STATEMENTS_SERVICE,
        PDF_ERROR,
        PDF_STATEMENTS_FETCH_FINISHED,
        PDF_PERMISSIONS,
        TRANSACTIONS,
        NEXT_TRANSACTIONS,

        DIGITAL_CARD_READY_TO_LOAD,
        CREDIT_SCORE,
        TOOLBAR_CLOSE_BTN,
        TOOLBAR_MORE_MENU,
        TOOLBAR_BACK_BTN;


        /**
         * Returns a new array on each call, in declaration order, so a caller may change it
         * without affecting others. Unlike values(), this list is not generated, so a constant
         * added to the enum appears here only if it is also added by hand.
         */
        public static EventType2[] allEventTypes() {
            return new EventType2[] {INITIALIZE, BANNERS, LOGIN_UPDATED, LOG_OUT, ACCOUNT_INFO, ACCOUNT_ACTIVITY, ACCOUNT_ACTIVITY_FETCH_ERROR,
                    AUTOMATIC_PAYMENT, AUTOPAYMENT_TERMS, PAYMENT, REWARDS, OFFERS, NEW_ENVIRONMENT, NEW_APPLY_DATA, SESSION_TIMED_OUT,
                    SHOP_WITH_POINTS, ESTATEMENT_STATUS, ESTATEMENT_ENROLLMENT, PDF_STATEMENTS_SERVICE,
                    PDF_ERROR, PDF_STATEMENTS_FETCH_FINISHED,PDF_PERMISSIONS, TRANSACTIONS, NEXT_TRANSACTIONS, DIGITAL_CARD_READY_TO_LOAD, CREDIT_SCORE,
                    TOOLBAR_CLOSE_BTN, TOOLBAR_MORE_MENU, TOOLBAR_BACK_BTN};
        }
    }

    /**
     * Called when an event is raised.
     *
     * @param event the event that was fired
     */
    void onEvent2(EventType2 event);

}
