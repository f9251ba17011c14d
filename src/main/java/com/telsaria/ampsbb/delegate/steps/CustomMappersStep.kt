/*
 * Builds a method-reference expression that converts a value through a custom mapper, but only
 * when the type model's result type is a CustomMappingTypeWrapper. mapperMethodExpression resolves
 * the source and target types, falling back to the wrapper's DTO or entity type when a type does
 * not resolve to a class. It then looks for an existing mapping method in the mapper's scope and
 * picks a method name. It records a CustomMapperExpressionGenerator modifier on the type model
 * and, outside preview, may create the mapper class and add a static import. Direction is set by
 * whether the model is a DelegationParamModel.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.runIfTrue
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodReferenceInfo
import com.telsaria.ampjpb.action.creation.mapping.MappingUtil
import com.telsaria.ampjpb.action.creation.mapping.NewCustomMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.custom.CustomMapperSearch
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.MethodFqn
import com.telsaria.ampjpb.util.optimizeImports
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.resultType
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.MethodReferenceExpressionMethod
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegationMethodModifier
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.psi.CustomMappingTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.psi.search.SearchScope

class CustomMappersStep(mutableContext: MutableDelegateContext) : BaseMappingStep(mutableContext) {

    private fun generateMethodName(
        containingClass: PsiClass,
        sourceType: PsiType,
        targetType: PsiType,
        toEntity: Boolean
    ): String? {
        // Returns null if either type does not resolve to a class, so no name is generated from
        // partial information.
        val dtoClassName = sourceType.toPsiClass()?.name?.capitalize() ?: return null
        val entityClassName = targetType.toPsiClass()?.name?.capitalize() ?: return null
        // The capitalized class names swap order by direction: with source UserDto, target User
        // and toEntity true, getMethodName receives from = User and to = UserDto.
        val (from, to) = when {
            toEntity -> entityClassName to dtoClassName
            else -> dtoClassName to entityClassName
        }
        return MappingUtil.getMethodName(containingClass.project, from, to, null, toEntity)
    }

    override fun mapperMethodExpression(
        mutableContext: MutableDelegateContext,
        typeModel: MutableDelegationTypeModel,
        unwrapValue: Boolean,
        optionalIfNotPresentException: ExceptionModel?
    ): ExpressionMethod? {
        val paramModel = typeModel.paramModel
        // Any model without a CustomMappingTypeWrapper result yields null here, so this step
        // builds no expression for it.
        if (!isCustomTransformRequired(paramModel)) return null

        val project = mutableContext.context.project
        // Parameter models count as the toward-entity direction; every other model kind takes the
        // reverse direction for type fallbacks, lookup and naming below.
        val toEntity = paramModel is DelegationParamModel

        val mappingTypeWrapper = paramModel.resultType as? CustomMappingTypeWrapper ?: return null

        val containingClass = (mutableContext.context.target?.element as? PsiDelegateClass)?.psiClass ?: return null

        val fromFqn = mappingTypeWrapper.dtoType
        val toFqn = mappingTypeWrapper.entityType

        // When the original type does not resolve to a class, the wrapper's type stands in: toward
        // entity, the source falls back to dtoType and the target to entityType, and the reverse
        // otherwise.
        var sourceType = paramModel.originalType?.type ?: return null
        sourceType = sourceType.takeIf { it.toPsiClass(project) != null } ?: if (toEntity) fromFqn else toFqn
        var targetType = (paramModel.resultType as? PsiTypeWrapper)?.type ?: return null
        targetType = targetType.takeIf { it.toPsiClass(project) != null } ?: if (toEntity) toFqn else fromFqn

        // Lookup, naming and the target class use the unwrapped types, while the modifier keeps
        // the full sourceType and targetType.
        val sourceGeneric = sourceType.unwrapType(project)
        val targetGeneric = targetType.unwrapType(project)
        val targetClass = targetGeneric.toPsiClass(project) ?: return null

        val mapperInfo = mappingTypeWrapper.mapperInfo ?: return null

        val sourceLanguage = SourceLanguage.from(containingClass)

        // The mapper class is obtained or created before ClassFinder runs so that a new mapper can
        // already be found there; in preview nothing is written.
        if (!mutableContext.isPreview && mapperInfo is NewCustomMapperInfo) {
            MapperDelegateHelper.getInstance(project).getOrCreateMapperClass(
                mutableContext.context.module,
                targetClass,
                mappingTypeWrapper as MappingPsiTypeWrapper,
                false
            )
        }

        // obtain scope from mapper if possible
        val mapperClass = ClassFinder.findClass(project, mapperInfo.fqn)
        // Without a resolvable mapper class, the search falls back to the containing class's
        // scope.
        val scope = mapperClass?.resolveScope ?: containingClass.resolveScope

        // Toward entity, the search asks for a method from the target type to the source type, so
        // both directions look up the same pair order.
        val existsMethod = if (toEntity) findExistMappingMethod(targetGeneric, sourceGeneric, scope)
        else findExistMappingMethod(sourceGeneric, targetGeneric, scope)

        // Name priority: the explicitly referenced method name, then the found method's name, then
        // a generated name.
        var methodName = (mapperInfo as? MapperMethodReferenceInfo)?.methodName
            ?: existsMethod?.methodName
            ?: if (toEntity) generateMethodName(containingClass, sourceGeneric, targetGeneric, true)
            else generateMethodName(containingClass, sourceGeneric, targetGeneric, false)

        methodName ?: return null

        // A found method still counts as new when its name differs from the referenced name; if
        // mapperInfo is not a MapperMethodReferenceInfo, null never equals the found name, so
        // isNewMethod is true.
        val isNewMethod = existsMethod == null ||
            existsMethod.methodName != (mapperInfo as? MapperMethodReferenceInfo)?.methodName

        typeModel.modifiers.add(CustomMapperExpressionGenerator(sourceType, targetType, methodName, isNewMethod))

        // Optional is unwrapped when the type's entity type is Optional, or when the result type
        // is Optional and the caller asked for unwrapValue.
        val needToUnwrapOptional = ((typeModel.type as? MappingPsiTypeWrapper)?.entityType?.let { PsiHelper.isOptional(it) } ?: false)
                || (typeModel.resultType()?.let { PsiHelper.isOptional(it) } == true && unwrapValue)

        // for existing mapper method - import its static method
        existsMethod?.let {
            if (!mutableContext.isPreview) {
                // Kotlin files import the method through its class's package name, other languages
                // through the class's full external name; the import is skipped when no
                // TemplateHelper exists.
                val classFqn = if (sourceLanguage == SourceLanguage.KOTLIN)
                    it.classFqn.packageName
                else it.classFqn.externalFullName
                val templateHelper = TemplateHelper.getInstance(containingClass) ?: return@let
                // Imports are optimized only when importStaticStatement reports true.
                templateHelper.importStaticStatement(containingClass, classFqn, methodName).runIfTrue {
                    containingClass.containingFile.optimizeImports()
                }
            }
        }

        // In Kotlin the owner is the simple class name of the entity-side type; elsewhere it is
        // the found method's class, or an empty string when none was found.
        val methodOwnerFqn = if (sourceLanguage == SourceLanguage.KOTLIN) {
            if (toEntity) Fqn.ofType(targetGeneric).className
            else Fqn.ofType(sourceGeneric).className
        } else {
            existsMethod?.classFqn?.externalFullName
        } ?: ""

        // Only a MapperMethodInfo supplies a wrap type; other mapper infos pass null.
        val genericFqn = (mapperInfo as? MapperMethodInfo)?.wrapType?.fqn

        return MethodReferenceExpressionMethod(
            methodOwnerFqn,
            methodName,
            wrapTypeFqn = genericFqn,
            unwrapOptional = needToUnwrapOptional,
            isNullable = paramModel.isNullable,
            targetLang = sourceLanguage!!
        )
    }

    /**
     * Matching uses the types' canonical text within the given scope.
     */
    private fun findExistMappingMethod(
        sourceType: PsiType,
        targetType: PsiType,
        searchScope: SearchScope
    ): MethodFqn? {

        val methodLookupService = CustomMapperSearch.getInstance(mutableContext.context.project)

        // Only the first match is used; no match counts as no existing method.
        val method = methodLookupService.findCustomMethods(
            sourceType.canonicalText,
            targetType.canonicalText,
            searchScope
        ).firstOrNull() ?: return null
        return MethodFqn(method)
    }

    private fun isCustomTransformRequired(
        paramModel: DelegationTypeModel,
    ): Boolean {
        val paramWrapper = paramModel.resultType
        return paramWrapper is CustomMappingTypeWrapper
    }

    /**
     * Modifier to add additional analyze in mapper type expression
     */
    class CustomMapperExpressionGenerator(
        val sourceType: PsiType,
        val targetType: PsiType,
        var methodName: String,
        val isNewMethod: Boolean
    ) : DelegationMethodModifier
}
