/*
 * Bundles one remote data source with a local one; the local one is fixed when each instance is
 * built.
 */
package com.melrifen.styliticsdata.repository.datasource

import com.melrifen.styliticsdata.repository.datasource.local.ILocalDataSource
import com.melrifen.styliticsdata.repository.datasource.local.LocalDataSource
import com.melrifen.styliticsdata.repository.datasource.remote.IRemoteDataSource
import com.melrifen.styliticsdata.repository.datasource.remote.RemoteDataSource

internal class DataSource {

    val remote: IRemoteDataSource = RemoteDataSource()

    /**
     * Reads the shared companion slot at construction and falls back to LocalDataSource when the
     * slot is null.
     */
    private val local: ILocalDataSource = externalLocal ?: LocalDataSource()

    // Optional local data source that takes precedence over LocalDataSource
    companion object {
        private var externalLocal: ILocalDataSource? = null
    }

}
