/*
 * Supplies the result of EventBuilder.create() each time it is invoked.
 */
package co.ixleza.sdk

internal object DefaultSettingsProvider : () -> EventBuilder {
    override fun invoke(): EventBuilder =
        EventBuilder.create()
}
