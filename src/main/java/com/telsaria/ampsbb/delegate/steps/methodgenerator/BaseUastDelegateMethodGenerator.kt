/*
 * Builds the source text that prepares a delegate method's arguments and collects the exceptions
 * it declares. For each parameter model, paramTypeInitializer runs its chain of transformers in
 * order. It returns a ParamInitializer that holds any variable declarations to emit first and the
 * final argument expression. Variable names come from generateUniqueVariableName, which records
 * each name in the method model's alreadyDefinedVariables, so names stay unique across all
 * parameters of one method. Subclasses supply the declaration syntax through
 * expressionToVariableInitialization.
 */
package com.telsaria.ampsbb.delegate.steps.methodgenerator

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.isVoidOrUnit
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.isCorrectIdentifier
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingThrowException
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.CustomMethodInitializer
import com.telsaria.ampsbb.delegate.model.psi.ExceptionDescriptor
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.SpecificationFilterTypeWrapper
import com.telsaria.ampsbb.util.throwsClasses
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

abstract class BaseUastDelegateMethodGenerator(val project: Project) : DelegateMethodGenerator {

    /**
     * Subclasses return the result object that renders a declaration of variableName with type
     * psiType. It is used both when an inline transformer must be held in a variable and when the
     * initial value is stored as a result variable.
     */
    abstract fun expressionToVariableInitialization(psiType: PsiType, variableName: String): VariableMappingExpressionResult

    /**
     * Walks the parameters in the method's declared order and skips any without a parameter model.
     * Each parameter's own name is the initial expression, so its transformers are always applied
     * to it.
     */
    protected fun initializeParams(
        mutableMethodModel: MutableDelegationMethodModel,
        isPreview: Boolean
    ) =
        mutableMethodModel.methodModel.params.mapNotNull { mutableMethodModel.paramsModels[it] }
            .map { paramTypeInitializer(mutableMethodModel, it, it.name, isPreview) }

    /**
     * The transformers are chained: each one receives the expression built so far. When an
     * intermediate step has to be named, its declaration goes into variableInitializers and the
     * expression continues from that variable.
     */
    protected fun paramTypeInitializer(
        mutableMethodModel: MutableDelegationMethodModel,
        mutableParamType: MutableDelegationTypeModel,
        initialExpression: String,
        isPreview: Boolean,
        needInitTransformers: Boolean = false
    ): ParamInitializer {
        // The starting result type comes from the wrapper. Each transformer then overwrites it,
        // together with the nullability flag, so the last transformer decides both, even when no
        // expression is built.
        var resultType: PsiType? = (mutableParamType.type as? PsiTypeWrapper)?.type
        var isNullable = false
        val variableInitializers = StringBuilder()
        var expression = ""
        val transformersIterator = mutableParamType.transformers.iterator()
        // This is computed once, before the loop, and every declaration built for this parameter
        // reuses it.
        val mutableVariable = isMutableVariable(mutableMethodModel, mutableParamType)
        while (transformersIterator.hasNext()) {
            val transformer = transformersIterator.next()
            // Without an initial expression the transformers only define the resulting type
            if (initialExpression.isNotEmpty() || needInitTransformers) {
                // The initial expression is built lazily, on the first transformer that actually
                // produces text. That call may also add a result-variable declaration ahead of the
                // transformer declarations.
                if (expression.isBlank()) {
                    expression = initialResultExpression(
                        variableInitializers, mutableMethodModel,
                        mutableParamType, initialExpression, isPreview
                    )
                }

                // The same iterator drives the loop, so hasNext here tells whether this
                // transformer is the last one.
                val isNotLastTransformer = transformersIterator.hasNext()
                expression =
                    if (isNeedToForceExposeInlineAsVariable(transformer, isNotLastTransformer, mutableParamType)) {
                        val transformerType = transformer.resultType
                        val variableName = generateVariableName(mutableMethodModel, mutableParamType, transformerType)
                        val variableTransformer = expressionToVariableInitialization(
                            getTransformerVariableType(transformer, mutableParamType.type),
                            variableName
                        )
                        variableInitializers.append(
                            variableTransformer.variableText(
                                transformer.expression(expression, isPreview),
                                variableName,
                                isPreview,
                                mutableVariable
                            )
                        ).append('\n')
                        variableTransformer.expressionWithVariable(expression, variableName, isPreview)
                    } else if (transformer is VariableMappingExpressionResult) {
                        // The unique name is reserved before we know whether a declaration is
                        // emitted, so a name can be taken even if the inline branch below is
                        // chosen.
                        val uniqueVariableName = generateUniqueVariableName(mutableMethodModel) { transformer.variableName }
                        val expressionWithVariable = transformer.expressionWithVariable(expression, uniqueVariableName, isPreview)
                        // A declaration is skipped only in one case: the last transformer would
                        // produce just the bare variable name for a non-delegation parameter. The
                        // transformer's plain expression is then used inline instead.
                        if (isNotLastTransformer
                            || expressionWithVariable != uniqueVariableName
                            || mutableParamType.paramModel is DelegationParamModel
                        ) {
                            variableInitializers
                                .append(
                                    transformer.variableText(
                                        expression,
                                        uniqueVariableName,
                                        isPreview,
                                        mutableVariable
                                    )
                                )
                                .append('\n')
                            expressionWithVariable
                        } else {
                            transformer.expression(expression, isPreview)
                        }
                    } else {
                        transformer.expression(expression, isPreview)
                    }
            }
            resultType = transformer.resultType
            isNullable = transformer.isNullable
        }
        val resultVariableText = variableInitializers.toString()
        // If no transformer produced text, the argument stays as the caller's expression; with no
        // transformers this is always the case.
        if (expression.isBlank()) {
            expression = initialExpression
        }
        // A lone ";" means no real variable declaration was produced
        val initSearchConditionVariable = resultVariableText.trim().let {
            if (it != ";") it else ""
        }
        return ParamInitializer(
            paramModel = mutableParamType,
            resultType = resultType,
            isNullable = isNullable,
            variableInitializer = initSearchConditionVariable,
            expressionInitializer = expression,
        )
    }

