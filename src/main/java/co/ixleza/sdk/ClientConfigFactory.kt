/*
 * Supplies a new ModificationRegistry on each invocation.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0

object ClientConfigFactory : Function0<ModificationRegistry> {
    override fun invoke(): ModificationRegistry = ModificationRegistry()
}
