/*
 * Edits the body of a Java Spring Security configuration method through PSI, filling in the hooks
 * of UastSecurityWriter. createExpression picks one of three edits: insert a new statement,
 * rewrite a call whose argument is a method reference into a lambda, or append a call to an
 * existing chain. Each result is then passed to replaceWithLambda. removeExpression cuts a call
 * out of a chain's text and can collapse an emptied customizer lambda into
 * Customizer.withDefaults(), while buildMethodSignature recursively builds the text of a new
 * chain. Every edit parses text through one lazily created PsiElementFactory and swaps or inserts
 * the parsed node into the tree.
 */
package com.telsaria.ampsbb.model.spring.security.java

import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.model.spring.security.SecurityReader
import com.telsaria.ampsbb.model.spring.security.findCallerType
import com.telsaria.ampsbb.model.spring.security.methodName
import com.telsaria.ampsbb.model.spring.security.methodSignature
import com.telsaria.ampsbb.model.spring.security.uast.UastSecurityWriter
import com.telsaria.ampsbb.model.spring.security.uast.hasSequencedCalls
import com.telsaria.ampsbb.model.spring.security.uast.isCustomizer
import com.telsaria.ampsbb.model.spring.security.uast.isMethodReference
import com.telsaria.ampsbb.model.spring.security.uast.replaceWithLambda
import com.telsaria.ampsbb.model.spring.security.uast.suitableClassMethods
import com.telsaria.ampsbb.model.spring.security.uast.findCustomizerMethod
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiCallExpression
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReturnStatement
import com.intellij.psi.PsiStatement
import com.intellij.psi.impl.source.SourceTreeToPsiMap
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement

/**
 * Class for method's body manipulation for java config for Spring Security.
 */
@Suppress("UnstableApiUsage")
class JavaSecurityWriter(project: Project) : UastSecurityWriter(project) {

    /**
     * Resolved on first use; the !! throws if no SecurityReader is registered for Java.
     */
    override val reader: SecurityReader by lazy {
        SecurityReader.getInstance(project, SourceLanguage.JAVA.language)!!
    }

