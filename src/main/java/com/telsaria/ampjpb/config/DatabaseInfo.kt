/*
 * Per-DBMS mapping settings serialized to XML under database-info, holding an enabled flag and a
 * list of mapping types keyed by the DBMS id.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection

@Tag("database-info")
class DatabaseInfo: PgKeepClassMembers {

    @Tag("dbms-id")
    var dbmsId: String? = null

    var isEnabled: Boolean = false

    @XCollection(propertyElementName = "mapping-types")
    var mappingTypes = mutableListOf<MappingType>()

    override fun toString(): String = dbmsId ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DatabaseInfo
        if (dbmsId != other.dbmsId) return false
        if (isEnabled != other.isEnabled) return false
        if (mappingTypes != other.mappingTypes) return false
        return true
    }

    /**
     * A null dbmsId hashes to 0, and the list's hash follows MappingType's own hashCode.
     */
    override fun hashCode(): Int {
        var result = dbmsId?.hashCode() ?: 0
        result = 31 * result + isEnabled.hashCode()
        result = 31 * result + mappingTypes.hashCode()
        return result
    }

    /**
     * dbmsId is ignored here, so an entry with only an id still counts as empty.
     */
    fun isEmpty(): Boolean = !isEnabled && mappingTypes.isEmpty()

    /**
     * Builds a new list of elements copied through MappingType.copy(), so the result does not
     * share this instance's list.
     */
    fun copy(): DatabaseInfo {
        val result = DatabaseInfo()
        result.dbmsId = dbmsId
        result.isEnabled = isEnabled
        result.mappingTypes = mappingTypes.map { it.copy() }.toMutableList()
        return result
    }
}
