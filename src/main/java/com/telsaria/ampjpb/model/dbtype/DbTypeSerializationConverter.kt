package com.telsaria.ampjpb.model.dbtype

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.xmlb.Converter

/**
 * Converts between a DbType and its registry name for XML serialization.
 */
class DbTypeSerializationConverter : Converter<DbType>() {
    override fun fromString(value: String): DbType? {
        // An unknown name logs a warning and yields null instead of throwing.
        return runCatching { DbType.getByName(value) }
                .onFailure { Logger.getInstance(DbTypeSerializationConverter::class.java).warn(it) }
                .getOrNull()
    }

    override fun toString(value: DbType): String? {
        // An unregistered instance logs a warning and yields null instead of throwing.
        return runCatching { DbType.getName(value) }
                .onFailure { Logger.getInstance(DbTypeSerializationConverter::class.java).warn(it) }
                .getOrNull()
    }
}
