/*
 * Edits the Kotlin source of a security configure method through UAST and PSI: it adds calls to
 * builder chains, rewrites arguments, removes calls, and inserts or deletes comments. Each new
 * piece of code is built as text, parsed by one KtPsiFactory, then swapped in for an existing
 * element or added to the method body. createExpression chooses between adding a new statement,
 * turning a method reference into a lambda and extending an existing chain, and
 * buildMethodSignature produces the call text it receives. removeExpression relies on
 * findExpressionToRemove to pick the enclosing expression to rewrite, and defaultAnchor fixes
 * where new statements and comments land.
 */
package com.telsaria.ampsbb.model.spring.security.kotlin

import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.model.spring.security.SecurityReader
import com.telsaria.ampsbb.model.spring.security.findCallerType
import com.telsaria.ampsbb.model.spring.security.methodName
import com.telsaria.ampsbb.model.spring.security.uast.UastSecurityWriter
import com.telsaria.ampsbb.model.spring.security.uast.firstArgumentType
import com.telsaria.ampsbb.model.spring.security.uast.findCustomizerMethod
import com.telsaria.ampsbb.model.spring.security.uast.hasSequencedCalls
import com.telsaria.ampsbb.model.spring.security.uast.isCustomizer
import com.telsaria.ampsbb.model.spring.security.uast.isMethodReference
import com.telsaria.ampsbb.model.spring.security.uast.replaceWithLambda
import com.telsaria.ampsbb.model.spring.security.uast.suitableClassMethods
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.elements.KtLightMethod
import org.jetbrains.kotlin.idea.intentions.ConvertToBlockBodyIntention
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtReturnExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement
import java.util.LinkedHashSet

/**
 * Collapses each line break and the whitespace after it to one newline, then trims the ends, so
 * "http\n    .csrf()" becomes "http\n.csrf()".
 */
internal fun String.replaceSpaces(): String =
    replace("[\\n\\r]\\s+".toRegex(), "\n").trim()

class KotlinSecurityWriter(project: Project) : UastSecurityWriter(project) {
    // Looked up lazily for the Kotlin language; the non-null assertion throws when no reader is
    // registered for it.
    override val reader: SecurityReader by lazy {
        SecurityReader.getInstance(project, SourceLanguage.KOTLIN.language)!!
    }

    private val ktElementFactory = KtPsiFactory(project, markGenerated = false)

    override fun createExpression(
        configureUMethod: UMethod,
        methodSignature: String,
        expressions: LinkedHashSet<UExpression>,
        existsMethods: List<String>,
        anchor: PsiElement?,
        isInit: Boolean,
        addFirst: Boolean,
        isReplaceExistingExpr: Boolean
    ): PsiElement? {
        // There are three routes. isInit adds a new statement. A method-reference rewrite happens
        // when replacing is requested or the last known expression is a method reference.
        // Otherwise the text is appended to an existing chain. The resulting element then passes
        // through the replaceWithLambda extension.
        val element = if (isInit) {
            createNewExpression(configureUMethod, methodSignature, anchor)
        } else {
            val isReplaceMethodRef = isReplaceExistingExpr || expressions.lastOrNull().isMethodReference()
            if (isReplaceMethodRef) {
                replaceMethodReference(configureUMethod, existsMethods, methodSignature)
            } else {
                appendExpression(configureUMethod, expressions, methodSignature, anchor, addFirst)
            }
        }
        element?.replaceWithLambda()
        return element
    }

    // Takes the anchor's UAST element, or the one expressionToReplace chooses, and replaces it
    // with its own whitespace-collapsed text followed directly by methodSignature. Text
    // http.csrf() with signature .cors() becomes http.csrf().cors(). Returns null when there is no
    // target or no source element.
    private fun appendExpression(
        configureUMethod: UMethod,
        expressions: LinkedHashSet<UExpression>,
        methodSignature: String,
        anchor: PsiElement?,
        addFirst: Boolean
    ): PsiElement? {
        val lastMethodCall = anchor?.toUElement() ?: expressionToReplace(addFirst, expressions)
        return lastMethodCall?.sourcePsi?.let {
            it.replace(ktElementFactory.createExpression(it.text.replaceSpaces() + methodSignature))
        }
    }

    private fun expressionToReplace(addFirst: Boolean, expressions: LinkedHashSet<UExpression>): UExpression? {
        // With addFirst, the last bare name reference is preferred, falling back to the last
        // expression; otherwise the first expression in insertion order is used.
        val expression = if (addFirst) {
            expressions.filterIsInstance<USimpleNameReferenceExpression>().lastOrNull()
                ?: expressions.lastOrNull()
        } else {
            expressions.firstOrNull()
        }
        // A call is widened to its nearest enclosing expression, so the replacement covers the
        // qualified expression around it rather than the call node alone.
        return when (expression) {
            is UCallExpression -> expression.getParentOfType(UExpression::class.java, true)
            else -> expression
        }
    }

