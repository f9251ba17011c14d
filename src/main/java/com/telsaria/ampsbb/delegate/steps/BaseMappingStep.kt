/*
 * Prepares type mapping for the selected delegate methods. Outside preview, it looks at each
 * parameter and return type model that resolves to a MapStruct DTO or custom mapping wrapper. For
 * each one it gets or creates a mapper class and, except for custom mappings, injects it as a
 * field. Then, in preview as well, it builds a mapping expression for each of those type models
 * and appends it to the model's transformers. Subclasses supply the mapper call through
 * mapperMethodExpression. MapperExpressionService then wraps that call according to the mapping
 * direction and whether collections are mapped.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.util.ensureUniqueBy
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.CustomMappingTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MapStructDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.resultType
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass

abstract class BaseMappingStep(
    override val mutableContext: MutableDelegateContext
) : DelegateStep {

    /**
     * This method always returns no previews. Its effect is the change to the context's type
     * models and, outside preview, the injected mapper fields.
     */
    override fun delegate(): List<DelegateStep.Preview> {
        val target = mutableContext.context.target
        val element = target?.element
        if (element !is PsiDelegateClass) {
            return emptyList()
        }
        val targetClass = element.psiClass
        if (!mutableContext.isPreview) {
            // Mappers are created before the transformers are built, and only outside preview
            // because they change code. Transformers are still added in preview.
            createMapstructMappers(mutableContext, targetClass)
        }
        mutableContext.selectedMethods.forEach {
            addParameterTransformers(it)
        }
        return emptyList()
    }

    private fun createMapstructMappers(mutableContext: MutableDelegateContext, targetClass: PsiClass) {
        mutableContext.selectedMethods
            .forEach {
                // This throws if a selected method has no mutable model, whereas
                // addParameterTransformers silently skips that case.
                val mutableMethodModel = checkNotNull(mutableContext.methodModels[it])
                // Parameter models plus the return model are checked together. For example, two
                // parameters give three type models to check for a mapper.
                val types = mutableMethodModel.paramsModels.values + mutableMethodModel.returnTypeModel
                types.forEach { type ->
                    autowireMapper(mutableContext.context.module, type, targetClass)
                }
            }
    }

    private fun autowireMapper(
        module: Module,
        typeModel: MutableDelegationTypeModel,
        targetClass: PsiClass
    ) {
        val resultType = typeModel.paramModel.resultType as? MappingPsiTypeWrapper ?: return
        if (resultType is MapStructDtoPsiTypeWrapper
            || resultType is CustomMappingTypeWrapper) {
            val project = module.project

            val mapperDelegateHelper = project.service<MapperDelegateHelper>()
            val paramModel = typeModel.paramModel
            // A parameter model marks the direction into the entity; the return type model marks
            // the opposite direction.
            val isToEntity = paramModel is DelegationParamModel
            val mapperClass = mapperDelegateHelper
                .getOrCreateMapperClass(
                    module,
                    targetClass,
                    resultType,
                    isToEntity
                )
                ?: return
            // An existing field, inherited ones included, whose type resolves to the mapper class
            // keeps its name. Otherwise the name is derived from the class, so a mapper class
            // OrderMapper gives the field orderMapper.
            val existField = targetClass.allFields
            .find { field ->
                val fieldClass = field.type.toPsiClass()
                fieldClass == mapperClass
            }
            val mapperFieldName = existField?.name
                ?: StringUtil.decapitalize(mapperClass.name!!)
            // Custom mappings still get a mapper class created, but no field is injected for it.
            if (resultType.mapperInfo?.mappingType != DtoMappingType.Custom) {
                BeanInjector.getDefault(project).injectBean(
                    targetClass,
                    mapperClass,
                    mapperFieldName
                )
            }
        }
    }

    private fun addParameterTransformers(methodModel: DelegationMethodModel) {
        // Methods without a mutable model get no transformers.
        val mutableMethodModel = mutableContext.methodModels[methodModel] ?: return
        methodModel.params.forEach {
            val mutableTypeModel = mutableMethodModel.paramsModels[it]
            if (mutableTypeModel != null) {
                val expression = generateMappingExpression(methodModel, mutableTypeModel)
                expression?.let { mutableTypeModel.transformers.add(it) }
            }
        }
        val delegationReturnType = methodModel.returnType
        // A return transformer is built only when the method's return type is a PSI type model.
        if (delegationReturnType is PsiDelegationTypeModel) {
            val returnTypeModel: MutableDelegationTypeModel = mutableMethodModel.returnTypeModel
            val expression = generateMappingExpression(methodModel, returnTypeModel)
            expression?.let { returnTypeModel.transformers.add(it)}
        }
    }

    private fun generateMappingExpression(
        methodModel: DelegationMethodModel,
        typeModel: MutableDelegationTypeModel
    ): MappingExpressionResult? {
        val target = mutableContext.context.target
        val element = target?.element
        if (element !is PsiDelegateClass) {
            return null
        }
        val containingClass = element.psiClass
        val paramModel = typeModel.paramModel
        if (paramModel !is PsiDelegationTypeModel) {
            return null
        }
        val originalType = paramModel.originalType.type

        val resultType = typeModel.resultType()
            ?: return null
        // A parameter converts from its declared type to the result type. A return value converts
        // from the result type back to its declared type.
        val (fromType, toType) = if (paramModel is DelegationParamModel) {
            originalType to resultType
        } else {
            resultType to originalType
        }

        // A method model that is not PSI-based defaults to no unwrapping and no exception for a
        // missing Optional value.
        val unwrapValue = if (methodModel is PsiDelegationMethodModel) {
            methodModel.unwrapValue
        } else {
            false
        }
        val optionalIfNotPresentException =
            if (methodModel is PsiDelegationMethodModel) {
                methodModel.optionalIfNotPresentException
            } else {
                null
            }
        // When the subclass returns null, no expression is built and no transformer is added.
        val mapperMethodExpression = mapperMethodExpression(
            mutableContext,
            typeModel,
            unwrapValue,
            optionalIfNotPresentException
        ) ?: return null
        val wrapper = paramModel.resultType as? MappingPsiTypeWrapper
            ?: return null
        // Collection wrappers map one collection to another; every other wrapper maps a single
        // value.
        val scope = if (wrapper.isCollectionMapping) ExpressionScope.MAP_COLLECTION_TO_COLLECTION
            else ExpressionScope.TYPE_MAPPING
        val mapperExpressionService = MapperExpressionService.getInstance(
            containingClass
        )
        // There is no expression when no service is available for the containing class.
        return mapperExpressionService?.generateMappingExpression(
            mutableContext,
            toType,
            fromType,
            scope,
            mapperMethodExpression
        )
    }

    protected fun getUniqueMethodNme(containingClass: PsiClass, baseMethodName: String): String {
        // A name is accepted only when containingClass, inherited methods included, has no method
        // with that name.
        return baseMethodName.ensureUniqueBy { !containsMethod(containingClass, it) }
    }

    private fun containsMethod(containingClass: PsiClass, methodName: String) =
        containingClass.findMethodsByName(methodName, true).isNotEmpty()

    /**
     * Subclasses build the mapper call used inside the mapping expression. They receive the unwrap
     * flag and the optional exception taken from PSI method models.
     */
    abstract fun mapperMethodExpression(
        mutableContext: MutableDelegateContext,
        typeModel: MutableDelegationTypeModel,
        unwrapValue: Boolean,
        optionalIfNotPresentException: ExceptionModel?
    ): ExpressionMethod?
}
