/*
 * Inserts a new call chain, given as method names and argument texts, into a Spring Security
 * configuration method using UAST. `writeExpression` takes the builder type from the method's
 * first parameter and checks whether calls on that builder already exist. If they do, it follows
 * the longest run of already-written calls in the chain to find the class the new calls attach to.
 * It then builds the call text, with the subclass supplying the signature, and hands it to the
 * subclass's `createExpression` for insertion. Method lookups go through `reader`, and existing
 * code is found through the expression maps of the configuration method.
 */
package com.telsaria.ampsbb.model.spring.security.uast

import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.model.spring.security.SecurityReader
import com.telsaria.ampsbb.model.spring.security.SecurityWriter
import com.telsaria.ampsbb.model.spring.security.findCallerType
import com.telsaria.ampsbb.model.spring.security.methodName
import com.telsaria.ampsbb.model.spring.security.resolveCustomizerType
import com.telsaria.ampsbb.model.spring.security.toClassFqn
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaToken
import com.intellij.psi.PsiMethod
import com.intellij.psi.impl.source.PsiClassReferenceType
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameterEx
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

/**
 * Subclasses supply `reader`, the signature text and the PSI creation, while this class decides
 * the prefix, the attach class and the suffix of the inserted text.
 */
abstract class UastSecurityWriter(val project: Project) : SecurityWriter {

    /**
     * Null when no extension is registered for the project.
     */
    protected val configurationExtension = SecurityConfigurationExtension.EP_NAME.getExtensions(project).firstOrNull()

    abstract val reader: SecurityReader

