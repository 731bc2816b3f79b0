package com.solsario.inked.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * IO suits blocking disk and network calls; internal keeps it out of the public API.
 */
internal val currentDispatcher: CoroutineDispatcher = Dispatchers.IO
