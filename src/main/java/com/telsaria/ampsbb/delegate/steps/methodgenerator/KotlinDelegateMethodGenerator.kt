/*
 * Generates Kotlin source text for delegate methods: interface declarations, full implementations
 * with annotations and bodies, and signature strings used to detect duplicates. buildMethodText
 * gets the return type from calcReturnType and the parameters from initializeParams, then hands
 * both to generateBody. generateBody puts initializer lines first, then the service call prepared
 * by processVariables, then the return expression. Whether the body is an expression body starts
 * from KotlinProjectLocalState.expressionBody, and any preparatory line switches it to a block
 * body. checkMethodAlreadyExists compares the signature from buildMethodText with signatures that
 * methodSignature resolves from existing Kotlin functions through the analysis API.
 */
package com.telsaria.ampsbb.delegate.steps.methodgenerator

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.util.getText
import com.telsaria.ampjpb.util.isVoidOrUnit
import com.telsaria.ampsbb.delegate.annotations
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.MutableParamDelegationTypeModel
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper.fqn
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.telsaria.ampsbb.settings.configurable.KotlinProjectLocalState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.util.asSafely
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.util.suffixIfNot
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class KotlinDelegateMethodGenerator(project: Project) : BaseUastDelegateMethodGenerator(project) {

    /**
     * Runs the return-type initializer with an empty source expression and keeps only its
     * resultType, so the configured transformers decide the final declared type.
     */
    override fun calcReturnType(
        mutableMethodModel: MutableDelegationMethodModel,
        isPreview: Boolean,
    ): PsiType? =
        paramTypeInitializer(
            mutableMethodModel,
            mutableMethodModel.returnTypeModel,
            "",
            isPreview
        ).resultType

    override fun buildInterfaceMethod(mutableMethodModel: MutableDelegationMethodModel, isPreview: Boolean): String {
        val methodModel = mutableMethodModel.methodModel
        val methodName = mutableMethodModel.methodName

        val type = calcReturnType(mutableMethodModel, isPreview)
        // A Void or Unit result gives no type clause; any other type becomes ": " followed by its
        // canonical text passed through fqn(isPreview).
        val returnTypeText = type?.takeIf { type -> !type.isVoidOrUnit() }
            ?.canonicalText
            ?.fqn(isPreview)
            ?.let { ": $it" }
            ?: ""

        // Parameter order follows methodModel.params, and parameters with no entry in paramsModels
        // are left out of the list.
        val params = methodModel.params
            .mapNotNull { mutableMethodModel.paramsModels[it] }
            .joinToString { buildParam(it, isPreview) }

        val annotations = mutableListOf<AnnotationDescriptor>()
        // All exceptions share one @Throws annotation under the null key, so exceptions A and B
        // give params[null] = "A::class, B::class", which toText renders as "(A::class,
        // B::class)".
        val exceptions = collectMethodExceptions(mutableMethodModel, isPreview)
        if (exceptions.isNotEmpty()) {
            val anno = AnnotationDescriptor("Throws")
            anno.params[null] = exceptions.joinToString(", ") { "$it::class" }
            annotations += anno
        }

        // The annotations sit on their own line above the signature; with no annotations that line
        // is empty.
        return """
            |${annotations.joinToString("\n") { it.toText(isPreview) }}
            |fun $methodName($params)$returnTypeText
        """.trimMargin()
    }

    /**
     * Yields a ValidationInfo when any UAST method of the target class has an equal signature and
     * null otherwise, including when the class is not a UClass; non-Kotlin methods produce a null
     * signature, so they never match.
     */
    override fun checkMethodAlreadyExists(targetPsiClass: PsiClass, methodSignature: String) =
        targetPsiClass.toUElement().asSafely<UClass>()?.methods?.any { methodSignature == it.methodSignature() }
            ?.takeIf { it }
            ?.let { ValidationInfo("Method with same signature <b>$methodSignature</b> already exists in target class <b>${targetPsiClass.name}</b>") }

    override fun expressionToVariableInitialization(
        psiType: PsiType,
        variableName: String
    ): VariableMappingExpressionResult {
        // The first lambda returns the expression unchanged, the second builds a local declaration
        // such as "val result: Foo? = expr", and the third returns just the variable name.
        return VariableMappingExpressionResult(
            psiType,
            variableName,
            { expression, _ -> expression },
            { expression, variable, isPreview, isMutable ->
                val varVal = if (isMutable) "var" else "val"
                // Nullability comes only from a trailing "?" in the canonical text, and
                // suffixIfNot keeps an already nullable name from becoming "Foo??".
                val nullable = psiType.isNullable()
                val typeFqn = Fqn.ofType(psiType)
                val typeName = typeFqn.getName(!isPreview).let {
                    if (nullable) {
                        it.suffixIfNot("?")
                    } else {
                        it
                    }
                }
                "$varVal $variable: $typeName = $expression"
            },
            { _, variable, _ -> variable }
        )
    }

    /**
     * The opt-ins allow the analyze call below to run inside a write action or on the EDT, which
     * the allow* wrappers then permit.
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun UMethod.methodSignature(): String? {
        val sourcePsi = this.sourcePsi
        if (sourcePsi !is KtNamedFunction) {
            return null
        }

        // Each parameter's resolved type is rendered by getText and joined with ", ", giving for
        // example "find(Long, String)", which is the form compared against the signature built in
        // buildMethodText.
        val targetParamNames = sourcePsi.valueParameters
            .joinToString { parameter ->
                allowAnalysisFromWriteAction {
                    allowAnalysisOnEdt {
                        analyze(parameter) { getText(parameter.symbol.returnType, false) }
                    }
                }
            }
        return "${this.name}($targetParamNames)"
    }

    override fun buildMethodText(
        mutableMethodModel: MutableDelegationMethodModel,
        delegateModel: DelegateMethodStepModel,
        isPreview: Boolean
    ): Pair<String, String> {

        val methodName = mutableMethodModel.methodName
        val returnTypeModel = mutableMethodModel.returnTypeModel
        val returnType = calcReturnType(mutableMethodModel, isPreview)
        val returnTypeText = returnType?.takeIf { type -> !type.isVoidOrUnit() }
            ?.canonicalText
            ?.fqn(isPreview)
            ?.let { ": $it" }
            ?: ""
        // The parameter list is taken from the initializers rather than from paramsModels, so the
        // header and the body are generated from the same list.
        val paramInitializers = initializeParams(mutableMethodModel, isPreview)
        val params = paramInitializers
            .map { it.paramModel as MutableParamDelegationTypeModel }
            .joinToString { buildParam(it, isPreview) }

        val methodBody = generateBody(mutableMethodModel, delegateModel, paramInitializers, isPreview)
        // Annotations end up ordered as method annotations, then @Throws, then the return type's
        // annotations.
        val annotations = mutableMethodModel.annotations().toMutableList()
        // "override " is emitted only when the delegate implements an interface.
        val methodModifier = if (delegateModel.implementInterface) {
            "override "
        } else {
            ""
        }
        val exceptions = collectMethodExceptions(mutableMethodModel, isPreview)
        if (exceptions.isNotEmpty()) {
            annotations += AnnotationDescriptor("Throws").also {
                // Unlike buildInterfaceMethod, each exception name here goes through
                // fqn(isPreview) before "::class" is added.
                it.params[null] = exceptions.joinToString(", ") { "${it.fqn(isPreview)}::class" }
            }
        }

        annotations += returnTypeModel.annotations()

        val bodyText = methodBody.body.trim()
        val singleExpression = methodBody.singleExpression
        // With singleExpression the result is "fun name(p): T = expr"; otherwise the trimmed body
        // is placed inside braces after the type clause.
        val bodyExpression = if (singleExpression) {
            "$returnTypeText = $bodyText"
        } else {
            """
                |$returnTypeText {
                |    $bodyText
                |}
            """.trimMargin()
        }

        // Blank annotation texts are dropped, and the final trim removes the empty first line and
        // trailing spaces when no annotation remains.
        val method = """
                |${annotations.map { it.toText(isPreview) }.filter { it.isNotBlank() }.joinToString("\n")}                
                |${methodModifier}fun $methodName($params)$bodyExpression
        """.trimMargin().trim()
        // Every parameter model must have a type here because of the !!; types are converted to
        // Kotlin and passed through fqn(true) so they stay comparable with methodSignature output.
        val methodSignature = "$methodName(${paramInitializers.joinToString { it.paramModel.type!!.type.canonicalText.convertJavaTypeToKotlinTypeIfNeeded(project).fqn(true) }})"

        return methodSignature to method
    }

    /**
     * Nullable annotations are removed from the annotation list and expressed as a "?" type suffix
     * instead; when no other annotation is present the result starts with a space.
     */
    private fun buildParam(param: MutableParamDelegationTypeModel, isPreview: Boolean): String {
        val annotations = param.annotations()
            .filter { !it.isNullableAnnotation() }
            .joinToString(" ") { it.toText(isPreview) }
        var kotlinType = param.type!!.type.canonicalText.convertJavaTypeToKotlinTypeIfNeeded(project)
        val isNullable = param.annotations().any { it.isNullableAnnotation() }
        if (isNullable) {
            kotlinType = kotlinType.suffixIfNot("?")
        }
        return "$annotations ${param.name}: ${kotlinType.fqn(isPreview)}"
    }

    /**
     * Only these two annotation names count as nullability markers; any other annotation stays in
     * the parameter's annotation text.
     */
    private fun AnnotationDescriptor.isNullableAnnotation(): Boolean =
        this.fqn == "org.springframework.lang.Nullable" || this.fqn == "org.jspecify.annotations.Nullable"

    /**
     * Entries print as key=value, a null key prints the bare value, and collections become
     * bracketed lists, so {null: "A::class", x: [1, 2]} renders as "(A::class, x=[1, 2])".
     */
    private fun AnnotationDescriptor.toText(isPreview: Boolean): String {
        return buildString {
            append("@").append(this@toText.fqn.fqn(isPreview))
            if (this@toText.params.isNotEmpty()) {
                append(
                    this@toText.params.map {
                        var values = it.value
                        if (values is Collection<*>) {
                            values = values.joinToString(", ", "[", "]")
                        }
                        if (it.key != null) "${it.key}=$values" else "$values"
                    }.joinToString(", ", "(", ")")
                )
            }
        }
    }

    /**
     * Holds the generated body text and whether it can be used as an expression body.
     */
    private class MethodBody(val body: String, val singleExpression: Boolean)

    private fun generateBody(
        mutableMethodModel: MutableDelegationMethodModel,
        delegateModel: DelegateMethodStepModel,
        paramInitializers: List<ParamInitializer>,
        isPreview: Boolean
    ): MethodBody {
        val methodModel = mutableMethodModel.methodModel
        val serviceName = delegateModel.autowireModel.fieldName
        val methodInitializer = collectCustomMethodInitializers(mutableMethodModel)
        val sourceMethodName = delegateModel.sourceMethodName ?: methodModel.method.methodName
        /**
         * Blank initializers are dropped and the rest are trimmed and joined with newlines; an
         * empty list yields "".
         */
        val variablesInitialization = paramInitializers.map { it.variableInitializer }
            .filter { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }
            ?.joinToString("\n") { it.trim() }
            .orEmpty()
        /**
         * Entries whose generate call returns null are skipped.
         */
        val parameterInitializedExpressionSource = mutableMethodModel.parameterInitializedExpressions
            .mapNotNull { it.generate(paramInitializers) }
            .joinToString("\n")

        val processedVariables = processVariables(serviceName, sourceMethodName, paramInitializers, mutableMethodModel)
        var singleExpression = false

        /**
         * The project setting supplies the starting value, and each non-empty section below turns
         * it off, because an expression body can only hold the final expression.
         */
        val settingState = KotlinProjectLocalState.getInstance(project)
        singleExpression = settingState.expressionBody

        val builder = StringBuilder()

        methodInitializer.forEach {
            singleExpression = false
            builder.append(it).append('\n')
        }

        if (variablesInitialization.isNotEmpty()) {
            singleExpression = false
            builder.append(variablesInitialization).append('\n')
        }

        if (parameterInitializedExpressionSource.isNotBlank()) {
            singleExpression = false
            builder.append(parameterInitializedExpressionSource).append('\n')
        }

        if (!processedVariables.beforeResultTypeOperations.isNullOrBlank()) {
            singleExpression = false
            builder.append(processedVariables.beforeResultTypeOperations).append('\n')
        }

        /**
         * The service call or checked variable text from processVariables becomes the source
         * expression that the return-type transformers are applied to.
         */
        val returnTypeInitializer = paramTypeInitializer(
            mutableMethodModel,
            mutableMethodModel.returnTypeModel,
            processedVariables.resultVariableText,
            isPreview,
            processedVariables.needInitTransformers
        )

        if (returnTypeInitializer.variableInitializer.isNotBlank()) {
            singleExpression = false
            builder.append(returnTypeInitializer.variableInitializer).append('\n')
        }
        val returnExpression = returnTypeInitializer.expressionInitializer
        if (returnExpression.isNotBlank()) {
            // "return" is left out for Void or Unit results and for expression bodies, so with the
            // setting on and no preparatory lines the body is just "service.find(id)".
            builder.append(if (returnTypeInitializer.resultType.isVoidOrUnit() || singleExpression) {
                returnExpression
            } else {
                "return $returnExpression"
            }).append('\n')
        }
        return MethodBody(builder.toString(), singleExpression)
    }

    private fun processVariables(
        serviceName: String,
        sourceMethodName: String,
        paramInitializers: List<ParamInitializer>,
        mutableMethodModel: MutableDelegationMethodModel
    ): VariableResult {
        // Parameters whose type is marked isIgnoreDelegateServiceParam are left out of the call,
        // so only the remaining ones appear, as in "userService.find(id, name)".
        val serviceCall = "$serviceName.$sourceMethodName(${
            paramInitializers
                .filter { !(it.paramModel.type?.isIgnoreDelegateServiceParam ?: false) }
                .map { it.expressionInitializer }
                .joinToString { it }
        })"
        val returnTypeModel: MutableDelegationTypeModel = mutableMethodModel.returnTypeModel
        val type: TypeWrapper? = returnTypeModel.type
        val result: MappingExpressionResult? = returnTypeModel.transformers.lastOrNull()
        val resultType: PsiType? = result?.resultType
        // A single nullable argument of a void call is wrapped in a null check
        return if (paramInitializers.size == 1 && (type?.type).isVoidOrUnit()) {
            if (paramInitializers.first().isNullable) {
                val expressionInitializer = paramInitializers.first().expressionInitializer
                val serviceCallOperation = """
                if ($expressionInitializer != null) {
                    $serviceCall
                }
            """.trimIndent()

                // When the last transformer produces a type other than ResponseEntity, the checked
                // argument expression becomes the result variable text.
                if (resultType != null && !resultType.canonicalText.startsWith("org.springframework.http.ResponseEntity")) {
                    VariableResult(
                        serviceCallOperation,
                        expressionInitializer
                    )
                } else {
                    // Otherwise the result text is empty and true is passed as the third argument.
                    VariableResult(
                        serviceCallOperation,
                        "",
                        true
                    )
                }
            } else {
                // A non-nullable single argument needs no guard, so the plain service call is the
                // result.
                VariableResult(
                    null,
                    serviceCall
                )
            }
        } else {
            VariableResult(
                null,
                serviceCall
            )
        }

    }

    /**
     * Judged from the text suffix only, so a type whose canonical text has no trailing "?" counts
     * as non-null.
     */
    private fun PsiType.isNullable(): Boolean = this.canonicalText.endsWith("?")

}