    /**
     * Initial statements go through createNewExpression; otherwise a method reference in the last
     * collected expression, or an explicit replace request, selects the lambda rewrite, and any
     * other case appends to the chain.
     */
    override fun createExpression(
        configureUMethod: UMethod, methodSignature: String, expressions: LinkedHashSet<UExpression>,
        existsMethods: List<String>, anchor: PsiElement?, isInit: Boolean, addFirst: Boolean,
        isReplaceExistingExpr: Boolean
    ): PsiElement? {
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

    private val psiElementFactory: PsiElementFactory by lazy {
        PsiElementFactory.getInstance(project)
    }

    /**
     * The new node's text is the old call's text followed by methodSignature, unchanged; for
     * example "http.csrf()" plus ".disable()" gives "http.csrf().disable()".
     */
    private fun appendExpression(
        configureUMethod: UMethod, expressions: LinkedHashSet<UExpression>, methodSignature: String,
        anchor: PsiElement?, addFirst: Boolean
    ): PsiElement? {
        // With no usable anchor, addFirst takes the last collected expression and otherwise the
        // first, so expressions must then be non-empty or last()/first() throws.
        val lastMethodCall = anchor?.toUElement()
            ?: if (addFirst) expressions.last()
            else expressions.first()

        return lastMethodCall.javaPsi?.run {
            replace(psiElementFactory.createExpressionFromText(this.text + methodSignature, configureUMethod.sourcePsi))
        }
    }

    /**
     * Rebuilds the last found call with a lambda whose parameter is named after the last existing
     * method, dropping the old argument; for example, with existsMethods ["csrf"], the text
     * "http.csrf(AbstractHttpConfigurer::disable)" and methodSignature ".disable()", the call
     * becomes "http.csrf(csrf -> csrf.disable())".
     */
    private fun replaceMethodReference(
        configureUMethod: UMethod, existsMethods: List<String>, methodSignature: String
    ): PsiElement? {
        val uReferenceExpression = reader.findExpressions(configureUMethod, existsMethods.toTypedArray()).last()
        val lastExistMethod = existsMethods.last()
        val methodCall = uReferenceExpression.methodName() ?: return null
        val methodRef = uReferenceExpression.sourcePsi?.text?.substringBefore(".$methodCall")
        val newSignature = "$methodRef.$methodCall($lastExistMethod -> $lastExistMethod$methodSignature)"
        return uReferenceExpression.sourcePsi?.replace(psiElementFactory.createExpressionFromText(newSignature, configureUMethod.sourcePsi))
    }

    /**
     * The caller's anchor is used only if it sits directly in the method body and passes
     * isCorrectAnchor; otherwise initAnchor supplies one. The statement is added before it, and a
     * method call found inside the added statement is returned.
     */
    private fun createNewExpression(
        configureUMethod: UMethod, methodSignature: String, anchor: PsiElement?
    ): PsiMethodCallExpression? {
        val statement =  psiElementFactory.createStatementFromText("$methodSignature;", configureUMethod.sourcePsi)
        val anchorElement = if (anchor != null && anchor.parent == configureUMethod.javaPsi.body && isCorrectAnchor(anchor, statement)) {
            anchor
        } else {
            initAnchor(configureUMethod)
        }
        return PsiTreeUtil.findChildOfType(
            configureUMethod.javaPsi.body!!.addBefore(statement,
                anchorElement), PsiMethodCallExpression::class.java)
    }

    /**
     * findChildrenOfAnyType searches the body recursively, so the last return in document order
     * wins even inside nested blocks; with no return, inserts land before the closing brace.
     */
    override fun defaultAnchor(configureUMethod: UMethod): PsiElement? {
        val body = configureUMethod.javaPsi.body ?: return null
        val psiReturnStatements = PsiTreeUtil.findChildrenOfAnyType(body, PsiReturnStatement::class.java)
        return if (psiReturnStatements.isNotEmpty()) psiReturnStatements.last()
        else body.rBrace
    }

    /**
     * If the argument count differs, every argument is deleted and each value is parsed and
     * appended, so (a) with ["x", "y"] becomes (x, y). With equal counts, each argument node is
     * kept and its value is rewritten in place. A non-Java call leaves argumentList null, and
     * nothing changes.
     */
    override fun writeParameterValues(uExpression: UCallExpression, values: Array<String>) {
        val argumentList = (uExpression.sourcePsi as? PsiCallExpression)?.argumentList
        val expressions = argumentList?.expressions
        if (expressions?.size != values.size) {
            expressions?.forEach { it.delete() }
            values.forEach { argumentList?.add(psiElementFactory.createExpressionFromText(it, uExpression.javaPsi)) }
        } else {
            expressions.forEachIndexed { index, argument ->
                val newValue = values[index]
                PsiValueProvider.writeValueToValueHolder(argument, newValue)
            }
        }
    }

    /**
     * The early null returns also apply to qualified expressions, which then recurse on their
     * selector.
     */
    override fun removeExpression(configureUMethod: UMethod?, uExpression: UExpression): PsiElement? {
        configureUMethod ?: return null
        val methodCallerReturnType = uExpression.findCallerType() ?: return null
        val expressionToRemove = findExpressionToRemove(configureUMethod, uExpression) ?: return null
        val hasSequencedCalls = uExpression.hasSequencedCalls()

        when (uExpression) {
            is UQualifiedReferenceExpression -> {
                return removeExpression(configureUMethod, uExpression.selector)
            }
            is UCallExpression -> {
                // The text from the last occurrence of the call name to the end is removed along
                // with its leading dot; for example, with the name "disable" and the text
                // "http.csrf().disable()", the suffix ".disable()" is cut, leaving "http.csrf()".
                val callSignature = uExpression.methodSignature()
                val targetMethodCallText = expressionToRemove.sourcePsi?.text ?: ""
                val methodSignature = ".$callSignature${targetMethodCallText.substringAfterLast(callSignature)}"
                val lastIndex = targetMethodCallText.lastIndexOf(methodSignature)
                var newMethodSignature = targetMethodCallText.replaceRange(lastIndex, lastIndex + methodSignature.length, "")
                // When later calls depend on the removed one, the text returned by
                // suitableClassMethods is appended so that the chain can continue from the
                // caller's type.
                if (hasSequencedCalls) {
                    val callerClass = methodCallerReturnType.toPsiClass()
                    val expressionClass = uExpression.expressionType.toPsiClass()!!
                    newMethodSignature += callerClass.suitableClassMethods(
                        expressionClass,
                        uExpression is ULambdaExpression
                    )
                }
                // Looked up and resolved before the replacement below, while the old element's PSI
                // is still attached.
                val parentMethodCall = expressionToRemove.getParentOfType<UCallExpression>(true)
                val parentMethodPsi = parentMethodCall?.resolveMethod()
                var resultComponent = expressionToRemove.sourcePsi!!.replace(
                    psiElementFactory.createExpressionFromText(
                        newMethodSignature,
                        expressionToRemove.javaPsi
                    )
                )
                // A remainder with no dot means the customizer lambda body is reduced to its bare
                // parameter, as in "csrf -> csrf.disable()" becoming "csrf", so the whole lambda
                // is replaced by the fully qualified Customizer.withDefaults().
                if (parentMethodPsi != null && parentMethodPsi.isCustomizer() && !hasSequencedCalls) {
                    if (!newMethodSignature.contains(".")) {
                        PsiTreeUtil.getParentOfType(resultComponent, PsiLambdaExpression::class.java)?.let {
                            resultComponent = it.replace(
                                psiElementFactory.createExpressionFromText(
                                    "org.springframework.security.config.Customizer.withDefaults()", configureUMethod.sourcePsi
                                )
                            )
                        }
                    }
                }
                // A standalone call with no parent call and no dependent calls is deleted
                // outright, and the method then returns null.
                if (!hasSequencedCalls && parentMethodCall == null) {
                    resultComponent?.delete()
                } else {
                    PsiTreeUtil.getParentOfType(resultComponent, PsiLambdaExpression::class.java)?.replaceWithLambda()
                    return resultComponent
                }
            }
            is UCallableReferenceExpression -> {
                return uExpression.javaPsi!!.replace(
                    psiElementFactory.createExpressionFromText(
                        "org.springframework.security.config.Customizer.withDefaults()", configureUMethod.sourcePsi
                    )
                )
            }
        }

        return null
    }


    /**
     * Takes one name per call, so the iterator must have at least one element. A call text from
     * configurationExtension ends the recursion early. Otherwise, a customizer method found for
     * the accumulated path nests the rest in a lambda, and if not, the call is chained with empty
     * parentheses. params are used only by the final non-customizer call; for example, ["csrf",
     * "disable"] where only csrf has a customizer gives "csrf(csrf -> csrf\n.disable())".
     */
    override fun buildMethodSignature(
        configurationUClass: UClass, rootBuilder: UClass, methodIterator: Iterator<String>,
        appliedMethods: List<String>, params: Array<String>, isLambda: Boolean
    ): String {
        val method = methodIterator.next()
        val methodCall = configurationExtension?.generateSignatureCall(
            configurationUClass.javaPsi, rootBuilder.javaPsi, method)
        if (methodCall != null) return "$method($methodCall)"
        val methods = appliedMethods.toMutableList().also { it.add(method) }

        var signature = ""
        if (reader.findSecurityPsiMethods(rootBuilder, methods.toTypedArray()).findCustomizerMethod() != null) {

            signature = if (methodIterator.hasNext()) {
                "${method}($method -> $method\n" +
                        ".${buildMethodSignature(configurationUClass, rootBuilder, methodIterator, methods, params, isLambda)})"
            } else {
                "$method(org.springframework.security.config.Customizer.withDefaults())"
            }
        } else {
            if (methodIterator.hasNext()) {
                signature += "$method()"
                signature += ".${buildMethodSignature(configurationUClass, rootBuilder, methodIterator, methods, params, isLambda)}"
            } else {
                signature += "$method(${params.joinToString(", ")})"
            }
        }

        return signature
    }

    private fun isCorrectAnchor(anchor: PsiElement, statement: PsiStatement): Boolean {
        // Returns false when the anchor has no AST node or no tree parent.
        val node = SourceTreeToPsiMap.psiElementToTree(anchor)
        // Checks that the anchor's tree parent is a code block that can hold the statement.
        return node?.treeParent?.psi is PsiCodeBlock

    }

    /**
     * Parses newText in the element's Java context and returns the node now in the tree; the
     * element must have source PSI.
     */
    override fun replaceText(uElement: UElement, newText: String): PsiElement {
        return uElement.sourcePsi!!.replace(psiElementFactory.createExpressionFromText(newText, uElement.javaPsi))
    }

    /**
     * Only the first argument of the call is replaced, so the call needs at least one argument.
     */
    override fun replaceWithLambda(uElement: UElement, lambda: String): PsiElement {
        val uCallExpression = uElement.getUCallExpression()!!
        val argument = uCallExpression.valueArguments[0]
        return (argument.sourcePsi!!.replace(psiElementFactory.createExpressionFromText(lambda, uElement.javaPsi)))
    }

    override fun createComment(configureUMethod: UMethod, comment: String) {
        // Placed before defaultAnchor, so a comment lands before the last return or before the
        // closing brace.
        configureUMethod.javaPsi.body?.addBefore(
                psiElementFactory.createCommentFromText(comment, configureUMethod.sourcePsi), defaultAnchor(configureUMethod)
        )
    }

    override fun deleteComment(configureUMethod: UMethod, comment: String) {
        // Searches the whole method recursively and removes every comment whose full text, markers
        // included, equals the given string.
        PsiTreeUtil.findChildrenOfType(configureUMethod.javaPsi, PsiComment::class.java).forEach {
            if (it.text == comment) {
                it.delete()
            }
        }
    }

}