    /**
     * The variable counts as mutable if any of the method's parameter-initialized expressions
     * reports it as mutable for this parameter.
     */
    private fun isMutableVariable(mutableMethodModel: MutableDelegationMethodModel, mutableParamType: MutableDelegationTypeModel) =
        mutableMethodModel.parameterInitializedExpressions.any {
            it.isMutableVariable(mutableMethodModel, mutableParamType)
        }

    /**
     * Specification-filter parameters are always named from "spec"; other types are named from the
     * transformer's result type. A clash gives, for example, "spec1".
     */
    private fun generateVariableName(
        mutableMethodModel: MutableDelegationMethodModel,
        mutableParamType: MutableDelegationTypeModel,
        transformerType: PsiType
    ) = generateUniqueVariableName(mutableMethodModel) {
        if (mutableParamType.type is SpecificationFilterTypeWrapper)
            "spec"
        else {
            psiTypeName(transformerType)
        }
    }

    /**
     * Optional is unwrapped first and the class name is taken after a further unwrap. Collections
     * get a pluralized name, for example "orders" when the class name is "Order". Optionals get an
     * "Optional" suffix, for example "userOptional" for an Optional whose unwrapped class is User.
     * Any trailing "?" is removed.
     */
    private fun psiTypeName(transformerType: PsiType): String {
        val originalType = if (PsiHelper.isOptional(transformerType)) {
            transformerType.unwrapType(project)
        } else {
            transformerType
        }
        val className = Fqn.ofType(originalType.unwrapType(project)).className
        val variableName = if (originalType.isCollection()) {
            StringUtil.pluralize(className)
        } else {
            className
        }
        return if (PsiHelper.isOptional(transformerType)) {
            variableName.decapitalize() + "Optional"
        } else {
            variableName.decapitalize()
        }.trimEnd('?')

    }

