/*
 * Identifies a mapper by a method name alone, with empty class and package names. Equality and
 * hash use only methodName, so two instances with a null name are equal.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import org.apache.commons.lang3.builder.EqualsBuilder
import java.util.Objects

class MapperMethodReferenceInfo(val methodName: String? = null): MapperInfo {

    override val className: String = ""
    override val packageName: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapperMethodReferenceInfo) return false

       return EqualsBuilder()
            .append(methodName, other.methodName)
            .build()
    }

    override fun hashCode(): Int {
        return Objects.hash(methodName)
    }
}
