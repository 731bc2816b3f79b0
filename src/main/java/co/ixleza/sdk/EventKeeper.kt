/*
 * Stores tracked events and their key/value attributes in two SQLite tables, and queues events in
 * memory until the database is ready. initialize registers an init listener, opens the database on
 * the executor and starts a timeout timer; setDatabase and setState supply the database and the
 * state, and savePreInitEvents replays the queue. If the timer fires first, the state becomes
 * FAILED_INITIALIZATION and every queued completion gets null. Once INITIALIZED, trackEvent
 * inserts rows, getPendingEvents reads status-0 rows, markAsSent sets status 1 over a sequenceId
 * range, and removeSentEvents deletes status-1 rows and their attributes.
 */
package co.ixleza.sdk

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import co.ixleza.sdk.models.metrics.SdkErrorMetric
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class EventKeeper(
    private val locator: ServiceLocator,
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
    private val timeoutMillis: Long = 5000
) :
    Marker {
    /**
     * Starts as CLOSED, where trackEvent drops events. getPendingEvents and markAsSent touch
     * stored rows only in INITIALIZED.
     */
    private var state = KeeperState.CLOSED
    /**
     * Taken from the locator in initialize so that close() can close it.
     */
    private var dbHelper: SdkHandle? = null
    /**
     * Null until setDatabase supplies it; while it is null, every query method does nothing or
     * returns null or empty.
     */
    private var database: SQLiteDatabase? = null
    /**
     * Repeating timeout task; scheduleInitTimeout replaces it only when it is null or cancelled.
     */
    private var timeoutTimer: Future<*>? = null
    /**
     * Events waiting for the database, each paired with its completion; because this is a set, an
     * equal event with the same completion is held once.
     */
    private val pendingEvents = mutableSetOf<Pair<Event, (Event?) -> Unit>>()

    /**
     * Only INITIALIZED returns early, so a call while INITIALIZING registers the listener again
     * and queues another open. The listener is set before the open is queued so it is in place
     * when the open runs on the executor thread.
     */
    override fun initialize() {
        if (state == KeeperState.INITIALIZED) {
            return
        }
        logger.debug("Initializing Keeper.")
        dbHelper = (locator as DefaultServiceLocator).databaseHelper()
        (locator as DefaultServiceLocator).databaseHelper().setInitListener(InitListener(this))
        scheduleInitTimeout()
        executor.execute {
            (locator as DefaultServiceLocator).openDatabase()
        }
        state = KeeperState.INITIALIZING
    }

    /**
     * Runs first after timeoutMillis (5000 ms by default) and then every timeoutMillis until
     * cancelled; onTimeout cancels it on its first run. Each scheduling creates its own
     * single-thread executor.
     */
    private fun scheduleInitTimeout() {
        if (timeoutTimer == null || timeoutTimer?.isCancelled == true) {
            cancelTimeout()
            logger.debug("Scheduling Keeper initialization timeout timer for $timeoutMillis milliseconds")
            ScheduledThreadPoolExecutor(1).also {
                timeoutTimer = it.scheduleWithFixedDelay(
                    { onTimeout() },
                    timeoutMillis,
                    timeoutMillis,
                    TimeUnit.MILLISECONDS
                )
            }
        }
    }

    /**
     * Runs on the timer thread. It marks initialization as failed, so later trackEvent calls
     * complete at once with null, and gives every queued completion null. The queued pairs stay in
     * the set for a later savePreInitEvents.
     */
    private fun onTimeout() {
        logger.debug("Keeper timer did fire")
        state = KeeperState.FAILED_INITIALIZATION
        pendingEvents.forEach { (_, onCompletion) ->
            onCompletion(null)
        }
        cancelTimeout()
    }

    /**
     * Public so the timer can be stopped from outside this class; cancel(true) interrupts the task
     * if it is running. Once cancelled, scheduleInitTimeout can schedule a new timer.
     */
    fun cancelTimeout() {
        timeoutTimer?.cancel(true)
    }

    /**
     * The queued events are kept. Until initialize runs again, trackEvent ignores new events.
     */
    override fun close() {
        logger.debug("Keeper was closed.")
        dbHelper?.close()
        database = null
        (locator as DefaultServiceLocator).databaseHelper().setInitListener(null)
        state = KeeperState.CLOSED
    }

    /**
     * Replays each queued pair through trackEvent, so the result follows the current state. In
     * INITIALIZED with a database, each event is inserted along with the predatabaseinitialized
     * attribute it got when queued; in FAILED_INITIALIZATION its completion gets null.
     */
    fun savePreInitEvents() {
        if (pendingEvents.isEmpty()) {
            return
        }
        logger.debug("Keeper saves preinit events")
        for (pair in pendingEvents) {
            trackEvent(pair.first, pair.second)
        }

        // The queue is cleared only in INITIALIZED; in any other state the events stay queued for
        // a later replay.
        if (state == KeeperState.INITIALIZED) {
            pendingEvents.clear()
        }
    }

    /**
     * Collects the row id of every status-1 row as a string, in query order. Returns an empty list
     * when the database is null or no row matches.
     */
    private fun getSentEventIds(): ArrayList<String> {
        val ids = arrayListOf<String>()
        if (database != null) {
            val cursor: Cursor =
                database!!.rawQuery("SELECT * FROM IXLEZA_EVENTS WHERE status = '1' ", null)
            if (cursor.moveToFirst()) {
                do {
                    ids.add(
                        cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                            .toString()
                    )
                } while (cursor.moveToNext())
                cursor.close()
            }
            cursor.close()
        }
        return ids
    }

    /**
     * Before initialization, returns the queued events held in memory, which carry
     * predatabaseinitialized=true. Otherwise it rebuilds an Event from every row whose status is
     * 0.
     */
    override fun getPendingEvents(): List<Event> {
        if (state != KeeperState.INITIALIZED) {
            return pendingEvents.map { it.first }
        }

        // Shadows the field and holds only rows read from the database.
        val pendingEvents = arrayListOf<Event>()
        var cursor: Cursor? = null
        logger.info("Fetching pending events")
        if (database != null) {
            // An exception while stepping rows is recorded, not thrown; the rows read before it
            // are still returned, and the cursor is closed in finally.
            try {
                cursor =
                    database!!.rawQuery(
                        "SELECT * FROM IXLEZA_EVENTS WHERE status = '0' ",
                        null
                    )

                if (cursor.moveToFirst()) {
                    do {
                        val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))

                        // Attributes are looked up by row id; a failure is recorded and the event
                        // is still returned, with null attributes.
                        val attributes: HashMap<String, String>? = try {
                            getAttributes(id)
                        } catch (exception: Exception) {
                            ((locator as DefaultServiceLocator).errorReporter() as MetricsCollector).recordError(
                                SdkErrorMetric.DatabaseEventFetch(
                                    exception.message
                                )
                            )
                            null
                        }
                        val visitId =
                            cursor.getLong(cursor.getColumnIndexOrThrow("visitid"))
                        val websiteId =
                            cursor.getLong(cursor.getColumnIndexOrThrow("websiteId"))
                        val eventName =
                            cursor.getString(cursor.getColumnIndexOrThrow("eventname"))
                        // insertEvent stores status as the enum ordinal, so the stored integer
                        // indexes back into values(); for example, 0 maps to the first constant.
                        val status = EventStatus.values()[cursor.getInt(
                            cursor.getColumnIndexOrThrow("status")
                        )]
                        val createdAt =
                            cursor.getLong(cursor.getColumnIndexOrThrow("createdAt"))
                        val deviceId =
                            cursor.getString(cursor.getColumnIndexOrThrow("deviceId"))
                        val device =
                            cursor.getString(cursor.getColumnIndexOrThrow("device"))
                        val pageViewId =
                            cursor.getLong(cursor.getColumnIndexOrThrow("pageViewId"))
                        val sequenceId =
                            cursor.getLong(cursor.getColumnIndexOrThrow("sequenceId"))
                        pendingEvents.add(
                            Event(
                                id,
                                visitId,
                                websiteId,
                                eventName,
                                deviceId,
                                device,
                                status,
                                createdAt,
                                pageViewId,
                                sequenceId,
                                attributes,
                                false
                            )
                        )
                    } while (cursor.moveToNext())
                }
            } catch (exception: Exception) {
                ((locator as DefaultServiceLocator).errorReporter() as MetricsCollector).recordError(
                    SdkErrorMetric.DatabaseEventFetch(
                        exception.message
                    )
                )
            } finally {
                cursor?.close()
            }
        }

        if (pendingEvents.isNotEmpty()) {
            val ids = pendingEvents.joinToString(prefix = "{", postfix = "}") {
                "${it.id}"
            }
            logger.info("Success! Fetched pending ${pendingEvents.size} events $ids")
        } else {
            logger.info("There is no event in database marked as “to be sent”.")
        }

        return pendingEvents
    }

    fun setDatabase(db: SQLiteDatabase?) {
        database = db
    }

    fun setState(newState: KeeperState) {
        state = newState
    }

    /**
     * Does nothing unless INITIALIZED. The ids are parsed as Long (a non-number throws before the
     * try) and sorted, and every row whose sequenceId lies between the smallest and largest id
     * gets status 1. For example, ids 7, 3, 5 mark sequenceIds 3 through 7, including 4 and 6.
     */
    override fun markAsSent(ids: List<String>) {
        if (state != KeeperState.INITIALIZED) {
            return
        }
        val sortedIds = ids.map { id -> id.toLong() }.sorted()

        if (database != null) {
            var cursor: Cursor? = null
            try {
                // An empty ids list makes first() throw here, inside the try, so it is recorded as
                // an update error.
                cursor =
                    database!!.rawQuery(
                        "UPDATE IXLEZA_EVENTS SET status = '1' WHERE sequenceId >= " +
                                "${sortedIds.first()} AND sequenceId <= ${sortedIds.last()}",
                        null
                    )
                // rawQuery only prepares the statement; stepping the cursor is what runs the
                // UPDATE.
                cursor.moveToFirst()
                cursor.close()
            } catch (exception: Exception) {
                ((locator as DefaultServiceLocator).errorReporter() as MetricsCollector)
                    .recordError(SdkErrorMetric.DatabaseEventUpdate(exception.message))
            } finally {
                cursor?.close()
            }
            val ids = ids.joinToString(prefix = "{", postfix = "}")
            logger.info("Success! Events with id's $ids marked as sent")
        }
    }

    /**
     * Outside INITIALIZED, the in-memory queue is dropped, and the database step still runs
     * whenever a database is set. Any exception is recorded with a fixed message.
     */
    override fun removeSentEvents() {
        if (state != KeeperState.INITIALIZED) {
            pendingEvents.clear()
        }
        try {
            val sentEventIds = getSentEventIds()
            // With no sent rows, there is nothing to delete in either table.
            if (sentEventIds.isEmpty()) {
                return
            }

            if (database != null) {
                database!!.delete(
                    "IXLEZA_EVENTS",
                    "status=?",
                    arrayOf("1")
                )
            } else {
                logger.error("Error during removing sent events.")
            }
            // Runs after the event rows are gone, using the ids gathered before the delete.
            deleteAttributes(sentEventIds)
            val ids = sentEventIds.joinToString(prefix = "{", postfix = "}")
            logger.info("Success! Events with id's $ids were removed")
        } catch (exception: Exception) {
            ((locator as DefaultServiceLocator).errorReporter() as MetricsCollector).recordError(
                SdkErrorMetric.DatabaseEventDelete(
                    "keeper impl error"
                )
            )
        }
    }

    /**
     * Builds a copy whose attributes gain predatabaseinitialized=true; for example, {item:id=9}
     * becomes {item:id=9, predatabaseinitialized=true}. The copy is what gets queued, while the
     * original is inserted directly. In CLOSED, onCompletion is never called.
     */
    override fun trackEvent(event: Event, onCompletion: (Event?) -> Unit) {
        val attributes = event.attributes?.toMutableMap()?.apply {
            this["predatabaseinitialized"] = "true"
        } ?: mapOf("predatabaseinitialized" to "true")
        val preInitEvent = event.copy(attributes = HashMap(attributes))
        when (state) {
            KeeperState.INITIALIZING -> {
                // Completion waits until the queue is replayed or the timer fires.
                pendingEvents.add(preInitEvent to onCompletion)
            }
            KeeperState.INITIALIZED -> {
                if (database != null) {
                    insertEvent(database!!, event, onCompletion)
                } else {
                    // INITIALIZED without a database queues the unmarked event for a later replay.
                    pendingEvents.add(event to onCompletion)
                }
            }
            KeeperState.FAILED_INITIALIZATION -> {
                pendingEvents.add(preInitEvent to onCompletion)
                // The event is queued for a later replay, but the caller is told at once, with
                // null.
                onCompletion(null)
            }
            else -> return
        }
    }

    /**
     * The completion is always called with null, whether the insert fails, throws or succeeds.
     */
    private fun insertEvent(
        database: SQLiteDatabase,
        event: Event,
        function: (Event?) -> Unit
    ) {
        try {
            val values = ContentValues().apply {
                put("visitid", event.visitId)
                put("websiteId", event.websiteId)
                put("eventname", event.eventName)
                put("status", event.status.ordinal)
                put("createdAt", event.createdAt)
                put("deviceId", event.deviceId)
                put("device", event.device)
                put("pageViewId", event.pageViewId)
                put("sequenceId", event.sequenceId)
            }

            // insert returns -1 when the row could not be written; otherwise it returns the new
            // row id, which becomes the eventId of each attribute row.
            val rowId = database.insert("IXLEZA_EVENTS", null, values)

            if (rowId == -1L) {
                val errorMessage = "Event ${event.eventName} wasn't saved to database"
                ((locator as DefaultServiceLocator).errorReporter() as MetricsCollector).recordError(
                    SdkErrorMetric.DatabaseEventCreationFailed(
                        errorMessage
                    )
                )
                function(null)
                return
            }

            // Changes the event's own attribute map in place; an event with null attributes gets
            // no attribute rows.
            event.attributes?.put("sdk:versionname", "2.1.5")
            if (event.attributes?.isNotEmpty() == true) {
                insertAttributes(rowId, event.attributes!!)
            }

            // The attributes are pretty-printed with an indent of 2, only for the log.
            val attributes = if (!event.attributes.isNullOrEmpty()) {
                "\n\nAttributes :\n${JSONObject(event.attributes as Map<*, *>).toString(2)}"
            } else {
                ""
            }
            logger.info("Successfully saved an event \"${event.eventName}\" to database with Id = $rowId$attributes")
            logger.logDebug(
                false,
                "Successfully saved an event \"${event.eventName.eventDisplayName()}\" to storage."
            )
            function(null)
        } catch (exception: Exception) {
            ((locator as DefaultServiceLocator).errorReporter() as MetricsCollector).recordError(
                SdkErrorMetric.DatabaseEventCreationFailed(
                    exception.message
                )
            )
            function(null)
        }
    }

    /**
     * Deletes by the range between the first and last id in the list rather than id by id. An
     * empty list throws inside the try, and the error is logged and recorded.
     */
    private fun deleteAttributes(ids: ArrayList<String>) {
        if (database != null) {
            try {
                val cursor = database!!.rawQuery(
                    "DELETE FROM IXLEZA_ATTRIBUTES WHERE " +
                            "eventId >= ${ids.first()} " +
                            "AND eventId <= ${ids.last()}",
                    null
                )
                // Stepping the cursor is what runs the DELETE.
                cursor.moveToFirst()
                cursor.close()
            } catch (exception: Exception) {
                logger.error(
                    "Error while deleting attributes : ${exception.localizedMessage
                        ?: exception.message}"
                )
                ((locator as DefaultServiceLocator).errorReporter() as MetricsCollector).recordError(
                    SdkErrorMetric.DatabaseEventDelete(
                        exception.message
                    )
                )
            }
        }
    }

    /**
     * Writes one row per entry under the event's row id. A failed insert of one entry does not
     * stop the rest, and nothing is written while the database is null.
     */
    override fun insertAttributes(eventId: Long, attributes: HashMap<String, String>) {
        if (database != null) {
            for ((key, value) in attributes) {
                val values = ContentValues().apply {
                    put("eventId", eventId)
                    put("key", key)
                    put("value", value)
                }

                database!!.insert("IXLEZA_ATTRIBUTES", null, values)
            }
        }
    }

    /**
     * Returns every key/value row for the event id: an empty map when there are none, and null
     * only when the database is null. A repeated key keeps the last value read.
     */
    override fun getAttributes(i: Int): HashMap<String, String>? {
        if (database != null) {
            val map = HashMap<String, String>()
            val cursor: Cursor = database!!.query(
                "IXLEZA_ATTRIBUTES",
                arrayOf("key", "value"),
                "eventId = ?",
                arrayOf(i.toString()),
                null,
                null,
                null
            )
            if (cursor.moveToFirst()) {
                do {
                    val key = cursor.getString(cursor.getColumnIndexOrThrow("key"))
                    val value = cursor.getString(cursor.getColumnIndexOrThrow("value"))
                    map[key] = value
                } while (cursor.moveToNext())
                cursor.close()
            }
            cursor.close()
            return map
        } else
            return null
    }
}
