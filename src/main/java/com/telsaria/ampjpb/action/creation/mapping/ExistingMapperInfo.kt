package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.model.ExistingClassModel
import com.intellij.psi.PsiClass
import org.apache.commons.lang3.builder.EqualsBuilder
import java.util.Objects

/**
 * Equality and hashCode both use className only, so equal instances hash alike
 * regardless of their psiClass values.
 */
open class ExistingMapperInfo(psiClass: PsiClass, override val mappingType: DtoMappingType = DtoMappingType.MapStruct) :
    ExistingClassModel(psiClass), MapperInfo {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ExistingMapperInfo) return false
            return EqualsBuilder().append(className, other.className).build()
        }

        override fun hashCode(): Int {
            return Objects.hash(className)
        }
    }
