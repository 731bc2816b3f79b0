/*
 * Supplies the default local data source, a class with no members.
 */
package com.melrifen.styliticsdata.repository.datasource.local

internal class LocalDataSource: ILocalDataSource
