/*
 * Declares an empty interface that local data sources implement.
 */
package com.melrifen.styliticsdata.repository.datasource.local

internal interface ILocalDataSource
