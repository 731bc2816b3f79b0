/*
 * Creates a new EventBuilder on every call, keeping no state.
 */
package co.ixleza.sdk

object EventBuilderFactory {
  fun newEventBuilder(): EventBuilder = EventBuilder()
}
