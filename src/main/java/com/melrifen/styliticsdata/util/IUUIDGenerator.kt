package com.melrifen.styliticsdata.util

import java.util.UUID

private val uuid: String by lazy { UUID.randomUUID().toString() }

/**
 * One random id per app process, the same for every implementer.
 */
interface IUUIDGenerator {
    fun getUUID(): String = uuid
}
