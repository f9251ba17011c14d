package com.telsaria.ampsbb.model.spring.security

import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodReferenceExpression
import com.intellij.psi.PsiType
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UFieldEx
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.util.asSafely
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement

/**
 * True only when the first argument is a lambda; a method reference does not count.
 */
internal fun UCallExpression.isCustomizer(): Boolean {
    return getArgumentForParameter(0) is ULambdaExpression;
}

internal fun UCallExpression.isMethodReference(): Boolean {
    return getArgumentForParameter(0)?.javaPsi is PsiMethodReferenceExpression
}

/**
 * Returns null for invalid PSI; for a qualified chain it uses the selector's caller type.
 */
fun UExpression.findCallerType(): PsiType? {
    if (!isPsiValid) {
        return null;
    }

    return when (this) {
        is UCallExpression -> receiverType
        is UQualifiedReferenceExpression -> selector.findCallerType()

        is UCallableReferenceExpression -> {
            (resolve() as? PsiMethod)?.returnType
        }

        else -> null
    }
}

// Method name followed by the source text of its arguments, e.g. "foo(a,b)"
fun UCallExpression.methodSignature(): String {
    // Fails if any argument has no source PSI.
    return methodName() + valueArguments.joinToString(",", "(", ")") { it.sourcePsi!!.text }
}

fun UExpression.methodName(): String? {
    return when (this) {
        is UCallExpression -> methodIdentifier?.name

        is UQualifiedReferenceExpression -> receiver.methodName()

        is UCallableReferenceExpression -> callableName

        is USimpleNameReferenceExpression -> identifier

        else -> null
    }
}

fun UExpression?.asPsiEnumConst(): String? {
    // Reads the selector name of a qualified reference, such as "B" from A.B, without checking
    // that it is an enum constant.
    val enumConstantName = (((this as? UQualifiedReferenceExpression)
            ?.selector as? USimpleNameReferenceExpression))
            ?.identifier
    return enumConstantName
}

fun UExpression?.asPsiField(): UFieldEx? {
    return (this as? UReferenceExpression)
            ?.resolve() as? UFieldEx
}

/**
 * Searches security configuration builder methods
 * and provides access to method parameters
 *
 */