    override fun writeExpression(
        configureUMethod: UMethod,
        methodsChain: Array<String>,
        params: Array<String>,
        addFirst: Boolean,
        anchor: PsiElement?,
        init: Boolean,
        isReplaceExistingExpr: Boolean,
        isLambda: Boolean
    ): PsiElement? {
        // Each early `return null` here means nothing is written.
        val configurationPsiClass = configureUMethod.getContainingUClass() ?: return null

        //rootBuilder - тип, на котором вызываются настройки (методы) (или через лямду, или в вызывающем методе)
        val rootBuilderPsiType = configureUMethod.firstArgumentType() ?: return null
        val rootBuilderPsiClass = rootBuilderPsiType.resolve().toUElement(UClass::class.java)
                ?: return null
        // Can still turn true further down when no existing call of the chain is found and no
        // anchor is given.
        var isInit = isInit(init, configureUMethod, rootBuilderPsiType)

        // Used as the receiver of a fresh chain; null, and so no write, when the first parameter
        // is not a `UParameterEx`.
        val rootBuilderName = (configureUMethod.uastParameters.firstOrNull() as? UParameterEx)?.javaPsi?.name
                ?: return null  //xxxConfigurer
        //если объект дерева уже заинициализирован init=false, то запоминаем методы, для которых не нужно добавлять
        // новые методы со сигнатурой объект.метод(), а добавлять методы а-ля объект.метод.next()...
        val existsMethods = mutableListOf<String>()

        var suitableChainClass = rootBuilderPsiClass

        if (!isInit) {
            //ищем существующие методы для сохранения ссылки на них
            val methodNames = if (isReplaceExistingExpr) methodsChain.slice(methodsChain.indices) else methodsChain.slice(0 until methodsChain.size - 1)
            for (method in methodNames) {
                // For the first method the caller is the root builder type; after that it is the
                // customizer type of the first already found method that has one.
                val callerClassFqn = if (existsMethods.isNotEmpty()) {
                    rootBuilderPsiClass.findMethods(existsMethods.toTypedArray()).mapNotNull { umethod ->
                        (umethod as PsiMethod).resolveCustomizerType()?.toClassFqn()
                    }.firstOrNull()
                } else {
                    rootBuilderPsiType.toClassFqn()
                }
                // Added tentatively so the lookup of the next method sees it, and removed below if
                // no call exists.
                existsMethods.add(method)

                val methodRefs = if (callerClassFqn != null) {
                    configureUMethod.methodCallsMap()[callerClassFqn]?.get(method)
                } else null

                // Stops at the first missing method, so `existsMethods` only ever holds a leading
                // run of the chain.
                if (methodRefs.isNullOrEmpty()) {
                    existsMethods.remove(method)
                    break
                }

                // The last call of the method decides the class the chain continues on; the `!!`
                // requires it to resolve to a class.
                methodRefs.last().let {
                    if (it is UCallExpression && it.resolve() != null) {
                        suitableChainClass = it.resolve()!!.customizerOrReturnType()
                                .toUElement(UClass::class.java)!!
                    }
                }
            }
            // Nothing reusable and no anchor, so a complete chain starting from the parameter name
            // is written instead.
            if (existsMethods.isEmpty() && anchor == null) isInit = true
        }

        val rootBuilder = suitableChainClass

        // The `!!` requires the attach class to have a qualified name.
        val expressions = findExpressions(configureUMethod, rootBuilder.qualifiedName!!)

        // Names of method references found among the builder's expressions, later appended as
        // calls.
        val methodRefs = expressions.filterIsInstance<UCallableReferenceExpression>().mapNotNull { it.methodName() }

        // A fresh chain starts with the parameter name, e.g. `"http."`, while a continuation
        // starts with just a dot.
        var methodSignature = if (isInit) "$rootBuilderName." else "."
        // Keeps order and drops duplicates; re-adding the last method makes the chain end with it
        // even when it already exists, e.g. in replace mode `["a","b"]` with both existing gives
        // `["b"]`.
        val newMethodsChain = methodsChain.filterNot { method -> existsMethods.contains(method) }
                .toCollection(LinkedHashSet())
        newMethodsChain.add(methodsChain.last())

        // The list passed as `appliedMethods` starts empty.
        methodSignature += buildMethodSignature(configurationPsiClass, rootBuilder, newMethodsChain.iterator(), mutableListOf(), params, isLambda)

        // A continuation is put on a new line after the existing call.
        if (!isInit) methodSignature = "\n" + methodSignature

        // Needs a fresh iterator because the first one was used up by the signature builder.
        val refPsiMethod = findSuitableMethod(rootBuilder, newMethodsChain.iterator(), mutableListOf(), params)
        //refPsiMethod == null - может быть когда добавляемый метод необязательный - assertProfile
        if (refPsiMethod == null && (!isReplaceExistingExpr || existsMethods.isEmpty())) return null

        //для конфигурируемых arg ссылок добавляем не null символ для того, чтобы не разрывать code-block,
        // иначе ссылка перенесется на новую строку и разорвет все методы
        if (expressions.isNotEmpty() && refPsiMethod != null) {
            methodSignature += "${refPsiMethod.returnType.toPsiClass().suitableClassMethods(rootBuilder.javaPsi)}"

        }
        if (methodRefs.isNotEmpty()) {
            // E.g. references `["x","y"]` append `".x().y()"`.
            methodSignature += methodRefs.joinToString(separator = ".", prefix = ".") { "$it()" }
        }

        return createExpression(configureUMethod, methodSignature, expressions, existsMethods, anchor, isInit, addFirst, isReplaceExistingExpr)
    }

    abstract fun createExpression(
            configureUMethod: UMethod,
            methodSignature: String,
            expressions: LinkedHashSet<UExpression>,
            existsMethods: List<String>,
            anchor: PsiElement?,
            isInit: Boolean,
            addFirst: Boolean,
            isReplaceExistingExpr: Boolean = false
    ): PsiElement?

    private fun isInit(init: Boolean, configureUMethod: UMethod, rootBuilderPsiType: PsiClassReferenceType): Boolean {
        // Starts from the caller's flag and is only ever turned on, never off.
        var result = init
        val expressions = findExpressions(configureUMethod, rootBuilderPsiType.toClassFqn()!!)

        // No expression for the builder type yet means a fresh chain is needed.
        if (expressions.isEmpty()) {
            result = true
        }
        // A single expression that sits inside a return statement also counts as not initialised.
        if (expressions.size == 1 && expressions.first()
                        .getParentOfType(UReturnExpression::class.java, true) != null) {
            result = true
        }
        return result
    }