    private fun replaceMethodReference(
        configureUMethod: UMethod,
        existsMethods: List<String>,
        methodSignature: String
    ): PsiElement? {
        val reader = this.reader
        // Both last() calls require the found expressions and existsMethods to be non-empty.
        val withDefault = reader.findExpressions(configureUMethod, existsMethods.toTypedArray()).last()
        val lastExistMethod = existsMethods.last()
        // Without a method name, nothing is replaced and null comes back.
        val methodReference = withDefault.methodName() ?: return null
        // Suppose methodName() yields csrf, existsMethods ends with csrf and the signature is
        // .disable(). The element then becomes csrf { csrf -> csrf.disable() }.
        return withDefault.sourcePsi?.replace(
            ktElementFactory.createExpression(
                "${methodReference} { $lastExistMethod -> $lastExistMethod${methodSignature} }"
            )
        )
    }

    private fun createNewExpression(
        configureUMethod: UMethod,
        methodSignature: String,
        anchor: PsiElement?
    ): PsiElement? {
        // The signature is parsed as one expression and the template helper inserts it into the
        // method body at the anchor; returns null when the method has no template helper.
        val statement = ktElementFactory.createExpression(methodSignature.replaceSpaces())
        val instance = TemplateHelper.getInstance(configureUMethod.javaPsi)
        return instance?.addExpressionToMethodBody(statement, configureUMethod.javaPsi, anchor)
    }

    override fun defaultAnchor(configureUMethod: UMethod): PsiElement? {
        // Works only on Kotlin functions reached through their light method; anything else gives
        // null.
        val psiMethod = (configureUMethod.javaPsi as? KtLightMethod)?.kotlinOrigin as? KtNamedFunction
        psiMethod ?: return null
        var bodyBlockExpression = psiMethod.bodyBlockExpression
        val ktPsiFactory = KtPsiFactory(psiMethod.project, markGenerated = false)
        // An expression body is converted to a block body when the intention applies at offset 0,
        // and a function with no body at all gets an empty block added. For fun chain(http:
        // HttpSecurity) = http.build(), the conversion yields a block holding return http.build().
        if (bodyBlockExpression == null) {
            val intention = ConvertToBlockBodyIntention()
            if (intention.isApplicableTo(psiMethod, 0)) {
                ConvertToBlockBodyIntention.convert(psiMethod, true)
                bodyBlockExpression = psiMethod.bodyBlockExpression
            } else if (psiMethod.bodyExpression == null) {
                val emptyBody = ktPsiFactory.createEmptyBody()
                psiMethod.add(emptyBody)
                bodyBlockExpression = psiMethod.bodyBlockExpression
            }
        }

        bodyBlockExpression ?: return null

        // The first return found by a depth-first search of the function becomes the anchor, so
        // new statements go before it; otherwise they go before the closing brace.
        val returnExpression = PsiTreeUtil.findChildOfType(psiMethod, KtReturnExpression::class.java)
        if (returnExpression != null) {
            return returnExpression
        }

        return bodyBlockExpression.rBrace
    }

    override fun writeParameterValues(uExpression: UCallExpression, values: Array<String>) {
        val ktMethodCall = uExpression.sourcePsi as? KtCallExpression
        val argumentList = ktMethodCall?.valueArgumentList?.arguments
        // Equal counts replace arguments in place by position. Any other count removes every
        // argument and appends the values in order, so one existing argument and two values give
        // two fresh arguments. A call without a value-argument list gets nothing written.
        if (argumentList != null && argumentList.size == values.size) {
            values.forEachIndexed { index, s ->
                argumentList[index].replace(ktElementFactory.createArgument(s))
            }
        } else {
            argumentList?.forEach { it.delete() }
            values.forEach {
                ktMethodCall?.valueArgumentList?.add(ktElementFactory.createArgument(it))
            }
        }
    }

