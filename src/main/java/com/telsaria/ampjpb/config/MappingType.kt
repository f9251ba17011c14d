/*
 * Maps a Java class name to an SQL type and the kind of parameter that type takes, in the XML
 * shape that XmlSerializer reads and writes through the tag and attribute annotations. Equality,
 * hashing and copy all use the same three fields.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("mapping-type")
class MappingType : PgKeepClassMembers {

    @Tag("java-class")
    var javaClass: String? = null

    @Tag("sql-type")
    var sqlType: String? = null

    @Attribute("sql-type-parameter")
    var sqlTypeParameter: SqlTypeParameter? = null

    enum class SqlTypeParameter(val description: String) {
        NOTHING("Nothing"), LENGTH("Length"), PRECISION_AND_SCALE("Precision and Scale");

        /**
         * Shows the readable label, so PRECISION_AND_SCALE prints as "Precision and Scale".
         */
        override fun toString(): String {
            return description
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance never equals a
        // MappingType.
        if (other == null || this::class != other::class) return false

        other as MappingType

        if (javaClass != other.javaClass) return false
        if (sqlType != other.sqlType) return false
        if (sqlTypeParameter != other.sqlTypeParameter) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, which keeps the hash consistent with equals.
        var result = javaClass?.hashCode() ?: 0
        result = 31 * result + (sqlType?.hashCode() ?: 0)
        result = 31 * result + (sqlTypeParameter?.hashCode() ?: 0)
        return result
    }

    fun copy() : MappingType {
        val copy = MappingType()
        copy.javaClass = this.javaClass
        copy.sqlType = this.sqlType
        copy.sqlTypeParameter = this.sqlTypeParameter
        return copy
    }
}
