@file:JvmName("DataStoreUtilsKt")

package com.telsaria.ampjpb.db

import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.intellij.database.model.DasDataSource

/**
 * Matches a store by its own id or, for IdeaDataStore, by the data source id it was derived from,
 * covering per-schema stores.
 */
fun DasDataSource.isSame(dataStore: AbstractRdbmsStore): Boolean {
    return this.uniqueId == dataStore.id
            || dataStore is IdeaDataStore && this.uniqueId == dataStore.dsUniqueId
}
