/*
 * Describes a mapper that is to be created: its class name, root directory, package, optional
 * parent type and a mapping type that defaults to MapStruct. Equality and hashing use only the
 * first four values, so two instances that differ only in mapping type count as the same mapper.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.intellij.psi.PsiDirectory
import org.apache.commons.lang3.builder.EqualsBuilder
import java.util.Objects

open class NewMapperInfo(override val className: String,
                         val rootDirectory: PsiDirectory,
                         override val packageName: String,
                         val parentFqn: String? = null,
                         override val mappingType: DtoMappingType = DtoMappingType.MapStruct) : MapperInfo {

    // mappingType is not part of the identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewMapperInfo) return false
        // The fields are compared in order, and two null parentFqn values count as equal.
        return EqualsBuilder()
            .append(className, other.className)
            .append(rootDirectory, other.rootDirectory)
            .append(packageName, other.packageName)
            .append(parentFqn, other.parentFqn)
            .build()
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields that equals compares, so equal instances always get equal hash
        // codes.
        return Objects.hash(className, rootDirectory, packageName, parentFqn)
    }
}