    /**
     * An inline transformer is turned into a variable only when its result feeds another
     * transformer or belongs to a delegation parameter. The parameter type must also be known and
     * not void or Unit, since a void value cannot be assigned.
     */
    private fun isNeedToForceExposeInlineAsVariable(
        transformer: MappingExpressionResult,
        isNotLastTransformer: Boolean,
        mutableParamType: MutableDelegationTypeModel
    ): Boolean {
        return transformer is InlineMappingExpressionResult
                && (isNotLastTransformer || mutableParamType.paramModel is DelegationParamModel)
                && mutableParamType.type?.type?.let { !it.isVoidOrUnit() } == true
    }

    private fun initialResultExpression(
        variableInitializers: StringBuilder,
        mutableMethodModel: MutableDelegationMethodModel,
        mutableParamType: MutableDelegationTypeModel,
        initialExpression: String,
        isPreview: Boolean
    ): String {
        // The branches are checked in order. A specification filter ignores the initial expression
        // entirely, and an unknown type passes it through unchanged.
        return when {
            mutableParamType.type is SpecificationFilterTypeWrapper -> {
                ""
            }
            mutableParamType.type == null -> {
                initialExpression
            }
            shouldExposeReturnVariable(mutableParamType) -> {

                val psiType = mutableParamType.type!!.type!!
                val variableName = getResultVariableName(psiType, mutableMethodModel)
                val mappingExpressionResult = this.expressionToVariableInitialization(
                    psiType,
                    variableName
                )
                // The result variable is always declared as non-mutable here, whatever
                // isMutableVariable reports.
                variableInitializers.append(
                    mappingExpressionResult.variableText(
                        initialExpression,
                        mappingExpressionResult.variableName,
                        isPreview,
                        false
                    )
                ).append('\n')

                mappingExpressionResult.expressionWithVariable(
                    initialExpression,
                    mappingExpressionResult.variableName,
                    isPreview
                )
            }
            else -> {
                initialExpression
            }
        }
    }

    /**
     * The type-based name is used if it is a valid identifier and not yet taken; otherwise
     * "result" is prefixed. For example, with "user" taken this gives "resultUser", or
     * "resultUser1" if that is taken too.
     */
    private fun getResultVariableName(
        psiType: PsiType,
        mutableMethodModel: MutableDelegationMethodModel
    ) = generateUniqueVariableName(mutableMethodModel) {
        val name = psiTypeName(psiType)
        if (isCorrectVariableName(mutableMethodModel, name)) {
            name
        } else {
            "result" + name.capitalize()
        }
    }

