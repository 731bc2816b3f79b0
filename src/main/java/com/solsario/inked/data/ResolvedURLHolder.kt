/*
 * Saves the most recently resolved URL through the app-wide repository, launching the write on an
 * IO coroutine so the caller returns without waiting for it.
 */
package com.solsario.inked.data

import com.solsario.inked.MovableApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResolvedURLHolder {

    private val repository = MovableApp.repository

    private val scope = CoroutineScope(Dispatchers.IO)

    fun setLastResolved(url: String) {
        scope.launch {
            repository.saveLastResolvedURL(url)
        }
    }

}
