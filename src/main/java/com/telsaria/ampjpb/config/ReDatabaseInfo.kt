/*
 * Pairs a DBMS id with the user's type mappings for it. It compares and hashes by content, and
 * keeps the derived isEmpty flag out of the XML.
 */
package com.telsaria.ampjpb.config

import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.Transient
import com.intellij.util.xmlb.annotations.XCollection

/** The reverse engineering mappings the user set for one DBMS. */
@Tag("re-database-info")
class ReDatabaseInfo {
    @Tag("dbms-id")
    var dbmsId: String? = null

    @XCollection(propertyElementName = "mapping-types")
    var mappingTypes: MutableList<ReMappingType> = mutableListOf()

    /**
     * isEmpty looks only at the mappings, so an entry with an id but no mappings counts as empty.
     */
    @get:Transient
    val isEmpty: Boolean
        get() = mappingTypes.isEmpty()

    /**
     * A null id shows as an empty string.
     */
    override fun toString(): String = dbmsId ?: ""

    /** By content, as DatabaseInfo: an unchanged copy of the settings page equals the stored entry. */
    override fun equals(other: Any?): Boolean =
        other is ReDatabaseInfo && dbmsId == other.dbmsId && mappingTypes == other.mappingTypes

    /**
     * Uses the same fields as equals, so equal entries hash alike. The list hash follows each
     * element's content-based hashCode.
     */
    override fun hashCode(): Int = 31 * (dbmsId?.hashCode() ?: 0) + mappingTypes.hashCode()
}
