/*
 * One type mapping, stored as three nullable XML tags and compared and hashed by their content.
 */
package com.telsaria.ampjpb.config

import com.intellij.util.xmlb.annotations.Tag

/** A user's reverse engineering mapping: an SQL type and the Java type its columns get. */
@Tag("re-mapping-type")
class ReMappingType {
    @Tag("java-class")
    var javaClass: String? = null

    @Tag("sql-type")
    var sqlType: String? = null

    /** Whether attributes of this type keep the SQL type in their column definition. */
    @Tag("use-column-definition")
    var useColumnDefinition: Boolean? = null

    /** By content, as MappingType. */
    override fun equals(other: Any?): Boolean = other is ReMappingType && javaClass == other.javaClass &&
        sqlType == other.sqlType && useColumnDefinition == other.useColumnDefinition

    /**
     * Hashes the same three fields that equals compares, so equal mappings hash alike and nulls
     * are allowed. A null useColumnDefinition differs from false, so an unset flag and an explicit
     * false are different mappings.
     */
    override fun hashCode(): Int = listOf(javaClass, sqlType, useColumnDefinition).hashCode()
}
