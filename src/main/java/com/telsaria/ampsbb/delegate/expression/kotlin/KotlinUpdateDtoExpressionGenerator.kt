/*
 * Produces the Kotlin body expression of an update-DTO delegate method. generate finds the DTO
 * parameter and takes the first other parameter as the id. generateUpdateDtoExpr then collects the
 * mapper class, mapper field and the DTO and entity type names, and passes them to
 * generateUpdateViaMapStruct. If the mapping wrapper, an existing mapper class or the target class
 * element is absent, the result is an empty string.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.expression.BaseUpdateDtoExpressionGenerator
import com.telsaria.ampsbb.delegate.model.psi.CrudUpdateDtoTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.steps.MapperDelegateHelper
import com.telsaria.ampsbb.delegate.steps.methodgenerator.BaseUastDelegateMethodGenerator
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType

class KotlinUpdateDtoExpressionGenerator(
    targetClass: PsiClass,
    mapStructDtoPsiWrapper: MappingPsiTypeWrapper?
) : BaseUpdateDtoExpressionGenerator(targetClass, mapStructDtoPsiWrapper) {

    override fun generate(paramInitializers: List<BaseUastDelegateMethodGenerator.ParamInitializer>): String {
        // A missing DTO parameter is an error, but the id parameter may be absent, in which case
        // null is passed on.
        val dtoParam = paramInitializers.firstOrNull { it.paramModel.type is CrudUpdateDtoTypeWrapper }
            ?: throw IllegalStateException("Dto parameter not found")
        val idParam = paramInitializers.firstOrNull { it != dtoParam }
        return generateUpdateDtoExpr(idParam?.expressionInitializer)
    }

    override fun isMutableVariable(
        mutableMethodModel: MutableDelegationMethodModel,
        mutableParamType: MutableDelegationTypeModel
    ): Boolean {
        // Every parameter is reported as not mutable, whatever the method or type.
        return false
    }

    private fun generateUpdateDtoExpr(idParamName: String?): String {
        //get entity instance and update via mapstruct
        val mapperInfo = mapStructDtoPsiWrapper?.mapperInfo
        val mapperClass = (mapperInfo as? ExistingMapperInfo)?.psiClass
        val targetClass = targetClassP.element
        return if (mapStructDtoPsiWrapper != null && mapperClass != null && targetClass != null) {
            // The Custom mapping type passes an empty mapper field name; any other type looks the
            // field up on the target class for this mapper class.
            val mapperField = if (mapperInfo.mappingType == DtoMappingType.Custom) {
                ""
            } else {
                MapperDelegateHelper.getInstance(mapperClass.project)
                    .findMapperFieldName(targetClass, mapperClass)
            }
            // The cast requires the DTO type to be a class type. Its canonical text keeps
            // generics, while the entity name has them stripped.
            val dtoTypeFqn = (mapStructDtoPsiWrapper!!.dtoType as PsiClassType).canonicalText
            val entityTypeFqn = mapStructDtoPsiWrapper!!.entityType.fqnWithoutGenerics()
            generateUpdateViaMapStruct(
                targetClass,
                mapperInfo,
                mapperField,
                entityTypeFqn,
                dtoTypeFqn,
                idParamName,
                "dto"
            )
        } else {
            ""
        }
    }
}