    // Returns null when there is no method, the caller type cannot be found or there is nothing to
    // remove.
    override fun removeExpression(configureUMethod: UMethod?, uExpression: UExpression): PsiElement? {
        configureUMethod ?: return null
        val methodCallerReturnType = uExpression.findCallerType() ?: return null
        val hasSequencedCalls = uExpression.hasSequencedCalls()
        val expressionToRemove = findExpressionToRemove(configureUMethod, uExpression) ?: return null

        // For a qualified expression, only its selector is removed, by recursion.
        if (uExpression is UQualifiedReferenceExpression) {
            return removeExpression(configureUMethod, uExpression.selector)
        }
        if (uExpression is UCallExpression) {
            // Holds the whole source text of the call, arguments included, such as cors().
            val methodName = uExpression.sourcePsi?.text ?: ""
            val targetMethodCallText = expressionToRemove.sourcePsi?.text ?: ""
            // Cuts the call and everything after its last occurrence in the target text. Removing
            // cors() from http.csrf().cors().and() gives the signature .cors().and(), leaving
            // http.csrf(). When the signature is not found, the remaining text is empty.
            val methodSignature = "." + methodName + targetMethodCallText.substringAfterLast(methodName)

            val start = targetMethodCallText.lastIndexOf(methodSignature)
            var newMethodSignature = if (start >= 0) {
                targetMethodCallText.replaceRange(start, start + methodSignature.length, "")
                    .toString()
            } else {
                ""
            }

            // With sequenced calls, text from suitableClassMethods for the caller class and the
            // removed call's type is appended to what remains.
            if (hasSequencedCalls) {
                val callerClass = methodCallerReturnType.toPsiClass()
                val expressionClass = uExpression.getExpressionType().toPsiClass()!!
                newMethodSignature += callerClass.suitableClassMethods(expressionClass, uExpression is ULambdaExpression)
            }

            val parentMethodCall = expressionToRemove.getParentOfType(
                UReferenceExpression::class.java,
                true
            )
            val parentMethodPsi = parentMethodCall?.let { resolveMethod(it) }

            // When nothing is left, a chain whose receiver is a plain name is deleted whole
            // through its parent; otherwise only the target expression is deleted.
            if (newMethodSignature.isBlank()) {
                if (parentMethodCall is UQualifiedReferenceExpression &&
                    parentMethodCall.receiver is USimpleNameReferenceExpression
                ) {
                    parentMethodCall.sourcePsi?.delete()
                } else {
                    expressionToRemove.sourcePsi?.delete()
                }

                return null
            }

            // A parse failure is captured here so the property-initializer route below can try
            // instead.
            val result = runCatching { ktElementFactory.createExpression(newMethodSignature.replaceSpaces()) }

            // Text that can't be parsed as a standalone expression is parsed as a property initializer
            var methodCall: PsiElement? = if (result.isSuccess) {
                result.getOrNull()
            } else {
                ktElementFactory.createDeclaration<KtProperty>(
                    "val x =\n${newMethodSignature.replaceSpaces()}"
                ).initializer
            }

            // The parsed text replaces the target, and methodCall then refers to the element
            // actually in the tree.
            methodCall = methodCall?.let { expressionToRemove.sourcePsi!!.replace(it) }

            // This applies when the parent call takes a customizer and the remainder has no dot,
            // such as the bare parameter left from csrf { csrf -> csrf.disable() }. The whole
            // lambda is then replaced by a parenthesized Customizer.withDefaults() argument.
            if (parentMethodPsi != null &&
                parentMethodPsi.isCustomizer() &&
                hasSequencedCalls.not() &&
                newMethodSignature.contains(".").not()
            ) {
                PsiTreeUtil.getParentOfType(methodCall, KtLambdaExpression::class.java)?.let {
                    methodCall = it.replace(ktElementFactory.createExpression("(org.springframework.security.config.Customizer.withDefaults())"))
                }
            }

            // The rewritten call is kept only when sequenced calls exist or a parent call encloses
            // it; otherwise it is deleted too and null is returned.
            if (hasSequencedCalls || parentMethodCall != null) {
                PsiTreeUtil.getParentOfType(methodCall, PsiLambdaExpression::class.java)
                    ?.replaceWithLambda()
                return methodCall
            } else {
                methodCall?.delete()
                return null
            }
        }

        // A method reference passed as a customizer is replaced by Customizer.withDefaults().
        if (uExpression is UCallableReferenceExpression) {
            return uExpression.sourcePsi!!.replace(ktElementFactory
                .createExpression("org.springframework.security.config.Customizer.withDefaults()"))
        }

        return null
    }

