/*
 * Drives SDK verification for a website id. initialize records the id and the result callback,
 * resets scheduling and queues a verify run on a single-thread scheduler. verify hands fetching
 * and parsing to an ExponentialBackoffTimer that runs on its own executor. resolveStatus turns the
 * Boolean? result into an SdkStatus and logs it. restart must run before a new run is queued,
 * because it replaces the scheduler that scheduleInit uses.
 */
package co.ixleza.sdk

import co.ixleza.sdk.models.SdkStatus
import co.ixleza.sdk.other.log.LogLevel
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class SdkInitializer(
    private val locator: ServiceLocator,
    executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(),
    private val timerExecutor: ExecutorService = Executors.newSingleThreadScheduledExecutor(),
) : RetryPolicy(), Loggable {

    /**
     * Declared var because recreateScheduler swaps in a new executor; scheduleInit always uses the
     * current one.
     */
    override var scheduler: ScheduledExecutorService = executor
    /**
     * The delay limits and multiplier are inherited from RetryPolicy, and the timer runs on
     * timerExecutor, separate from scheduler.
     */
    override val backoff = ExponentialBackoffTimer(minDelay, maxDelay, multiplier, timerExecutor)
    private var statusCallback: ((SdkStatus, Set<EventModification>) -> Unit)? = null
    private var websiteId: WebsiteId? = null
    override lateinit var modules: Set<EventModification>
    override var status = SdkStatus.INITIAL

    companion object {
        lateinit var sharedInstance: SdkInitializer
    }

    private fun restart() {
        recreateScheduler()
        backoff.cancel()
    }

    override fun recreateScheduler() {
        // shutdownNow drops tasks still waiting on the old executor, so an init queued by an
        // earlier call does not run.
        scheduler.shutdownNow()
        scheduler = Executors.newSingleThreadScheduledExecutor()
    }

    override fun initialize(
        websiteId: WebsiteId,
        onResult: (SdkStatus, Set<EventModification>) -> Unit
    ) {
        this.websiteId = websiteId
        this.statusCallback = onResult
        restart()
        // Passes onResult as both the first and the subsequent handler, with no delay.
        scheduleInit(0, websiteId, onResult, onResult)
    }

    fun scheduleInit(
        await: Long,
        websiteId: WebsiteId,
        onFirstResult: (SdkStatus, HashSet<EventModification>) -> Unit,
        onSubsequentResult: (SdkStatus, HashSet<EventModification>) -> Unit
    ) {
        // verify runs on the scheduler after await seconds, with the SDK version fixed to "2.1.5".
        val runInit =
            Runnable { verify(websiteId, "2.1.5", VerifyResultHandler(this, websiteId, onFirstResult, onSubsequentResult)) }
        scheduler.schedule(runInit, await, TimeUnit.SECONDS)
    }

    override fun reset() {
        restart()
    }

    /**
     * If letBoth returns null, onCompletion runs immediately on the calling thread.
     */
    override fun notifyWhenDone(onCompletion: () -> Unit) {
        (SdkTaskRunner.letBoth(this.websiteId, this.statusCallback, InitCompletionTask(this, onCompletion))) ?: onCompletion()
    }

    fun verify(websiteId: WebsiteId, sdkVersion: String, onResult: (EventPayload) -> Unit) {
        if (websiteId.isTestWebsite() && "wsdkMaven" == "wsdkLocal") {
            val result = EventPayload("Test ignore initialization", "staging", websiteId.value.toInt(), true, 900)

            EnvironmentConfig.setStaging(config = result.environment)

            return onResult(result)
        }

        // Retries are governed by backoff, and VerifyNoOp is passed as the fail action.
        backoff.start(
            await = FetchLambda(this, websiteId, sdkVersion),
            success = ConfigParseCallback(onResult, this),
            fail = VerifyNoOp,
            completion = EventFilterAction(onResult)
        )
    }

    /**
     * A null result maps to UNDEFINED, which keeps a missing answer distinct from an explicit
     * false.
     */
    override fun resolveStatus(websiteId: WebsiteId, result: Boolean?) = when (result) {
        true -> {
            Logger3.logSuccess("SDK was successfully verified. Website id ${websiteId.value} is active, events tracking is enabled.", LogLevel.INFO)
            SdkStatus.ACTIVE
        }
        false -> {
            Logger3.logFailure("SDK wasn't successfully verified. Website id ${websiteId.value} isn't active, events tracking is disabled.", LogLevel.INFO)
            SdkStatus.INACTIVE
        }
        else -> {
            Logger3.logFailure("SDK wasn't successfully verified. Actual website id ${websiteId.value} status is undefined.", LogLevel.INFO)
            SdkStatus.UNDEFINED
        }
    }
}
