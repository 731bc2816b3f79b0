/*
 * Key-based storage contract for booleans, longs, strings and string sets, implemented by
 * MovableDataManager: writes are suspending calls, and reads return a Flow for one key.
 */
package com.solsario.inked.data

import kotlinx.coroutines.flow.Flow

interface DatastoreRepository {
    suspend fun writeBool(key: String, value: Boolean)
    suspend fun writeLong(key: String, value: Long)
    suspend fun writeString(key: String, value: String)
    suspend fun writeList(key: String, value: Set<String>)
    suspend fun readBool(key: String): Flow<Boolean?>
    suspend fun readLong(key: String): Flow<Long?>
    suspend fun readString(key: String): Flow<String?>
    suspend fun readList(key: String): Flow<Set<String>>
    suspend fun deletePreference(key: String)
}