    /**
     * The initial value is stored in a variable only for non-delegation parameters with a known,
     * non-void type that also have at least one transformer.
     */
    private fun shouldExposeReturnVariable(mutableParamType: MutableDelegationTypeModel): Boolean {
        return when {
            mutableParamType.paramModel is DelegationParamModel -> {
                false
            }
            mutableParamType.type?.type?.let { !it.isVoidOrUnit() } != true -> {
                false
            }
            mutableParamType.transformers.isNotEmpty() -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Gathers custom initializer texts from every parameter model and the return type model.
     * Duplicates are dropped and the first-seen order is kept.
     */
    protected fun collectCustomMethodInitializers(
        mutableMethodModel: MutableDelegationMethodModel
    ) = (mutableMethodModel.paramsModels.values + mutableMethodModel.returnTypeModel)
        .flatMap { it.modifiers }
        .filterIsInstance<CustomMethodInitializer>()
        .map { it.text }
        .distinct()

    /**
     * Only methods backed by a PsiClassDelegateMethod declare exceptions; any other method yields
     * an empty set. Order is not kept because the names pass through a HashSet.
     */
    protected fun collectMethodExceptions(
        mutableMethodModel: MutableDelegationMethodModel,
        isPreview: Boolean
    ): Set<String> {
        val methodModel = mutableMethodModel.methodModel
        return if (methodModel.method is PsiClassDelegateMethod) {
            val methodModifiers = mutableMethodModel.modifiers
                .filterIsInstance<ExceptionDescriptor>()
                .map { it.fqn }
            val methodThrows = methodModel.method.psiMethod
                .throwsClasses()
                .mapNotNull { it.qualifiedName }
            val paramsExceptions = mutableMethodModel.paramsModels.values
                .flatMap { it.transformers.filterIsInstance<MappingThrowException>() }
                .map { it.exceptionClass }
            val resultTypeExceptions = mutableMethodModel.returnTypeModel.transformers
                .filterIsInstance<MappingThrowException>()
                .map { it.exceptionClass }

            HashSet<String>().apply {
                this.addAll(methodThrows)
                this.addAll(methodModifiers)
                this.addAll(paramsExceptions)
                this.addAll(resultTypeExceptions)
            }.map {
                PsiHelper.fqn(it, isPreview)
            }.toSet()
        } else {
            setOf()
        }
    }

    /**
     * Calling this reserves the returned name in alreadyDefinedVariables as a side effect, so
     * later calls for the same method cannot return it again.
     */
    private fun generateUniqueVariableName(mutableMethodModel: MutableDelegationMethodModel, nameProvider: () -> String): String {
        fun getVariableNameAndAddToDefined(mutableMethodModel: MutableDelegationMethodModel, variableName: String): String {
            return variableName.also {
                mutableMethodModel.alreadyDefinedVariables.add(it)
            }
        }
        val variableName = nameProvider()
        return when {
            isCorrectVariableName(mutableMethodModel, variableName) -> {
                getVariableNameAndAddToDefined(mutableMethodModel, variableName)
            }
            else -> {
                // Append an increasing number until the name is not yet defined
                var i = 1
                // Numbering starts at 1, so a taken "user" becomes "user1", then "user2", and so
                // on. The loop only checks prior definition, not identifier validity.
                var resultVariableName = "$variableName${i++}"
                while (mutableMethodModel.alreadyDefinedVariables.contains(resultVariableName)) {
                    resultVariableName = "$variableName${i++}"
                }
                getVariableNameAndAddToDefined(mutableMethodModel, resultVariableName)
            }
        }
    }

    /**
     * A name is accepted only if it is a valid identifier for the project and not already defined
     * in this method.
     */
    private fun isCorrectVariableName(mutableMethodModel: MutableDelegationMethodModel, variableName: String) =
        isCorrectIdentifier(project, variableName) && !mutableMethodModel.alreadyDefinedVariables.contains(variableName)

    private fun getTransformerVariableType(
        transformer: MappingExpressionResult,
        typeWrapper: TypeWrapper?
    ): PsiType {
        // A wrapper type exists only when the parameter type is a MappingPsiTypeWrapper whose
        // mapper info is a MapperMethodInfo with a wrapType. Otherwise the transformer's own
        // result type is used.
        val mapperMethodInfo = typeWrapper
            .let { it as? MappingPsiTypeWrapper }
            ?.mapperInfo
            .let { it as? MapperMethodInfo }

        val resultType = transformer.resultType

        if (mapperMethodInfo?.wrapType == null) {
            return resultType
        }

        val mapperWrapType = mapperMethodInfo.wrapType!!
        val mapperVarType = mapperWrapType.variableTypeFqn.toPsiType(project)

        // If the result is a class type without type arguments, the wrap's variable type is used
        // as it is. A non-class result type falls through to the library lookup.
        val isJPossibleParamed = (resultType as? PsiClassType)?.parameters?.isEmpty() == true
        if (isJPossibleParamed) {
            return mapperVarType
        }

        // Otherwise the wrapper part of the result type is replaced by the library class, and the
        // result type is kept unchanged when that class is not found.
        return project.findLibraryClass(mapperWrapType.variableTypeFqn)
            ?.let {
                PsiHelper.replaceWrapType(resultType, it)
            }
            ?: resultType
    }

    /**
     * Holds one parameter's generated text. variableInitializer is emitted before the call,
     * expressionInitializer is passed as the argument, and resultType and isNullable come from the
     * last transformer.
     */
    class ParamInitializer(
        val paramModel: MutableDelegationTypeModel,
        val resultType: PsiType?,
        val isNullable: Boolean,
        val variableInitializer: String,
        val expressionInitializer: String,
    )

    /**
     * Pairs optional text for operations before the result type with the result variable's text,
     * plus a flag for whether transformers must be initialized.
     */
    protected class VariableResult(
        val beforeResultTypeOperations: String?,
        val resultVariableText: String,
        val needInitTransformers: Boolean = false
    )
}
