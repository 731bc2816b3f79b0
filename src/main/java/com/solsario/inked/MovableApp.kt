/*
 * Holds one process-wide application context and builds a single MovableRepository from it on
 * first use. The initialize method must run before repository is read, because the repository
 * needs the stored context and is only created on its first read.
 */
package com.solsario.inked

import android.annotation.SuppressLint
import android.content.Context
import com.solsario.inked.data.MovableRepository
import com.solsario.inked.utils.log.AppLogger

class MovableApp private constructor(private val context: Context) {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
        
        @SuppressLint("StaticFieldLeak")
        private lateinit var app: MovableApp
        private val logger = AppLogger()


        /**
         * If initialize has not run, this throws IllegalArgumentException. Kotlin's lazy does not
         * cache that exception, so a later read after initialize can still build the repository.
         */
        private val repositoryInternal: MovableRepository by lazy {
            initializeRepository() ?: run {
                throw IllegalArgumentException("Required value was null.")
            }
        }

        val repository: MovableRepository
            get() = repositoryInternal

        /**
         * Initialization of the repository will occur only when the repository is first accessed.
         */
        private fun initializeRepository():MovableRepository? {
            return if(::context.isInitialized){
                MovableRepository(context)
            }
            else
                null
        }

        fun initialize(ctx: Context): MovableApp {
            // Storing the application context rather than ctx keeps this static field scoped to
            // the application.
            this.context = ctx.applicationContext
            app = MovableApp(ctx)
            return app
        }
    }
}
