/*
 * Builds a method-reference expression that sends a delegate's value through a MapStruct mapper
 * during DTO/entity conversion. mapperMethodExpression first checks that the result type carries
 * MapStruct mapper info. It then resolves a mapper field name and method name, which depends on
 * whether the mapper method is already known, must be looked up in an existing mapper class, or
 * belongs to a mapper that does not exist yet. Parameters annotated with MapStruct's @Context
 * become extra constructor-call arguments through createContextVariable and getContextParams.
 * Optional-unwrapping flags are settled last, and all of this is packed into a
 * MethodReferenceExpressionMethod.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.toPsiClass
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.getDefaultValue
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.MethodReferenceExpressionMethod
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.resultType
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter

class MapStructMappersStep(mutableContext: MutableDelegateContext) : BaseMappingStep(mutableContext) {

    override fun mapperMethodExpression(mutableContext: MutableDelegateContext,
                                        typeModel: MutableDelegationTypeModel,
                                        unwrapValue: Boolean,
                                        optionalIfNotPresentException: ExceptionModel?): ExpressionMethod? {
        // Each early return of null means this step produces no expression, for example when the
        // result type is not a mapping wrapper or its mapper is not MapStruct.
        val model = typeModel.paramModel as? PsiDelegationTypeModel ?: return null
        val resultTypeWrapper = model.resultType as? MappingPsiTypeWrapper ?: return null
        val mapperInfo = resultTypeWrapper.mapperInfo
                ?.takeIf { it.mappingType == DtoMappingType.MapStruct }
                ?: return null
        val targetClass = (mutableContext.context.target?.element as? PsiDelegateClass)?.psiClass ?: return null
        val project = mutableContext.context.project
        // The DTO type is treated as the source side and the entity type as the target side; the
        // ExistingMapperInfo branch swaps them for results.
        val sourceType = resultTypeWrapper.dtoType
        val targetType = resultTypeWrapper.entityType
        val isPreviewGeneration = mutableContext.isPreview

        val contextParams = mutableListOf<String>()

        val mapperDelegateHelper = MapperDelegateHelper.getInstance(project)
        val sourceLanguage = SourceLanguage.from(targetClass)
        // Only these three mapper-info kinds yield a name pair; any other kind makes the whole
        // method return null.
        val (mapperFieldName, methodName) = when (mapperInfo) {
            is MapperMethodInfo -> {
                val psiClass = mapperInfo.psiClass ?: return null
                // An explicitly recorded field name wins; otherwise the field of the target class
                // that holds this mapper type is looked up.
                val fieldName = mapperInfo.fieldName ?: mapperDelegateHelper.findMapperFieldName(targetClass, psiClass)
                contextParams += createContextVariable(mapperInfo.psiMethod, sourceLanguage, isPreviewGeneration)
                fieldName to mapperInfo.psiMethod.name
            }
            is ExistingMapperInfo -> {
                val psiClass = mapperInfo.psiClass ?: return null
                val fieldName = mapperDelegateHelper.findMapperFieldName(targetClass, psiClass)
                // parameters map dto -> entity, results map entity -> dto
                val (fromType, toType) = if (model is DelegationParamModel) {
                    sourceType to targetType
                } else {
                    targetType to sourceType
                }
                // The collection flag lets the lookup match a method that maps whole collections
                // rather than single elements.
                val mapperMethod = mapperDelegateHelper.findMapperMethod(
                        mapperInfo,
                        psiClass,
                        fromType,
                        toType,
                        resultTypeWrapper.isCollectionMapping
                )
                if (mapperMethod != null) {
                    contextParams += createContextVariable(mapperMethod, sourceLanguage, isPreviewGeneration)
                    fieldName to mapperMethod.name
                } else {
                    // When no matching method exists, the configured naming pattern for the
                    // direction is used directly as the method name, and no @Context arguments are
                    // added.
                    val projectState = JpaPluginProjectConfig.getInstance(project).state
                    if (model is DelegationParamModel) {
                        fieldName to projectState.mapperMethodToEntityPattern
                    } else {
                        fieldName to projectState.mapperMethodToDtoPattern
                    }
                }
            }
            is NewMapperInfo -> {
                val projectState = JpaPluginProjectConfig.getInstance(project).state
                val typeName = mapperInfo.className
                // A mapper that does not exist yet has no methods to inspect, so the field name
                // comes from its class name, e.g. "UserMapper" gives "userMapper".
                val fieldName = StringUtil.decapitalize(typeName)
                if (model is DelegationParamModel) {
                    fieldName to projectState.mapperMethodToEntityPattern
                } else {
                    fieldName to projectState.mapperMethodToDtoPattern
                }
            }
            else -> return null
        }

        val isOptional = (typeModel.type as? MappingPsiTypeWrapper)?.entityType
                ?.let { PsiHelper.isOptional(it) } ?: false
        val isResultTypeOptional = typeModel.resultType()?.let { PsiHelper.isOptional(it) } ?: false
        // Because && binds tighter than ||, an optional entity type always unwraps, while an
        // optional result type unwraps only when unwrapValue is set; e.g. false, true, false gives
        // false.
        val unwrapOptionalIfRequired = isOptional || isResultTypeOptional && unwrapValue

        // The not-present exception is passed on only when an Optional is involved on either side;
        // otherwise it is dropped.
        val ifNotPresent = if (optionalIfNotPresentException != null
                && (isOptional || isResultTypeOptional)) {
            optionalIfNotPresentException
        } else {
            null
        }

        // Only MapperMethodInfo carries a wrap type, so the other two mapper kinds always pass
        // null here.
        val wrapTypeFqn = (mapperInfo as? MapperMethodInfo)?.wrapType?.fqn

        return MethodReferenceExpressionMethod(
                methodOwner = mapperFieldName,
                method = methodName,
                wrapTypeFqn = wrapTypeFqn,
                unwrapOptional = unwrapOptionalIfRequired,
                optionalIfNotPresentException = ifNotPresent,
                isNullable = model.isNullable,
                targetLang = sourceLanguage,
                additionalParams = contextParams
        )
    }

    private fun createContextVariable(method: PsiMethod,
                                      language: SourceLanguage,
                                      isPreviewGeneration: Boolean): List<String> {
        val contextParams = method.parameterList.parameters
                .filter { it.hasAnnotation("org.mapstruct.Context") }
                .map { parameter ->
                    (if (language == SourceLanguage.JAVA) "new " else "") +
                            "${Fqn.ofType(parameter.type).getName(!isPreviewGeneration)}" +
                            "(${getContextParams(method, parameter)})"
                }
        return contextParams
    }

    /**
     * Fills the arguments from default values for the first declared constructor's parameters. It
     * returns an empty string when the parameter is null, its type does not resolve to a class, or
     * the class has no constructors.
     */
    private fun getContextParams(method: PsiMethod, parameter: PsiParameter?): String {
        parameter ?: return ""
        return parameter
                .type
                .toPsiClass(method.project)
                ?.constructors
                ?.firstOrNull()
                ?.parameterList
                ?.parameters
                ?.joinToString { "${it.getDefaultValue(false)}" }
                .orEmpty()
    }
}
