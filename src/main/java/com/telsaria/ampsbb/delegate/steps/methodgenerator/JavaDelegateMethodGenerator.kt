/*
 * Builds Java source text for a method that delegates to a method on an injected service field,
 * and also builds a matching interface declaration and checks the target class for a method with
 * the same signature. buildMethodText gets the parameter initializers once from initializeParams,
 * then uses the same list for the parameter list, the body's local variables, the service call
 * arguments and the returned signature. paramTypeInitializer turns the service call result into
 * the declared return type, and calcReturnType uses it to get only the resulting type. The
 * isPreview flag is passed down to every call that renders a type or annotation name.
 */
package com.telsaria.ampsbb.delegate.steps.methodgenerator

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampsbb.delegate.annotations
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.MutableParamDelegationTypeModel
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.util.PsiTypesUtil

/**
 * Java-specific subclass of BaseUastDelegateMethodGenerator that supplies Java syntax through its
 * overridden hooks.
 */
class JavaDelegateMethodGenerator(
    project: Project
) : BaseUastDelegateMethodGenerator(project) {

    /**
     * The second lambda renders a Java local declaration. For expression "dto.getId()" and varName
     * "id" it yields "<type> id = dto.getId();", with the type name rendered by Fqn.getName. The
     * first and third lambdas return their input unchanged.
     */
    override fun expressionToVariableInitialization(
        psiType: PsiType,
        variableName: String
    ): VariableMappingExpressionResult {
        return VariableMappingExpressionResult(
            psiType,
            variableName,
            { expression, _ -> expression },
            { expression, varName, isPreview, _ ->
                "${Fqn.ofType(psiType).getName(!isPreview)} $varName = $expression;"
            },
            { _, variable, _ -> variable }
        )
    }

    /**
     * Returns a pair of signature and text, and the generated method is always public. If there
     * are no method annotations, the first template line is empty, and the final trim() removes it
     * so the text starts at "public".
     */
    override fun buildMethodText(
        mutableMethodModel: MutableDelegationMethodModel,
        delegateModel: DelegateMethodStepModel,
        isPreview: Boolean
    ): Pair<String, String> {
        val methodAnnotations = getMethodAnnotations(mutableMethodModel, delegateModel.implementInterface, isPreview)
        val returnTypeAnnotations = getReturnTypeAnnotations(mutableMethodModel, isPreview)
        val returnType = getReturnType(mutableMethodModel, isPreview)
        val methodName = mutableMethodModel.methodName
        val paramInitializers = initializeParams(mutableMethodModel, isPreview)
        val params = getParameters(paramInitializers, isPreview)
        val exceptions = getExceptions(mutableMethodModel, isPreview)
        val methodBody = generateBody(mutableMethodModel, delegateModel, paramInitializers, isPreview).trim()
        val methodText = """
                |$methodAnnotations
                |public $returnTypeAnnotations $returnType $methodName($params)$exceptions{
                |    $methodBody
                |}
            """.trimMargin().trim()
        // Uses PsiHelper.fqn with a fixed true, so the signature does not depend on isPreview. The
        // !! requires every parameter model to have a type.
        val parameterTypes = paramInitializers.joinToString { PsiHelper.fqn(it.paramModel.type!!.type.canonicalText, true) }
        val methodSignature = "${methodName}($parameterTypes)"
        return methodSignature to methodText
    }

    /**
     * Returns an empty string when there are no exceptions, so no throws clause is written.
     * Otherwise the leading space lets the result follow ")" directly, as in " throws IOException,
     * SQLException".
     */
    private fun getExceptions(mutableMethodModel: MutableDelegationMethodModel, isPreview: Boolean): String {
        val methodExceptions = collectMethodExceptions(mutableMethodModel, isPreview)

        if (methodExceptions.isEmpty()) {
            return ""
        }

        val exceptions = methodExceptions.joinToString()
        return " throws $exceptions"
    }

    /**
     * Every paramModel must be a MutableParamDelegationTypeModel, or the cast throws. Parameters
     * keep the order of the initializers.
     */
    private fun getParameters(
        paramInitializers: List<ParamInitializer>, isPreview: Boolean
    ) = paramInitializers.map { it.paramModel as MutableParamDelegationTypeModel }.joinToString { getParameter(it, isPreview) }

    private fun getParameter(paramModel: MutableParamDelegationTypeModel, isPreview: Boolean): String {
        val annotations = getParameterAnnotations(paramModel, isPreview)
        val paramType = PsiHelper.fqn(paramModel.type!!.type.canonicalText, isPreview)
        val paramName = paramModel.name
        // boxIfPossible turns a primitive name such as "int" into its wrapper class name, so
        // primitive parameters are declared as boxed types.
        return "$annotations ${PsiTypesUtil.boxIfPossible(paramType)} $paramName"
    }

    private fun getParameterAnnotations(
        paramModel: MutableParamDelegationTypeModel,
        isPreview: Boolean
    ): String = paramModel.annotations().joinToString(" ") { toText(it, isPreview) }

    /**
     * Falls back to "void" when calcReturnType gives no type.
     */
    private fun getReturnType(
        mutableMethodModel: MutableDelegationMethodModel,
        isPreview: Boolean
    ): String =
        calcReturnType(mutableMethodModel, isPreview)?.canonicalText?.let { PsiHelper.fqn(it, isPreview) } ?: "void"

    private fun getReturnTypeAnnotations(mutableMethodModel: MutableDelegationMethodModel, isPreview: Boolean): String {
        val returnTypeModel = mutableMethodModel.returnTypeModel
        return returnTypeModel.annotations().joinToString(" ") { toText(it, isPreview) }
    }

    private fun getMethodAnnotations(
        mutableMethodModel: MutableDelegationMethodModel,
        implementInterface: Boolean,
        isPreview: Boolean
    ): String {
        val annotations = mutableMethodModel.annotations().toMutableList()
        if (implementInterface) {
            annotations.add(AnnotationDescriptor("java.lang.Override"))
        }
        return annotations.joinToString("\n") { toText(it, isPreview) }
    }

    /**
     * Passes an empty expression because only resultType, the type left after the return-type
     * handling, is read here.
     */
    override fun calcReturnType(mutableMethodModel: MutableDelegationMethodModel, isPreview: Boolean): PsiType? {
        return paramTypeInitializer(
            mutableMethodModel,
            mutableMethodModel.returnTypeModel,
            "",
            isPreview
        ).resultType
    }

    private fun toText(annotation: AnnotationDescriptor, isPreview: Boolean): String {
        return buildString {
            append("@").append(PsiHelper.fqn(annotation.fqn, isPreview))
            if (annotation.params.isNotEmpty()) {
                append("(${annotation.params.map { getAnnotationParameter(it.key, it.value) }.joinToString()})")
            }
        }
    }

    private fun getAnnotationParameter(name: String?, value: Any?): Any? {
        val value = when (value) {
            is Collection<*> -> value.joinToString(prefix = "{", postfix = "}")
            else -> value
        }
        return if (name == null) {
            value;
        } else {
            "$name=$value"
        }
    }

    /**
     * Produces a declaration that ends in ";" with no annotations or modifiers. Parameters follow
     * the order of methodModel.params, and any param without an entry in paramsModels is dropped.
     */
    override fun buildInterfaceMethod(mutableMethodModel: MutableDelegationMethodModel, isPreview: Boolean): String {
        val returnTypeText = getReturnType(mutableMethodModel, isPreview)
        val methodName = mutableMethodModel.methodName
        val params = mutableMethodModel.methodModel.params
            .mapNotNull { mutableMethodModel.paramsModels[it] }
            .joinToString { getParameter(it, isPreview) }
        val exceptions = getExceptions(mutableMethodModel, isPreview)
        return "$returnTypeText $methodName($params)$exceptions;"
    }

    /**
     * Lines are appended in a fixed order: custom initializers, parameter variables,
     * parameter-initialized expressions, operations before the result, the result variable, then
     * the return statement. Later lines may refer to names declared by earlier ones. The service
     * method name falls back to the source method's own name when none is given.
     */
    private fun generateBody(
        mutableMethodModel: MutableDelegationMethodModel,
        delegateModel: DelegateMethodStepModel,
        paramInitializers: List<ParamInitializer>,
        isPreview: Boolean
    ): String {
        val serviceName = delegateModel.autowireModel.fieldName
        val methodModel = mutableMethodModel.methodModel
        val sourceMethodName = delegateModel.sourceMethodName ?: methodModel.method.methodName
        val processedVariables = processVariables(serviceName, sourceMethodName, paramInitializers, mutableMethodModel)

        val bodyText = buildString {
            appendCustomMethodInitializers(this, mutableMethodModel)
            appendVariableInitializers(this, paramInitializers)
            appendParameterInitializedExpressionSource(this, mutableMethodModel, paramInitializers)
            if (!processedVariables.beforeResultTypeOperations.isNullOrBlank()) {
                appendLine(processedVariables.beforeResultTypeOperations)
            }

            // needInitTransformers comes from processVariables and is true only in the
            // null-checked void case with no usable result type.
            val returnTypeInitializer = paramTypeInitializer(
                mutableMethodModel,
                mutableMethodModel.returnTypeModel,
                processedVariables.resultVariableText,
                isPreview,
                processedVariables.needInitTransformers,
            )

            if (returnTypeInitializer.variableInitializer.isNotBlank()) {
                appendLine(returnTypeInitializer.variableInitializer)
            }

            val returnExpression = returnTypeInitializer.expressionInitializer
            if (returnExpression.isNotBlank()) {
                appendLine(
                    when {
                        // When the result type is void, the expression is emitted as a plain
                        // statement, because "return x;" would not compile there.
                        isVoid(returnTypeInitializer.resultType) -> returnExpression + ";"
                        else -> "return " + returnExpression + ";"
                    }
                )
            }
        }
        return bodyText
    }

    /**
     * Expressions whose generate returns null are skipped.
     */
    private fun appendParameterInitializedExpressionSource(
        builder: StringBuilder,
        mutableMethodModel: MutableDelegationMethodModel,
        paramInitializers: List<ParamInitializer>
    ) {
        val parameterInitializedExpressionSource = mutableMethodModel.parameterInitializedExpressions
            .mapNotNull { it.generate(paramInitializers) }
            .joinToString("\n")
        if (parameterInitializedExpressionSource.isNotBlank()) {
            builder.appendLine(parameterInitializedExpressionSource)
        }
    }

    /**
     * Blank initializers are dropped and the rest are trimmed, so parameters with no local
     * variable add no empty lines.
     */
    private fun appendVariableInitializers(builder: StringBuilder, paramInitializers: List<ParamInitializer>) {
        val variableInitializers = paramInitializers.map { it.variableInitializer }.filter { it.isNotBlank() }
        if (variableInitializers.isEmpty()) {
            return
        }
        builder.appendLine(variableInitializers.joinToString("\n") { it.trim() })
    }

    private fun appendCustomMethodInitializers(builder: StringBuilder, mutableMethodModel: MutableDelegationMethodModel) {
        collectCustomMethodInitializers(mutableMethodModel).forEach {
            builder.appendLine(it)
        }
    }

    /**
     * Arguments come from every initializer whose type is not flagged
     * isIgnoreDelegateServiceParam; an initializer with a null type still counts. For field
     * "userService", method "save" and argument "dto", the call is "userService.save(dto)".
     */
    private fun processVariables(
        serviceName: String,
        sourceMethodName: String,
        paramInitializers: List<ParamInitializer>,
        mutableMethodModel: MutableDelegationMethodModel
    ): VariableResult {
        val parameters = paramInitializers.filter {
            it.paramModel.type?.isIgnoreDelegateServiceParam != true
        }.joinToString { it.expressionInitializer }
        val serviceCall = "$serviceName.$sourceMethodName($parameters)"
        val returnTypeModel = mutableMethodModel.returnTypeModel
        val type = returnTypeModel.type
        val resultType = returnTypeModel.transformers.lastOrNull()?.resultType

        // A void service call with a single nullable argument is wrapped in a null check
        return if (paramInitializers.size == 1 && isVoid(type?.type) && paramInitializers.first().isNullable) {
            val expressionInitializer = paramInitializers.first().expressionInitializer
            val serviceCallOperation = """
                if (${expressionInitializer} != null) {
                    ${serviceCall};
                }
            """.trimIndent()
            // If the last transformer's result type exists and is not a ResponseEntity, the
            // argument expression itself becomes the result. Otherwise the result text is empty
            // and the third argument is set to true.
            if (resultType != null && !resultType.canonicalText.startsWith("org.springframework.http.ResponseEntity")) {
                VariableResult(serviceCallOperation, expressionInitializer)
            } else {
                VariableResult(serviceCallOperation, "", true)
            }
        } else {
            // In the general case nothing runs before the result, and the service call text is the
            // result expression.
            VariableResult(
                null,
                serviceCall,
            )
        }
    }

    /**
     * Compares canonical text with that of the void type. A null type is not void.
     */
    private fun isVoid(type: PsiType?) =
        type?.canonicalText == PsiTypes.voidType().canonicalText

    /**
     * Returns a ValidationInfo whose message is bolded with HTML tags if any method in the target
     * class renders to the same signature. Returns null when there is no clash.
     */
    override fun checkMethodAlreadyExists(
        targetPsiClass: PsiClass,
        methodSignature: String,
    ): ValidationInfo? {
        val sameMethodAlreadyExists = targetPsiClass.methods.any {
            methodSignature(it) == methodSignature
        }
        if (sameMethodAlreadyExists) {
            return ValidationInfo(
                "Method with same signature <b>$methodSignature</b> already exists in target class <b>${targetPsiClass.name}</b>"
            )
        }
        return null
    }

    /**
     * presentableText gives short type names without packages, so a method renders as, for
     * example, "save(String, int)".
     */
    private fun methodSignature(method: PsiMethod): String {
        val targetParamNames = method.parameterList.parameters.joinToString {
            it.type.presentableText
        }
        return "${method.name}($targetParamNames)"
    }
}
