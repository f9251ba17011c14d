/*
 * Describes one method of an existing mapper class: it keeps that PSI method and a mapping type,
 * which is MapStruct unless given. The optional field name and constructor wrap type are set after
 * construction.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import org.apache.commons.lang3.builder.EqualsBuilder
import java.util.Objects

class MapperMethodInfo(psiClass: PsiClass, val psiMethod: PsiMethod,
                            override val mappingType: DtoMappingType = DtoMappingType.MapStruct
    ) : ExistingMapperInfo(psiClass) {
    var fieldName: String? = null
    var wrapType: ConstructorWrapType? = null

    /**
     * Equal only when the base comparison holds and both wrap the same PsiMethod. fieldName and
     * wrapType are ignored here, and hashCode leaves them out too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapperMethodInfo) return false
        if (!super.equals(other)) return false

        return EqualsBuilder()
            .append(psiMethod, other.psiMethod)
            .build()
    }

    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), psiMethod)
    }


    class ConstructorWrapType(val fqn: String, val variableTypeFqn: String)
}
