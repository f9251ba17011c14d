/*
 * Formats a call to a mapper's update method that copies DTO data onto an entity. The method is
 * located by entity and DTO names through MapStructUtil, and the call's argument order follows its
 * first parameter type. The call's shape depends on the mapping type and on whether the target
 * class is Java.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampintellij.util.isJava
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampsbb.delegate.ParameterInitializedExpressionGenerator
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

abstract class BaseUpdateDtoExpressionGenerator(
        targetClass: PsiClass,
        protected val mapStructDtoPsiWrapper: MappingPsiTypeWrapper?
) : ParameterInitializedExpressionGenerator {

    protected val targetClassP: SmartPsiElementPointer<PsiClass> = targetClass.createSmartPointer()

    protected open fun generateUpdateViaMapStruct(
        targetClass: PsiClass,
        mapperInfo: ExistingMapperInfo,
        mapperField: String,
        entityFqn: String,
        dtoTypeFqn: String,
        idParamName: String?,
        dtoFieldName: String?
    ): String {


        val method = findUpdateMethod(mapperInfo, entityFqn, dtoTypeFqn)
        // A first parameter typed as dtoTypeFqn puts dtoFieldName first; otherwise idParamName
        // comes first.
        val (dtoVar, entityVar) = when(method.parameterList.getParameter(0)?.type?.canonicalText) {
            dtoTypeFqn -> dtoFieldName to idParamName
            else -> idParamName to dtoFieldName
        }
        // A Custom mapping in a non-Java class becomes "mapper.dto.update(entity)", or
        // "dto.update(entity)" when mapperField is empty.
        return if (
            mapperInfo.mappingType == DtoMappingType.Custom && !targetClass.isJava()
        ) {
            val classField = if (mapperField.isNotEmpty()) "$mapperField." else mapperField
            "$classField$dtoVar.${method.name}($entityVar)"
        } else {
            // Otherwise the result is "mapper.update(dto, entity)", or unqualified when
            // mapperField is empty.
            val classField = if (mapperField.isNotEmpty()) "$mapperField." else mapperField
            "$classField${method.name}($dtoVar, $entityVar)"
        }
    }

    /**
     * Fails with IllegalStateException if the mapper class or a WITH_NULL update method is absent.
     */
    private fun findUpdateMethod(mapperInfo: ExistingMapperInfo, entityFqn: String, dtoTypeFqn: String): PsiMethod {
        return mapperInfo.psiClass?.let {
            MapStructUtil.findMapperMethod(it, entityFqn, dtoTypeFqn, false, MapStructUtil.UpdateMethodType.WITH_NULL)
                    ?: error("update method not found in '${mapperInfo.fqn}' class")
        } ?: error("not found '${mapperInfo.fqn}' class")
    }

}