class SecurityClassReader(
        val configurationRoot: Array<String>,
        val configurationUClass: UClass,
        val configurationUMethods: List<UMethod>,
        /** Class searched for security builder methods */
        val builderUClass: UClass) {

    /**
     * Resolved on first use. Constructing the reader never fails for an unsupported language; only
     * the first read does, with UnsupportedOperationException.
     */
    private val reader: SecurityReader by lazy {
        SecurityReader.getInstance(configurationUClass)
                ?: throw UnsupportedOperationException("Unsupported language ${configurationUClass.language.id}")
    }

    /**
     * @return true if at least one of the configuration methods
     *      has at least one builder method call.
     */
    fun isConfigured(): Boolean =
            lastMethodCall() != null

    /**
     * Finds method calls and pass the values of the method call arguments
     * to the [valueProvider].
     * <p>
     * Values are provided as [Object].
     */
    fun readObjects(
            methods: Array<String>,
            valueProvider: (List<Pair<UCallExpression, List<Any?>>>) -> Unit
    ) {
        // The provider is called once per configuration method, even when that method has no
        // matches. Single-value readers guard against the empty list this gives.
        configurationUMethods.forEach { psiMethod ->
            valueProvider(reader.findExpressions(psiMethod, configurationRoot + methods)
                    .mapNotNull { it.callExpression() }
                    .map { it to value(it) }
            )
        }
    }

    /**
     * A qualified expression is mapped to its call, so chained matches still yield values.
     * Expressions without a call are dropped by the caller.
     */
    private fun UExpression.callExpression(): UCallExpression? =
            (this as? UCallExpression ?: this.getUCallExpression())

    /** Provides security method arguments values as [Object] */
    fun value(methodCall: UCallExpression): List<Any?> {
        // With no source PSI or no template helper, the call yields an empty list and not one null
        // per argument. Typed readers then skip the call.
        val templateHelper = TemplateHelper.getInstance(methodCall.sourcePsi ?: return emptyList())
                ?: return emptyList()

        // The result keeps one entry per value argument, in argument order, so positions match the
        // parameters.
        return methodCall.valueArguments.map {
            // A Pair from the template helper is unwrapped to its second element. When evaluation
            // gives null, the value falls back to the source PSI, so the result may still hold
            // null for arguments that cannot be resolved.
            @Suppress("USELESS_CAST")
            templateHelper.evaluate(it)?.let { resolvedValue -> if (resolvedValue is Pair<*, *>) resolvedValue.second else resolvedValue }
                    // fall back to the value resolved from the source PSI
                    ?: it.sourcePsi?.let { PsiValueProvider.resolvedValue(it) } as Any?
        }
    }

    /** Provides the source text of the first argument as a reference */
    fun reference(methodCall: UCallExpression): String = methodCall.valueArguments.firstOrNull()?.sourcePsi?.text ?: ""

    /**
     * Finds method calls and pass the source text of the first method call argument
     * to the [valueProvider]
     */
    fun readReferences(
            methods: Array<String>,
            valueProvider: (List<Pair<UCallExpression, String>>) -> Unit
    ) {
        // Each configuration method is reported separately. The list is reversed before filtering,
        // so readReference's use of last() takes the first match in source order. Matches that are
        // not call expressions are dropped, not unwrapped.
        configurationUMethods.forEach { psiMethod ->
            valueProvider(reader.findExpressions(psiMethod, configurationRoot + methods)
                    .reversed()
                    .filterIsInstance<UCallExpression>()
                    .map { it to reference(it) })
        }
    }

    /** @see readReferences */
    fun readReference(
            methods: Array<String>,
            valueProvider: (UCallExpression, String) -> Unit) =
            readReferences(methods) { if (it.isNotEmpty()) valueProvider(it.last().first, it.last().second) }

    /**
     * Finds method calls and pass the values of the method call arguments
     * to the [valueProvider].
     * <p>
     * Values are provided as [String].
     */
    fun readStrings(
            methods: Array<String>,
            valueProvider: (UCallExpression, List<String>) -> Unit) =
            readObjects(methods) { if (it.isNotEmpty()) valueProvider(it.last().first, it.last().second.map { it.toString() }) }

    /** @see readStrings */
    fun readString(
            methods: Array<String>,
            valueProvider: (UCallExpression, String) -> Unit) =
            readStrings(methods) { call, value -> if (value.isNotEmpty()) valueProvider(call, value.first()) }

    /**
     * Finds method calls and pass the values of the method call arguments
     * to the [valueProvider].
     * <p>
     * Values are provided as [Int].
     */
    fun readInts(
            methods: Array<String>,
            valueProvider: (UCallExpression, List<Int>) -> Unit) =
            readObjects(methods) { if (it.isNotEmpty()) valueProvider(it.last().first, it.last().second.mapNotNull { it as? Int }) }

    /** @see readInts */
    fun readInt(
            methods: Array<String>,
            valueProvider: (UCallExpression, Int) -> Unit) =
            readInts(methods) { call, value -> if (value.isNotEmpty()) valueProvider(call, value.first()) }

    /**
     * Finds method calls and pass the values of the method call arguments
     * to the [valueProvider].
     * <p>
     * Values are provided as [Long].
     */
    fun readLongs(
            methods: Array<String>,
            valueProvider: (UCallExpression, List<Long>) -> Unit) =
            readObjects(methods) { if (it.isNotEmpty()) valueProvider(it.last().first, it.last().second.mapNotNull { if (it is Int) it.toLong() else it as? Long }) }

    /** @see readLongs */
    fun readLong(
            methods: Array<String>,
            valueProvider: (UCallExpression, Long) -> Unit) =
            readLongs(methods) { call, value -> if (value.isNotEmpty()) valueProvider(call, value.first()) }

    /**
     * Finds method calls and pass the values of the method call arguments
     * to the [valueProvider].
     * <p>
     * Values are provided as [Boolean].
     */
    fun readBooleans(
            methods: Array<String>,
            valueProvider: (UCallExpression, List<Boolean>) -> Unit) =
            readObjects(methods) { if (it.isNotEmpty()) valueProvider(it.last().first, it.last().second.mapNotNull { it as? Boolean }) }

    /** @see readBooleans */
    fun readBoolean(
            methods: Array<String>,
            valueProvider: (UCallExpression, Boolean) -> Unit) =
            readBooleans(methods) { call, value -> if (value.isNotEmpty()) valueProvider(call, value.last()) }

    /** The readers above with the method chain given as separate names, e.g. readString("referrerPolicy", "policy") */
    @JvmName("readReferencesChain")
    fun readReferences(vararg methods: String, valueProvider: (List<Pair<UCallExpression, String>>) -> Unit) =
            readReferences(arrayOf(*methods), valueProvider)

    @JvmName("readReferenceChain")
    fun readReference(vararg methods: String, valueProvider: (UCallExpression, String) -> Unit) =
            readReference(arrayOf(*methods), valueProvider)

    @JvmName("readStringsChain")
    fun readStrings(vararg methods: String, valueProvider: (UCallExpression, List<String>) -> Unit) =
            readStrings(arrayOf(*methods), valueProvider)

    @JvmName("readStringChain")
    fun readString(vararg methods: String, valueProvider: (UCallExpression, String) -> Unit) =
            readString(arrayOf(*methods), valueProvider)

    @JvmName("readBooleanChain")
    fun readBoolean(vararg methods: String, valueProvider: (UCallExpression, Boolean) -> Unit) =
            readBoolean(arrayOf(*methods), valueProvider)

    /** Provides the first argument as an enum constant name */
    fun enumConstant(methodCall: UCallExpression): String =
            methodCall.valueArguments.firstOrNull().asPsiEnumConst() ?: ""

    /** @see SecurityReader.findSecurityPsiMethod */
    fun uMethod(
            methods: Array<String>,
            argumentTypes: Array<PsiType> = emptyArray()): UMethod? =
            reader.findSecurityPsiMethod(builderUClass, configurationRoot + methods, argumentTypes)

    /** @see SecurityReader.findSecurityPsiMethods */
    fun psiMethods(vararg methods: String): List<UMethod> =
            reader.findSecurityPsiMethods(builderUClass, configurationRoot + methods)

    /** Finds the last method call with given method names and provides it as [UExpression] */
    fun lastMethodCall(vararg methods: String): UExpression? =
            configurationUMethods.flatMap { reader.findExpressions(it, configurationRoot + methods) }.lastOrNull()

    /** Finds method calls with given method names and provides them as [List] of [UExpression] */
    fun methodCalls(vararg methods: String): List<UExpression> =
            configurationUMethods.flatMap { reader.findExpressions(it, configurationRoot + methods) }

    /**
     * Finds the last call of a builder method.
     * <p>
     * Allows searching by Java method argument types.
     */
    fun lastParameterizedMethodCall(
            methods: Array<String>,
            methodParams: Array<PsiType> = emptyArray()
    ): UExpression? = configurationUMethods
            .flatMap { reader.findExpressions(it, configurationRoot + methods, methodParams) }
            .lastOrNull()

    /**
     * Finds all calls of a builder method.
     * <p>
     * Allows searching by Java method argument types.
     */
    fun parameterizedMethodCalls(
            methods: Array<String>,
            methodParams: Array<PsiType> = emptyArray()
    ): List<UExpression> = configurationUMethods
            .flatMap { reader.findExpressions(it, configurationRoot + methods, methodParams) }

    /**
     * Searches for method calls inside lambda, method reference or chained method call.
     * <p>
     * Searches for the sequential order of the method calls and return [List] of [UCallExpression].
     */
    fun innerMethodCalls(rootCall: UExpression): List<UCallExpression> {
        // Only calls have inner calls; any other expression yields an empty list.
        if (rootCall is UCallExpression) {

            // Customizer and method reference checks come before the receiver walk, and each
            // returns early, so a call is never handled by more than one branch.
            if (rootCall.isCustomizer()) {
                // Customizer lambda: take the statements of its body
                val lambdaBodyExpressions = (rootCall.getArgumentForParameter(0) as? ULambdaExpression)
                        ?.body
                        ?.asSafely<UBlockExpression>()
                        ?.expressions

                // Each statement is descended through its first child expression, so only the
                // leading chain of a statement is visited. Qualified selectors are kept and
                // reversed per statement, because the PSI puts the outermost call first while the
                // chain was written innermost first; the statements keep their order.
                return lambdaBodyExpressions
                        .orEmpty()
                        // Unwrap return statements
                        .map { if (it is UReturnExpression) it.returnExpression else it }
                        // Descend through the first child expressions
                        .flatMap { generateSequence(it) { it.sourcePsi?.children?.asSequence()?.mapNotNull { it.toUElement(UExpression::class.java) }?.firstOrNull() }
                            .filterIsInstance<UQualifiedReferenceExpression>()
                            .mapNotNull { it.selector as? UCallExpression }
                            .toList().reversed() }
            }

            if (rootCall.isMethodReference()) {
                // The first argument is resolved to its method, and that method's body is scanned
                // the same way as a customizer lambda body. A method with no block body yields an
                // empty list.
                return (rootCall.getArgumentForParameter(0) as? UCallableReferenceExpression)
                        ?.resolveMethod()
                        ?.uastBody
                        ?.asSafely<UBlockExpression>()
                        ?.expressions
                        .orEmpty()
                        .map { if (it is UReturnExpression) it.returnExpression else it }
                        .flatMap { generateSequence(it) { it.sourcePsi?.children?.asSequence()?.mapNotNull { it.toUElement(UExpression::class.java) }?.firstOrNull() }
                            .filterIsInstance<UQualifiedReferenceExpression>()
                            .mapNotNull { it.selector as? UCallExpression }
                            .toList().reversed() }
            }

            // A call with no receiver has no type to match enclosing calls against, so nothing is
            // collected.
            val methodCallerReturnType = rootCall.receiverType ?: return emptyList()

            // Collect enclosing calls until one returns a type assignable from the receiver type
            return generateSequence(rootCall.getParentOfType<UCallExpression>()) {
                // Stops once the next enclosing call returns a type assignable from the receiver
                // type, so the walk ends at the call that brings the chain back to the builder.
                // That call is not included, and the sequence's seed is always included.
                if (it.getParentOfType<UCallExpression>()?.returnType?.isAssignableFrom(methodCallerReturnType) != true)
                    it.getParentOfType<UCallExpression>()
                else null
            }.toList()
        }
        return emptyList()
    }

    /**
     * Finds method calls with the names passed and collects their inner method calls.
     *
     * @see innerMethodCalls
     */
    fun innerMethodCalls(vararg methods: String): List<UCallExpression> = methodCalls(*methods).flatMap { innerMethodCalls(it) }
}