    override fun findExpressionToRemove(configureUMethod: UMethod?, uExpression: UExpression): UExpression? {
        val rootType = configureUMethod?.firstArgumentType()
        val methodCallerReturnType = uExpression.findCallerType() ?: return null
        val refPsiMethod = resolveMethod(uExpression) ?: return null
        // A method that resolves as a customizer yields its nearest enclosing qualified
        // expression. Otherwise the walk climbs enclosing expressions and stops at the first one
        // assignable from the root builder type, or at the first qualified one assignable from the
        // caller type. That stopping expression is the result; without a stop, the outermost
        // expression is. Returns null when nothing encloses the expression.
        return if (refPsiMethod.isCustomizer()) {
            uExpression.getParentOfType(
                UQualifiedReferenceExpression::class.java,
                true
            )
        } else {
            generateSequence(
                uExpression.getParentOfType(UExpression::class.java, true),
            ) {
                if (rootType != null && it.getExpressionType()?.isAssignableFrom(rootType) == true) {
                    return@generateSequence null
                }
                if (it is UQualifiedReferenceExpression &&
                    it.getExpressionType()?.isAssignableFrom(methodCallerReturnType) == true
                ) {
                    return@generateSequence null
                }
                it.getParentOfType(UExpression::class.java, true)
            }.lastOrNull()
        }
    }

    override fun buildMethodSignature(
        configurationUClass: UClass,
        rootBuilder: UClass,
        methodIterator: Iterator<String>,
        appliedMethods: List<String>,
        params: Array<String>,
        isLambda: Boolean
    ): String {
        // Consumes one name from the iterator per level, so at least one is needed. When the
        // extension hook returns text, the recursion ends as method(text) and the remaining names
        // stay unread.
        val method = methodIterator.next()
        configurationExtension?.generateSignatureCall(configurationUClass.javaPsi, rootBuilder.javaPsi, method)?.let {
            return "$method($it)"
        }
        val methods = appliedMethods.toMutableList()
        methods.add(method)
        // Checks whether the path of applied names plus this one ends in a method that takes a
        // customizer.
        val withCustomizer = reader.findSecurityPsiMethods(rootBuilder, methods.toTypedArray()).findCustomizerMethod() != null

        val methodSignature = StringBuilder()
        // Customizer methods nest the rest in a lambda or, at the end, take
        // Customizer.withDefaults(); other methods chain the rest with a dot or end with the
        // params. Take names csrf then disable, where only csrf takes a customizer, with empty
        // params and isLambda false. They give csrf { csrf -> csrf.disable()}.
        if (withCustomizer) {
            if (methodIterator.hasNext()) {
                methodSignature.append("$method { $method -> $method")
                methodSignature.append(
                    ".${buildMethodSignature(configurationUClass, rootBuilder, methodIterator, methods, params, isLambda)}"
                )
                methodSignature.append("}")
            } else {
                methodSignature.append("$method(org.springframework.security.config.Customizer.withDefaults())")
            }
        } else {
            if (methodIterator.hasNext()) {
                methodSignature.append("$method()")
                methodSignature.append(
                    ".${buildMethodSignature(configurationUClass, rootBuilder, methodIterator, methods, params, isLambda)}"
                )
            } else {
                if (isLambda) {
                    // Only the first param becomes the lambda body, and the body is empty when
                    // there are none.
                    val param = params.firstOrNull() ?: ""
                    methodSignature.append("$method { $param }")
                } else {
                    methodSignature.append("$method(${params.joinToString(", ")})")
                }
            }
        }
        return methodSignature.toString()
    }

    override fun replaceText(uElement: UElement, newText: String): PsiElement {
        val sourcePsi = uElement.sourcePsi!!
        // The new text must parse as a single Kotlin expression.
        return sourcePsi.replace(ktElementFactory.createExpression(newText))
    }

    override fun replaceWithLambda(uElement: UElement, lambda: String): PsiElement {
        val uCallExpression = uElement.getUCallExpression()!!
        val sourcePsi = uCallExpression.sourcePsi!!

        // Commits pending document changes for the file first, so the PSI being replaced matches
        // the document text.
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        val document = psiDocumentManager.getCachedDocument(sourcePsi.containingFile)
        if (document != null) {
            psiDocumentManager.commitDocument(document)
        }

        // For a call named csrf and the lambda it.disable(), this builds csrf { it.disable() }.
        val newElement = ktElementFactory.createExpression(
            "${uCallExpression.methodName()} { $lambda }"
        )
        return sourcePsi.replace(newElement)
    }

    override fun createComment(configureUMethod: UMethod, comment: String) {
        val instance = TemplateHelper.getInstance(configureUMethod.javaPsi)
        // The comment lands at defaultAnchor, which may first convert an expression body to a
        // block body.
        instance?.addExpressionToMethodBody(
            ktElementFactory.createComment(comment),
            configureUMethod.javaPsi,
            defaultAnchor(configureUMethod)
        )
    }

    override fun deleteComment(configureUMethod: UMethod, comment: String) {
        // Deletes every comment anywhere inside the method whose full text, comment markers
        // included, matches exactly.
        PsiTreeUtil.findChildrenOfType(configureUMethod.sourcePsi, PsiComment::class.java).forEach {
            if (it.text == comment) {
                it.delete()
            }
        }
    }
}
