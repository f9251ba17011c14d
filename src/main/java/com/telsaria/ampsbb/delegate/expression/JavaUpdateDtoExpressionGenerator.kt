/*
 * Builds the Java source text of a statement that applies an update DTO to an entity through an
 * existing MapStruct mapper. generate finds the DTO parameter and treats the first other parameter
 * as the id. generateUpdateDtoExpr then resolves the mapper class, the mapper field on the target
 * class, and the DTO and entity type names, and passes them to the inherited
 * generateUpdateViaMapStruct. This class overrides that method to end the result with a semicolon.
 * If the wrapper, an existing mapper class or the target PsiClass is missing, the generator
 * returns an empty string.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.model.psi.CrudUpdateDtoTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.steps.MapperDelegateHelper
import com.telsaria.ampsbb.delegate.steps.methodgenerator.BaseUastDelegateMethodGenerator
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType

class JavaUpdateDtoExpressionGenerator(targetClass: PsiClass, mapStructDtoPsiWrapper: MappingPsiTypeWrapper?) :
    BaseUpdateDtoExpressionGenerator(targetClass, mapStructDtoPsiWrapper) {

    override fun generate(paramInitializers: List<BaseUastDelegateMethodGenerator.ParamInitializer>): String {
        // The DTO parameter is the first one whose model type is a CrudUpdateDtoTypeWrapper;
        // without one, generation fails rather than emitting partial code.
        val dtoParam = paramInitializers.firstOrNull { it.paramModel.type is CrudUpdateDtoTypeWrapper }
            ?: throw IllegalStateException("Dto parameter not found")
        // The id is the first parameter that is not the DTO, so with more than two parameters the
        // rest are ignored, and with only the DTO it is null. Its initializer expression, not a
        // declared name, is what gets passed on.
        val idParam = paramInitializers.find { it != dtoParam }

        return generateUpdateDtoExpr(idParam?.expressionInitializer)
    }

    /**
     * Java output treats every variable as mutable, whatever method or type is given.
     */
    override fun isMutableVariable(
        mutableMethodModel: MutableDelegationMethodModel,
        mutableParamType: MutableDelegationTypeModel
    ): Boolean = true

    private fun generateUpdateDtoExpr(
        idParamName: String?,
    ): String {
        val mapperInfo = mapStructDtoPsiWrapper?.mapperInfo
        // Only an ExistingMapperInfo supplies a class; any other mapper info leaves mapperClass
        // null and the result empty.
        val mapperClass = (mapperInfo as? ExistingMapperInfo)?.psiClass

        // If targetClassP no longer resolves to a PsiClass, the empty-string branch is taken.
        val targetClass = (targetClassP.element as? PsiClass)

        return if (mapStructDtoPsiWrapper == null || mapperClass == null || targetClass == null) {
            ""
        } else {
            val project = mapperClass?.project!!
            val mapperDelegateHelper = MapperDelegateHelper.getInstance(project)
            val mapperField = mapperDelegateHelper.findMapperFieldName(targetClass, mapperClass)
            // The cast throws if dtoType is not a PsiClassType. canonicalText keeps generic
            // arguments, while the entity name below has them stripped.
            val dtoTypeFqn = (mapStructDtoPsiWrapper.dtoType as PsiClassType).canonicalText
            val entityFqn = mapStructDtoPsiWrapper.entityType.fqnWithoutGenerics()

            this.generateUpdateViaMapStruct(
                targetClass,
                mapperInfo,
                mapperField,
                entityFqn,
                dtoTypeFqn,
                idParamName,
                "dto"
            )
        }
    }

    override fun generateUpdateViaMapStruct(
        targetClass: PsiClass,
        mapperInfo: ExistingMapperInfo,
        mapperField: String,
        entityFqn: String,
        dtoTypeFqn: String,
        idParamName: String?,
        dtoFieldName: String?
    ): String {
        val baseUpdateExp =
            super.generateUpdateViaMapStruct(
                targetClass,
                mapperInfo,
                mapperField,
                entityFqn,
                dtoTypeFqn,
                idParamName,
                dtoFieldName
            )

        // The base expression becomes a Java statement; a base result "x" yields "x;".
        return "$baseUpdateExp;"
    }
}