    /**
     * The variable named `rootBuilderName` holds the first parameter's type, not a name.
     */
    protected open fun findExpressionToRemove(configureUMethod: UMethod?, uExpression: UExpression): UExpression? {
        val rootBuilderName = configureUMethod?.let { it.firstArgumentType() }
        val methodCallerFqn = uExpression.findCallerType() ?: return null
        val method = uExpression.resolveMethod() ?: return null

        // A customizer call is removed on its own; otherwise parents are climbed until one has the
        // root builder type or the caller type, and that outermost expression is returned.
        val expressionToRemove = if (method.isCustomizer()) {
            sequenceOf(uExpression)
        } else {
            generateSequence(uExpression) {
                when {
                    rootBuilderName != null && it.expressionType?.isAssignableFrom(rootBuilderName) == true -> null
                    it.expressionType?.isAssignableFrom(methodCallerFqn) == true -> null
                    else -> it.getParentOfType(UExpression::class.java, true)
                }
            }
        }.lastOrNull()
        return expressionToRemove
    }

    private fun findSuitableMethod(
            rootBuilder: UClass,
            methodIterator: Iterator<String>,
            appliedMethods: MutableList<String>,
            params: Array<String>
    ): PsiMethod? {
        // Throws on an empty iterator; `writeExpression` always passes a chain with at least one
        // name.
        val method = methodIterator.next()
        // Copied so each recursion level extends its own prefix, e.g. `[]` → `["a"]` →
        // `["a","b"]`.
        val methods = appliedMethods.toMutableList()
        methods.add(method)

        val psiMethods = reader.findSecurityPsiMethods(rootBuilder, methods.toTypedArray())

        // A customizer method at any prefix ends the search early and is returned as is.
        val customizerMethod = psiMethods.findCustomizerMethod()
        if (customizerMethod != null) return customizerMethod

        if (methodIterator.hasNext()) {
            return findSuitableMethod(rootBuilder, methodIterator, methods, params)
        }

        // Fallback for the full chain: the first method whose parameter count equals `params`, or
        // whose first parameter is varargs when both are non-empty, e.g. two argument texts match
        // `m(String...)`.
        return reader.findSecurityPsiMethods(rootBuilder, methods.toTypedArray())
                .firstOrNull {
                    val parameters = it.uastParameters
                    when {
                        parameters.size == params.size -> true
                        //если массив параметров, то будет всегда один
                        params.isNotEmpty() && parameters.isNotEmpty() -> (parameters[0] as? UParameterEx)?.javaPsi?.isVarArgs
                                ?: false
                        else -> false
                    }
                }?.javaPsi
    }

    /**
     * Gives an empty set when the configuration method has no expressions for that class.
     */
    private fun findExpressions(configureUMethod: UMethod, classFqn: String) =
            configureUMethod.psiClassExpressionMap()[classFqn] ?: linkedSetOf()

    /**
     * New code goes before the last top-level return statement, or before the closing brace when
     * there is none.
     */
    protected fun initAnchor(configureUMethod: UMethod): PsiElement? =
            (configureUMethod.uastBody as? UBlockExpression)?.expressions?.filterIsInstance<UReturnExpression>()
                    ?.lastOrNull()?.javaPsi
                    ?: rBrace(configureUMethod)

    protected fun rBrace(configureUMethod: UMethod): PsiJavaToken? = configureUMethod.javaPsi.body?.rBrace

    abstract fun buildMethodSignature(
            configurationUClass: UClass,
            rootBuilder: UClass,
            methodIterator: Iterator<String>,
            appliedMethods: List<String>,
            params: Array<String>,
            isLambda: Boolean = false
    ): String
}
